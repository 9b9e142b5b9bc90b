/*
 * Exercises the avatar editor reached through the avatar home's Edit under Robolectric, with
 * helpers that other tests can call. clickText taps a view by its text, rows lays out a
 * RecyclerView so its children exist, and idle alternates short waits with Tour.finishDownloads.
 * openCategory combines these to open the editor on one category. The tests then pick assets,
 * force download failures with Tour.failDownloads, or spend points. Saved results are read back
 * from the server's avatars for user "1" through defaultAvatar.
 */
package com.brarano.avmessage.Home;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The avatar editor (MyAvatarActivity with AvatarAssetsFragment), from the avatar home's Edit. */
@RunWith(RobolectricTestRunner.class)
public class AvatarEditorTest {

    /**
     * findViewsWithText matches text or content description case-insensitively as a substring, and
     * the first match is clicked; with no match, get(0) throws IndexOutOfBoundsException.
     */
    public static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** Lays the list out, so that its rows exist to be tapped. */
    public static RecyclerView rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // An exact 1080 by 300 measure and layout makes the RecyclerView bind its rows, so
        // getChildAt on the result returns laid-out row views by on-screen position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        return list;
    }

    public static void idle(int millis) throws Exception {
        // Integer division rounds down: 1500 gives six rounds of a 250 ms wait plus finishing
        // downloads, and anything under 250 gives none.
        for (int i = 0; i < millis / 250; i++) {
            Tour.waitForNextScreen(250);
            Tour.finishDownloads();
        }
    }

    /** Opens the editor from the avatar home and the asset list of the named category. */
    public static MyAvatarActivity openCategory(String category) throws Exception {
        DefaultAvatarActivity home = AvatarHomeTest.openAvatarHome();
        clickText(home, "Edit");
        MyAvatarActivity editor = (MyAvatarActivity) Tour.moveOn(home, 3000);
        idle(2000);
        RecyclerView categories = rows(editor, R.id.category_recycler_view);
        // The category's index in this fixed order is the row tapped, e.g. "Tops" gives 1; a name
        // not in the array gives -1.
        String[] names = {"Female", "Tops", "Bottoms", "Hair", "Eye Glass"};
        AvatarHomeTest.tap(categories, Arrays.asList(names).indexOf(category));
        idle(1500);
        return editor;
    }

    public static JSONObject defaultAvatar(String userId) throws Exception {
        JSONArray avatars = AvatarHomeTest.serverAvatars(userId);
        for (int i = 0; i < avatars.length(); i++) {
            // Returns the first avatar whose is_default is the string "1", or null when none is.
            if ("1".equals(avatars.getJSONObject(i).getString("is_default"))) {
                return avatars.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aTopChosenInTheEditorIsSavedOnTheDefaultAvatar() throws Exception {
        MyAvatarActivity editor = openCategory("Tops");
        RecyclerView assets = rows(editor, R.id.avatar_choice_recycler_view);
        // The Tops category must offer exactly two assets.
        assertEquals(2, assets.getAdapter().getItemCount());

        assets.getChildAt(1).findViewById(R.id.imgCustomizeItemLayout).performClick();
        idle(1500);
        editor.findViewById(R.id.layout_save_avatar).performClick();
        idle(2500);

        assertEquals("Avatar saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // After saving, asset "17" must be one of the comma-separated ids on the default avatar.
        assertTrue(Arrays.asList(defaultAvatar("1").getString("assets").split(",")).contains("17"));
    }

    @Test
    public void afterATopFailsToDownloadTheOtherTopCanBeChosen() throws Exception {
        MyAvatarActivity editor = openCategory("Tops");
        RecyclerView assets = rows(editor, R.id.avatar_choice_recycler_view);
        assets.getChildAt(1).findViewById(R.id.imgCustomizeItemLayout).performClick();
        // The download started by tapping the second top is made to fail; the first top must still
        // become the selected position afterwards.
        Tour.failDownloads();
        Tour.waitForNextScreen(1000);
        assets.getChildAt(0).findViewById(R.id.imgCustomizeItemLayout).performClick();
        assertEquals(0, ApplicationUtilities.ASSET_SELECTED_POSITION);
    }

    @Test
    public void aCharacterWhoseDownloadFailsStopsShowingItsSpinner() throws Exception {
        DefaultAvatarActivity home = AvatarHomeTest.openAvatarHome();
        clickText(home, "Edit");
        MyAvatarActivity editor = (MyAvatarActivity) Tour.moveOn(home, 3000);
        Tour.waitForNextScreen(2000);
        RecyclerView characters = rows(editor, R.id.character_choice_recycler_view);
        View spinner = characters.getChildAt(0).findViewById(R.id.progressAvatarLoad);
        characters.getChildAt(0).findViewById(R.id.imgCustomizeItemLayout).performClick();
        // The character's spinner shows while its download runs and must turn INVISIBLE once the
        // download fails.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Tour.failDownloads();
        Tour.waitForNextScreen(1000);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
    }

    @Test
    public void aPricedHairIsRedeemedOnlyWithEnoughPoints() throws Exception {
        MyAvatarActivity editor = openCategory("Hair");
        // The balance is read before the tap so the change can be compared afterwards.
        int points = Integer.parseInt(AvatarHomeTest.post("/bi/avatar_levels", new JSONObject().put("user_id", "1")).getString("total_point"));

        rows(editor, R.id.avatar_choice_recycler_view).getChildAt(0).findViewById(R.id.imgCustomizeItemLayout).performClick();
        idle(1500);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With fewer than 20 points a "Not Enough Points" dialog must be showing; with 20 or more,
        // the balance must drop by exactly 20.
        if (points < 20) {
            assertTrue(dialog != null && dialog.isShowing());
            assertEquals("Not Enough Points", shadowOf(dialog).getTitle().toString());
        } else {
            assertEquals(points - 20, Integer.parseInt(AvatarHomeTest.post("/bi/avatar_levels", new JSONObject().put("user_id", "1")).getString("total_point")));
        }
    }

    @Test
    public void glassesTakenOffWithTheRemoverAndAPaletteColourAreSavedAsShown() throws Exception {
        MyAvatarActivity editor = openCategory("Eye Glass");
        rows(editor, R.id.avatar_choice_recycler_view).getChildAt(0).findViewById(R.id.imgCustomizeItemLayout).performClick();
        idle(1500);
        // Choosing glasses must reveal the remover.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.asset_remover).getVisibility());
        editor.findViewById(R.id.asset_remover).performClick();
        android.widget.GridView palette = editor.findViewById(R.id.colorPaletteGrid);
        // Palette item 1's colour string is kept, then clicked with position 1 and id 1; the click
        // passes no view.
        String colour = (String) palette.getAdapter().getItem(1);
        palette.performItemClick(null, 1, 1);
        idle(500);
        editor.findViewById(R.id.layout_save_avatar).performClick();
        idle(2500);

        JSONObject saved = defaultAvatar("1");
        // The saved default avatar must lack asset "18" and carry the chosen colour as
        // assets_color.
        assertTrue(!Arrays.asList(saved.getString("assets").split(",")).contains("18"));
        assertEquals(colour, saved.getString("assets_color"));
    }
}
