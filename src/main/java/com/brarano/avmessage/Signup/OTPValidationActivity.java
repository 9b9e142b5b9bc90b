/*
 * Confirms a one-time code sent by SMS to the number passed in the extras. The code comes from the
 * caller, or from saved state after recreation, or is made here; the server is asked to text it,
 * and a 30-second timer keeps the resend link disabled. Typing, the verify button or an SMS read
 * by OTPReceiver checks the entry; an exact match returns RESULT_OK with the country code and
 * number. A resend makes a new code of the same length, so input limit and auto-check stay valid.
 * The SMS receiver is registered only between onResume and onPause.
 */
package com.brarano.avmessage.Signup;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brarano.avmessage.BroadcastReceiver.OTPReceiver;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.ApiRequest;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a one time code. The caller generates the code ("Code") and this screen has the server
 * text it to "CountryCode" + "MobileNumber"; the code typed here, or read from the SMS by
 * OTPReceiver, must match it. A match returns RESULT_OK with the number; a resend sends a new code
 * of the same length.
 */
public class OTPValidationActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver, OTPReceiver.OnSmsReceivedListener {

    /**
     * Id sent with each request; replies are checked only for their status, not this id.
     */
    private static final int REQUEST_SEND_OTP = 239;
    private static final long RESEND_WAIT_MS = 30000;

    /**
     * The code the entry must match; replaced on every resend and kept in saved state.
     */
    private String otpCode;
    private String countryCode;
    private String mobileNumber;
    private EditText etxtOtp;
    private AvatarTextView txtResend;
    private AvatarTextView txtOtpInfo;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ServiceResultReceiver mReceiver;
    private OTPReceiver otpReceiver;
    private CountDownTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_validation);

        Bundle extras = getIntent().getExtras();
        boolean isUpdatePhoneNumber = false;
        if (extras != null) {
            otpCode = extras.getString("Code");
            countryCode = extras.getString("CountryCode", "");
            mobileNumber = extras.getString("MobileNumber", "");
            isUpdatePhoneNumber = extras.getBoolean("otpForUpdatePhoneNumber", false);
        }
        // After recreation the saved code wins over the extras, since a resend may have replaced
        // the caller's code.
        if (savedInstanceState != null && savedInstanceState.getString("Code") != null) {
            otpCode = savedInstanceState.getString("Code");
        }
        // With no code from the caller, a five-digit code is made here.
        if (otpCode == null) {
            otpCode = generateOTPCode(5);
        }
        ApplicationUtilities.setUpHeaderLayout(this, getString(isUpdatePhoneNumber ? R.string.otp_title_update : R.string.otp_title), 0, true, false);

        loadingIndicator = findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        loadingIndicator.smoothToHide();
        txtOtpInfo = findViewById(R.id.txtOtpInfo);
        txtResend = findViewById(R.id.txtOtpResend);
        etxtOtp = findViewById(R.id.etxtOtpCode);
        // Input is capped at the code length, e.g. five characters for a five-digit code.
        etxtOtp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(otpCode.length())});
        etxtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // As soon as the entry reaches the code length it is checked, so typing the last
                // digit is enough; a wrong full entry shows the invalid toast.
                if (s.length() == otpCode.length()) {
                    validateOtp(s.toString());
                }
            }
        });
        txtOtpInfo.setText(getString(R.string.otp_sent_to, countryCode + " " + mobileNumber));
        // Code is texted only on first creation; a recreated screen restarts the resend wait
        // instead of sending again.
        if (savedInstanceState == null) {
            sendOtp();
        } else {
            startResendTimer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Code", otpCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver each resume, matching the unregister in onPause, so SMS codes are read
        // only while the screen is in front.
        otpReceiver = new OTPReceiver();
        otpReceiver.setOnSmsReceivedListener(this);
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // High priority so this receiver is among the first to get the SMS broadcast.
        filter.setPriority(999);
        registerReceiver(otpReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (otpReceiver != null) {
            unregisterReceiver(otpReceiver);
            otpReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so the timer does not update the views of a destroyed screen.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        if (mReceiver != null) {
            mReceiver.setReceiver(null);
        }
    }

    /**
     * Asks the server to text the current code. The resend link stays disabled for 30 seconds.
     */
    private void sendOtp() {
        // The request carries the code itself along with the number, so the server texts exactly
        // the code checked here.
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("phone_code", countryCode);
            request.put("user_phone", mobileNumber);
            request.put("otp", otpCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingIndicator.smoothToShow();
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, Webservices.SEND_OTP, REQUEST_SEND_OTP, mReceiver);
        // Resend link is disabled as each request goes out, not when the reply arrives.
        startResendTimer();
    }

    private void startResendTimer() {
        txtResend.setEnabled(false);
        txtResend.setAlpha(0.5f);
        // Any earlier timer is cancelled so two countdowns never write the link text.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(RESEND_WAIT_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, e.g. 29400 ms shows 29.
                txtResend.setText(getString(R.string.otp_resend_in, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                txtResend.setText(R.string.otp_resend);
                txtResend.setEnabled(true);
                txtResend.setAlpha(1f);
            }
        }.start();
    }

    public void onResendOtpClick(View view) {
        // New code of the same length, so the input filter and the full-length check still fit it.
        otpCode = generateOTPCode(otpCode.length());
        // Clearing the entry fires the watcher with length 0, which checks nothing.
        etxtOtp.setText("");
        sendOtp();
    }

    public void onVerifyOtpClick(View view) {
        validateOtp(etxtOtp.getText().toString().trim());
    }

    private void validateOtp(String enteredCode) {
        // Exact match; the verify button trims spaces first, the watcher passes the text as typed.
        if (enteredCode.equals(otpCode)) {
            Intent result = new Intent();
            result.putExtra("CountryCode", countryCode);
            result.putExtra("MobileNumber", mobileNumber);
            setResult(RESULT_OK, result);
            finish();
        } else {
            ApplicationUtilities.showToast(this, getString(R.string.otp_invalid), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSmsReceived(String otp) {
        // Setting the text goes through the watcher, so a full-length code from the SMS is checked
        // at once.
        etxtOtp.setText(otp);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                loadingIndicator.smoothToHide();
                String status = "0";
                try {
                    // A reply that cannot be read keeps status "0" and so shows the send-failed
                    // toast.
                    status = new JSONObject(resultData.getString("result")).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!status.equals("1")) {
                    ApplicationUtilities.showToast(this, getString(R.string.otp_send_failed), Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                loadingIndicator.smoothToHide();
                ApplicationUtilities.showToast(this, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    public void onHeaderBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_CANCELED, so the caller acts only on a confirmed code.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * A code of the given length whose first digit is never 0.
     */
    private String generateOTPCode(int length) {
        SecureRandom generator = new SecureRandom();
        StringBuilder code = new StringBuilder();
        // First digit is 1 to 9, the rest 0 to 9, e.g. "70342" for length 5; a length below 1
        // still gives one digit.
        code.append(generator.nextInt(9) + 1);
        for (int i = 1; i < length; i++) {
            code.append(generator.nextInt(10));
        }
        return code.toString();
    }
}
