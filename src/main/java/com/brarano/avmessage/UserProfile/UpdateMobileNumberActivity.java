/*
 * Lets a signed-in user change the phone number on their account. verifyPhoneNumber validates the
 * typed number and checks it with the server (request 234). If the number is free, ownership is
 * proved through Sinch, first by flash call and then by an SMS code. SMS is used once the flash
 * call times out or its permissions are denied. After verification, updateMobileNumber posts the
 * change (request 618), and onReceiveResult saves it and finishes. Requests, listeners, the 60 s
 * CountDownTimer and the local "validate_sms" broadcast all coordinate through shared boolean
 * flags. Scene changes replace the views, so the matching init method must re-bind the view fields
 * after each change.
 */
package com.brarano.avmessage.UserProfile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.CountryCode;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.OTPListener;
import com.brarano.avmessage.CustomUserInterface.OTPView;
import com.brarano.avmessage.Model.CountryCodeModal;
import com.brarano.avmessage.Model.UserInfo;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.Permissions.PermissionGrantedListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.Signup.CountryCodeAdapter;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.CountryCodeDialog;
import com.brarano.avmessage.Utility.PhoneNumberVerifyService;
import com.brarano.avmessage.network.ApiRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sinch.verification.CodeInterceptionException;
import com.sinch.verification.Config;
import com.sinch.verification.InitiationResult;
import com.sinch.verification.InvalidInputException;
import com.sinch.verification.ServiceErrorException;
import com.sinch.verification.SinchVerification;
import com.sinch.verification.Verification;
import com.sinch.verification.VerificationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as its own listener for the Google credentials client, the country picker dialog, web
 * service results and permission results, so every callback lands in this one object and shares
 * its fields.
 */
public class UpdateMobileNumberActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, CountryCodeDialog.CountryCodeListener, ServiceResultReceiver.Receiver, PermissionGrantedListener {
    private EditText phoneEditTxt;
    private ImageView imgOTPCloseBtn;
    private AvatarTextView otpSentTxt, otpTimer, verifyBtn, otp_phone_view_timer, phone_enter, otpEnterTxt;
    private FocusControl phoneFocus;
    private LinearLayout otpLayout;
    private RelativeLayout updatePhoneNolayout;
    private ImageView closeMobileLayout;
    /**
     * isPhoneVerifcationInProgress blocks verifyPhoneNumber and the country picker while a check
     * or verification is running. isOTPVerifcationInProgress gates the OTP view's otpFinished
     * callback.
     */
    private boolean isPhoneNumberAvailable, isPhoneVerifcationInProgress, isOTPVerifcationInProgress;
    private UserInfo userInfo;
    private OTPView otpView;
    /**
     * Filled by AsynLoadCountryCode on a background thread. Until that finishes, the country
     * picker is built from the empty list created here.
     */
    ArrayList<CountryCodeModal> listCountryCode = new ArrayList<>();
    private EditText etxtCoutryCode;
    private GoogleApiClient mCredentialsApiClient;
    /**
     * Request code for the phone number hint picker, matched in onActivityResult.
     */
    private static final int RC_HINT = 1000;
    /**
     * phoneNumber first holds the typed digits alone, for the attempt count in verifyPhoneNumber.
     * It is then overwritten with countryCode + phoneNo before createVerification passes it to
     * Sinch.
     */
    private String countryCode, phoneNumber;
    private String phoneNo;
    /**
     * Passed with APPLICATION_HASH into the Sinch config that createVerification builds for every
     * verification.
     */
    private static final String APPLICATION_KEY = "YOUR_SINCH_APPLICATION_KEY";
    private static final String APPLICATION_HASH = "YOUR_SINCH_APP_HASH";

    /**
     * False means a flash call is tried first. It is set to true when the flash call timer runs
     * out or permissions are denied, and no code sets it back to false.
     */
    private boolean mIsSmsVerification = false;
    /**
     * Passed to createFlashCallVerification. fallbackIfNecessary clears it, and any flash call
     * created after that gets false.
     */
    private boolean mShouldFallback = true;
    /**
     * Set by onVerified so that a failure callback arriving later is ignored.
     */
    private boolean mIsVerified;
    private PreferenceStore preferenceStore;
    private FocusControl otpFocus;
    private static final String TAG = "UpdateMobileNumber";
    private ServiceResultReceiver mReceiver;
    /**
     * Number of submissions per typed number. Keys hold no country code, so the same digits under
     * two country codes share one count.
     */
    HashMap<String, Integer> phoneMap = new HashMap<>();
    /**
     * Set on every timer tick and cleared when the timer finishes or a failure path cancels it.
     * While it is true, the OTP close button does nothing.
     */
    private boolean isCountDownTimerInProgress = false;
    CountDownTimer countDownTimer = null;
    private String existingCountryCode;
    private String existingPhoneNo;
    /**
     * Chooses the phone scene layout and refuses resubmission of the stored number. It stays false
     * unless the screen was opened from Settings with a stored code or phone.
     */
    private boolean isUpdatingExistingNumber = false;
    private boolean isSimAvailable = false;
    /**
     * Only when this is set does a successful update hand the new number back through setResult.
     */
    private boolean isSetResultRequired = false;
    /**
     * Set on success so that a failure callback arriving afterwards does not show the "Invalid
     * code" toast.
     */
    private boolean isOTPdetected = false;
    /**
     * Both scenes inflate into sceneRoot. Entering one replaces the other's views, so fields bound
     * to the old scene no longer point at what is on screen.
     */
    Scene phoneScene;
    Scene otpScene;
    ViewGroup sceneRoot;
    /**
     * Checked first in the timer's onFinish. It is raised in onDestroy and
     * closeMobileNumberActivity before the timer is cancelled.
     */
    private boolean isTimerCancelled = false;


    /**
     * The current Sinch verification, replaced on each createVerification. otpFinished submits
     * typed codes to it.
     */
    private Verification mVerification;

    /**
     * Checked only on API 23 and above. If any of these is missing, onCreate shows the explanation
     * dialog and verifyPhoneNumber requests them with code 11 before a flash call.
     */
    private static final String[] FLASHCALL_PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_mobileno);
        // The credentials client must exist before showHint asks it for the hint picker intent.
        buildGoogleApiCLient();
        preferenceStore = new PreferenceStore(this);
        new AsynLoadCountryCode().execute();
        isSimAvailable = getSimCardAvaialability();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the source "Settings" marks this as a change of an existing number. Any other
            // source, or none, leaves isUpdatingExistingNumber false.
            if (bundle.getString("source") != null) {
                String source = bundle.getString("source");
                if (source.equals("Settings")) {
                    isSetResultRequired = true;
                    isUpdatingExistingNumber = true;
                    existingCountryCode = preferenceStore.getCountryCode();
                    existingPhoneNo = preferenceStore.getPhone();
                    // Both stored values must be empty for this to count as a new number. A stored
                    // phone with an empty code still counts as an update.
                    if (TextUtils.isEmpty(existingCountryCode) && TextUtils.isEmpty(existingPhoneNo)) {
                        isUpdatingExistingNumber = false;
                    }
                } else {
                    isUpdatingExistingNumber = false;
                }
            }
        }
        sceneRoot = findViewById(R.id.scene_root);
        // The scene is entered right away only in the new-number branch. In the update branch
        // phoneScene is only built here, and goToPhoneNumberVerification enters it later.
        if (isUpdatingExistingNumber) {
            phoneScene = Scene.getSceneForLayout(sceneRoot, R.layout.scene_phone_number_input, this);

        } else {
            phoneScene = Scene.getSceneForLayout(sceneRoot, R.layout.scene_phone_number_input_exixting_user, this);
            Transition slide = TransitionInflater.from(this).
                    inflateTransition(R.transition.slide_right);
            TransitionManager.go(phoneScene, slide);
        }
        otpScene = Scene.getSceneForLayout(sceneRoot, R.layout.scene_otp_validation, this);
        updatePhoneNolayout = findViewById(R.id.updatePhoneNolayout);
        // Runs after any scene change above because initPhoneView looks up views in whatever is
        // currently inflated under the content view.
        initPhoneView();

        if ((Build.VERSION.SDK_INT >= 23)) {
            List<String> permissions = ApplicationUtilities.getPermissionFetcher().hasAllPermissionsGranted(this, FLASHCALL_PERMISSIONS);
            // The dialog only explains why the permissions are needed. The request itself happens
            // in verifyPhoneNumber.
            if (permissions.size() > 0) {
                populatePermissionDialog();
            }
        }


    }

    /**
     * Binds the phone entry views and their listeners. It runs again from
     * goToPhoneNumberVerification because entering a scene creates new view instances. Resetting
     * isPhoneVerifcationInProgress here reopens the verify button and the country picker.
     */
    private void initPhoneView() {
        isPhoneVerifcationInProgress = false;
        phoneEditTxt = findViewById(R.id.phoneNoEditText);
        phoneFocus = new FocusControl(phoneEditTxt);
        etxtCoutryCode = findViewById(R.id.etxtCoutryCode);
        closeMobileLayout = findViewById(R.id.closeMobileLayout);
        closeMobileLayout.setVisibility(View.VISIBLE);
        verifyBtn = findViewById(R.id.verify_btn);
        otp_phone_view_timer = findViewById(R.id.otp_timer_phone_view);
        phone_enter = findViewById(R.id.phone_enter);


        // Tapping the number field opens the SIM hint picker when a SIM is present, and otherwise
        // falls back to the keyboard (see showHint).
        phoneEditTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHint();
            }
        });
        // The keyboard's Done key submits the number the same way the verify button does.
        // Returning true marks the action consumed.
        phoneEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    phoneFocus.hideKeyboard();
                    verifyPhoneNumber(textView);
                    return true;

                }
                return false;
            }
        });
        etxtCoutryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneVerifcationInProgress)
                    return;

                CountryCodeAdapter adap = new CountryCodeAdapter(UpdateMobileNumberActivity.this, listCountryCode);
                CountryCodeDialog dialog = new CountryCodeDialog(UpdateMobileNumberActivity.this, listCountryCode, UpdateMobileNumberActivity.this);
                // Copies the dialog's window attributes and widens them to full width, then
                // applies them before show.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
            }
        });

        phoneEditTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Six characters is also the lower bound checked in verifyPhoneNumber. For
                // example, "12345" keeps the button disabled at half opacity and a sixth digit
                // enables it. The upper bound of 15 is only checked on submit.
                if (charSequence.length() >= 6) {
                    verifyBtn.setEnabled(true);
                    verifyBtn.setAlpha(1f);
                } else {
                    verifyBtn.setEnabled(false);
                    verifyBtn.setAlpha(0.5f);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Cancelable explanation dialog with no title or icon. Its only button closes it without
     * requesting anything.
     */
    private void populatePermissionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setIcon(null);
        dialogBuilder.setTitle("");
        final LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.layout_alert_phone_permission, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        final AlertDialog permissionDialog = dialogBuilder.create();
        AvatarTextView grant_permission_txt = dialogView.findViewById(R.id.grantPermissionTxt);
        grant_permission_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.cancel();
            }
        });

        permissionDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("validate_sms");
        // SMS and OTP results arrive as "validate_sms" local broadcasts. They reach smsReceiver
        // only between onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
    }

    /**
     * Enters the SMS code step. addOTPScene only reaches here with mIsSmsVerification true, so
     * createVerification starts an SMS verification. The method then binds the OTP views, starts
     * the 60 s timer and marks both phone and OTP verification as in progress.
     */
    private void initOtpView() {
        // createVerification reads phoneNumber, so it must be rebuilt with the country code first.
        phoneNumber = countryCode + phoneNo;
        createVerification();
        otpLayout = findViewById(R.id.otpLayout);
        otpView = (OTPView) findViewById(R.id.otp_input_view);
        otpSentTxt = findViewById(R.id.otp_sent);
        otpEnterTxt = findViewById(R.id.otp_enter);
        otpTimer = findViewById(R.id.otp_timer);

        otpFocus = new FocusControl(otpView.getChildAt(0));
        // showKeyboard runs its work 250 ms later. So the requestFocus between the two calls
        // happens first, and the delayed runnables request focus and the keyboard again.
        otpFocus.showKeyboard();
        otpView.getChildAt(0).requestFocus();
        otpFocus.showKeyboard();
        otpSentTxt.setText("One time password has been sent to (" + countryCode + phoneNo + ")");
        otpVerifyTimer();
        isPhoneVerifcationInProgress = true;
        isOTPVerifcationInProgress = true;
        imgOTPCloseBtn = findViewById(R.id.img_close_otp);
        // Stays hidden until the timer's onFinish or a failure path shows it. The user cannot
        // leave the code step while a code may still arrive.
        imgOTPCloseBtn.setVisibility(View.INVISIBLE);

        imgOTPCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is refused while the countdown runs. The code below restores the
                // phone scene, re-enables the inputs that the flash-call path disables, and
                // refills them from countryCode and phoneNo.
                if (isCountDownTimerInProgress) return;
                isPhoneVerifcationInProgress = false;
                goToPhoneNumberVerification();
                etxtCoutryCode.setEnabled(true);
                etxtCoutryCode.setFocusable(true);
                phoneEditTxt.setEnabled(true);
                phoneEditTxt.setFocusable(true);
                phoneEditTxt.setFocusableInTouchMode(true);
                phoneEditTxt.requestFocus();
                phoneFocus.showKeyboard();

                etxtCoutryCode.setText(countryCode);
                phoneEditTxt.setText(phoneNo);
                phoneEditTxt.setSelection(phoneEditTxt.getText().length());
            }
        });

        otpView.setListener(new OTPListener() {
            @Override
            public void otpFinished(String data) {
                // The flag is cleared before verify, so a second otpFinished for the same entry is
                // ignored until a failure path sets it back to true.
                if (isOTPVerifcationInProgress) {
                    if (data.length() == 4) {
                        isOTPVerifcationInProgress = false;
                        String otpCode = getReformattedOTP(data);
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        mVerification.verify(data);
                    } else {
                        // Any length other than four cancels the countdown and clears the cells.
                        // Because onFinish will not run after cancel, the close button is not
                        // revealed by that route.
                        countDownTimer.cancel();
                        clearOtpView();
                        otpTimer.setVisibility(View.GONE);
                        showToast("Invalid code. Try again");
                    }
                }
            }
        });
    }

    /**
     * Builds "[#] " + code + the otp_veriy_auth_code string. For example, "1234" becomes "[#]
     * 1234" followed by that resource text.
     */
    private String getReformattedOTP(String otp) {
        return "[#] " + otp + getString(R.string.otp_veriy_auth_code);
    }

    private void clearOtpView() {
        // Guarded because failure callbacks can call this before the OTP scene was ever bound, for
        // example during a flash call. otpFocus is set together with otpView in initOtpView, so it
        // is non-null here.
        if(otpView != null) {
            for (int i = 0; i < otpView.getCount(); i++) {
                ((EditText) otpView.getChildAt(i)).setText("");
            }
            otpView.getChildAt(0).setFocusable(true);
            otpView.getChildAt(0).requestFocus();
            otpFocus.showKeyboard();
        }

    }

    /**
     * Slides back to the phone scene, then re-binds its fresh views through initPhoneView.
     */
    private void goToPhoneNumberVerification() {
        Transition slide = TransitionInflater.from(this).
                inflateTransition(R.transition.slide_right);
        TransitionManager.go(phoneScene, slide);
        initPhoneView();
    }


    /**
     * Public with a View parameter, so it can serve as a click handler; the Done key also calls
     * it. It validates the code and number, enforces the attempt limit, then either requests
     * permissions (code 11) or goes straight to checkPhoneNumber.
     */
    public void verifyPhoneNumber(View view) {
        if(isPhoneVerifcationInProgress){
            return;
        }

            userInfo = null;
            countryCode = getCountryCodeString();
            // The text is taken as is, so any non-empty string passes, including one typed by
            // hand.
            if (TextUtils.isEmpty(countryCode)

                    ) {
                showToast("Please choose your country code to verify");
                etxtCoutryCode.setFocusable(true);
                return;
            }
            phoneNo = getPhoneNumber();
            // The length is counted on the raw text, spaces and symbols included. For example, 5
            // characters are rejected, 6 and 15 are accepted, and 16 are rejected.
            if (phoneNo.length() < 6 || phoneNo.length() > 15) {
                showToast("Enter a valid mobile number");
                phoneEditTxt.setFocusable(true);
                return;
            }

            if (isUpdatingExistingNumber) {
                // Both parts must match the stored values to be refused. The same digits with a
                // different country code go through.
                if (phoneNo.equals(existingPhoneNo) && countryCode.equals(existingCountryCode)) {
                    showToast("Can't update existing number.\n Try New Number!");
                    return;
                }
            }
            phoneNumber = getPhoneNumber();

            // Allow at most three verification attempts per number
            if (phoneMap.containsKey(phoneNumber)) {
                // The first submission stores 1, the second 2 and the third 3. The fourth finds 3
                // and is refused. A refusal or a later failure never lowers the count.
                int count = phoneMap.get(phoneNumber);
                if (count < 3) {
                    phoneMap.put(phoneNumber, count + 1);
                } else {
                    showToast("You have Exceeded Maximum limit with this number.\nTry with some other number");
                    return;
                }

            } else {
                phoneMap.put(phoneNumber, 1);
            }
            // Only the flash-call path needs FLASHCALL_PERMISSIONS. When any is missing on API 23
            // and above, checkPhoneNumber waits until onPermissionResult receives code 11.
            if (mIsSmsVerification == false) {
                if ((Build.VERSION.SDK_INT >= 23)) {
                    List<String> permissions = ApplicationUtilities.getPermissionFetcher().hasAllPermissionsGranted(this, FLASHCALL_PERMISSIONS);
                    if (permissions.size() > 0) {
                        ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this, FLASHCALL_PERMISSIONS, 11);
                    } else {
                        checkPhoneNumber();
                    }
                } else {
                    checkPhoneNumber();
                }
            } else {
                checkPhoneNumber();
            }
    }

    /**
     * Clears the old scene's inputs, then switches to the OTP scene. initOtpView must follow the
     * transition because it looks up views that exist only in otpScene.
     */
    private void addOTPScene() {
        phoneEditTxt.setText("");
        closeMobileLayout.setVisibility(View.GONE);
        etxtCoutryCode.setText("");
        Transition slide = TransitionInflater.from(this).
                inflateTransition(R.transition.slide_right);
        TransitionManager.go(otpScene, slide);
        initOtpView();
    }

    /**
     * Asks the server whether the number is already taken. The code and number are read from the
     * fields at call time. The reply comes back to onReceiveResult as request 234. If a put fails,
     * the request is still sent with the keys added so far.
     */
    private void checkPhoneNumber() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("apikey", "YOUR_API_KEY");
            jsonData.put("user_phone", getPhoneNumber());
            jsonData.put("phone_code", getCountryCodeString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(jsonData, 234, Webservices.CHECK_PHONE);
    }

    /**
     * Each request gets a new ServiceResultReceiver whose Handler is bound to the calling thread,
     * which is the main thread for every caller here, so onReceiveResult runs there. The field
     * keeps only the latest receiver.
     */
    private void requestWebservice(JSONObject jsonData, int requestId, String webserviceName) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest apiRequest = ApiRequest.getsInstance();
        apiRequest.callApi(jsonData, webserviceName, requestId, mReceiver);
    }

    /**
     * Runs a single 60 s countdown with 1 s ticks. Any earlier timer is cancelled first, so
     * starting a new phase resets the clock rather than running two timers.
     */
    private void otpVerifyTimer() {
        long timer = 60000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timer, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                isCountDownTimerInProgress = true;
                // Shows minutes within the hour and seconds within the minute. For example, 59500
                // ms gives 0 minutes and 59 seconds, shown as "00:59", and 60000 ms gives "01:00".
                String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                // In SMS mode the countdown goes to the OTP scene's label, and in flash-call mode
                // to the phone scene's label. Each is null-checked because its scene may not have
                // been bound yet.
                if (mIsSmsVerification) {
                    if (otpTimer != null) {
                        otpTimer.setText(time);
                    }
                } else {
                    if (otp_phone_view_timer != null) {
                        otp_phone_view_timer.setText("We will call you in " + time);
                    }
                }
                Log.d("OTP ", time);

            }

            @Override
            public void onFinish() {
                // Cancel already stops onFinish. This flag also covers a finish that is already
                // queued after onDestroy or the close button.
                if (isTimerCancelled) return;
                isCountDownTimerInProgress = false;
                isOTPVerifcationInProgress = false;
                isPhoneVerifcationInProgress = false;
                if (mIsSmsVerification) {
                    showToast("OTP verify timeout");
                    if (otpTimer != null) {
                        otpTimer.setVisibility(View.GONE);
                    }
                    if (imgOTPCloseBtn != null) {
                        imgOTPCloseBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Flash call timed out: fall back to SMS verification
                    otp_phone_view_timer.setVisibility(View.GONE);
                    // From here on every verification is an SMS one. checkPhoneNumber re-checks
                    // the number, and when it is free, onReceiveResult moves to the OTP scene.
                    mIsSmsVerification = true;
                    checkPhoneNumber();
                }
                Log.d("OTP ", "finish");
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raised before cancel so a queued onFinish touches no views of a destroyed activity.
        isTimerCancelled = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void showToast(String message) {
        final Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // Centered horizontally and vertically, shifted 20 px on the y axis.
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_HINT) {

            if (resultCode == RESULT_OK) {
                // The hint credential's id is the chosen phone number. It goes to the server for
                // splitting rather than straight into the field.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                String phoneNo = credential.getId();
                setPhoneNumber(phoneNo);
                isPhoneNumberAvailable = true;
            } else {
                // A cancelled or failed picker falls back to manual entry with the keyboard shown.
                isPhoneNumberAvailable = false;
                phoneEditTxt.requestFocus();
                phoneFocus.showKeyboard();
            }

        }
    }

    /**
     * Raw field text with nothing stripped, so spaces or a leading "+" count toward the length
     * check and are sent to the server.
     */
    String getPhoneNumber() {
     return phoneEditTxt.getText().toString();
    }

    String getCountryCodeString() {
        return etxtCoutryCode.getText().toString();
    }

    /**
     * Sends the full picked number to the country-code extraction service as request 235.
     * onReceiveResult then fills both the code and number fields from the reply.
     */
    void setPhoneNumber(String text) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("phonenumber", text);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(jsonData, 235, Webservices.COUNTRY_CODE_EXTRACTION);

    }

    private void showHint() {
        // Gated on getSimCardAvaialability, which reports a SIM for every state except absent.
        if (isSimAvailable) {


            clearKeyboard();
            // Asks only for phone number identifiers, in a picker with a cancel button. The result
            // returns to onActivityResult under RC_HINT.
            HintRequest hintRequest = new HintRequest.Builder()
                    .setHintPickerConfig(new CredentialPickerConfig.Builder()
                            .setShowCancelButton(true)
                            .build())
                    .setPhoneNumberIdentifierSupported(true)
                    .setPhoneNumberIdentifierSupported(true).build();

            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                    mCredentialsApiClient, hintRequest);
            try {

                // If the intent cannot be sent, the exception is caught and nothing else happens.
                // The field stays as it was and no keyboard is shown.
                startIntentSenderForResult(intent.getIntentSender(), RC_HINT, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {

            }
        } else {
            // Without a SIM there is nothing to pick, so the user types the number.
            isPhoneNumberAvailable = false;
            phoneEditTxt.requestFocus();
            phoneFocus.showKeyboard();

        }
    }

    void clearKeyboard() {
        phoneFocus.hideKeyboard();
    }

    /**
     * enableAutoManage ties the client's connect and disconnect to this activity's lifecycle and
     * uses this activity as the failure listener.
     */
    private void buildGoogleApiCLient() {
        mCredentialsApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

    }


    /**
     * These connection callbacks are required by the implemented interfaces, and no state here
     * depends on them.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    @Override
    public void onCountryCodeSelected(String code) {
        // Called by CountryCodeDialog with the chosen code. The keyboard is then brought up on the
        // number field.
        etxtCoutryCode.setText(code);
        phoneFocus.showKeyboard();
    }

    /**
     * Routes web service replies. Result code 1 carries the JSON reply in "result" and the request
     * id as a string in "requestId", and any other code is ignored. 235 fills the fields from a
     * split number, 234 reports whether the number is taken, and 618 confirms the update.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {

            case 1:
                String result = resultData.getString("result");
                JSONObject jsonObject = null;
                String flag;
                try {
                    jsonObject = new JSONObject(result);
                    flag = jsonObject.getString("status");

                } catch (JSONException e) {
                    // An unparsable reply counts as status "0". Status "1" is therefore only seen
                    // when jsonObject was parsed, so the branches that read it never get null.
                    e.printStackTrace();
                    flag = "0";
                }
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {
                    case 235:
                        if (flag.equals("1")) {
                            try {
                                String code = null, phoneNo = null;
                                if (Utils.contains(jsonObject, "country_code")) {
                                    code = jsonObject.getString("country_code");
                                }

                                if (Utils.contains(jsonObject, "national_number")) {
                                    phoneNo = jsonObject.getString("national_number");
                                }
                                // The fields change only when the reply has both a country code
                                // and a national number, and otherwise keep whatever they held.
                                if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(code)) {
                                } else {
                                    phoneEditTxt.setText(phoneNo);
                                    etxtCoutryCode.setText(code);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            phoneEditTxt.requestFocus();
                            phoneFocus.showKeyboard();
                        }
                        break;
                    case 234:
                        // Status "1" here means the number already belongs to an account. The
                        // account details are read into userInfo, and any missing key stops the
                        // reads where it fails. The inputs are re-enabled because a flash-call
                        // fallback may have disabled them.
                        if (flag.equals("1")) {
                            try {
                                userInfo = new UserInfo();
                                userInfo.setUserId(jsonObject.getString("user_id"));
                                userInfo.setUserName(jsonObject.getString("user_name"));
                                userInfo.setFullName(jsonObject.getString("full_name"));
                                userInfo.setUserDob(jsonObject.getString("user_dob"));
                                userInfo.setUserEmail(jsonObject.getString("user_email"));
                                userInfo.setUserPhone(jsonObject.getString("user_phone"));
                                userInfo.setIssocialLogin(jsonObject.getString("issocial_login"));
                                userInfo.setPhoneCode(jsonObject.getString("phone_code"));
                                userInfo.setUserGender(jsonObject.getString("user_gender"));
                                userInfo.setProfilePicture(jsonObject.getString("profile_picture"));
                                userInfo.setProfilePictureOrg(jsonObject.getString("profile_picture_org"));
                                userInfo.setVideoAutoplay(jsonObject.getString("video_autoplay"));
                                userInfo.setLanguageId(jsonObject.getString("language_id"));
                                userInfo.setLanguageCode(jsonObject.getString("phone_code"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            etxtCoutryCode.setEnabled(true);
                            etxtCoutryCode.setFocusable(true);
                            phoneEditTxt.setEnabled(true);
                            phoneEditTxt.setFocusable(true);
                            phoneEditTxt.setFocusableInTouchMode(true);
                            showToast("Mobile number already exists. Try different mobile number!");
                        } else {
                            userInfo = null;
                            // The number is free. If no flash call has failed yet, one starts now.
                            // Otherwise the SMS code scene opens.
                            if (!mIsSmsVerification) {
                                phoneNumber = countryCode + phoneNo;
                                createMissedCallVerification();
                            } else {
                                closeMobileLayout.setVisibility(View.GONE);
                                addOTPScene();
                            }
                        }
                        break;
                    case 618:
                        if (flag.equals("1")) {
                            // Preferences take the new number only after the server confirms it.
                            preferenceStore.setPhone(phoneNo);
                            preferenceStore.setCountryCode(countryCode);
                            showToast(getResources().getString(R.string.update_success_mobile_no));
                            if (isSetResultRequired) {
                                // The result holds the two field strings joined with no separator,
                                // under "user_phone" with result code 1002.
                                String countryCodeMobileNo = countryCode + phoneNo;
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("user_phone", countryCodeMobileNo);
                                setResult(1002, returnIntent);
                            }
                            finish();
                        } else {
                            // On any non-success status the screen also closes, with no result
                            // set.
                            finish();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the country list off the main thread, then preselects the code for the network's
     * country. Inside this task countryCode means the CountryCode parser, not the activity's
     * string field of the same name.
     */
    private class AsynLoadCountryCode extends AsyncTask<Void, Void, Void> {
        CountryCode countryCode;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            countryCode = new CountryCode(UpdateMobileNumberActivity.this);
            // Replaces the list reference. A picker opened before this point keeps the empty list
            // it was given.
            listCountryCode = countryCode.parseCountryCodeJSON();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            HashMap<String, String> mapCountryCode = countryCode.getHashmapCountryCode();
            String key = getCountryCode();
            // This runs whenever loading completes and overwrites the field. If the ISO key is not
            // in the map, get returns null and the field is emptied.
            etxtCoutryCode.setText(mapCountryCode.get(key));

        }
    }

    /**
     * Called only from request 234 while mIsSmsVerification is false, so createVerification takes
     * its flash-call branch.
     */
    private void createMissedCallVerification() {

        createVerification();
    }

    /**
     * Closes the screen the same way onDestroy stops the timer: the cancelled flag is raised
     * first, then the timer is cancelled.
     */
    public void closeMobileNumberActivity(View view) {
        isTimerCancelled = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    private String getCountryCode() {
        TelephonyManager tm = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO code of the current network's country is upper-cased to match the keys of
        // getHashmapCountryCode. For example, "in" becomes "IN".
        String countryCodeTelephonyManager = tm.getNetworkCountryIso();
        String countryCode = countryCodeTelephonyManager.toUpperCase();
        return countryCode;
    }

    /**
     * Hands the phone number to PhoneNumberVerifyService under its "verify" action.
     */
    private void requestOTP(String phoneNumber) {
        Intent intent = new Intent(this, PhoneNumberVerifyService.class);
        intent.setAction("com.brarano.avmessage.action.verify");
        intent.putExtra("com.brarano.avmessage.phoneno", phoneNumber);
        startService(intent);

    }

    /**
     * Passes a received message to PhoneNumberVerifyService under its "verify_message" action.
     */
    private void verifyOTP(String message) {
        Intent intent = new Intent(this, PhoneNumberVerifyService.class);
        intent.setAction("com.brarano.avmessage.action.verify_message");
        intent.putExtra("com.brarano.avmessage.extra_message", message);
        startService(intent);
    }

    /**
     * Posts the verified number for the stored user id as request 618. When countryCode is empty,
     * no fields are added and an empty JSON object is sent.
     */
    private void updateMobileNumber() {
        JSONObject jsonData = new JSONObject();
        if (!TextUtils.isEmpty(countryCode)) {
            try {
                jsonData.put("userid", preferenceStore.getUserID());
                jsonData.put("user_phone", phoneNo);
                jsonData.put("phone_code", countryCode);
                jsonData.put("apikey", "YOUR_API_KEY");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApplicationUtilities.monitor("UpdateMobileNumber" + " " + jsonData.toString());

        }
        requestWebservice(jsonData, 618, Webservices.UPDATE_MOBILE_NO_URL);
    }


    /**
     * Holds one target view and shows or hides the soft keyboard for it. Showing is delayed by
     * POST_DELAY ms on a Handler made on the constructing thread.
     */
    class FocusControl {

        private InputMethodManager manager;
        private View focus;
        private Handler handler;

        static final int POST_DELAY = 250;

        public FocusControl(View focusView) {
            manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            handler = new Handler();
            focus = focusView;
        }

        /**
         * The try covers only the posting. The runnable itself runs later on the handler's thread,
         * outside this catch.
         */
        public void showKeyboard() {
            try {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        focus.requestFocus();
                        manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, POST_DELAY);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Does the same work as showKeyboard, minus the try around the posting.
         */
        public void showNumericKeyboard() {
            handler.postDelayed(new Runnable() {
                public void run() {
                    focus.requestFocus();
                    manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                }
            }, POST_DELAY);
        }

        /**
         * Hides the keyboard only when this control's view holds focus, so a FocusControl for
         * another view does nothing.
         */
        public void hideKeyboard() {
            View currentFocusedView = getCurrentFocus();
            if (currentFocusedView != null) {
                if (currentFocusedView.equals(focus)) {
                    manager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Shows the message, then empties the code cells for a new attempt.
     */
    private void onOTPValidationFailed(String message) {
        showToast(message);
        clearOtpView();

    }

    /**
     * Handles three optional extras of a "validate_sms" broadcast, in order. "sms_request" with
     * any value other than "1" stops code entry. "otp_validated" of "1" is a success, and any
     * other value resets for a retry. "sms_received" holds either the "sms_timeout" marker or a
     * message whose first digit run fills the code cells.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("validate_sms".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.getString("sms_request") != null && !bundle.getString("sms_request").equals("1")) {
                        isOTPVerifcationInProgress = false;
                    }

                    if (bundle.getString("otp_validated") != null) {
                        if (bundle.getString("otp_validated").equals("1")) {
                            isOTPVerifcationInProgress = false;
                            final Handler handler = new Handler();
                            // After 300 ms the OTP views are hidden, the new number is saved to
                            // preferences and the update request is sent. The flow then continues
                            // in onReceiveResult under request 618.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (otpLayout != null) {
                                        otpLayout.setVisibility(View.INVISIBLE);
                                    }
                                    if (otpView != null) {
                                        otpView.setVisibility(View.GONE);
                                    }

                                    preferenceStore.setCountryCode(countryCode);
                                    preferenceStore.setPhone(phoneNo);

                                    isOTPdetected = true;
                                    Log.d("UPM ", "SUCCESS");
                                    updateMobileNumber();

                                }
                            }, 300);

                        } else {
                            // A rejected code resets to the retry state. Code entry is allowed
                            // again, the close button shows, the timer stops and the cells are
                            // cleared.
                            isOTPVerifcationInProgress = true;
                            if (imgOTPCloseBtn != null) {
                                imgOTPCloseBtn.setVisibility(View.VISIBLE);
                            }
                            isPhoneVerifcationInProgress = false;
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            isCountDownTimerInProgress = false;
                            clearOtpView();
                            if (otpTimer != null) {
                                otpTimer.setVisibility(View.GONE);
                            }
                            if (!isOTPdetected) {
                                showToast("Invalid code. Try again");
                            }

                        }
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        } else {
                            countDownTimer = null;
                        }

                    }
                    if (bundle.getString("sms_received") != null) {
                        String message = bundle.getString("sms_received");
                        // Extracted before the timeout check. "sms_timeout" has no digits, so it
                        // gives null and the null check below skips it.
                        String otpRecieved = getOTPString(message);
                        // A timeout resets the screen the same way a rejected code does, and also
                        // shows the "Invalid code" toast.
                        if ("sms_timeout".equals(message)) {
                            isOTPVerifcationInProgress = true;
                            if (imgOTPCloseBtn != null) {
                                imgOTPCloseBtn.setVisibility(View.VISIBLE);
                            }
                            isPhoneVerifcationInProgress = false;
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            isCountDownTimerInProgress = false;
                            clearOtpView();
                            if (otpTimer != null) {
                                otpTimer.setVisibility(View.GONE);
                            }
                            showToast("Invalid code. Try again");
                        } else {
                            if (otpView != null && otpRecieved != null) {
                                otpView.setOtp(otpRecieved);
                            }
                        }
                    }
                }

            }
        }
    };

    /**
     * Returns the first run of digits, or null when there is none. For example, "code 12-34" gives
     * "12" and "Your code is 4821" gives "4821".
     */
    String getOTPString(String input) {
        Matcher matcher = numberPattern.matcher(input);
        if (matcher.find()) {
            String otp = matcher.group();
            return otp;
        }

        return null;
    }

    /**
     * Instance initializers run at construction, so this is set before getOTPString can run even
     * though it is declared after it.
     */
    private final Pattern numberPattern = Pattern.compile("\\d+");

    private boolean getSimCardAvaialability() {
        try {
            TelephonyManager tm =
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Only an absent SIM counts as missing. Unknown, locked and ready states all report
            // available. A failure while reading the state reports none.
            int simState = tm.getSimState();
            if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                Log.d("PHN", "Sim  not available");
                return false;
            } else {
                Log.d("PHN", "Sim available");
                return true;

            }
        } catch (Exception e) {
            Log.d("PHN", "Sim  not available" + e.getMessage());
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Starts a Sinch verification for phoneNumber, which callers must first set to countryCode +
     * phoneNo. SMS mode only creates and initiates. Flash-call mode first locks the inputs, swaps
     * the verify button for the countdown label and starts the 60 s timer that later triggers the
     * SMS fallback.
     */
    private void createVerification() {
        Config config = SinchVerification.config()
                .applicationKey(APPLICATION_KEY)
                .appHash(APPLICATION_HASH)
                .context(getApplicationContext())
                .build();

        VerificationListener listener = new SinchSMSVerificationListener();

        if (mIsSmsVerification) {
            mVerification = SinchVerification.createSmsVerification(config, phoneNumber, listener);
            mVerification.initiate();
        } else {
            etxtCoutryCode.setEnabled(false);
            etxtCoutryCode.setFocusable(false);
            phoneEditTxt.setEnabled(false);
            phoneEditTxt.setFocusable(false);
            phoneEditTxt.setFocusableInTouchMode(false);
            verifyBtn.setVisibility(View.INVISIBLE);
            phone_enter.setVisibility(View.INVISIBLE);
            otp_phone_view_timer.setVisibility(View.VISIBLE);
            otpVerifyTimer();
            mVerification = SinchVerification.createFlashCallVerification(config, phoneNumber, listener, mShouldFallback);
            mVerification.initiate();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Receives callbacks for both the SMS and the flash-call verifications built in
     * createVerification. mIsSmsVerification tells which one is running.
     */
    class SinchSMSVerificationListener implements VerificationListener {

        @Override
        public void onInitiated(InitiationResult initiationResult) {
            Log.d(TAG, "Initialized!");
        }

        @Override
        public void onInitiationFailed(Exception e) {
            Log.e(TAG, "Verification initialization failed: " + e.getMessage());

            // Bad input changes nothing here. A service error clears mShouldFallback. Any other
            // exception stops code entry, but the SMS branch below sets it back to true.
            if (e instanceof InvalidInputException) {

            } else if (e instanceof ServiceErrorException) {
                fallbackIfNecessary();
            } else {
                isOTPVerifcationInProgress = false;
            }
            // Only SMS mode resets to a retry state. In flash-call mode the timer keeps running,
            // and its onFinish switches to SMS after 60 s.
            if (mIsSmsVerification) {
                isOTPVerifcationInProgress = true;
                if (imgOTPCloseBtn != null) {
                    imgOTPCloseBtn.setVisibility(View.VISIBLE);
                }
                isPhoneVerifcationInProgress = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                isCountDownTimerInProgress = false;
                clearOtpView();
                if (otpTimer != null) {
                    otpTimer.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public void onVerificationFallback() {
            fallbackIfNecessary();
        }

        /**
         * Only clears mShouldFallback. Flash calls created after this get no fallback.
         */
        private void fallbackIfNecessary() {
            if (mShouldFallback) {
                mShouldFallback = false;
            }
        }

        @Override
        public void onVerified() {
            mIsVerified = true;
            Log.d(TAG, "Verified!");
            isOTPVerifcationInProgress = false;
            // SMS success waits 300 ms, hides the code views, saves the number to preferences and
            // sends the update. Flash-call success stops the countdown, labels the number verified
            // and sends the update. In that case preferences are written only when request 618
            // succeeds.
            if (mIsSmsVerification) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (otpLayout != null) {
                            otpLayout.setVisibility(View.INVISIBLE);
                        }
                        if (otpView != null) {
                            otpView.setVisibility(View.GONE);
                        }

                        preferenceStore.setCountryCode(countryCode);
                        preferenceStore.setPhone(phoneNo);

                        isOTPdetected = true;
                        Log.d("UPM ", "SUCCESS");
                        updateMobileNumber();

                    }
                }, 300);
            } else {
                isOTPdetected = true;
                Log.d("UPM ", "SUCCESS");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                } else {
                    countDownTimer = null;
                }
                otp_phone_view_timer.setText("Your Phone Number Verified");
                updateMobileNumber();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            } else {
                countDownTimer = null;
            }

        }

        @Override
        public void onVerificationFailed(Exception e) {
            // Once verified, later failures are dropped so they cannot reset the screen.
            if (mIsVerified) {
                return;
            }

            if (e instanceof CodeInterceptionException) {
                Log.e(TAG, "Ver fail Intercepting the verification code automatically failed, input the code manually with verify()");
                // In SMS mode a failed automatic interception is not fatal, because the user can
                // still type the code.
                if (mIsSmsVerification) {
                    return;
                }
            }
            isOTPVerifcationInProgress = true;
            if (imgOTPCloseBtn != null) {
                imgOTPCloseBtn.setVisibility(View.VISIBLE);
            }
            isPhoneVerifcationInProgress = false;
            // Cancelling here also stops onFinish. A failed flash call therefore does not fall
            // back to SMS on its own, and the close button becomes the way out.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            isCountDownTimerInProgress = false;
            clearOtpView();
            if (otpTimer != null) {
                otpTimer.setVisibility(View.GONE);
            }
            if (!isOTPdetected) {
                showToast("Invalid code. Try again");
            }


            Log.e(TAG, "Verification failed: " + e.getMessage());

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {

        boolean permissionAllowed = grantResults != null && grantResults.length > 0;
        // A result of 0 is PERMISSION_GRANTED. Any other value for any permission, or no result
        // at all (an interrupted request), counts as a denial.
        if (grantResults != null) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    permissionAllowed = false;
                }
            }
            // Forwarded even for an empty result array, which arrives here as not allowed.
            onPermissionResult(permissionAllowed, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionResult(boolean allowed, int requestCode, String[] permissions, int[] grantResults) {
        // Only code 11, the flash-call permission request from verifyPhoneNumber, is handled.
        // Denial switches to SMS for the rest of the session. A grant starts the countdown before
        // the server check, and createVerification later restarts it, because otpVerifyTimer
        // cancels the earlier timer.
        if (requestCode == 11) {
            phoneNumber = countryCode + phoneNo;
            if (allowed == false) {
                mIsSmsVerification = true;
                checkPhoneNumber();
            } else {
                otpVerifyTimer();
                checkPhoneNumber();
            }

        }
    }
}
