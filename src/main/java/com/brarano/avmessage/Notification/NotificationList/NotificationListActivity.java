/*
 * Loads the user's notifications from the server page by page and reacts to taps on their rows.
 * refreshNotifications resets the paging and raises a generation counter, then getNotifications
 * sends an "offset,limit" request. Its reply reaches onReceiveResult only while that generation is
 * current, and handleNotificationPage then replaces or appends rows in the list it shares with the
 * adapter. Row taps come back through the NotificationListener callbacks. Friend and say-hi
 * actions go through requestWebservice, with actionNotification holding the tapped row until the
 * reply. While the screen is resumed, a registered NotificationCountReceiver calls
 * updateNotification, which reloads from the first page.
 */
package com.brarano.avmessage.Notification.NotificationList;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.Notification.Notification;
import com.brarano.avmessage.Notification.NotificationCountReceiver;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's notifications, newest first, loaded page by page while scrolling. A row opens what it
 * is about (the post, the chat message or thread, or else the sender's profile); friend request
 * rows accept or deny the request, and say-hi rows open a chat with the sender. A push received
 * while the screen is shown reloads the list.
 */
public class NotificationListActivity extends AppCompatActivity implements NotificationListener,
        ServiceResultReceiver.Receiver {

    private static final String TAG = "Notification";
    /**
     * Each call sends one of these ids, and it returns as the "requestId" string of the reply
     * bundle; onReceiveResult switches on it, so the values must stay distinct.
     */
    private static final int REQUEST_NOTIFICATION_LIST = 215;
    private static final int REQUEST_FRIEND_ACTION = 204;
    private static final int REQUEST_ADD_NEW_CHAT = 205;
    private static final int REQUEST_CHAT_MESSAGE = 209;
    private static final int REQUEST_VIDEO_POST = 217;
    /**
     * Page size, and also the short-page test: a reply with fewer than 20 rows means there is
     * nothing after it.
     */
    private static final int LOAD_LIMIT = 20;

    private RecyclerView notificationRecyclerView;
    private NotificationAdapter notificationAdapter;
    private final ArrayList<Notification> notificationArrayList = new ArrayList<>();
    private BraraNoLoadingIndicatorView loadingIndicator;
    private TextView noNotificationTxt;
    private EndlessRecyclerViewScrollListener scrollListener;
    private NotificationDirectionHandler notificationDirectionHandler;
    private NotificationCountReceiver notificationCountReceiver;
    private PreferenceStore preferenceStore;
    private String userId;
    /**
     * Count of rows received since the last reload, used as the offset of the next page; after two
     * full pages it is 40, so the next request asks for "40,20".
     */
    private int itemsAddPagination = 0;
    /**
     * Set once a short or failed page arrives, so that scrolling stops asking for more.
     */
    private boolean isLastPageLoaded = false;
    /**
     * Raised by each reload of the list, so that page replies asked for before it are dropped.
     */
    private int notificationListGeneration = 0;
    /**
     * The notification whose friend request or say-hi action is waiting for its reply.
     */
    private Notification actionNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.notification_title), 0, true, false);

        preferenceStore = new PreferenceStore(this);
        userId = preferenceStore.getUserID();
        notificationDirectionHandler = new NotificationDirectionHandler(this);

        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        noNotificationTxt = (TextView) findViewById(R.id.txtNoNotification);

        // The adapter is handed this same final list, so every change made here must be followed
        // by a notify call on the adapter.
        notificationAdapter = new NotificationAdapter(this, userId, userId, this, notificationArrayList);
        notificationRecyclerView = (RecyclerView) findViewById(R.id.notificationRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        notificationRecyclerView.setLayoutManager(layoutManager);
        // Turning off change animations makes changed rows redraw at once instead of cross-fading.
        notificationRecyclerView.getItemAnimator().setChangeDuration(0);
        notificationRecyclerView.setAdapter(notificationAdapter);
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number the listener passes is ignored; the offset comes from the rows
                // actually received.
                if (!isLastPageLoaded) {
                    getNotifications(itemsAddPagination);
                }
            }
        };
        notificationRecyclerView.addOnScrollListener(scrollListener);

        // itemsAddPagination is 0 here, so the reply fills an empty list.
        refreshNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the list counts as having seen the notifications.
        BraranoAvatar.NOTIFICATION_COUNT = 0;
        // A new receiver is registered on each resume and released in onPause, so pushes reload
        // the list only while the screen is in front.
        notificationCountReceiver = new NotificationCountReceiver();
        registerReceiver(notificationCountReceiver, new IntentFilter("com.brarano.BraraNoAvatar.pushNotificationCount"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (notificationCountReceiver != null) {
            unregisterReceiver(notificationCountReceiver);
            notificationCountReceiver = null;
        }
    }

    /**
     * Called by NotificationCountReceiver when a push arrives: the new notification is loaded with
     * the first page again.
     */
    public void updateNotification(String notificationData) {
        ApplicationUtilities.monitor(TAG + " push " + notificationData);
        // runOnUiThread makes the reload run on the main thread, where the views and the shared
        // list are touched; it runs at once if already called from there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BraranoAvatar.NOTIFICATION_COUNT = 0;
                refreshNotifications();
            }
        });
    }

    private void refreshNotifications() {
        // A zero offset makes handleNotificationPage clear the list instead of appending to it.
        itemsAddPagination = 0;
        isLastPageLoaded = false;
        // A page request still in flight keeps the old value, so its reply is dropped; for
        // example, a page at offset 20 asked under generation 1 is ignored once a push moves the
        // counter to 2.
        notificationListGeneration++;
        getNotifications(0);
    }

    private void getNotifications(int offset) {
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_id", userId);
            // The server reads the limit as "offset,count", for example "0,20" for the first page.
            request.put("limit", offset + "," + LOAD_LIMIT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingIndicator.smoothToShow();
        // The generation is captured when the request is made and compared when the reply arrives.
        final int generation = notificationListGeneration;
        ServiceResultReceiver receiver = new ServiceResultReceiver(new Handler());
        receiver.setReceiver(new ServiceResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                if (generation == notificationListGeneration) {
                    NotificationListActivity.this.onReceiveResult(resultCode, resultData);
                }
            }
        });
        ApiRequest.getsInstance().callApi(request, Webservices.GET_NOTIFICATION_LIST, REQUEST_NOTIFICATION_LIST, receiver);
    }

    /**
     * Replies here go straight to onReceiveResult with no generation check; this path carries
     * friend and say-hi actions.
     */
    private void requestWebservice(JSONObject request, int requestId, String url) {
        ServiceResultReceiver receiver = new ServiceResultReceiver(new Handler());
        receiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, url, requestId, receiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The indicator is hidden for every reply that reaches this method, whatever its request.
        loadingIndicator.smoothToHide();
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                ApplicationUtilities.monitor(TAG + " " + result);
                // A reply that is not JSON or has no status stays at "0" and is handled as a
                // failure.
                String status = "0";
                try {
                    status = new JSONObject(result).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (Integer.valueOf(resultData.getString("requestId"))) {
                    case REQUEST_NOTIFICATION_LIST:
                        handleNotificationPage(status, result);
                        break;
                    case REQUEST_FRIEND_ACTION:
                        handleFriendAction(status, result);
                        break;
                    case REQUEST_ADD_NEW_CHAT:
                        handleAddNewChat(status, result);
                        break;
                    case REQUEST_CHAT_MESSAGE:
                        // The chat message reply is passed on without any status check.
                        notificationDirectionHandler.handlingChatPostMessage(result);
                        break;
                    case REQUEST_VIDEO_POST:
                        if ("1".equals(status)) {
                            notificationDirectionHandler.goToVideoPost(result);
                        } else {
                            Toast.makeText(this, getString(R.string.notification_post_not_found), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                break;
            case 2:
                // resultCode 2 carries a message in EXTRA_TEXT; the empty-list text is shown so
                // that a screen with no rows is not left blank.
                Toast.makeText(this, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
                if (notificationArrayList.isEmpty()) {
                    noNotificationTxt.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The first page replaces the list, later pages are appended. A page shorter than LOAD_LIMIT,
     * or a failed one, ends the paging.
     */
    private void handleNotificationPage(String status, String result) {
        // Any status other than "1" gives an empty page, which is shorter than LOAD_LIMIT and so
        // stops the paging.
        ArrayList<Notification> page = "1".equals(status) ? Parser.parseNotificationJsonObject(result) : new ArrayList<Notification>();
        if (itemsAddPagination == 0) {
            notificationArrayList.clear();
            // A page asked for before a reload is dropped, so the listener must not wait for it.
            scrollListener.resetState();
        }
        notificationArrayList.addAll(page);
        // The offset grows by the rows parsed, not by LOAD_LIMIT: a page of 20 followed by one of
        // 13 leaves it at 33 and marks the last page.
        itemsAddPagination += page.size();
        if (page.size() < LOAD_LIMIT) {
            isLastPageLoaded = true;
        }
        notificationAdapter.notifyDataSetChanged();
        noNotificationTxt.setVisibility(notificationArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onListClickNotification(Notification notification) {
        // Post and message ids take priority. A chat thread needs both its room and its chat id; a
        // row with a room id but chat id "0" falls through to the sender's profile.
        if (isSet(notification.getPostId()) || isSet(notification.getMessageId())) {
            notificationDirectionHandler.goToFeedPage(notification.getPostId(), notification.getMessageId());
        } else if (isSet(notification.getRoomId()) && isSet(notification.getChatId())) {
            notificationDirectionHandler.openChatThread(notification.getSenderId(), notification.getSenderName(),
                    notification.getChatId(), notification.getRoomId());
        } else {
            onProfileClickNotification(notification);
        }
    }

    @Override
    public void onProfileClickNotification(Notification notification) {
        // A row without a sender opens nothing.
        if (!isSet(notification.getSenderId())) {
            return;
        }
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("user_id", notification.getSenderId());
        intent.putExtra("user_name", notification.getSenderName());
        intent.putExtra("profile_pic_url", notification.getProfilePic());
        startActivity(intent);
    }

    /**
     * action 0 accepts and 2 denies the sender's friend request; 1 (say hi) opens a chat with the
     * sender.
     */
    @Override
    public void onElementClickNotification(Notification notification, int action) {
        // Only one action can be pending at a time: a second tap before the reply overwrites the
        // row, and the reply then acts on the later one.
        actionNotification = notification;
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            if (action == 1) {
                request.put("user_id", userId);
                request.put("touser_id", notification.getSenderId());
            } else {
                // For a friend request the sender is the from side and this user the to side; "A"
                // accepts and "D" denies.
                request.put("from_id", notification.getSenderId());
                request.put("to_id", userId);
                request.put("action", action == 0 ? "A" : "D");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingIndicator.smoothToShow();
        if (action == 1) {
            requestWebservice(request, REQUEST_ADD_NEW_CHAT, Webservices.ADD_NEW_CHAT);
        } else {
            requestWebservice(request, REQUEST_FRIEND_ACTION, Webservices.INVITE_ADD_FRIENDS);
        }
    }

    /**
     * Takes the notification off the list shown.
     */
    @Override
    public void deleteNotification(Notification notification) {
        // The row is found with indexOf, so a row already removed or dropped by a reload gives -1
        // and nothing is removed.
        int position = notificationArrayList.indexOf(notification);
        if (position >= 0) {
            notificationAdapter.removeComment(position);
        }
        // The empty check reads the shared list after the adapter's removal.
        noNotificationTxt.setVisibility(notificationArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void handleFriendAction(String status, String result) {
        // On success the answered request disappears from the list; on failure the server's error
        // text is shown and the row stays.
        if ("1".equals(status)) {
            if (actionNotification != null) {
                deleteNotification(actionNotification);
            }
        } else {
            Toast.makeText(this, errorText(result), Toast.LENGTH_SHORT).show();
        }
        actionNotification = null;
    }

    private void handleAddNewChat(String status, String result) {
        // On failure the pending row is not cleared on this path; a later action overwrites it.
        if (!"1".equals(status) || actionNotification == null) {
            Toast.makeText(this, errorText(result), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The chat and room ids come from the reply, and the name and id come from the tapped
            // row.
            notificationDirectionHandler.openChatThread(actionNotification.getSenderId(), actionNotification.getSenderName(),
                    jsonObject.getString("chat_id"), jsonObject.getString("room_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        actionNotification = null;
    }

    /**
     * Returns the server's "error" field, or the generic retry message when the reply has none or
     * cannot be parsed.
     */
    private String errorText(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (Utils.contains(jsonObject, "error")) {
                return jsonObject.getString("error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getString(R.string.try_again_msg);
    }

    /**
     * "0" and empty values mean the notification has no such id.
     */
    private boolean isSet(String value) {
        // The text "null" also counts as unset, along with a null reference.
        return value != null && !value.isEmpty() && !"0".equals(value) && !"null".equals(value);
    }

    public void onHeaderBackClick(View view) {
        finish();
        // The screen closes with a slide-down animation.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
