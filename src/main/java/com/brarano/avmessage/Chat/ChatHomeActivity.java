/*
 * Hosts a two-page ViewPager of the chat and group lists with tabs, routes the search box to
 * whichever page is shown, and keeps a notification badge in sync. The pager adapter records the
 * fragment instances it hands out so the activity can call into them. Search text is debounced
 * through searchHandler and delivered to the current page, and switching pages resets the search
 * and any selection. Selection mode is switched through enableDisableLongClickOptions; the archive
 * bar, the back key and page changes all read the flag it sets.
 */
package com.brarano.avmessage.Chat;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brarano.avmessage.Home.BaseAvatarActivity;
import com.brarano.avmessage.Notification.NotificationCountReceiver;
import com.brarano.avmessage.Notification.NotificationList.NotificationListActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;

/**
 * Chat home: a "Chats" tab (ChatListFragment: one-to-one chats and friend requests) and a "Groups"
 * tab (GroupListFragment), one search box for the tab shown, and the notification badge. A long
 * press on a chat switches the chat tab into selection mode, shown here as an archive/cancel bar.
 */
public class ChatHomeActivity extends BaseAvatarActivity implements SearchView.OnQueryTextListener {

    private static final int TAB_CHATS = 0;
    private static final long SEARCH_DELAY_MS = 300;

    private ViewPager chatViewPager;
    private SearchView searchView;
    private View longClickOptionsLayout;
    private TextView notificationCount;
    private ChatListFragment chatListFragment;
    private GroupListFragment groupListFragment;
    private NotificationCountReceiver notificationCountReceiver;
    /**
     * Main-thread handler holding at most one pending search; every change, submit or clear
     * removes the old one first.
     */
    private final Handler searchHandler = new Handler();
    /**
     * True while the archive/cancel bar is shown.
     */
    private boolean isLongClickOptionsEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_home);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.txtChat), R.drawable.invite_social, true, true);

        notificationCount = (TextView) findViewById(R.id.notificationCount);
        longClickOptionsLayout = findViewById(R.id.layoutLongClickOptions);
        searchView = (SearchView) findViewById(R.id.chatSearchView);
        searchView.setOnQueryTextListener(this);

        chatViewPager = (ViewPager) findViewById(R.id.chatViewPager);
        chatViewPager.setAdapter(new ChatPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.chatTabs);
        tabLayout.setupWithViewPager(chatViewPager);
        chatViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The box is emptied below, so the tab left drops its search too. Leaving
                // selection mode already reloads the chat tab.
                if (searchView.getQuery().length() > 0) {
                    // Going to the chat tab resets the group list; going to the group tab resets
                    // the chat list unless selection mode is on.
                    if (position == TAB_CHATS) {
                        if (groupListFragment != null) {
                            groupListFragment.onSearchQueryAction("");
                        }
                    } else if (chatListFragment != null && !isLongClickOptionsEnabled) {
                        chatListFragment.onSearchQueryAction("");
                    }
                }
                // Selection mode belongs to the chat tab only.
                if (isLongClickOptionsEnabled) {
                    cancelSelection();
                }
                // Runs on every page change, so the new tab starts with an empty box and no
                // pending search.
                clearSearchView();
                hideKeyboard();
            }
        });

        findViewById(R.id.txtArchiveChats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatListFragment != null) {
                    chatListFragment.archiveTextMessages();
                }
            }
        });
        findViewById(R.id.txtCancelSelection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSelection();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.chat_page));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver on each resume, paired with the unregister in onPause, so it is
        // registered only while the screen is in front.
        notificationCountReceiver = new NotificationCountReceiver();
        registerReceiver(notificationCountReceiver, new IntentFilter("com.brarano.BraraNoAvatar.pushNotificationCount"));
        // Refreshes the badge for counts that changed while the screen was paused.
        updateNotificationCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending search so it cannot reach a fragment after the screen leaves the front.
        searchHandler.removeCallbacksAndMessages(null);
        if (notificationCountReceiver != null) {
            unregisterReceiver(notificationCountReceiver);
            notificationCountReceiver = null;
        }
    }

    /**
     * Shows or hides the archive/cancel bar of the chat tab's selection mode.
     */
    public void enableDisableLongClickOptions(boolean enable) {
        isLongClickOptionsEnabled = enable;
        longClickOptionsLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public boolean isLongClickOptionsEnabled() {
        return isLongClickOptionsEnabled;
    }

    public void clearSearchView() {
        // Cancels a search still waiting from typing before the box is emptied.
        searchHandler.removeCallbacksAndMessages(null);
        if (searchView.getQuery().length() > 0) {
            // The listener is detached while clearing so that setting the empty query posts no
            // search of its own.
            searchView.setOnQueryTextListener(null);
            searchView.setQuery("", false);
            searchView.setOnQueryTextListener(this);
        }
        searchView.clearFocus();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called by NotificationCountReceiver; the badge is hidden while the count is 0.
     */
    public void updateNotificationCount() {
        // Posted to the UI thread so the method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The shared count is read when the runnable runs, e.g. 3 shows "3" and 0 hides
                // the badge.
                if (BraranoAvatar.NOTIFICATION_COUNT > 0) {
                    notificationCount.setText(String.valueOf(BraranoAvatar.NOTIFICATION_COUNT));
                    notificationCount.setVisibility(View.VISIBLE);
                } else {
                    notificationCount.setVisibility(View.GONE);
                }
            }
        });
    }

    private void cancelSelection() {
        enableDisableLongClickOptions(false);
        if (chatListFragment != null) {
            chatListFragment.performCancelSelection();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit sends at once and cancels the delayed search for the same text.
        searchHandler.removeCallbacksAndMessages(null);
        sendSearchQuery(query);
        hideKeyboard();
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        searchHandler.removeCallbacksAndMessages(null);
        // Debounce: typing "a" then "ab" within 300 ms cancels the "a" search and sends only "ab",
        // 300 ms after the last change.
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendSearchQuery(newText);
            }
        }, SEARCH_DELAY_MS);
        return true;
    }

    private void sendSearchQuery(String query) {
        // The target tab is read when the search runs, not when the text was typed.
        if (chatViewPager.getCurrentItem() == TAB_CHATS) {
            // Null until the pager has created that page.
            if (chatListFragment != null) {
                chatListFragment.onSearchQueryAction(query);
            }
        } else if (groupListFragment != null) {
            groupListFragment.onSearchQueryAction(query);
        }
    }

    /**
     * The header action button opens the invite screen.
     */
    public void onClickHeaderActionBtn(View view) {
        startActivity(new Intent(this, InviteFriendsActivity.class));
    }

    public void onNotificationClicked(View view) {
        startActivity(new Intent(this, NotificationListActivity.class));
    }

    public void onHeaderBackClick(View view) {
        // Header back leaves at once even in selection mode, unlike the back key.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_left_to_exit);
    }

    @Override
    public void onBackPressed() {
        // The first back ends selection mode; a second back leaves the screen.
        if (isLongClickOptionsEnabled) {
            cancelSelection();
        } else {
            super.onBackPressed();
        }
    }

    private class ChatPagerAdapter extends FragmentPagerAdapter {

        ChatPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == TAB_CHATS) {
                // Called only when the fragment manager holds no fragment for that page yet.
                return ChatListFragment.newInstance();
            }
            return GroupListFragment.newInstance();
        }

        /**
         * Keeps the fragments the pager shows, including ones restored by the fragment manager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == TAB_CHATS) {
                // getItem is skipped for restored fragments, so in that case this is the only
                // place both fields get set.
                chatListFragment = (ChatListFragment) fragment;
            } else {
                groupListFragment = (GroupListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == TAB_CHATS ? getString(R.string.txtChat) : getString(R.string.txtGroup);
        }
    }
}
