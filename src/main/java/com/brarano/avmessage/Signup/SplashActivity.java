/*
 * Start screen that routes by sign-in state. A signed-in user waits one second and then opens the
 * screen a notification payload names, or UnityLoaderActivity. A signed-out user needs the
 * onboarding avatar list and animation map: if the application object already holds both,
 * onboarding opens at once; otherwise two requests share one receiver, each reply fills its half,
 * and onboarding opens only when both are present and non-empty. Any failure shows one retry
 * dialog per attempt. Every exit starts the next screen as a new task and finishes this one.
 */
package com.brarano.avmessage.Signup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Chat.ChatHomeActivity;
import com.brarano.avmessage.Model.AvatarRequest;
import com.brarano.avmessage.Model.ChatAnimation;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.OnBoarding.StartOnBoardingActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.UnityLoaderActivity;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. A signed-in user goes on to UnityLoaderActivity (with UNITY_INIT "FIRST" until the
 * tutorial has been seen), or straight to the screen a tapped notification names. A signed-out
 * user first gets the onboarding avatars and animations from the server, which
 * StartOnBoardingActivity reads from BraranoAvatar.
 */
public class SplashActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver {

    private static final String TAG = "SplashActivity";
    /**
     * Replies with this request id are read as the avatar list, those with the other as
     * animations.
     */
    private static final int REQUEST_ONBOARDING_AVATARS = 9001;
    private static final int REQUEST_ONBOARDING_ANIMATIONS = 238;
    /**
     * Splash shown for one second before a signed-in user moves on.
     */
    private static final long SPLASH_DELAY_MS = 1000;

    private PreferenceStore preferenceStore;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ServiceResultReceiver mReceiver;
    /**
     * Runs the delayed start; its pending callbacks are cleared in onDestroy.
     */
    private final Handler handler = new Handler();
    /**
     * Null until its reply arrives, so onDataLoaded can tell whether both replies are in.
     */
    private JSONArray onBoardingAvatarList;
    private Map<String, JSONObject> onBoardingAnimationListMap;
    /**
     * Set by the first failure of an attempt so a second failing reply shows no second dialog.
     */
    private boolean isRequestFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        preferenceStore = new PreferenceStore(this);
        loadingIndicator = findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));

        if (isSignedIn()) {
            // Payload is read now, while the delayed start only opens the result.
            final Intent notificationIntent = getNotificationIntent(getIntent().getStringExtra("extra"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (notificationIntent != null) {
                        // Marks for the application that this start came from a notification.
                        BraranoAvatar.isLaunchFromNotification = true;
                        openAndFinish(notificationIntent);
                    } else {
                        openUnityLoader();
                    }
                }
            }, SPLASH_DELAY_MS);
        } else {
            loadOnBoardingData();
        }
    }

    private boolean isSignedIn() {
        // Signed in needs both the stored flag and a non-empty user id; either alone sends the
        // user to onboarding.
        return preferenceStore.getSignInFlag() && !TextUtils.isEmpty(preferenceStore.getUserID());
    }

    private void openUnityLoader() {
        Intent intent = new Intent(this, UnityLoaderActivity.class);
        // The "FIRST" extra is added until the video tutorial flag is set.
        if (!preferenceStore.getVideoTutorialFlag()) {
            intent.putExtra("UNITY_INIT", "FIRST");
        }
        openAndFinish(intent);
    }

    /**
     * The next screen starts a new task, so screens left from before a sign-out are dropped.
     */
    private void openAndFinish(Intent intent) {
        // The next screen starts a new task, clearing any screens from before.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The push payload names its target by "page" (FCM) or "type" (OneSignal). Returns null for a
     * payload that names no screen, which then takes the normal start.
     */
    private Intent getNotificationIntent(String extra) {
        // No payload means no notification target.
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        try {
            JSONObject payload = new JSONObject(extra);
            // "page" falls back to "type"; e.g. {"type":"Video","post_id":"12"} gives "Video",
            // which the case-blind video check accepts and opens post 12.
            String page = payload.optString("page", payload.optString("type", ""));
            String postId = payload.optString("post_id", "");
            // A video target needs a post id; without one it falls through and returns null.
            if ((page.equals("singlefeed") || page.equalsIgnoreCase("video")) && !TextUtils.isEmpty(postId)) {
                Intent intent = new Intent(this, ARVideoViewActivity.class);
                intent.putExtra("post_id", postId);
                intent.putExtra("source", "notification");
                return intent;
            } else if (page.equals("chat") || page.equals("chatthread")) {
                return new Intent(this, ChatHomeActivity.class);
            } else if (page.equalsIgnoreCase("profile")) {
                Intent intent = new Intent(this, UserProfileActivity.class);
                intent.putExtra("user_id", preferenceStore.getUserID());
                return intent;
            }
        } catch (JSONException e) {
            // A payload that is not JSON also gives null, and the normal start follows.
            Log.e(TAG, "Notification payload: " + e.getMessage());
        }
        return null;
    }

    /**
     * Both lists may already be loaded by an earlier start in this process.
     */
    private void loadOnBoardingData() {
        BraranoAvatar application = BraranoAvatar.getInstance();
        // Cache needs both parts non-empty; one missing or empty part reloads both.
        if (application.onBoardingAvatarList != null && application.onBoardingAvatarList.length() > 0
                && application.onBoardingAnimationListMap != null && !application.onBoardingAnimationListMap.isEmpty()) {
            openAndFinish(new Intent(this, StartOnBoardingActivity.class));
            return;
        }
        // Clears the last attempt's results and failure flag so a retry starts fresh.
        isRequestFailed = false;
        onBoardingAvatarList = null;
        onBoardingAnimationListMap = null;
        loadingIndicator.smoothToShow();
        // The old receiver is detached so replies to an earlier attempt no longer reach this
        // screen.
        if (mReceiver != null) {
            mReceiver.setReceiver(null);
        }
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        // No user yet: the list of every avatar the server offers to a new user.
        AvatarRequest.getAvatarRequestInstance().getDefaultAvatarHome(this, mReceiver, "", true);

        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both requests use the same receiver, and their replies may arrive in either order.
        ApiRequest.getsInstance().callApi(request, Webservices.GET_ONBOARDING_ANIMATIONS, REQUEST_ONBOARDING_ANIMATIONS, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                // Request id tells which half this reply fills.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // Any status other than "1" fails the whole attempt.
                    if (!"1".equals(resultObject.optString("status"))) {
                        onLoadFailed(resultObject.optString("message", getString(R.string.splash_load_failed)));
                        return;
                    }
                    JSONObject response = resultObject.getJSONObject("response");
                    if (requestId == REQUEST_ONBOARDING_AVATARS) {
                        onBoardingAvatarList = response.getJSONArray("avatarlist");
                    } else if (requestId == REQUEST_ONBOARDING_ANIMATIONS) {
                        ArrayList<ChatAnimation> animations = Parser.parseChatAnimations(response);
                        onBoardingAnimationListMap = new LinkedHashMap<>();
                        for (ChatAnimation animation : animations) {
                            // Insertion order follows the server's list; a repeated animation id
                            // keeps its last entry.
                            onBoardingAnimationListMap.put(animation.getChatAnimationId(), animation.getChatAnimObj());
                        }
                    }
                } catch (JSONException e) {
                    onLoadFailed(getString(R.string.splash_load_failed));
                    return;
                }
                // Called after each good reply; it acts only once both halves are in.
                onDataLoaded();
                break;
            case 2:
                onLoadFailed(resultData.getString(Intent.EXTRA_TEXT));
                break;
            default:
                break;
        }
    }

    private void onDataLoaded() {
        // One half still missing: wait for the other reply.
        if (onBoardingAvatarList == null || onBoardingAnimationListMap == null) {
            return;
        }
        // An empty list or map counts as a failure, e.g. an avatar list of zero entries.
        if (onBoardingAvatarList.length() == 0 || onBoardingAnimationListMap.isEmpty()) {
            onLoadFailed(getString(R.string.splash_load_failed));
            return;
        }
        // Kept on the application for StartOnBoardingActivity and as the cache for later starts in
        // this process.
        BraranoAvatar.getInstance().onBoardingAvatarList = onBoardingAvatarList;
        BraranoAvatar.getInstance().onBoardingAnimationListMap = onBoardingAnimationListMap;
        loadingIndicator.smoothToHide();
        openAndFinish(new Intent(this, StartOnBoardingActivity.class));
    }

    /**
     * Either request failing ends the attempt once; the dialog offers a retry of both.
     */
    private void onLoadFailed(String message) {
        // Ignored once the attempt has failed or the screen is closing, so only one dialog shows.
        if (isRequestFailed || isFinishing()) {
            return;
        }
        isRequestFailed = true;
        loadingIndicator.smoothToHide();
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage(TextUtils.isEmpty(message) ? getString(R.string.splash_load_failed) : message)
                .setCancelable(false)
                .setPositiveButton(R.string.splash_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry runs loadOnBoardingData again, which resets the flag and sends
                        // both requests anew.
                        loadOnBoardingData();
                    }
                })
                .setNegativeButton(R.string.splash_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending delayed start so no next screen opens after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (mReceiver != null) {
            mReceiver.setReceiver(null);
        }
    }
}
