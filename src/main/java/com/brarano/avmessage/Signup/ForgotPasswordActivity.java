/*
 * Handles a forgotten password from the email typed here: after local checks it sends the email to
 * the server and reads the reply in onReceiveResult. A reply with a user id and phone number opens
 * OTPValidationActivity with a five-digit code made here; a confirmed code stores that user id and
 * opens ResetPasswordActivity. A reply without a phone number shows the server's message and
 * closes the screen. The receiver is detached in onDestroy so late replies are dropped.
 */
package com.brarano.avmessage.Signup;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.network.ApiRequest;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password reset request. The server looks up the account of the typed email. When the account
 * has a phone number, a one time code sent to it proves ownership, and ResetPasswordActivity then
 * sets the new password for that user id. Without a phone number the server mails the reset
 * instructions and its message is shown.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver {

    /**
     * Sent with the request and checked in the reply, so only the forgot-password reply is
     * handled.
     */
    private static final int REQUEST_FORGOT_PASSWORD = 305;
    /**
     * Request code for the OTP screen; onActivityResult acts only on this code.
     */
    private static final int OTP_VALIDATION_CODE = 8;

    private EditText etxtEmail;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ServiceResultReceiver mReceiver;
    private PreferenceStore preferenceStore;
    /**
     * User id from the server reply, kept until the phone code is confirmed; null until a reply
     * with an account arrives.
     */
    private String resetUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.forgot_password_title), 0, true, false);
        preferenceStore = new PreferenceStore(this);

        loadingIndicator = findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(getResources().getColor(R.color.darkish_pink));
        loadingIndicator.smoothToHide();

        etxtEmail = findViewById(R.id.etxtForgotEmail);
        etxtEmail.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Exo-Light.otf"));
        // Prefills the email remembered by the preference store, if any.
        if (!TextUtils.isEmpty(preferenceStore.getSNEmail())) {
            etxtEmail.setText(preferenceStore.getSNEmail());
        }
        TextView txtBtnSend = findViewById(R.id.txtBtnForgotSend);
        new TextviewTypefaceUtils(getApplicationContext()).setExoRegularFont(txtBtnSend);
    }

    /**
     * Checks run in order: empty field, email format, then network; the first failing one shows
     * its alert and nothing is sent.
     */
    public void onForgotPasswordSendClick(View view) {
        String email = etxtEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ApplicationUtilities.createAlertDialog(this, "Ok", "ALERT", getString(R.string.alert_valid_email)).show();
            return;
        }
        if (!ApplicationUtilities.isValidEmaillId(email)) {
            ApplicationUtilities.createAlertDialog(this, "Ok", "ALERT", getString(R.string.alert_valid_mail)).show();
            return;
        }
        if (!ApplicationUtilities.isNetworkAvailable(this)) {
            ApplicationUtilities.createAlertDialog(this, "Ok", getString(R.string.alert), getString(R.string.alert_no_internet)).show();
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingIndicator.smoothToShow();
        // A fresh receiver per send, bound to this screen and handled on the main thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, Webservices.FORGOT_PASSWORD, REQUEST_FORGOT_PASSWORD, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 1 carries the server reply under "result" and the request id under "requestId";
        // code 2 carries an error text under Intent.EXTRA_TEXT; any other code is ignored.
        switch (resultCode) {
            case 1:
                loadingIndicator.smoothToHide();
                if (Integer.valueOf(resultData.getString("requestId")) == REQUEST_FORGOT_PASSWORD) {
                    handleForgotPassword(resultData.getString("result"));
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

    private void handleForgotPassword(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Any status other than "1", including a missing one, is shown as an alert with the
            // server's message or the no-account text.
            if (!"1".equals(jsonObject.optString("status"))) {
                ApplicationUtilities.createAlertDialog(this, "Ok", "ALERT",
                        jsonObject.optString("message", getString(R.string.forgot_password_no_account))).show();
                return;
            }
            // A reply without "user_id" throws here and ends in the no-account toast.
            resetUserId = jsonObject.getString("user_id");
            String phoneCode = jsonObject.optString("phone_code");
            String phone = jsonObject.optString("user_phone");
            // Both country code and number are needed to text a code; if either is empty, the mail
            // branch is taken.
            if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone)) {
                Intent intent = new Intent(this, OTPValidationActivity.class);
                // Five-digit code from generateOTPCode; OTPValidationActivity takes its length as
                // the input length.
                intent.putExtra("Code", generateOTPCode());
                intent.putExtra("CountryCode", phoneCode);
                intent.putExtra("MobileNumber", phone);
                intent.putExtra("otpForUpdatePhoneNumber", false);
                startActivityForResult(intent, OTP_VALIDATION_CODE);
            } else {
                // Closing the dialog also closes this screen.
                ApplicationUtilities.createConditionDialog(this, "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, getString(R.string.forgot_password_title), jsonObject.optString("message", getString(R.string.forgot_password_mail_sent))).show();
            }
        } catch (JSONException e) {
            ApplicationUtilities.showToast(this, getString(R.string.forgot_password_no_account), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back or any other result from the OTP screen leaves this screen open.
        if (requestCode == OTP_VALIDATION_CODE && resultCode == RESULT_OK && resetUserId != null) {
            // ResetPasswordActivity changes the password of the stored user id.
            preferenceStore.setUserID(resetUserId);
            startActivity(new Intent(this, ResetPasswordActivity.class));
            finish();
        }
    }

    private String generateOTPCode() {
        SecureRandom generator = new SecureRandom();
        // nextInt(90000) gives 0 to 89999, so the code is always 10000 to 99999, five digits; e.g.
        // 42 gives "10042".
        return String.valueOf(10000 + generator.nextInt(90000));
    }

    public void onHeaderBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            // Detaching means a reply arriving after the screen is gone is not handled.
            mReceiver.setReceiver(null);
        }
    }
}
