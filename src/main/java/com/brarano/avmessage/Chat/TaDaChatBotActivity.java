/*
 * Runs a chat screen where the user talks to a bot beside a Unity-rendered avatar preview. Typed
 * or spoken text is added to the list at once and posted as a query to a per-user bot endpoint.
 * The reply comes back through ServiceResultReceiver into onReceiveResult, which parses it as
 * either a card or plain text and appends a bot message. The Unity player view is attached and
 * resumed in onResume and detached and paused in onPause, and a broadcast receiver hides the
 * launch screen once the avatar has loaded. Keyboard height reports set the bottom margins of the
 * send bar and the chat area, using heights measured once by layout listeners.
 */
package com.brarano.avmessage.Chat;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.ChatBotMsgListViewAdapter;
import com.brarano.avmessage.BroadcastReceiver.UnityHelperReceiver;
import com.brarano.avmessage.BuildConstant;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Fragment.ChatIntroDialogFragment;
import com.brarano.avmessage.Home.BaseAvatarActivity;
import com.brarano.avmessage.Home.MyAvatarActivity;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SpikaChat.models.Message;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.UserProfile.ProfileEnlargeViewFragment;
import com.brarano.avmessage.UserProfile.UpdateMobileNumberActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.KeyboardHeightObserver;
import com.brarano.avmessage.Utility.KeyboardHeightProvider;
import com.brarano.avmessage.network.ApiRequest;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback target for five sources: service results, keyboard height changes, the
 * avatar-loaded broadcast, taps on list items, and closing the enlarged profile image.
 */
public class TaDaChatBotActivity extends BaseAvatarActivity implements ServiceResultReceiver.Receiver,
        KeyboardHeightObserver, UnityHelperReceiver.AvatarLoadingEndInterface, ChatBotMsgListViewAdapter.ChatBotListItemListener, ProfileEnlargeViewFragment.IProfileImageListener {
    PreferenceStore preferenceStore;
    private UnityPlayer mUnityPlayerPreview;
    private UnityHelperReceiver unityHelperReceiver;
    private FrameLayout unitySurfacePreview;
    private FrameLayout unityLaunchScreen;
    private RelativeLayout chatBotLayout;
    private User activeUser;
    private ChatBotMsgListViewAdapter adapter;
    private ImageView speakerMic;
    private CircleImageView sendMessage;
    protected RecyclerView rvMessages;
    private KeyboardHeightProvider keyboardHeightProvider;
    private EditText messageText;
    private String TAG = "TadaChatBotActivity";
    private TextView notification_count;
    /**
     * Filled 10 ms after init, and only on API 28 and above; otherwise it stays 0.
     */
    private int navHeight = 0;
    private LinearLayout layoutForSend;
    private ProfileEnlargeViewFragment profileViewFragment;
    /**
     * Measured height of the send layout, stored by the one-shot listener in setChatBotViewHeight;
     * it is 0 until the first layout pass, and the keyboard margins use whatever value it holds at
     * that moment.
     */
    private int layoutForSendheight = 0;
    /**
     * Set from layoutForSend's measured height, not the footer's, once the footer layout has been
     * laid out; it is 0 until then.
     */
    private int footerLayoutHeight = 0;
    /**
     * Absolute value of the last negative keyboard height reported, added to every later positive
     * height; a report of exactly 0 leaves it unchanged.
     */
    private int negativeHeightValFor_19_9 = 0;
    /**
     * Mirrors whether the message field has focus; dispatchTouchEvent reads it to decide whether
     * to hide the keyboard.
     */
    private boolean isKeyboardRaised = false;
    private boolean hasNavigationBar;
    /**
     * Replaced with a new receiver on every request, so only the latest request's receiver is held
     * here.
     */
    private ServiceResultReceiver mReceiver;
    private SpeechRecognizer recognizer;
    /**
     * Ties the runtime permission request to its branch in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_RECORD_AUDIO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_bot);
        preferenceStore = new PreferenceStore(this);
        // Marks the session as signed in, so the reset in onNewIntent fires only after something
        // else clears the flag or sets the after-sign-out marker.
        preferenceStore.setSignInFlag(true);
        // Must run before the click listener below, because init is where sendMessage and
        // messageText are looked up.
        init();
        notification_count = (TextView) this.findViewById(R.id.notificationCount);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only rejects null or zero length, so whitespace-only text such
                // as "  " is still sent.
                if (!TextUtils.isEmpty(messageText.getText().toString())) {
                    Message message = new Message();
                    message.user = getUserDetails(true);
                    message.message = messageText.getText().toString();
                    // User messages get status 1, while every bot message built in this class gets
                    // status 0 with the same type 1 for plain text.
                    message.type = 1;
                    message.status = 1;
                    adapter.addMessage(message);
                    messageText.setText("");
                    messageText.setHint("Type a message");
                    // Scrolls to the message just added, at index itemCount - 1.
                    rvMessages.scrollToPosition(adapter.getItemCount() - 1);
                    // The raw text is posted to the server; the bot's answer is appended later,
                    // when onReceiveResult handles request 231.
                    sendQueryRequest(message.message);
                }
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //Clear messages when the sign in flag is false or the app is still alive after a sign out
        if (!preferenceStore.getSignInFlag() || ApplicationUtilities.isApplicationAliveAfterSignOut) {
            ApplicationUtilities.isApplicationAliveAfterSignOut = false;
            // Resets the list to just the welcome message; hardCodeBotMessages adds it and
            // scrolls, and notifyDataSetChanged redraws after the clear.
            adapter.clearMessages();
            preferenceStore.setSignInFlag(true);
            hardCodeBotMessages(getResources().getString(R.string.chat_bot_info, preferenceStore.getName()));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the framework boolean by name at runtime; an identifier of 0 means the resource is
     * absent, and that counts as no navigation bar.
     */
    public boolean hasNavBar() {
        Resources resources = getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Returns the framework navigation bar height in pixels, or 0 when the resource is absent or
     * the lookup throws.
     */
    private int getNavigationBarHeight() {
        try {
            Resources resources = this.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
            return 0;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void showChatIntro() {
        Log.d(TAG, "Chat Intro");
        // The intro dialog is shown only while the stored avatar-loaded flag is false;
        // onAvatarLoad sets that flag permanently.
        if (!preferenceStore.getAvatarLoadedOnChatBot()) {
            // Showing a dialog fragment on a finishing or destroyed activity would fail, so the
            // call is skipped in that case.
            if (!this.isFinishing() && !this.isDestroyed()) {
                FragmentManager fm = getSupportFragmentManager();
                ChatIntroDialogFragment chatIntroFragment = new ChatIntroDialogFragment();
                chatIntroFragment.show(fm, "Chat Intro");
            }
        }
    }

    private void showMobileNumberRequiredDialog() {
        // When the update button is pressed, the condition dialog opens
        // UpdateMobileNumberActivity.
        ApplicationUtilities.createConditionDialog(this, this.getResources().getString(R.string.update),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent updateNumberIntent = new Intent(TaDaChatBotActivity.this, UpdateMobileNumberActivity.class);
                        startActivity(updateNumberIntent);
                    }
                }, "Update Mobile Number",
                "Mobile number is mandatory. Please update your number to authenticate all your existing information and identity will be retained securely as per our privacy policy.")
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyboard callbacks are active only between onResume and onPause, where the observer is
        // cleared again.
        keyboardHeightProvider.setKeyboardHeightObserver(this);
        // onPause removes this view, so adding it here on every resume never gives it two parents;
        // addView throws if the view already has one.
        unitySurfacePreview.addView(mUnityPlayerPreview);
        new ApplicationUtilities().enableUnityZOverlay(mUnityPlayerPreview);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brarano.BraraNoAvatar.Utility.UnityAvatarLoaded");
        // Sets the receiver's priority to 999 in the filter.
        intentFilter.setPriority(999);
        unityHelperReceiver = new UnityHelperReceiver();
        registerReceiver(unityHelperReceiver, intentFilter);
        if (unityHelperReceiver != null) {
            // The launch screen covers the avatar surface until the receiver calls onAvatarLoad,
            // which hides it.
            unityLaunchScreen.setVisibility(View.VISIBLE);
            unityHelperReceiver.onAvatarLoad(this);
        }
        mUnityPlayerPreview.resume();
        // The three Unity messages are posted 500 ms later on the main looper, after the player
        // has been resumed.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sends the build type, a "0" for double tap, and the stored default avatar JSON
                // to the Unity object "sManager", in that order.
                UnityPlayer.UnitySendMessage("sManager", "set_production_ws", ApplicationUtilities.BUILD_TYPE);
                UnityPlayer.UnitySendMessage("sManager", "nt_doubletap_enable", "0");
                UnityPlayer.UnitySendMessage("sManager", "load_home", preferenceStore.getDefAvatarJSON());
            }
        }, 500);
        // The badge reads the shared notification count: it shows the number when the count is
        // positive and is hidden at 0.
        if (BraranoAvatar.NOTIFICATION_COUNT > 0) {
            notification_count.setText(BraranoAvatar.NOTIFICATION_COUNT + "");
            notification_count.setVisibility(View.VISIBLE);
        } else
            notification_count.setVisibility(View.GONE);

        Log.d(TAG, "Chat Intro " + preferenceStore.getAvatarLoadedOnChatBot());
    }

    private void initNavigationBarHeight() {
        final Rect localRect = new Rect();
        final View rootview = getWindow().getDecorView();

        int height = rootview.getMeasuredHeight();

        // Both values are filled 10 ms later, so code that reads navHeight or hasNavigationBar
        // right after init still sees 0 and false.
        new Handler().
                postDelayed(new Runnable() {
                    public void run() {
                        rootview.getWindowVisibleDisplayFrame(localRect);
                        navHeight = getNavigationBarHeight();
                        hasNavigationBar = hasNavBar();
                    }
                }, 10);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the field to null means a second onPause skips unregisterReceiver, which throws
        // for a receiver that is not registered.
        if (unityHelperReceiver != null) {
            unregisterReceiver(unityHelperReceiver);
            unityHelperReceiver = null;
        }
        mUnityPlayerPreview.pause();
        keyboardHeightProvider.setKeyboardHeightObserver(null);
        unitySurfacePreview.removeView(mUnityPlayerPreview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the keyboard provider started in init, and destroys any recognizer still held
        // from speachToText.
        keyboardHeightProvider.close();
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    /***
     * Converts speech to text, shown in the message field through a {@link android.speech.RecognitionListener}
     */
    private void speachToText() {
        Intent mIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.domain.app");

        // Each call tears down the previous recognizer and builds a new one, so only one listener
        // is ever live.
        if (recognizer != null) {
            recognizer.destroy();
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        recognizer.setRecognitionListener(new RecognitionListener() {

            @Override
            public void onResults(Bundle bundle) {
                ArrayList<String> matches;
                // A null result list is only logged, and the message field keeps its old text.
                matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches == null) {
                    Log.e(TAG, "No voice results");
                } else {
                    Log.d(TAG, "Printing matches: ");
                    // Each match overwrites the field, so it ends up holding the last entry in the
                    // list.
                    for (String match : matches) {
                        messageText.setText(match);
                        Log.d(TAG, "" + match);
                    }
                }
            }

            @Override
            public void onReadyForSpeech(Bundle bundle) {
                messageText.setHint("Ready to listen..");
                // The mic turns red and pulses until onError or onEndOfSpeech clears the animation
                // and turns it black again.
                speakerMic.startAnimation(getMicAnimation());
                speakerMic.setColorFilter(getResources().getColor(R.color.red));
                Log.d(TAG, "Ready for speech");
            }

            @Override
            public void onError(int i) {
                messageText.setHint("Sorry. I couldn't catch that.");
                speakerMic.setColorFilter(getResources().getColor(R.color.black));
                Handler handler = new Handler();
                // The error hint stays for 500 ms before the normal prompt returns.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageText.setHint("Type a message");
                    }
                }, 500);
                stopAnimation(speakerMic);
                Log.d(TAG, "Error listening for speech: " + i);
            }

            @Override
            public void onBeginningOfSpeech() {
                messageText.setHint("Listening..");
                Log.d(TAG, "Speech starting");
            }

            @Override
            public void onBufferReceived(byte[] bytes) {

            }

            @Override
            public void onRmsChanged(float v) {
            }

            @Override
            public void onPartialResults(Bundle bundle) {
            }

            @Override
            public void onEvent(int i, Bundle bundle) {
            }

            @Override
            public void onEndOfSpeech() {
                speakerMic.setColorFilter(getResources().getColor(R.color.black));
                stopAnimation(speakerMic);
            }


        });
        recognizer.startListening(mIntent);
    }

    /**
     * Called from the layout; speech starts at once if the permission is already granted, or
     * otherwise after onRequestPermissionsResult.
     */
    public void onSpeakNowClicked(View v) {
        requestAudioPermissions();
    }

    /***
     * It sends query request to server with user input as query
     * @param message - user input message
     */
    private void sendQueryRequest(String message) {
        // The body is {"query": message}; request code 231 is what routes the reply to the parsing
        // branch in onReceiveResult.
        JSONObject queryRequest = new JSONObject();
        try {
            queryRequest.put("query", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is CHAT_BOT_URL followed by the stored user ID and "/respond".
        requestStringWebservice(queryRequest, 231, BuildConstant.CHAT_BOT_URL + new PreferenceStore(this).getUserID()+"/respond");
    }

    /***
     * It is used to call Api with Json Request
     * @param jsonRequest - Json Request type
     * @param requestCode - request code
     * @param url - request url
     */
    private void requestWebservice(JSONObject jsonRequest, int requestCode, String url) {
        // new Handler() binds to the calling thread's looper, so results are delivered back on the
        // thread that made the request.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jsonRequest, url, requestCode, mReceiver);
    }

    /***
     * It is used to call Api with String Request
     * @param jsonRequest - Json Request type
     * @param requestCode - request code
     * @param url - request url
     */
    private void requestStringWebservice(JSONObject jsonRequest, int requestCode, String url) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        // This is the string-request path, and it is the one sendQueryRequest uses.
        ApiRequest.getsInstance().callApiStringReq(url, requestCode, mReceiver, jsonRequest, 1);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        Integer responseCode;
        String response;
        // Only result code 1 is handled; any other code leaves the chat unchanged.
        switch (resultCode) {
            case 1:
                response = resultData.getString("result");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (Utils.contains(jsonObject, "status")) {
                        String status = jsonObject.getString("status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request ID comes back as a string and picks the handler; only 231, the bot
                // query, is handled.
                responseCode = Integer.valueOf(resultData.getString("requestId"));
                switch (responseCode) {
                    case 231:
                        // Line breaks are removed from the raw reply before it is parsed again;
                        // the text items themselves are later joined with "\n".
                        String response1 = response.replaceAll("\n", "").replaceAll("\r", "");
                        try {
                            JSONObject jsonGetObject = new JSONObject(response1);
                            JSONObject jsonObject = jsonGetObject.getJSONObject("response");
                            // A card takes precedence over text; a reply with neither key adds no
                            // message at all.
                            if (jsonObject.has("card")) {
                                JSONObject cardObject = jsonObject.getJSONObject("card");
                                // A key missing from the card becomes a null array, which is
                                // passed to the converter as null.
                                JSONArray image = cardObject.has("image") ? cardObject.getJSONArray("image") : null;
                                JSONArray text = cardObject.has("text") ? cardObject.getJSONArray("text") : null;
                                JSONArray link = cardObject.has("link") ? cardObject.getJSONArray("link") : null;
                                updateBotCardResponse(ApplicationUtilities.convertJsonArrayToStringArray(text),
                                        ApplicationUtilities.convertJsonArrayToStringArray(image),
                                        ApplicationUtilities.convertJsonArrayToStringArray(link));
                            }else if(jsonObject.has("text")){
                                JSONArray textArray = jsonObject.getJSONObject("text").getJSONArray("text");
                                String responseToUser="";
                                for (int x1 = 0; x1 < textArray.length(); x1++) {
                                    responseToUser += textArray.get(x1).toString();
                                    // A newline is added only between items, never after the last
                                    // one.
                                    if((x1+1)<textArray.length())
                                        responseToUser +="\n";
                                }
                                updateBotResponse(responseToUser);
                            }
                        } catch (JSONException e) {
                            // Any parse failure in the reply still produces a bot message, the
                            // fallback string chosen in updateBotResponse for null.
                            updateBotResponse(null);
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /***
     * It is used to initialize the UI elements and calling of respective methods to perform required operations
     */
    private void init() {
        ImageView tadaIcon = (ImageView) findViewById(R.id.chat_bot_footer);
        tadaIcon.setImageResource(R.drawable.bot_icon_filled);
        LinearLayout chatBotFooterLayout = (LinearLayout) findViewById(R.id.chat_bot_footer_layout);
        // The listener reads layoutForSend, which is assigned later in this method; that is fine
        // because it only runs at layout time, after init has returned.
        getChatBotFooterHeight(chatBotFooterLayout);
        /*on API 28 (Android 9) and above, read the navigation bar height here*/
        if (Build.VERSION.SDK_INT >= 28) {
            initNavigationBarHeight();
        }

        // These lookups must come before setChatBotViewHeight and the adapter setup, which use the
        // fields they fill.
        sendMessage = (CircleImageView) findViewById(R.id.btnSend);
        messageText = (EditText) findViewById(R.id.etMessage);
        messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocusedChat) {
                isKeyboardRaised = isFocusedChat ? true : false;
            }
        });
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageText.setHint("");
            }
        });
        speakerMic = (ImageView) findViewById(R.id.speakNow);
        rvMessages = (RecyclerView) findViewById(R.id.rvMain);
        layoutForSend = (LinearLayout) findViewById(R.id.sendBtnLayout);
        chatBotLayout = (RelativeLayout) findViewById(R.id.bot_chat_view);
        setChatBotViewHeight();

        // The player is only obtained here; onResume attaches it to unitySurfacePreview.
        mUnityPlayerPreview = ApplicationUtilities.getUnityPlayer(this);
        unitySurfacePreview = (FrameLayout) findViewById(R.id.unitySurface);
        unityLaunchScreen = (FrameLayout) findViewById(R.id.unityLaunchScreen);
        keyboardHeightProvider = new KeyboardHeightProvider(this);
        final View parentView = findViewById(R.id.parentView);
        // Returning false leaves every touch free to continue to child views and the activity.
        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }

        });
        // start is posted to the parent view, so it runs once that view is attached and laid out
        // rather than during onCreate.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the input
        // bar.
        layoutManager.setStackFromEnd(true);
        rvMessages.setLayoutManager(layoutManager);
        // The adapter starts empty and is given the bot's user details; the welcome message on the
        // next line becomes its first item.
        adapter = new ChatBotMsgListViewAdapter(this, new ArrayList<Message>(), getUserDetails(false));
        rvMessages.setAdapter(adapter);
        hardCodeBotMessages(getResources().getString(R.string.chat_bot_info, preferenceStore.getName()));
    }

    private void getChatBotFooterHeight(final LinearLayout chatBotFooterLayout) {
        // A one-shot listener: it stores the height on the first layout pass and then removes
        // itself.
        chatBotFooterLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        footerLayoutHeight = layoutForSend.getMeasuredHeight();
                        chatBotFooterLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }


    /***
     * It is used to obtain required details to populate user details
     *
     * @param isValidContact true for the signed-in user, false for the bot
     * @return it returns parsed user details
     */
    private User getUserDetails(boolean isValidContact) {
        String userName, userId, profileURL;
        PreferenceStore preferenceStore = new PreferenceStore(this);
        if (isValidContact) {
            // Falls back to getSNName when no name is stored.
            userName = preferenceStore.getName() != null ? preferenceStore.getName() : preferenceStore.getSNName();
        } else {
            userName = "TaDa Team";
        }
        userId = preferenceStore.getUserID();
        profileURL = preferenceStore.getProfilePicture() != null && !preferenceStore.getProfilePicture().equals("") ? preferenceStore.getProfilePicture() : "";
        User activeUser = new User();
        activeUser.userID = userId;
        activeUser.name = userName;
        activeUser.avatarURL = profileURL;
        return activeUser;
    }

    /***
     * it is used to display hard codes bot messages like welcome , info
     */
    public void hardCodeBotMessages(String botWelcome) {
        Message message = new Message();
        message.user = getUserDetails(false);
        message.message = botWelcome;
        message.type = 1;
        message.status = 0;
        adapter.addMessage(message);
        rvMessages.scrollToPosition(adapter.getItemCount() - 1);
    }

    /***
     * it is used to update bot response from server to bot message
     */
    public void updateBotResponse(String response) {
        Message message = new Message();
        message.user = getUserDetails(false);
        try {
            // A null response, for example from a parse failure, shows the fallback string
            // resource instead.
            if (response != null) {
                message.message = response;
            } else {
                message.message = getResources().getString(R.string.chat_bot_no_comments);
            }
        } catch (NoSuchElementException e) {
            message.message = getResources().getString(R.string.chat_bot_no_comments);
        }
        message.type = 1;
        message.status = 0;
        adapter.addMessage(message);
        rvMessages.scrollToPosition(adapter.getItemCount() - 1);
    }

    /***
     * it is used to update bot card response from server to bot message
     */
    public void updateBotCardResponse(String[] responseText, String[] image, String[] linkURI) {
        Message chatBotMessage = new Message();
        chatBotMessage.user = getUserDetails(false);
        try {
            if (responseText != null) {
                chatBotMessage.messageArray = responseText;
            }
        } catch (NoSuchElementException e) {
        }
        try {
            if (image != null) {
                chatBotMessage.imageUrls = image;
            }
        } catch (NoSuchElementException e) {
        }
        try {
            if (linkURI != null) {
                chatBotMessage.hyperLinks = linkURI;
            } else {
                chatBotMessage.message = getResources().getString(R.string.chat_bot_no_comments);
            }
        } catch (NoSuchElementException e) {
        }
        chatBotMessage.type = 2;
        chatBotMessage.status = 0;
        adapter.addMessage(chatBotMessage);
        rvMessages.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * It is used to get runtime Audio recording permission
     */
    private void requestAudioPermissions() {
        // Both branches request the permission; the rationale branch shows a toast first. Speech
        // starts here only if the permission is already held.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(this, "Please grant permissions to record audio", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            speachToText();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO: {
                // An empty result array counts as a denial, as does any result other than granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    speachToText();
                } else {
                    Toast.makeText(this, "Permissions Denied to record audio", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    private Animation getMicAnimation() {
        // Fades from opaque to clear over 500 ms and back again, so one full pulse takes 1 s,
        // repeating until clearAnimation.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    private void stopAnimation(View v) {
        v.clearAnimation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Unity is told about configuration and focus changes only once the player exists.
        if (mUnityPlayerPreview != null) {
            mUnityPlayerPreview.configurationChanged(newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mUnityPlayerPreview != null) {
            mUnityPlayerPreview.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go straight to Unity; other keys take normal dispatch
        // and reach the onKeyDown and onKeyUp overrides below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayerPreview.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // On any finger lift, including one outside the field, the keyboard is hidden if the field
        // is focused and empty; the event is still dispatched normally.
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                if(isKeyboardRaised && TextUtils.isEmpty(messageText.getText().toString())){
                    hideKeyboard();
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key events that reach the activity go to Unity, and its result decides whether they are
        // consumed.
        return mUnityPlayerPreview.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return mUnityPlayerPreview.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayerPreview.injectEvent(event);
    }

    /*API for MotionEvents*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayerPreview.injectEvent(event);
    }

    /**
     * Both bottom margins are recomputed on every report; positive heights use the stored negative
     * offset, and the other branch may update that offset.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layoutForSend.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) chatBotLayout.getLayoutParams();
        Log.d("KBH ", height + " " + hasNavigationBar);
        Log.d("KBH ", ApplicationUtilities.dipToPixels(this, 50) + " px");
        int sendMsgLayoutHeight = 0;
        int chatBotHieht = 0;
        // Example: height 800, offset 0, footer 120, send 120 gives a send-bar margin of 800 - 120
        // = 680 and a chat-area margin of 800 + 120 = 920.
        if (height > 0) {
            sendMsgLayoutHeight = (negativeHeightValFor_19_9 + height) - footerLayoutHeight;
            chatBotHieht = height + negativeHeightValFor_19_9 + layoutForSendheight;
            Log.d("UIUX ", layoutForSendheight + " " + footerLayoutHeight + " " + sendMsgLayoutHeight + " " + chatBotHieht);
            layoutParams1.setMargins(0, 0, 0, sendMsgLayoutHeight);
            layoutParams2.setMargins(0, 0, 0, chatBotHieht);
        } else {
            // A negative height is remembered as an offset for later keyboard heights
            if (height < 0) {
                negativeHeightValFor_19_9 = Math.abs(height);
                height = 0;
            }
            // Height is at least 0 here, so the send bar sits at the bottom; the chat margin with
            // send 120 and footer 120 is 0 + 120 + 120 + 5 = 245.
            int fixedHeight = Math.abs(height);
            sendMsgLayoutHeight = Math.abs(height) + layoutForSendheight + footerLayoutHeight + 5;
            Log.d("UIUX ", layoutForSendheight + " " + footerLayoutHeight + " " + fixedHeight + " " + sendMsgLayoutHeight);
            layoutParams1.setMargins(0, 0, 0, fixedHeight);
            layoutParams2.setMargins(0, 0, 0, sendMsgLayoutHeight);
        }
        // The changed margins only take effect once the parameters are set again.
        layoutForSend.setLayoutParams(layoutParams1);
        chatBotLayout.setLayoutParams(layoutParams2);
    }

    @Override
    public void onAvatarLoad() {
        Log.d(TAG, "onAvatarLoad");
        // The flag is persisted, so showChatIntro stays silent on later visits once an avatar has
        // loaded here.
        preferenceStore.setAvatarLoadedOnChatBot(true);
        unityLaunchScreen.setVisibility(View.GONE);
    }

    /***
     * It stores the measured height of the send layout once it has been laid out
     */
    private void setChatBotViewHeight() {
        // The listener removes itself before reading, so the height is captured once, on the first
        // layout pass.
        layoutForSend.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutForSend.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutForSendheight = layoutForSend.getMeasuredHeight();
            }
        });
    }


    @Override
    public void onChatBotListItemListener(String drawableResource) {
        // A new fragment replaces whatever is in the container; the image URL is set only when it
        // is non-null.
        hideKeyboard();
        profileViewFragment = new ProfileEnlargeViewFragment();
        if (drawableResource != null)
            profileViewFragment.setImageDrawableResourceURL(drawableResource);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.lLayoutDemoFragmentContainer, profileViewFragment, "ProfileEnlargeViewFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void ProfileImageCallback() {
        // Removes the fragment most recently created in onChatBotListItemListener.
        getSupportFragmentManager().beginTransaction().remove(profileViewFragment).commit();
    }

    public void hideKeyboard() {
        // The keyboard is hidden through the focused view's window token; with no focused view,
        // the call does nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void updateNotification(String title) {
        // Posted to the UI thread, so other threads can call it; unlike onResume, it shows the
        // badge without checking that the count is positive.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notification_count.setVisibility(View.VISIBLE);
                notification_count.setText(BraranoAvatar.NOTIFICATION_COUNT + "");
            }
        });
    }


    public void onEditAvatarClick(View v) {
        Intent openSendActivity = new Intent(getApplicationContext(), MyAvatarActivity.class);
        // Sets the shared isHomePageLoaded flag before the avatar screen starts; the extras ask
        // for non-edit mode and "av_home", and the transition has no animation.
        BraranoAvatar.getInstance().isHomePageLoaded = true;
        openSendActivity.putExtra("isEditAvatar", false);
        openSendActivity.putExtra("avatar_load", "av_home");
        startActivity(openSendActivity);
        overridePendingTransition(0, 0);
    }


}
