/*
 * Keeps two lists in step: messages for the adapter, and messageJsonList with each row's server
 * JSON. addMessageRow fills both from server lists and from local sends. requestMessages does the
 * first load and pollRunnable repeats it while the screen is resumed; replies go through
 * onReceiveResult to handleMessageList, which skips ids already known. sendMessage adds a row
 * before the server answers, and onSendResult then records its id or removes the row. Animations
 * pass through a LooperThread queue that handleMessage holds and onAvatarAnimationEnd or a timeout
 * releases; onResume attaches the Unity player, registers its receiver and starts polling, and
 * onPause undoes all three.
 */
package com.brarano.avmessage.SpikaChat;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.ChatBotRecyclerViewAdapter;
import com.brarano.avmessage.AvatarCreation.AvatarARViewActivity;
import com.brarano.avmessage.BroadcastReceiver.ChatARPostReceiver;
import com.brarano.avmessage.BroadcastReceiver.UnityHelperReceiver;
import com.brarano.avmessage.Camera.utils.CameraUtils;
import com.brarano.avmessage.Chat.ChatCustomEditText;
import com.brarano.avmessage.Chat.EditGroupActivity;
import com.brarano.avmessage.Chat.EditTextImeBackListener;
import com.brarano.avmessage.Chat.GalleryImagesFragment;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Fragment.ChatAnimationCategoryFragment;
import com.brarano.avmessage.Fragment.ChatMoodCategoryFragment;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.Notification.NotificationList.NotificationDirectionHandler;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SpikaChat.base.BaseActivity;
import com.brarano.avmessage.SpikaChat.models.Message;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.UserProfile.ProfileEnlargeViewFragment;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.KeyboardHeightObserver;
import com.brarano.avmessage.Utility.KeyboardHeightProvider;
import com.brarano.avmessage.Utility.LooperThread;
import com.brarano.avmessage.callback.ChatAnimationClickListener;
import com.brarano.avmessage.callback.HandlerCallback;
import com.brarano.avmessage.network.ApiRequest;
import com.brarano.avmessage.onitemclick.RecyclerItemClickListener;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat room of a one-to-one or group chat (extras "USER", "GROUP_CHAT_KEY", "EditAvatarJSON").
 * Messages are loaded from the server and then polled for while the screen is shown; the user's
 * avatar, shown above the messages, plays the chat animations that are sent or received one after
 * another. Besides text, the user can send a chat animation or mood, and a photo from the camera
 * or the gallery (previewed in CameraPhotoPreviewActivity first). A tap on a message opens what it
 * carries: the photo, the AR video or AR message, the location, or replays the animation.
 */
public class ChatActivity extends BaseActivity implements ServiceResultReceiver.Receiver, HandlerCallback,
        ChatAnimationClickListener, GalleryImagesFragment.OnFragmentInteractionListener,
        UnityHelperReceiver.AvatarLoadingEndInterface, UnityHelperReceiver.AvatarChatAnimationEndInterface,
        KeyboardHeightObserver, EditTextImeBackListener, ProfileEnlargeViewFragment.IProfileImageListener,
        ChatARPostReceiver.OnARPostSendSuccessListener {

    private static final String TAG = "ChatActivity";
    /**
     * One of the two actions unityHelperReceiver is registered for in onResume.
     */
    public static final String CHAT_ANIMATION_ACTION = "com.brarano.avmessage.Chat.ChatActivity";
    private static final String AVATAR_LOADED_ACTION = "com.brarano.BraraNoAvatar.Utility.UnityAvatarLoaded";

    /**
     * Values of the "msg_type" field as read by getMessageType; a missing or non-numeric type
     * counts as TYPE_TEXT.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_LOCATION = 3;
    public static final int TYPE_AR_VIDEO = 6;
    public static final int TYPE_AR_MESSAGE = 7;
    public static final int TYPE_ANIMATION = 8;

    /**
     * Ids passed to ApiRequest and read back from the "requestId" entry of a successful result in
     * onReceiveResult.
     */
    private static final int REQUEST_MESSAGE_LIST = 207;
    /**
     * Send replies go to the per-send receiver built in sendMessage, not to onReceiveResult.
     */
    private static final int REQUEST_SEND_MESSAGE = 216;
    private static final int REQUEST_CHAT_MESSAGE = 209;
    private static final int REQUEST_CAMERA = 301;
    private static final int REQUEST_PHOTO_PREVIEW = 302;
    private static final int PERMISSION_CAMERA = 311;
    private static final int PERMISSION_GALLERY = 312;
    /**
     * Sent unchanged as the "limit" value of every list request.
     */
    private static final String MESSAGE_LIMIT = "0,50";
    /**
     * Three seconds between poll turns. When a request or a send is outstanding, a turn is skipped
     * but the timer keeps running.
     */
    private static final long POLL_INTERVAL_MS = 3000;
    /**
     * After 15 s without an end report, the next queued animation is allowed to play.
     */
    private static final long ANIMATION_TIMEOUT_MS = 15000;
    /**
     * Used only until a keyboard height is known; at a density of 3.0 this is 780 px.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 260;

    /**
     * Fragment tags of the three bottom panels, also kept in shownPanelTag to record which one is
     * open.
     */
    private static final String PANEL_ANIMATIONS = "panel_animations";
    private static final String PANEL_MOODS = "panel_moods";
    private static final String PANEL_GALLERY = "panel_gallery";

    private PreferenceStore preferenceStore;
    private User activeUser;
    private boolean isGroupChat;
    private String editAvatarJson;

    private RecyclerView rvMessages;
    private ChatBotRecyclerViewAdapter adapter;
    private final List<Message> messages = new ArrayList<>();
    /**
     * The server's JSON of each row, at the same index as messages.
     */
    private final List<JSONObject> messageJsonList = new ArrayList<>();
    /**
     * Ids of every row shown, plus the server ids of own sends recorded by onSendResult, so a poll
     * that returns an own message does not add it a second time.
     */
    private final Set<String> knownMessageIds = new HashSet<>();
    /**
     * Sent as "last_message_id"; it is "0" before any message has been seen.
     */
    private String lastMessageId = "0";
    /**
     * Set in requestMessages and cleared for either result code in onReceiveResult, so the poll
     * never overlaps a list request.
     */
    private boolean isListRequestInFlight = false;
    /**
     * False only until the first list reply. That reply is the history, whose animations are not
     * played; its errors are the only ones shown.
     */
    private boolean isHistoryLoaded = false;
    /**
     * Counts sends still waiting for a reply. The poll holds off while it is above zero, so the
     * server cannot return an own message before its id is in knownMessageIds.
     */
    private int pendingSends = 0;

    private ChatCustomEditText messageTxt;
    private FrameLayout panelContainer;
    /**
     * Null while no panel is open.
     */
    private String shownPanelTag;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ProfileEnlargeViewFragment profileViewFragment;
    private KeyboardHeightProvider keyboardHeightProvider;
    private NotificationDirectionHandler notificationDirectionHandler;

    private UnityPlayer mUnityPlayer;
    private FrameLayout unitySurface;
    private View unityLaunchScreen;
    private UnityHelperReceiver unityHelperReceiver;
    private LooperThread looperThread;
    private ChatARPostReceiver chatARPostReceiver;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself even when it skips a turn, so polling continues until
            // onPause removes it.
            if (!isListRequestInFlight && pendingSends == 0) {
                requestMessages();
            }
            mainHandler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };
    /**
     * Lets the queue go on when Unity does not report the end of an animation.
     */
    private final Runnable animationTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onAvatarAnimationEnd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        preferenceStore = new PreferenceStore(this);
        notificationDirectionHandler = new NotificationDirectionHandler(this);

        Intent intent = getIntent();
        activeUser = intent.getParcelableExtra("USER");
        isGroupChat = intent.getBooleanExtra("GROUP_CHAT_KEY", false);
        editAvatarJson = intent.getStringExtra("EditAvatarJSON");
        // An empty or missing avatar extra falls back to the stored default avatar.
        if (TextUtils.isEmpty(editAvatarJson)) {
            editAvatarJson = preferenceStore.getDefAvatarJSON();
        }
        if (activeUser == null && intent.getStringExtra("room_id") != null) {
            // Opened from a push, which carries only the room.
            activeUser = new User();
            // These fields come from the signed-in user's stored profile; chat_id, group_id and
            // the other user's fields are not set here.
            activeUser.userID = preferenceStore.getUserID();
            activeUser.name = preferenceStore.getName();
            activeUser.avatarURL = preferenceStore.getProfilePicture();
            activeUser.roomID = intent.getStringExtra("room_id");
        }
        // Without a room there is nothing to load. activeUser is cleared so that onStart, onResume
        // and onPause, which test it, do nothing while the activity finishes.
        if (activeUser == null || TextUtils.isEmpty(activeUser.roomID)) {
            activeUser = null;
            Toast.makeText(this, getString(R.string.chat_not_available), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A group id overrides the extra, so the chat is handled as a group even when
        // GROUP_CHAT_KEY is false.
        if (!TextUtils.isEmpty(activeUser.group_id)) {
            isGroupChat = true;
        }

        // The header shows the other party's name, or the generic chat title when there is none.
        String title = !TextUtils.isEmpty(activeUser.chat_user_name) ? activeUser.chat_user_name : getString(R.string.txtChat);
        ApplicationUtilities.setUpHeaderLayout(this, title, 0, true, false);
        TextView headerTitle = (TextView) findViewById(R.id.txtHeaderTittle);
        headerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatInfo();
            }
        });

        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));

        rvMessages = (RecyclerView) findViewById(R.id.rvChatMessages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Rows are stacked from the bottom, so a short chat sits next to the input and the newest
        // row is in view.
        layoutManager.setStackFromEnd(true);
        rvMessages.setLayoutManager(layoutManager);
        adapter = new ChatBotRecyclerViewAdapter(this, messages, activeUser);
        rvMessages.setAdapter(adapter);
        // The tapped position also indexes messageJsonList, which works only while both lists are
        // added to and removed from together.
        rvMessages.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onMessageClicked(position);
            }
        }));

        messageTxt = (ChatCustomEditText) findViewById(R.id.etChatMessage);
        messageTxt.setOnEditTextImeBackListener(this);
        messageTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus closes the bottom panel, so the keyboard and the panel are not
                // left open together.
                if (hasFocus) {
                    hidePanel();
                }
            }
        });
        findViewById(R.id.btnChatSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendTextClicked();
            }
        });

        panelContainer = (FrameLayout) findViewById(R.id.chatPanelContainer);
        // The panel starts at the last stored keyboard height so it takes the keyboard's place.
        setPanelHeight(preferenceStore.getPREF_KEYBOARD_HEIGHT());

        unitySurface = (FrameLayout) findViewById(R.id.chatUnitySurface);
        unityLaunchScreen = findViewById(R.id.chatUnityLaunchScreen);
        mUnityPlayer = ApplicationUtilities.getUnityPlayer(this);

        // Run on the main thread, the queue handler binds to the main looper: queued animations
        // are handled here, one at a time.
        looperThread = new LooperThread(this);
        looperThread.run();

        keyboardHeightProvider = new KeyboardHeightProvider(this);
        final View parentView = findViewById(R.id.chatParentView);
        // Started from a post on the view, which runs once the view hierarchy is attached to the
        // window.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();
            }
        });

        // Registered while the room exists: the clip comes back while the AR view covers it.
        chatARPostReceiver = new ChatARPostReceiver();
        chatARPostReceiver.onAvatarARPostSentReceived(this);
        // Unregistered in onDestroy, not in onPause.
        registerReceiver(chatARPostReceiver, new IntentFilter(ChatARPostReceiver.ACTION));

        loadingIndicator.smoothToShow();
        // The first list request; the loading indicator stays until its reply or error.
        requestMessages();
    }

    @Override
    public void onStart() {
        super.onStart();
        // activeUser is null only when onCreate gave up and finished.
        if (activeUser == null) {
            return;
        }
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(
                isGroupChat ? R.string.chat_page_enter_gchat : R.string.chat_page_enter_chat));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activeUser == null) {
            return;
        }
        // Marks this room as the open one; onPause clears it again.
        BraranoAvatar.setUserRoomID(activeUser.roomID);
        BraranoAvatar.setIsChatSocketOpen(true);
        keyboardHeightProvider.setKeyboardHeightObserver(this);

        // A view can have only one parent, so the player is taken from any previous container
        // before being added here.
        if (mUnityPlayer.getParent() != null) {
            ((ViewGroup) mUnityPlayer.getParent()).removeView(mUnityPlayer);
        }
        unitySurface.addView(mUnityPlayer);
        new ApplicationUtilities().enableUnityZOverlay(mUnityPlayer);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AVATAR_LOADED_ACTION);
        intentFilter.addAction(CHAT_ANIMATION_ACTION);
        intentFilter.setPriority(999);
        // A new receiver on each resume, paired with the unregister in onPause.
        unityHelperReceiver = new UnityHelperReceiver();
        unityHelperReceiver.onAvatarLoad(this);
        unityHelperReceiver.onChatAvatarAnimationLoad(this);
        registerReceiver(unityHelperReceiver, intentFilter);
        // Covers the player until onAvatarLoad hides it.
        unityLaunchScreen.setVisibility(View.VISIBLE);
        mUnityPlayer.resume();
        // These messages reach Unity 500 ms after resume; if onPause comes first, its
        // removeCallbacksAndMessages drops them.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("sManager", "set_production_ws", ApplicationUtilities.BUILD_TYPE);
                UnityPlayer.UnitySendMessage("sManager", "nt_doubletap_enable", "0");
                UnityPlayer.UnitySendMessage("sManager", "load_home", editAvatarJson);
            }
        }, 500);

        // Polling starts one interval after resume, since the first request comes from onCreate.
        mainHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (activeUser == null) {
            return;
        }
        BraranoAvatar.setIsChatSocketOpen(false);
        BraranoAvatar.setUserRoomID(null);
        // Removes the poll, the pending Unity messages and the animation timeout in one call.
        mainHandler.removeCallbacksAndMessages(null);
        keyboardHeightProvider.setKeyboardHeightObserver(null);
        if (unityHelperReceiver != null) {
            unregisterReceiver(unityHelperReceiver);
            unityHelperReceiver = null;
        }
        mUnityPlayer.pause();
        unitySurface.removeView(mUnityPlayer);
        // Animations still queued would play after the screen is left; they are dropped.
        looperThread.removeMessageCallbacksFromHandler();
        // Releases a wait begun in handleMessage. With the receiver gone and the timeout removed,
        // no end report could release it.
        looperThread.notifyHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These fields are still null when onCreate finished before creating them.
        if (chatARPostReceiver != null) {
            unregisterReceiver(chatARPostReceiver);
        }
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.close();
        }
        if (looperThread != null) {
            looperThread.removeMessageCallbacksFromHandler();
            looperThread.notifyHandler();
        }
    }

    // ---------------------------------------------------------------- messages from the server

    private void requestMessages() {
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_id", activeUser.userID);
            request.put("chat_id", activeUser.chat_id);
            request.put("room_id", activeUser.roomID);
            // group_id is sent only for group chats.
            if (isGroupChat) {
                request.put("group_id", activeUser.group_id);
            }
            request.put("last_message_id", lastMessageId);
            request.put("limit", MESSAGE_LIMIT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isListRequestInFlight = true;
        requestWebservice(request, REQUEST_MESSAGE_LIST, Webservices.CHAT_MESSAGE_LIST);
    }

    private void requestWebservice(JSONObject request, int requestId, String url) {
        // Handler() binds to the calling thread's looper, here the main one, so results arrive on
        // the UI thread.
        ServiceResultReceiver receiver = new ServiceResultReceiver(new Handler());
        receiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, url, requestId, receiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Result code 1 carries "result" and "requestId"; code 2 carries an error text in
        // EXTRA_TEXT.
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                ApplicationUtilities.monitor(TAG + " " + result);
                switch (Integer.valueOf(resultData.getString("requestId"))) {
                    case REQUEST_MESSAGE_LIST:
                        isListRequestInFlight = false;
                        loadingIndicator.smoothToHide();
                        handleMessageList(result);
                        break;
                    case REQUEST_CHAT_MESSAGE:
                        loadingIndicator.smoothToHide();
                        notificationDirectionHandler.handlingChatPostMessage(result);
                        break;
                }
                break;
            case 2:
                // The error carries no request id; only the list request is retried by the poll.
                isListRequestInFlight = false;
                loadingIndicator.smoothToHide();
                // Errors are shown only before the first list reply; later poll errors stay silent
                // and the next turn retries.
                if (!isHistoryLoaded) {
                    Toast.makeText(this, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Adds the messages newer than lastMessageId that are not shown yet. Animations received
     * after the first load are played.
     */
    private void handleMessageList(String result) {
        // Read before the flag is set, so the history reply plays no animations. The flag is set
        // even when the reply cannot be used, so the next reply counts as new.
        boolean wasHistoryLoaded = isHistoryLoaded;
        isHistoryLoaded = true;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A status other than "1" adds nothing.
            if (!"1".equals(jsonObject.getString("status"))) {
                return;
            }
            JSONArray list = jsonObject.getJSONObject("response").getJSONArray("list");
            boolean isAdded = false;
            for (int i = 0; i < list.length(); i++) {
                JSONObject messageJson = list.getJSONObject(i);
                // Entries without an id are always added and leave lastMessageId unchanged.
                String messageId = messageJson.optString("message_id");
                if (!TextUtils.isEmpty(messageId)) {
                    // lastMessageId follows every id in order, known or not. For example, a list
                    // with ids 41 and 42, where 41 is already known, adds only 42 and sets
                    // lastMessageId to "42".
                    lastMessageId = messageId;
                    if (!knownMessageIds.add(messageId)) {
                        continue;
                    }
                }
                addMessageRow(messageJson);
                isAdded = true;
                // Own animations are not queued here, because they were queued when picked in
                // onChatAnimationClicked.
                if (wasHistoryLoaded && !isOwnMessage(messageJson) && getMessageType(messageJson) == TYPE_ANIMATION) {
                    queueAnimation(messageJson.optString("msg_text"), false);
                }
            }
            if (isAdded) {
                // One scroll after the whole list, and none when nothing new was added.
                rvMessages.scrollToPosition(adapter.getItemCount() - 1);
            }
        } catch (JSONException e) {
            ApplicationUtilities.monitor(TAG + " handleMessageList " + e.getMessage());
        }
    }

    private void addMessageRow(JSONObject messageJson) {
        Message message = new Message();
        User sender = new User();
        sender.userID = messageJson.optString("user_id");
        sender.name = messageJson.optString("user_name");
        // A missing picture gives null rather than an empty string.
        sender.avatarURL = messageJson.optString("profile_picture", null);
        message.user = sender;
        message.type = getMessageType(messageJson);
        // status 1 marks the user's own rows, 0 the others'.
        message.status = isOwnMessage(messageJson) ? 1 : 0;
        message.message = getMessageText(messageJson, message.type);
        message.deleted = messageJson.optLong("deleted", 0);
        try {
            // Locale.ENGLISH keeps the parse independent of the device language. A missing
            // "msg_time" gives an empty string, which fails to parse.
            message.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(messageJson.optString("msg_time")).getTime();
        } catch (ParseException e) {
            // a message sent from here has no server time yet: the time it was made stays
        }
        // Appended together with the adapter row so that one position indexes both lists.
        messageJsonList.add(messageJson);
        adapter.addMessage(message);
    }

    private boolean isOwnMessage(JSONObject messageJson) {
        // Without a signed-in user id, no message counts as own.
        return activeUser.userID != null && activeUser.userID.equals(messageJson.optString("user_id"));
    }

    private int getMessageType(JSONObject messageJson) {
        try {
            // "8" gives TYPE_ANIMATION. A missing field or "abc" gives TYPE_TEXT, and an unknown
            // number such as 5 is kept and shows its raw text.
            return Integer.parseInt(messageJson.optString("msg_type", String.valueOf(TYPE_TEXT)));
        } catch (NumberFormatException e) {
            return TYPE_TEXT;
        }
    }

    /**
     * The text shown for a row: the message itself, or a label for the other kinds of message.
     */
    private String getMessageText(JSONObject messageJson, int type) {
        String text = messageJson.optString("msg_text");
        switch (type) {
            case TYPE_PHOTO:
                return getString(R.string.chat_msg_photo);
            case TYPE_LOCATION:
                return getString(R.string.chat_msg_location);
            case TYPE_AR_VIDEO:
                return getString(R.string.chat_msg_ar_video);
            case TYPE_AR_MESSAGE:
                return getString(R.string.chat_msg_ar_message);
            case TYPE_ANIMATION:
                try {
                    // An animation's msg_text is the animation's JSON, as sent by
                    // onChatAnimationClicked, and its "animation_name" fills the label.
                    String animationName = new JSONObject(text).optString("animation_name");
                    if (!TextUtils.isEmpty(animationName)) {
                        return getString(R.string.chat_msg_animation_named, animationName);
                    }
                } catch (JSONException e) {
                    ApplicationUtilities.monitor(TAG + " animation text " + e.getMessage());
                }
                // Without a name, or when the text is not JSON, the generic label is shown.
                return getString(R.string.chat_msg_animation);
            default:
                return text;
        }
    }

    // ---------------------------------------------------------------- sending

    private void onSendTextClicked() {
        String text = messageTxt.getText().toString().trim();
        // Input that is only whitespace is ignored after trimming.
        if (text.isEmpty()) {
            return;
        }
        // Cleared before sending; onSendResult puts the text back if the send fails.
        messageTxt.setText("");
        sendMessage(TYPE_TEXT, text, null);
    }

    /**
     * Shows the message at once and sends it; a failed send takes the row off again. For a photo,
     * photoPath is the prepared JPEG, and for an AR video the recorded clip, sent Base64 encoded.
     */
    private void sendMessage(final int type, final String text, String photoPath) {
        // Offline, nothing is added or sent, and a text goes back into the field.
        if (!ApplicationUtilities.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
            if (type == TYPE_TEXT) {
                messageTxt.setText(text);
            }
            return;
        }
        JSONObject request = new JSONObject();
        final JSONObject localJson = new JSONObject();
        try {
            String photoBase64 = null;
            if (photoPath != null) {
                // The whole file is read into memory and encoded before any row is added, so a
                // missing or unreadable file shows a toast and adds nothing.
                photoBase64 = readFileAsBase64(photoPath);
                if (photoBase64 == null) {
                    Toast.makeText(this, getString(R.string.chat_photo_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                // file_path lets a tap on the own row open the file before the server's path is
                // known.
                localJson.put("file_path", photoPath);
            }
            localJson.put("user_id", activeUser.userID);
            localJson.put("user_name", activeUser.name);
            localJson.put("profile_picture", activeUser.avatarURL);
            // localJson mirrors the server's message JSON minus message_id and msg_time, so
            // addMessageRow can build the row from it.
            localJson.put("msg_type", String.valueOf(type));
            localJson.put("msg_text", text);

            request.put("apikey", "YOUR_API_KEY");
            request.put("user_id", activeUser.userID);
            request.put("chat_id", activeUser.chat_id);
            request.put("room_id", activeUser.roomID);
            if (isGroupChat) {
                request.put("group_id", activeUser.group_id);
            }
            request.put("msg_type", String.valueOf(type));
            request.put("msg_text", text);
            if (photoBase64 != null) {
                request.put("file", photoBase64);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The row is added before the request goes out, and onSendResult later looks up this same
        // localJson object with indexOf.
        addMessageRow(localJson);
        rvMessages.scrollToPosition(adapter.getItemCount() - 1);
        // Holds the poll off until onSendResult brings the count back down.
        pendingSends++;

        // Each send has its own receiver, so that its reply, or its error, finds its row.
        ServiceResultReceiver receiver = new ServiceResultReceiver(new Handler());
        receiver.setReceiver(new ServiceResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                onSendResult(localJson, type, text, resultCode, resultData);
            }
        });
        // Sent directly rather than through requestWebservice, whose receiver is the activity.
        ApiRequest.getsInstance().callApi(request, Webservices.SEND_CHAT_MESSAGE, REQUEST_SEND_MESSAGE, receiver);
    }

    private void onSendResult(JSONObject localJson, int type, String text, int resultCode, Bundle resultData) {
        // Decremented first, for every outcome, so the poll resumes even after a failure.
        pendingSends--;
        // Used as the message when resultCode is not 1.
        String error = resultData.getString(Intent.EXTRA_TEXT);
        if (resultCode == 1) {
            try {
                JSONObject reply = new JSONObject(resultData.getString("result"));
                if ("1".equals(reply.getString("status"))) {
                    JSONObject response = reply.optJSONObject("response");
                    if (response != null) {
                        String messageId = response.optString("message_id");
                        if (!TextUtils.isEmpty(messageId)) {
                            // The server id goes into the row's JSON and into knownMessageIds, so
                            // a tap can use it and the poll skips this message.
                            localJson.put("message_id", messageId);
                            knownMessageIds.add(messageId);
                        }
                        if (Utils.contains(response, "file_path")) {
                            // The server's file path replaces the local one for later taps.
                            localJson.put("file_path", response.getString("file_path"));
                        }
                    }
                    // Success: the row stays.
                    return;
                }
                // A reply whose status is not "1" counts as failed, with the server's error or a
                // generic text.
                error = Utils.contains(reply, "error") ? reply.getString("error") : getString(R.string.try_again_msg);
            } catch (JSONException e) {
                error = getString(R.string.try_again_msg);
            }
        }
        // -1 when the row is no longer in the list; then only the toast is shown.
        int position = messageJsonList.indexOf(localJson);
        if (position >= 0) {
            messageJsonList.remove(position);
            messages.remove(position);
            adapter.notifyItemRemoved(position);
        }
        // The text goes back only into an empty field, so a newer draft is not overwritten.
        if (type == TYPE_TEXT && messageTxt.getText().length() == 0) {
            messageTxt.setText(text);
        }
        Toast.makeText(this, error != null ? error : getString(R.string.try_again_msg), Toast.LENGTH_SHORT).show();
    }

    private String readFileAsBase64(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            // NO_WRAP keeps the Base64 on one line, since it goes into a JSON string.
            return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            ApplicationUtilities.monitor(TAG + " readFileAsBase64 " + e.getMessage());
            return null;
        }
    }

    /**
     * A picked chat animation or mood is played by the avatar and sent as an animation message.
     */
    @Override
    public void onChatAnimationClicked(JSONObject animation, String animationKind) {
        if (animation == null) {
            return;
        }
        // Queued as sent, so the avatar plays the sender's part, then sent with the whole JSON as
        // msg_text.
        queueAnimation(animation.toString(), true);
        sendMessage(TYPE_ANIMATION, animation.toString(), null);
    }

    // ---------------------------------------------------------------- taps on messages

    private void onMessageClicked(int position) {
        // Ignores positions that have no JSON entry.
        if (position < 0 || position >= messageJsonList.size()) {
            return;
        }
        hideKeyboard();
        JSONObject messageJson = messageJsonList.get(position);
        // Either the local path of an own send, or the server's path from a list reply or
        // onSendResult.
        String filePath = messageJson.optString("file_path");
        switch (getMessageType(messageJson)) {
            case TYPE_PHOTO:
                if (!TextUtils.isEmpty(filePath)) {
                    showEnlargedPhoto(filePath);
                }
                break;
            case TYPE_AR_VIDEO:
                if (!TextUtils.isEmpty(filePath)) {
                    Intent videoIntent = new Intent(this, ChatMessageVideoPreviewActivity.class);
                    videoIntent.putExtra("MessageVideoURL", filePath);
                    videoIntent.putExtra("MessageTitle", messageJson.optString("user_name"));
                    startActivity(videoIntent);
                }
                break;
            case TYPE_AR_MESSAGE:
                String messageId = messageJson.optString("message_id");
                if (!TextUtils.isEmpty(messageId)) {
                    loadingIndicator.smoothToShow();
                    notificationDirectionHandler.getChatMessage(messageId);
                }
                break;
            case TYPE_LOCATION:
                openLocation(messageJson.optString("msg_text"));
                break;
            case TYPE_ANIMATION:
                // Replays with the part chosen by the row's sender.
                queueAnimation(messageJson.optString("msg_text"), isOwnMessage(messageJson));
                break;
        }
    }

    private void showEnlargedPhoto(String photoUrl) {
        // A new fragment each time, kept in the field so ProfileImageCallback and onBackPressed
        // can remove it.
        profileViewFragment = new ProfileEnlargeViewFragment();
        profileViewFragment.setImageDrawableResourceURL(photoUrl);
        // commitAllowingStateLoss lets the change go through even after the state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lLayoutDemoFragmentContainer, profileViewFragment, "ProfileEnlargeViewFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void ProfileImageCallback() {
        if (profileViewFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(profileViewFragment).commitAllowingStateLoss();
            profileViewFragment = null;
        }
    }

    /**
     * A location message carries "latitude,longitude".
     */
    private void openLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return;
        }
        // For "52.5,13.4" the URI becomes "geo:52.5,13.4?q=52.5%2C13.4".
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + location + "?q=" + Uri.encode(location)));
        try {
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.chat_no_map_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The header opens the group's details, or the other user's profile.
     */
    private void openChatInfo() {
        if (isGroupChat) {
            Intent intent = new Intent(this, EditGroupActivity.class);
            intent.putExtra("GroupName", activeUser.chat_user_name);
            intent.putExtra("GroupID", activeUser.group_id);
            intent.putExtra("GroupPic", "");
            intent.putExtra("AdminUserID", activeUser.chat_user_id);
            intent.putExtra("MemberUserID", activeUser.userID);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(activeUser.chat_user_id)) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra("user_id", activeUser.chat_user_id);
            intent.putExtra("user_name", activeUser.chat_user_name);
            intent.putExtra("source", "chat");
            startActivity(intent);
        }
    }

    // ---------------------------------------------------------------- avatar animations

    /**
     * Queues an animation for the avatar. The avatar plays the sender's part of an animation the
     * user sent and the receiver's part of one received.
     */
    private void queueAnimation(String animationJson, boolean isSent) {
        if (TextUtils.isEmpty(animationJson)) {
            return;
        }
        // The animation and its side travel in the message's Bundle, which handleMessage reads
        // back.
        android.os.Message queueMessage = android.os.Message.obtain();
        Bundle data = new Bundle();
        data.putString("animation", animationJson);
        data.putBoolean("is_sent", isSent);
        queueMessage.setData(data);
        LooperThread.send(queueMessage);
    }

    /**
     * Called by the queue for each queued animation. The queue is then held until Unity reports
     * the end of the animation, or until ANIMATION_TIMEOUT_MS have passed.
     */
    @Override
    public void handleMessage(Bundle bundle) {
        // An empty entry is skipped without waiting, so the queue moves straight on.
        if (bundle == null || bundle.getString("animation") == null) {
            return;
        }
        looperThread.waitHandler();
        playAnimation(bundle.getString("animation"), bundle.getBoolean("is_sent"));
    }

    private void playAnimation(String animationJson, boolean isSent) {
        try {
            JSONObject animation = new JSONObject(animationJson);
            // A sent animation gets "metadata" from "send_metadata" and "is_sender" "1"; a
            // received one takes "rec_metadata" and "0". Without that key, "metadata" is left
            // unset.
            String metadataKey = isSent ? "send_metadata" : "rec_metadata";
            if (animation.has(metadataKey)) {
                animation.put("metadata", animation.getString(metadataKey));
            }
            animation.put("is_sender", isSent ? "1" : "0");
            UnityPlayer.UnitySendMessage("sManager", "load_chat_animation", animation.toString());
        } catch (JSONException e) {
            ApplicationUtilities.monitor(TAG + " playAnimation " + e.getMessage());
        }
        // The timeout starts even when the JSON could not be parsed, so a broken entry holds the
        // queue for at most 15 s. Removing first leaves a single pending timeout.
        mainHandler.removeCallbacks(animationTimeoutRunnable);
        mainHandler.postDelayed(animationTimeoutRunnable, ANIMATION_TIMEOUT_MS);
    }

    @Override
    public void onAvatarAnimationEnd() {
        // Also reached from animationTimeoutRunnable, where this removal has nothing left to
        // remove.
        mainHandler.removeCallbacks(animationTimeoutRunnable);
        // Lets the queue hand the next animation to handleMessage.
        looperThread.notifyHandler();
    }

    @Override
    public void onAvatarLoad() {
        // Hides the screen shown over the player since onResume.
        unityLaunchScreen.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------- bottom panel

    public void onChatAnimationsClicked(View view) {
        togglePanel(PANEL_ANIMATIONS);
    }

    public void onChatMoodsClicked(View view) {
        togglePanel(PANEL_MOODS);
    }

    /**
     * The avatar in the AR view records a clip, which the AR view hands back through
     * ChatARPostReceiver to be sent here as an AR video.
     */
    public void onChatARVideoClicked(View view) {
        hidePanel();
        Intent arIntent = new Intent(this, AvatarARViewActivity.class);
        arIntent.putExtra("ScreenMode", "home");
        arIntent.putExtra("ARView", true);
        arIntent.putExtra("AvatarJSON", editAvatarJson);
        arIntent.putExtra("IsARChatMessage", true);
        arIntent.putExtra("enable_record", "chat");
        startActivity(arIntent);
    }

    @Override
    public void onAvatarARPostSentReceived(String data) {
        try {
            // A missing "video_path" sends nothing and is only logged; sendMessage reads the clip
            // and encodes it as Base64.
            sendMessage(TYPE_AR_VIDEO, "", new JSONObject(data).getString("video_path"));
        } catch (JSONException e) {
            ApplicationUtilities.monitor(TAG + " AR post " + e.getMessage());
        }
    }

    public void onChatGalleryClicked(View view) {
        togglePanel(PANEL_GALLERY);
        // Asked only when the toggle has just opened the gallery, not when it closed it; the
        // answer arrives in onRequestPermissionsResult.
        if (PANEL_GALLERY.equals(shownPanelTag) && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_GALLERY);
        }
    }

    public void onChatCameraClicked(View view) {
        hidePanel();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        // The photo is not taken from the result Intent: onActivityResult reads it from a fixed
        // file.
        startActivityForResult(CameraUtils.getDeviceBasedCameraSupport(this, true, true), REQUEST_CAMERA);
    }

    /**
     * The panels are added once and then shown or hidden, so that the pages of the animation
     * pagers stay attached.
     */
    private void togglePanel(String panelTag) {
        // A second tap on the open panel's button closes it.
        if (panelTag.equals(shownPanelTag)) {
            hidePanel();
            return;
        }
        hideKeyboard();
        // Clearing focus lets a later tap on the field gain focus again, which closes the panel
        // through the focus listener.
        messageTxt.clearFocus();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String tag : new String[]{PANEL_ANIMATIONS, PANEL_MOODS, PANEL_GALLERY}) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (tag.equals(panelTag)) {
                // A panel fragment is created on first use only, then shown or hidden.
                if (fragment == null) {
                    transaction.add(R.id.chatPanelContainer, createPanelFragment(tag), tag);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        shownPanelTag = panelTag;
        panelContainer.setVisibility(View.VISIBLE);
    }

    private Fragment createPanelFragment(String tag) {
        if (PANEL_ANIMATIONS.equals(tag)) {
            return ChatAnimationCategoryFragment.newInstance();
        } else if (PANEL_MOODS.equals(tag)) {
            return ChatMoodCategoryFragment.newInstance();
        }
        return GalleryImagesFragment.newInstance();
    }

    private void hidePanel() {
        // Only the container is hidden; the fragments stay added and keep their state.
        shownPanelTag = null;
        panelContainer.setVisibility(View.GONE);
    }

    /**
     * The panel takes the height of the soft keyboard, so the screen keeps its layout when one
     * replaces the other.
     */
    private void setPanelHeight(int keyboardHeight) {
        // The stored height in pixels, or 260 dp converted with the screen density.
        int height = keyboardHeight > 0 ? keyboardHeight
                : (int) (DEFAULT_PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams layoutParams = panelContainer.getLayoutParams();
        layoutParams.height = height;
        panelContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // A height of 0 changes nothing. A new height is stored and applied, so 830 px becomes the
        // panel height, and any positive height closes the panel.
        if (height > 0) {
            if (height != preferenceStore.getPREF_KEYBOARD_HEIGHT()) {
                preferenceStore.setPREF_KEYBOARD_HEIGHT(height);
                setPanelHeight(height);
            }
            hidePanel();
        }
    }

    @Override
    public void onImeBack(ChatCustomEditText editText, String text) {
        hidePanel();
    }

    @Override
    public void onGalleryImagePicked(String imagePath) {
        hidePanel();
        openPhotoPreview(imagePath);
    }

    private void openPhotoPreview(String photoPath) {
        Intent previewIntent = new Intent(this, CameraPhotoPreviewActivity.class);
        previewIntent.putExtra(CameraPhotoPreviewActivity.EXTRA_PHOTO_PATH, photoPath);
        startActivityForResult(previewIntent, REQUEST_PHOTO_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or preview results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera photo is read from this fixed file and goes through the preview before it
            // is sent.
            File photoFile = new File(new File(getExternalFilesDir(null), "/brarano/avatar/temp"), "pic.png");
            openPhotoPreview(photoFile.getAbsolutePath());
        } else if (requestCode == REQUEST_PHOTO_PREVIEW && data != null) {
            String photoPath = data.getStringExtra(CameraPhotoPreviewActivity.EXTRA_PHOTO_PATH);
            if (photoPath != null) {
                // Sent as a photo with empty text; sendMessage reads and encodes the prepared
                // JPEG.
                sendMessage(TYPE_PHOTO, "", photoPath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied.
        boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PERMISSION_CAMERA) {
            if (isGranted) {
                openCamera();
            } else {
                Toast.makeText(this, getString(R.string.chat_camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSION_GALLERY) {
            Fragment galleryFragment = getSupportFragmentManager().findFragmentByTag(PANEL_GALLERY);
            // If the gallery panel is gone by the time permission is granted, nothing is reloaded.
            if (isGranted && galleryFragment instanceof GalleryImagesFragment) {
                ((GalleryImagesFragment) galleryFragment).setAdapterToGallery();
            } else if (!isGranted) {
                Toast.makeText(this, getString(R.string.chat_gallery_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ---------------------------------------------------------------- navigation and Unity input

    public void onHeaderBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back closes the enlarged photo first, then an open panel, and only then leaves the chat.
        if (profileViewFragment != null) {
            ProfileImageCallback();
        } else if (shownPanelTag != null) {
            hidePanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go to Unity; all others take the normal path.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives touches that no view handled, and passes them to the Unity player.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}
