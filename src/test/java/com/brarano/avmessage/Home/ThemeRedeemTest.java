/*
 * Checks how a priced animation is paid for with points. A new user has too few, earns them
 * through friend invites, spends them on the redeem and afterwards owns the animation. beachJump
 * signs in, opens compose from the feed, searches "beach" and sets the static field beach to the
 * row holding animation id "23". The tests tap that row, and points reads total_point from the
 * server to follow the balance.
 */
package com.brarano.avmessage.Home;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserProfile.ProfileTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.idle;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.next;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.open;
import static com.brarano.avmessage.Notification.NotificationTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A priced animation on the compose screen, redeemed with a fresh user's points. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRedeemTest {

    /**
     * Written by each beachJump call and read by the test right after it. It holds an adapter
     * position among the search results.
     */
    private static int beach;

    @Test
    public void aPricedAnimationIsRedeemedOnlyWithEnoughPointsAndOnce() throws Exception {
        // The number keeps names unique across runs. The same number, in lower case, makes up the
        // email used for sign-in.
        long n = System.currentTimeMillis() % 1000000;
        String uid = ProfileTest.newUser("Rex" + n);
        RecyclerView animations = beachJump("rex" + n + "@example.com");
        // A brand-new user is expected to have too few points, so this tap must bring up the
        // points-not-enough dialog.
        animations.findViewHolderForAdapterPosition(beach).itemView.findViewById(R.id.imgCustomizeItemLayout).performClick();
        idle(1500);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(animations.getContext().getString(R.string.points_not_enough),
                org.robolectric.Shadows.shadowOf((android.app.AlertDialog) alert).getTitle().toString());
        alert.dismiss();

        // three friend requests to other new users earn the 15 points it costs
        String to = ProfileTest.newUser("Rio" + n) + "," + ProfileTest.newUser("Ria" + n) + "," + ProfileTest.newUser("Roy" + n);
        // to_id is a comma-separated list of the three new user ids.
        server("/api/batch_invite_add_friends", new JSONObject().put("from_id", uid).put("to_id", to).toString());
        assertEquals("15", points(uid));
        animations.findViewHolderForAdapterPosition(beach).itemView.findViewById(R.id.imgCustomizeItemLayout).performClick();
        idle(1500);
        // The redeem spends the whole 15, leaving "0".
        assertEquals("0", points(uid));
        // The redeemed row must be the selected position, so the difference is zero.
        assertEquals(0, com.brarano.avmessage.Utility.ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION - beach);

        // owned now: a new compose screen shows no price and downloads it without asking again
        RecyclerView again = beachJump("rex" + n + "@example.com");
        // The price label is hidden once the animation is owned.
        assertEquals(View.INVISIBLE, again.findViewHolderForAdapterPosition(beach).itemView.findViewById(R.id.txtReqPoint).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        again.findViewHolderForAdapterPosition(beach).itemView.findViewById(R.id.imgCustomizeItemLayout).performClick();
        idle(1500);
        // Either no dialog was created since before, or the newest one is not showing. Either way,
        // no prompt asks again.
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
        // Tapping an owned animation must not charge a second time.
        assertEquals("0", points(uid));
    }

    @Test
    public void closingTheSearchBeforeTheRedeemReplyKeepsTheComposeScreen() throws Exception {
        long n = System.currentTimeMillis() % 1000000;
        ProfileTest.newUser("Ned" + n);
        RecyclerView animations = beachJump("ned" + n + "@example.com");
        android.app.Activity compose = (android.app.Activity) animations.getContext();
        // The tap starts the redeem request, and the search is closed before any idle lets the
        // reply arrive.
        animations.findViewHolderForAdapterPosition(beach).itemView.findViewById(R.id.imgCustomizeItemLayout).performClick();
        // the search is closed before the reply (not enough points) comes back
        compose.findViewById(R.id.imgBtnThemeSearch).performClick();
        idle(1500);
        // The late reply must not close the compose screen.
        assertFalse(compose.isFinishing());
    }

    /** Signs in, opens the compose screen from the feed and searches for (Beach Jump, 15 points). */
    private static RecyclerView beachJump(String email) {
        Tour.signIn(email, "pass1234");
        ((com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity) new Tour().launch(4)).onAvatarComposeClicked(null);
        AvatarThemeActivity compose = (AvatarThemeActivity) open(next(3000));
        compose.findViewById(R.id.imgBtnThemeSearch).performClick();
        // Gives the search view time to open before the query is set.
        idle(1500);
        ((android.support.v7.widget.SearchView) compose.findViewById(R.id.searchView)).setQuery("beach", true);
        idle(300);
        RecyclerView animations = compose.findViewById(R.id.occasion_choice_recycler_view);
        java.util.List<com.brarano.avmessage.Model.ThemeAnimationList> shown = org.robolectric.util.ReflectionHelpers.getField(animations.getAdapter(), "mOccaChoiceList");
        // Stops at the row holding id "23". The search results must contain it, or get throws
        // IndexOutOfBoundsException.
        for (beach = 0; !"23".equals(shown.get(beach).getAnimationId()); beach++) {
            // the priced Beach Jump
        }
        return animations;
    }

    private static String points(String uid) throws Exception {
        // The balance is returned as the string in total_point, for example "15".
        return new JSONObject(server("/bi/avatar_levels", new JSONObject().put("user_id", uid).toString())).getString("total_point");
    }
}
