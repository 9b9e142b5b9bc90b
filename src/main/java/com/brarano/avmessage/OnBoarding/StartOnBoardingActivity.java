/*
 * Shows the start screen, with a Unity-rendered avatar behind a legal-links line, a legacy sign-in
 * link and a start-onboarding action. onResume attaches and resumes the shared Unity player. It
 * also registers a broadcast receiver that calls back into this activity, then sends Unity the
 * default onboarding avatar and the joined animation list. onPause unregisters the receiver,
 * pauses the player and detaches it, so each resume starts from the same state. A loading
 * indicator stays visible until the receiver reports that the avatar has loaded. Key, touch and
 * generic motion events are forwarded to the Unity player.
 */
package com.brarano.avmessage.OnBoarding;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brarano.avmessage.BroadcastReceiver.UnityHelperReceiver;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Signup.SignInActivity;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.WebViewActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the receiver's listener interfaces so that UnityHelperReceiver can report avatar JSON
 * and the end of avatar loading.
 */
public class StartOnBoardingActivity extends AppCompatActivity implements UnityHelperReceiver.OnUnityCallReceivedListener, UnityHelperReceiver.AvatarLoadingEndInterface{
    private UnityPlayer mUnityPlayerTheme;

    private UnityHelperReceiver unityHelperReceiver;
    private RelativeLayout unitySurfaceTheme, unitySurfaceOverlay;
    private AvatarTextView legacyLogin,terms_conditions;
    private BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;

    private ApplicationUtilities mAppUtilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_on_boarding);
        terms_conditions = findViewById(R.id.terms_conditions);
        legacyLogin = findViewById(R.id.legacyLogin);
        legacyLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartOnBoardingActivity.this, SignInActivity.class));
            }
        });
        unitySurfaceTheme = findViewById(R.id.unitySurface);
        unitySurfaceOverlay = findViewById(R.id.unitySurfaceOverlay);
        braraNoLoadingIndicatorView = findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(this,R.color.darkish_pink));
        setTerms_conditions();
        // Gets the player through ApplicationUtilities, which takes this activity; it is attached
        // to the surface in onResume and not in onCreate.
        mUnityPlayerTheme = ApplicationUtilities.getUnityPlayer(this);
        mAppUtilities = new ApplicationUtilities();
        braraNoLoadingIndicatorView.smoothToShow();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A View can have only one parent, so this addView relies on onPause having removed the
        // player from the surface; otherwise it throws IllegalStateException.
        unitySurfaceTheme.addView(this.mUnityPlayerTheme);
        mAppUtilities.enableUnityZOverlay(mUnityPlayerTheme);


        mUnityPlayerTheme.resume();
        braraNoLoadingIndicatorView.smoothToShow();
        //Register Broadcast Receiver for Unity Communication
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.brarano.BraraNoAvatar.Utility.UnityHelper");
        iFilter.addAction("com.brarano.BraraNoAvatar.Utility.UnityAvatarLoaded");
        // 999 puts this receiver near the front when these actions are sent as ordered broadcasts.
        iFilter.setPriority(999);

        // A new receiver is created on each resume because onPause unregisters the previous one
        // and drops it.
        unityHelperReceiver = new UnityHelperReceiver();
        this.registerReceiver(unityHelperReceiver, iFilter);

        if (unityHelperReceiver != null) {
            unityHelperReceiver.onAvatarJSONReceived(this);
            unityHelperReceiver.onAvatarLoad(this);
        }

        /*---UNITY SENDMESSAGE-----*/
        UnityPlayer.UnitySendMessage("sManager", "set_production_ws", ApplicationUtilities.BUILD_TYPE);
        UnityPlayer.UnitySendMessage("sManager", "nt_doubletap_enable", "0");

        try {
            // Picks the second avatar only when the first has an "is_default" value other than
            // "1". For example, "0" gives index 1, while "1" or a missing key gives index 0.
            // getString can throw the JSONException caught below.
            int index = (((JSONObject) BraranoAvatar.getInstance().onBoardingAvatarList.get(0)).has("is_default") && !((JSONObject) BraranoAvatar.getInstance().onBoardingAvatarList.get(0)).getString("is_default").equals("1"))?1:0;
            UnityPlayer.UnitySendMessage("sManager", "load_onboard", BraranoAvatar.getInstance().onBoardingAvatarList.get(index).toString());

            // With two animations "a" and "b", the builder becomes "a|##|b|##|", and cutting four
            // characters sends "a|##|b".
            StringBuilder onBoardingAnimationsList = new StringBuilder();

            // The order follows the map's key iteration; each value's toString form is what Unity
            // receives.
            for (String key : BraranoAvatar.getInstance().onBoardingAnimationListMap.keySet()) {
                onBoardingAnimationsList.append(BraranoAvatar.getInstance().onBoardingAnimationListMap.get(key).toString());
                onBoardingAnimationsList.append("|##|");
            }

            // drop the trailing "|##|" divider
            UnityPlayer.UnitySendMessage("ScreenManager", "set_onboarding_animations", onBoardingAnimationsList.toString().substring(0, onBoardingAnimationsList.length() - 4));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (unityHelperReceiver != null){
            this.unregisterReceiver(unityHelperReceiver);
            // Cleared so that the next onResume registers a new receiver and this block does not
            // unregister twice.
            unityHelperReceiver = null;
        }

        if (mUnityPlayerTheme != null){
            this.mUnityPlayerTheme.pause();
        }

        // Detaches the player so that the next onResume can attach it again.
        unitySurfaceTheme.removeView(mUnityPlayerTheme);
    }

    /**
     * Builds "Terms & conditions and Privacy Policy", with each phrase fully covered by a red
     * click span; without LinkMovementMethod, taps on a ClickableSpan are not delivered.
     */
    private void setTerms_conditions(){
        SpannableString termsAndConditions = new SpannableString("Terms & conditions");
        termsAndConditions.setSpan(new MyClickableSpan("terms"), 0,
                "Terms & conditions".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndConditions.setSpan(new ForegroundColorSpan(Color.RED), 0,
                "Terms & conditions".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicy = new SpannableString("Privacy Policy");
        privacyPolicy.setSpan(new MyClickableSpan("policy"), 0,
                "Privacy Policy".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicy.setSpan(new ForegroundColorSpan(Color.RED), 0,
                "Privacy Policy".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // append adds to any text the view already holds from the layout.
        terms_conditions.append(termsAndConditions);
        terms_conditions.append(" and ");
        terms_conditions.append(privacyPolicy);

        terms_conditions.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Carries a key, "terms" or "policy", that callAction turns into a URL. updateDrawState does
     * not call super, so only the underline is applied, and the red comes from the separate
     * ForegroundColorSpan.
     */
    class MyClickableSpan extends ClickableSpan {

        String clicked;

        public MyClickableSpan(String clicked){
            this.clicked = clicked;
        }

        @Override
        public void onClick(View textView) {
            callAction(this.clicked);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setUnderlineText(true);
        }
    }

    /**
     * Takes a View as a click handler does, and opens the onboarding flow on top of this screen.
     */
    public void startOnBoarding(View view){
        Intent onBoardingActiviy = new Intent(this,OnBoardingActivity.class);
        startActivity(onBoardingActiviy);
    }

    @Override
    public void onAvatarJSONReceived(String avatarString) {

    }

    /**
     * Called by the receiver when Unity finishes loading the avatar; hides the indicator and
     * removes the overlay so the avatar shows.
     */
    @Override
    public void onAvatarLoad() {
        braraNoLoadingIndicatorView.smoothToHide();
        unitySurfaceOverlay.setVisibility(View.GONE);

    }

    /**
     * Any key other than "terms" opens the privacy policy URL.
     */
    private void callAction(String type) {
        String typeUrl= null;
        if (type.equals("terms"))
            typeUrl = AppConstant.TERMS_CONDITION_URL;
        else
            typeUrl = AppConstant.PRIVACY_POLICY_URL;


        Intent mIntent = new Intent(this, WebViewActivity.class);
        mIntent.putExtra(AppConstant.webViewUrl, typeUrl);
        // Passes the extra "type" with the value "CLOSE_APP" to WebViewActivity, together with the
        // chosen URL.
        mIntent.putExtra("type", "CLOSE_APP");
        startActivity(mIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayerTheme.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical level while running is passed on to Unity; lighter trim levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL){
            mUnityPlayerTheme.lowMemory();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so that later getIntent calls return it instead of the one that
        // first started the activity.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayerTheme != null){
            mUnityPlayerTheme.configurationChanged(newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayerTheme != null){
            mUnityPlayerTheme.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE is sent to Unity here; other key events go through normal dispatch,
        // which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayerTheme.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns Unity's result as the handled flag, so keys Unity does not consume fall through
        // as unhandled.
        return mUnityPlayerTheme.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayerTheme.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayerTheme.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayerTheme.injectEvent(event);
    }
}
