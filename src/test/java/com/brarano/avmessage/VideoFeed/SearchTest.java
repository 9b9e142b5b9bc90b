package com.brarano.avmessage.VideoFeed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static Activity feed() {
        Tour.signIn();
        Tour tour = new Tour();
        Activity feed = tour.launch(4);
        assertEquals(AvatarVideoFeedActivity.class, feed.getClass());
        return feed;
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    @Test
    public void explore() {
        Activity feed = feed();
        click(feed, "Search");
        Activity landing = open(Tour.waitForNextScreen(3000));
        Tour.waitForNextScreen(2000);
        System.out.println("LANDING " + Tour.visibleTexts(landing));
        RecyclerView popular = landing.findViewById(R.id.recyclerViewPopularFeed);
        popular.getChildAt(1).findViewById(R.id.imgViewPost).performClick();
        Intent result = Tour.waitForNextScreen(1000);
        System.out.println("RESULT " + result + " " + result.getExtras());
        Activity results = open(result);
        Intent after = Tour.waitForNextScreen(3000);
        System.out.println("RESULTS " + Tour.visibleTexts(results) + " finishing=" + results.isFinishing() + " next=" + after);
        click(landing, "Invite friends");
        Intent invite = Tour.waitForNextScreen(3000);
        System.out.println("INVITE " + invite);
        click(landing, "Search videos");
        Activity search = open(Tour.waitForNextScreen(3000));
        Tour.waitForNextScreen(2000);
        System.out.println("SEARCH " + Tour.visibleTexts(search));
        SearchView box = search.findViewById(R.id.searchView);
        box.setQuery("dance", true);
        Tour.waitForNextScreen(2000);
        System.out.println("SEARCH dance " + Tour.visibleTexts(search));
        box.setQuery("zzzz", true);
        Tour.waitForNextScreen(2000);
        System.out.println("SEARCH zzzz " + Tour.visibleTexts(search));
        android.support.design.widget.TabLayout tabs = search.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        Tour.waitForNextScreen(1000);
        box.setQuery("da", false);
        Tour.waitForNextScreen(2000);
        ViewPager pager = search.findViewById(R.id.container);
        System.out.println("TAGS da " + pager.getCurrentItem() + Tour.visibleTexts(search));
        RecyclerView tagList = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerViewSearchFeed);
        System.out.println("TAGS n=" + tagList.getAdapter().getItemCount() + " x=" + pager.getScrollX() + " " + pager.getChildAt(1).getLeft() + " " + pager.getChildAt(0).getLeft()+ " " + pager.getChildAt(2).getLeft());
        tabs.getTabAt(2).select();
        Tour.waitForNextScreen(1000);
        System.out.println("PEOPLE all " + pager.getCurrentItem() + Tour.visibleTexts(search));
        box.setQuery("sa", false);
        Tour.waitForNextScreen(2000);
        for (int i = 0; i < 3; i++) System.out.println("PAGE " + i + " " + ((RecyclerView) pager.getChildAt(i).findViewById(R.id.recyclerViewSearchFeed)).getAdapter().getItemCount() + " " + pager.getChildAt(i).findViewById(R.id.txtViewInvalidSearch).getVisibility()+ " " + pager.getChildAt(i).getLeft());
        System.out.println("PEOPLE le " + pager.getCurrentItem() + Tour.visibleTexts(search));
    }
}
