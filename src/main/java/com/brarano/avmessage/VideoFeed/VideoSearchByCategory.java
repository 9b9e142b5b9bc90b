/*
 * Hosts a three-page search screen (posts, tags, people) with a search box in a custom action bar,
 * and sends the query to the page that is showing. Switching tabs reruns any non-empty query on
 * the new page. Typing is delayed by 300 ms through a Handler and read by tab. Submitting always
 * goes to the post page. The pager adapter keeps the page fragments in this activity's fields so
 * these callbacks can reach them, and tabCategory records which page is selected.
 */
package com.brarano.avmessage.VideoFeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brarano.avmessage.Fragment.TagListFragment;
import com.brarano.avmessage.Fragment.TagPeopleFragment;
import com.brarano.avmessage.Fragment.TagPostFragment;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.BraranoAppSee;

public class VideoSearchByCategory extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private SearchView searchView;
    private Handler mHandler;
    /**
     * Holds the latest text from onQueryTextChange, so the delayed runnable reads the newest text
     * when it runs, not the text from when it was posted.
     */
    private String mQueryString = "";
    private TagListFragment tagListFragment;
    private TagPeopleFragment tagPeopleFragment;
    private TagPostFragment tagPostFragment;

    private String userId = "";
    private enum TabCategory
    {
        POST,
        TAG,
        PEOPLE
    }
    private PreferenceStore preferenceStore = null;
    /**
     * Starts at POST to match page 0, which the pager shows first; onPageSelected changes it, and
     * the delayed search runnable reads it.
     */
    private TabCategory tabCategory = TabCategory.POST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search_by_category);
        mHandler = new Handler();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, because setCustomActionBar reads getSupportActionBar;
        // it also creates searchView, which the page listener below checks for null.
        setCustomActionBar();

        preferenceStore = new PreferenceStore(VideoSearchByCategory.this);
        userId = preferenceStore.getUserID();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // keep the post, tags and people pages alive while switching tabs
        mViewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Keeps the tab strip in step with swipes; the listener added after this one handles the
        // reverse, moving the pager when a tab is tapped.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each branch logs the screen, records the category, changes the hint and reruns
                // the trimmed query on that page; the post branch goes through onQueryTextSubmit,
                // which also clears the search box focus.
                if (position == 0) {
                    BraranoAppSee.getInstance().startScreen(
                            VideoSearchByCategory.this,
                            VideoSearchByCategory.this.getResources().getString(R.string.feedsearch_post));
                    tabCategory = TabCategory.POST;
                    if (searchView != null) {
                        searchView.setQueryHint("Search Post");
                        if (!searchView.getQuery().toString().trim().isEmpty()) {
                            onQueryTextSubmit(searchView.getQuery().toString().trim());
                        }
                    }
                } else if (position == 1) {
                    BraranoAppSee.getInstance().startScreen(
                            VideoSearchByCategory.this,
                            VideoSearchByCategory.this.getResources().getString(R.string.feedsearch_tag));
                    tabCategory = TabCategory.TAG;
                    if (searchView != null) {
                        searchView.setQueryHint("Search Tags");
                        if (!searchView.getQuery().toString().trim().isEmpty()) {
                            tagListFragment.onSearchQueryAction(searchView.getQuery().toString().trim());
                        }
                    }
                } else if (position == 2) {
                    BraranoAppSee.getInstance().startScreen(
                            VideoSearchByCategory.this,
                            VideoSearchByCategory.this.getResources().getString(R.string.feedsearch_people));
                    tabCategory = TabCategory.PEOPLE;
                    if (searchView != null) {
                        searchView.setQueryHint("Search People");
                        if (!searchView.getQuery().toString().trim().isEmpty()) {
                            tagPeopleFragment.onSearchQueryAction(searchView.getQuery().toString().trim());
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    /**
     * Unlike the no-argument override, this does not finish normally; it starts
     * AvatarVideoFeedActivity with CLEAR_TOP, so an existing instance of it in the task comes
     * forward and activities above it are removed, and NO_HISTORY keeps the started activity out
     * of the back stack once the user leaves it.
     */
    public void onBackPressed(View view) {
        hideKeyboard();
        Intent goBackToFeed = new Intent(getApplicationContext(), AvatarVideoFeedActivity.class);
        goBackToFeed.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(goBackToFeed);
    }

    /**
     * hide keyboard if open
     */
    private void hideKeyboard() {
        // hideSoftInputFromWindow needs a window token from a view, so when nothing has focus the
        // method does nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Goes through the overridden onBackPressed, so the keyboard is hidden before the default back
     * handling.
     */
    public void onCancelPressed(View view) {
        onBackPressed();
    }

    private void setCustomActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutInflater mInflater = LayoutInflater.from(this);

        // Inflated with no parent; the match-parent layout params are given later to setCustomView
        // instead.
        View mCustomView = mInflater.inflate(R.layout.video_feed_search_actionbar_view, null);
        searchView = (SearchView) mCustomView.findViewById(R.id.searchView);
        // Shows the search field expanded, not as a collapsed icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        mActionBar.setCustomView(mCustomView, layoutParams);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Clearing focus takes the cursor out of the search field. The query goes to the post page
        // whatever tab is showing, because the post branch of onPageSelected relies on this
        // method.
        searchView.clearFocus();
        tagPostFragment.onSearchQueryAction(query);
        return false;
    }


    @Override
    public boolean onQueryTextChange(final String newText) {
        // A null text is ignored and reported as handled, so no delayed search is scheduled.
        if (newText == null) {
            return true;
        }
        mQueryString = newText;
        // Cancels any pending runnable, so only the last change in a burst is searched. For
        // example, typing "c", "ca", "cat" within 300 ms runs one search, for "cat", 300 ms after
        // the last key.
        mHandler.removeCallbacksAndMessages(null);
        // Make the handler to run after 300ms
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabCategory == TabCategory.TAG) {
                    if (tagListFragment != null) {
                        tagListFragment.onSearchQueryAction(mQueryString);
                    }
                } else if (tabCategory == TabCategory.POST) {
                    // On the post tab, typing does not search; only a query cleared to blank
                    // resets the post page with an empty string, and other post searches wait for
                    // submit. Unlike the other branches, this one has no null check on its
                    // fragment.
                    if (mQueryString.trim().isEmpty()) {
                        tagPostFragment.onSearchQueryAction("");
                    }
                } else if (tabCategory == TabCategory.PEOPLE) {
                    if (tagPeopleFragment != null) {
                        tagPeopleFragment.onSearchQueryAction(mQueryString);
                    }
                }
            }
        }, 300);

        return true;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment fields are set here, when the adapter builds a page, and again in
            // instantiateItem when the adapter reuses one. The search callbacks reach the pages
            // through these fields.
            if (position == 0) {
                tagPostFragment = TagPostFragment.newInstance(userId);
                return tagPostFragment;
            } else if (position == 1) {
                // return the instance of tag list view fragment.
                tagListFragment = TagListFragment.newInstance(userId, false);
                return tagListFragment;
            } else if (position == 2) {
                tagPeopleFragment = TagPeopleFragment.newInstance(userId);
                return tagPeopleFragment;
            }
            // Never reached while getCount returns 3, since the pager only asks for positions 0 to
            // 2.
            return null;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment that the FragmentManager already holds, for
            // example after the activity is recreated, without calling getItem. The fields are
            // therefore set here by type rather than by position.
            Object item = super.instantiateItem(container, position);
            if (item instanceof TagPostFragment) {
                tagPostFragment = (TagPostFragment) item;
            } else if (item instanceof TagListFragment) {
                tagListFragment = (TagListFragment) item;
            } else if (item instanceof TagPeopleFragment) {
                tagPeopleFragment = (TagPeopleFragment) item;
            }
            return item;
        }
    }
}
