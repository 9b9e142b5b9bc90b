/*
 * Tests search reached from the feed: the landing screen with popular tags, the results for a tag,
 * and the three-tab search for posts, tags and people. click finds a view by its text or content
 * description and taps it or its nearest clickable parent. next checks the class of the intent
 * that Tour reports and starts that screen. page reads a tab's list by collecting every non-empty
 * TextView text from its rows, with the "No results" text first when it is shown.
 */
package com.brarano.avmessage.VideoFeed;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarano.avmessage.Chat.InviteSocialFriendsActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserProfile.ProfileTest;
import com.brarano.avmessage.UserProfile.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search from the feed's search button: popular tags, the three-tab search and the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Signs in, launches the feed and opens the landing screen through the view labelled "Search".
     */
    public static Activity searchLanding() {
        Tour.signIn();
        Activity feed = new Tour().launch(4);
        assertEquals(AvatarVideoFeedActivity.class, feed.getClass());
        return next(click(feed, "Search"), SearchVideoFeedActivity.class);
    }

    /** Taps the view that shows the text or description, or its nearest clickable parent. */
    public static Activity click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match is used; when it is not clickable itself, its parents are climbed until
        // one is, such as a row that holds the label.
        View view = found.get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return activity;
    }

    public static Activity next(Activity from, Class<? extends Activity> expected) {
        // Fails unless the next screen targets the expected class; the wait afterwards lets the
        // new screen load its data.
        Intent next = Tour.waitForNextScreen(5000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity shown = Tour.start(next);
        Tour.waitForNextScreen(1500);
        return shown;
    }

    /** The texts of the rows of a search tab's list, or "No results" when it shows that. */
    static List<String> page(ViewPager pager, int index) {
        // The pager child at index is read as the tab's page, and the no-results text is listed
        // first when it is visible.
        View page = pager.getChildAt(index);
        List<String> texts = new ArrayList<>();
        if (page.findViewById(R.id.txtViewInvalidSearch).getVisibility() == View.VISIBLE) {
            texts.add(((TextView) page.findViewById(R.id.txtViewInvalidSearch)).getText().toString());
        }
        RecyclerView list = page.findViewById(R.id.recyclerViewSearchFeed);
        // Only rows that the list currently has as children are read, and none at all while the
        // list is hidden.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // Empty TextViews are skipped, so a people row gives just its name and tests can compare
        // the whole list, as in "[Quinn12345]".
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void landingShowsPopularTagsAndOpensTheirResultsAndTheInviteScreen() {
        Activity landing = searchLanding();
        List<String> texts = Tour.visibleTexts(landing);
        // The landing screen must show the three popular tags.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("#hello", "#dance", "#summer")));

        RecyclerView popular = landing.findViewById(R.id.recyclerViewPopularFeed);
        // The row offset comes from the text order: with "#hello" at index 5 and "#dance" at index
        // 6, child 1 is tapped; this relies on the list showing the tags in the same order as the
        // texts.
        popular.getChildAt(texts.indexOf("#dance") - texts.indexOf("#hello")).findViewById(R.id.imgViewPost).performClick();
        Activity results = next(landing, VideoSearchResultActivity.class);
        texts = Tour.visibleTexts(results);
        // The results screen shows the tag first, and the text at index 3 carries it too.
        assertEquals("#dance", texts.get(0));
        assertTrue(texts.toString(), texts.get(3).contains("#dance"));

        // a like on a result reaches the server: the screen opened again shows it
        TextView likes = results.findViewById(R.id.video_like_count_text);
        // The like state before this test is not known, so the reopened screen only has to differ
        // by exactly one in either direction, and a second tap then restores the server.
        int before = Integer.parseInt(likes.getText().toString().trim());
        results.findViewById(R.id.like_video).performClick();
        Tour.waitForNextScreen(1000);
        Activity again = Tour.start(results.getIntent());
        Tour.waitForNextScreen(1500);
        TextView likesAgain = again.findViewById(R.id.video_like_count_text);
        assertEquals(Math.abs(Integer.parseInt(likesAgain.getText().toString().trim()) - before), 1);
        again.findViewById(R.id.like_video).performClick();
        Tour.waitForNextScreen(1000);

        // report the result from its more-options sheet
        again.findViewById(R.id.more_video_options_imageview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_abuse).performClick();
        Tour.waitForNextScreen(500);
        // The report dialog is a fragment, found by the tag it was added with.
        View report = ((AppCompatActivity) again).getSupportFragmentManager().findFragmentByTag("").getView();
        ((ViewGroup) report.findViewById(R.id.reasonForReportAbuse)).getChildAt(0).performClick();
        report.findViewById(R.id.submit_report).performClick();
        Tour.waitForNextScreen(1500);
        assertEquals(again.getString(R.string.abuse_service_success), ShadowToast.getTextOfLatestToast());

        // The landing screen also leads to the invite screen.
        next(click(landing, "Invite friends"), InviteSocialFriendsActivity.class);
    }

    @Test
    public void resultsOfATagWithoutPostsCloseTheScreen() {
        Tour.signIn();
        // A tag with no posts makes the results screen finish itself once its load is done.
        Activity results = Tour.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoSearchResultActivity.class)
                .putExtra("post_title", "#nosuchtag"));
        Tour.waitForNextScreen(2000);
        assertTrue(results.isFinishing());
    }

    @Test
    public void threeTabSearchFindsPostsTagsAndPeopleAndSaysWhenNothingMatches() throws Exception {
        Activity search = next(click(searchLanding(), "Search videos"), VideoSearchByCategory.class);
        ViewPager pager = search.findViewById(R.id.container);
        SearchView box = search.findViewById(R.id.searchView);
        // the first screen lists posts (which ones depends on what other tests have posted and liked)
        assertTrue(page(pager, 0).toString(), page(pager, 0).size() > 0 && !page(pager, 0).contains("No results"));

        box.setQuery("dance", true);
        Tour.waitForNextScreen(1500);
        // A query keeps matching posts and drops the others; a query with no match leaves only the
        // "No results" text.
        assertTrue(page(pager, 0).toString(), page(pager, 0).contains("Shuffle time #dance") && !page(pager, 0).contains("Morning wave #hello"));
        box.setQuery("zzzz", true);
        Tour.waitForNextScreen(1500);
        assertEquals("[No results]", page(pager, 0).toString());
        // a later query loads again after one that found nothing
        box.setQuery("hello", true);
        Tour.waitForNextScreen(1500);
        // the first screen lists posts (which ones depends on what other tests have posted and liked)
        assertTrue(page(pager, 0).toString(), page(pager, 0).size() > 0 && !page(pager, 0).contains("No results"));
        ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerViewSearchFeed)).getChildAt(0).findViewById(R.id.imgViewPost).performClick();
        assertEquals(ARVideoViewActivity.class.getName(), Tour.waitForNextScreen(2000).getComponent().getClassName());

        TabLayout tabs = search.findViewById(R.id.tabs);
        // On the tag and people tabs the query is set without submitting, and the results must
        // still load.
        tabs.getTabAt(1).select();
        box.setQuery("da", false);
        Tour.waitForNextScreen(1500);
        assertTrue(page(pager, 1).toString(), page(pager, 1).contains("#dance"));
        ((RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerViewSearchFeed)).getChildAt(0).findViewById(R.id.txtTittle).performClick();
        // Tapping a tag row opens results for that tag through the post_title extra.
        assertEquals("#dance", Tour.waitForNextScreen(2000).getStringExtra("post_title"));

        tabs.getTabAt(2).select();
        // A new user with a name made from the clock is the only match for it: 1700000012345 %
        // 100000 gives "Quinn12345".
        String name = "Quinn" + System.currentTimeMillis() % 100000;
        ProfileTest.newUser(name);
        box.setQuery(name, false);
        Tour.waitForNextScreen(1500);
        assertEquals("[" + name + "]", page(pager, 2).toString());
        ((RecyclerView) pager.getChildAt(2).findViewById(R.id.recyclerViewSearchFeed)).getChildAt(0).performClick();
        assertEquals(UserProfileActivity.class.getName(), Tour.waitForNextScreen(2000).getComponent().getClassName());
        box.setQuery("nobody", false);
        Tour.waitForNextScreen(1500);
        assertEquals("[No results]", page(pager, 2).toString());
    }

    @Test
    public void aSearchAfterTheScreenIsTurnedStillFindsPosts() {
        click(searchLanding(), "Search videos");
        // The controller is built here directly, so that the screen can be recreated below.
        ActivityController<VideoSearchByCategory> turned = Robolectric.buildActivity(VideoSearchByCategory.class, Tour.waitForNextScreen(5000)).setup();
        Tour.waitForNextScreen(1500);
        // turning the screen builds the activity again, and its pager takes back the pages it had
        Activity search = turned.recreate().get();
        Tour.waitForNextScreen(1500);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("dance", true);
        Tour.waitForNextScreen(1500);
        // After recreation, a submitted query must still fill the first page with matching posts.
        assertTrue(page((ViewPager) search.findViewById(R.id.container), 0).contains("Shuffle time #dance"));
    }
}
