/*
 * Runs the compose screen from the feed through to the share screen, and also covers search and
 * the fragment that holds category pages. composeAndPost is the shared path. It checks that Next
 * is refused before a pick, can switch to another category, picks the first animation, waits for
 * its downloads, names the clip and returns the opened share screen. Helpers from other tests do
 * the launching, run the looper and query the server.
 */
package com.brarano.avmessage.Home;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarano.avmessage.Fragment.AddMusicToLibraryDialogFragment;
import com.brarano.avmessage.Fragment.AnimationCategoryFragment;
import com.brarano.avmessage.Model.ThemeAnimationList;
import com.brarano.avmessage.R;
import com.brarano.avmessage.SocialManager.VideoShareActivity;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserProfile.AboutUsActivity;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.feed;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.finishDownloads;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.idle;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.next;
import static com.brarano.avmessage.MusicLibrary.MusicLibraryTest.open;
import static com.brarano.avmessage.Notification.NotificationTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Composing a post: an animation on the avatar, recorded by the engine, posted and shown in the feed. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    @Test
    public void aComposedClipIsPostedAndOpensTheShareScreen() throws Exception {
        // Taking the time modulo 100000 keeps the title distinct from earlier runs, so it can be
        // found in the feed reply. Example: a time ending in 1234567 gives "Compose wave 34567".
        String title = "Compose wave " + System.currentTimeMillis() % 100000;
        VideoShareActivity share = composeAndPost(title);

        String postId = share.getIntent().getStringExtra("post_id");
        assertFalse(postId.isEmpty());
        // Uses the extras as the failure message, so a failed check shows what the share screen
        // got.
        assertTrue(share.getIntent().getExtras().toString(), share.getIntent().getStringExtra("video_path").startsWith("http"));
        List<String> texts = Tour.visibleTexts(share);
        assertTrue(texts.toString(), texts.contains("Copy link") && texts.contains("More") && texts.contains("Save to Local"));
        // The header action is hidden for posts in the default category, in contrast to the
        // campaign test below.
        assertEquals(View.GONE, share.findViewById(R.id.imgBtnHeaderAction).getVisibility());
        // The limit "0,20" asks for the first twenty posts, and the new title must be among them.
        String feed = server("/api/video_feed", "{\"user_id\":\"1\",\"limit\":\"0,20\"}");
        assertTrue(feed, feed.contains(title));
    }

    @Test
    public void aPostInTheCampaignCategoryOffersTheContestOnItsShareScreen() throws Exception {
        // Index 2 taps the third entry of the category row.
        VideoShareActivity share = composeAndPost("Compose beach " + System.currentTimeMillis() % 100000, 2);
        View reward = share.findViewById(R.id.imgBtnHeaderAction);
        assertEquals(View.VISIBLE, reward.getVisibility());
        reward.performClick();
        idle(300);
        // The reward button must add a fragment tagged "Contest Fragment" whose view shows the
        // hashtag.
        View contest = share.getSupportFragmentManager().findFragmentByTag("Contest Fragment").getView();
        assertEquals("#summer", ((TextView) contest.findViewById(R.id.txtHashTag)).getText().toString());
    }

    @Test
    public void searchFindsAnimationsOfEveryCategoryByName() {
        feed().onAvatarComposeClicked(null);
        AvatarThemeActivity compose = (AvatarThemeActivity) open(next(3000));
        compose.findViewById(R.id.imgBtnThemeSearch).performClick();
        idle(300);
        SearchView search = compose.findViewById(R.id.searchView);
        RecyclerView found = compose.findViewById(R.id.occasion_choice_recycler_view);
        // Waits up to 100 rounds of 50 ms for the unfiltered list to arrive.
        for (int i = 0; i < 100 && found.getAdapter().getItemCount() == 0; i++) {
            idle(50);
        }
        assertTrue(found.getAdapter().getItemCount() > 1);

        // Even with surrounding spaces and capitals, this query is expected to give exactly one
        // result.
        search.setQuery(" SHUFFLE ", true);
        idle(300);
        assertEquals(1, found.getAdapter().getItemCount());
        search.setQuery("tango", true);
        idle(300);
        // A query with no match must empty the list and show a toast.
        assertEquals(0, found.getAdapter().getItemCount());
        assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void animationCategoryPagesAreKeptByTheirOwnFragment() {
        // AboutUsActivity only serves as a host that has a support fragment manager.
        android.support.v4.app.FragmentManager manager = Robolectric.buildActivity(AboutUsActivity.class).setup().get().getSupportFragmentManager();
        AnimationCategoryFragment categories = AnimationCategoryFragment.newInstance("1");
        manager.beginTransaction().add(android.R.id.content, categories).commitNow();
        idle(1500);
        // The category pages live in the fragment's child manager. The outer manager must hold
        // only the category fragment itself.
        assertFalse(categories.getChildFragmentManager().getFragments().isEmpty());
        assertEquals(java.util.Collections.singletonList(categories), manager.getFragments());
    }

    @Test
    public void animationCategoriesThatArriveAfterTheFragmentIsGoneAreDropped() {
        android.support.v4.app.FragmentManager manager = Robolectric.buildActivity(AboutUsActivity.class).setup().get().getSupportFragmentManager();
        AnimationCategoryFragment categories = AnimationCategoryFragment.newInstance("1");
        manager.beginTransaction().add(android.R.id.content, categories).commitNow();
        // The fragment is removed before its category reply can arrive. The following idle lets
        // the reply come in, and nothing may be added afterwards.
        manager.beginTransaction().remove(categories).commitNow();
        idle(1500);
        assertTrue(manager.getFragments().isEmpty());
    }

    @Test
    public void afterAnAnimationFailsToDownloadAnotherCanBeChosen() {
        feed().onAvatarComposeClicked(null);
        AvatarThemeActivity compose = (AvatarThemeActivity) open(next(3000));
        RecyclerView animations = compose.findViewById(R.id.occasion_choice_recycler_view);
        for (int i = 0; i < 100 && (animations.getAdapter() == null || animations.getAdapter().getItemCount() == 0); i++) {
            idle(50);
        }
        animations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCustomizeItemLayout).performClick();
        // Set after the first tap, so that the download of that first animation fails.
        Tour.failDownloads();
        idle(1000);
        animations.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgCustomizeItemLayout).performClick();
        // The second tap must still be accepted and recorded as the selected position.
        assertEquals(1, ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION);
    }

    public static VideoShareActivity composeAndPost(String title) throws Exception {
        // Category 0 means no category is tapped.
        return composeAndPost(title, 0);
    }

    /** From the feed's compose button: a category tapped (past the first), its first animation picked, Next, a title, Post; returns the share screen. */
    public static VideoShareActivity composeAndPost(String title, int category) throws Exception {
        feed().onAvatarComposeClicked(null);
        AvatarThemeActivity compose = (AvatarThemeActivity) open(next(3000));
        // Next pressed before any animation is picked must give the pick-first toast instead of
        // going on.
        compose.findViewById(R.id.txtThemeNext).performClick();
        idle(100);
        assertEquals(compose.getString(R.string.theme_pick_animation_first), ShadowToast.getTextOfLatestToast());

        RecyclerView animations = compose.findViewById(R.id.occasion_choice_recycler_view);
        for (int i = 0; i < 100 && (animations.getAdapter() == null || animations.getAdapter().getItemCount() == 0); i++) {
            idle(50);
        }
        if (category > 0) {
            // The first id is recorded before the tap, so that the loop below can tell when the
            // new category's list has replaced it.
            String first = firstAnimationId(animations);
            AvatarHomeTest.tap((RecyclerView) compose.findViewById(R.id.occasion_category_recycler_view), category);
            // Waits up to 100 rounds of 50 ms until the first animation differs.
            for (int i = 0; i < 100 && first.equals(firstAnimationId(animations)); i++) {
                idle(50);
            }
        }
        animations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCustomizeItemLayout).performClick();
        // The animation's files must finish downloading before Next accepts the pick.
        finishDownloads(3000);

        compose.findViewById(R.id.txtThemeNext).performClick();
        // The latest dialog is taken to be the title prompt that Next opens.
        AlertDialog titleDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText titleInput = AddMusicToLibraryDialogFragment.findViewsWithType(titleDialog.getWindow().getDecorView(), EditText.class).get(0);
        titleInput.setText(title);
        titleDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 30000 ms, since recording and posting come before the share screen.
        Intent share = next(30000);
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());
        return (VideoShareActivity) open(share);
    }

    private static String firstAnimationId(RecyclerView animations) {
        // Reads the adapter's private field mOccaChoiceList by reflection. get(0) needs at least
        // one animation in it.
        List<ThemeAnimationList> shown = ReflectionHelpers.getField(animations.getAdapter(), "mOccaChoiceList");
        return shown.get(0).getAnimationId();
    }
}
