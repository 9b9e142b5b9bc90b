/*
 * Checks three trimmed password fields on the device, then sends the user id with the old and new
 * passwords as a JSON request through ApiRequest, showing the loading indicator until a reply
 * comes. The reply reaches onReceiveResult through a ServiceResultReceiver. Only a successful
 * result tagged with this screen's request id is parsed by handleChangePassword, which closes the
 * screen on status "1" and otherwise shows the server's error text in an alert.
 */
package com.brarano.avmessage.UserProfile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.Utils;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.AppUtility;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a user who signed up with email change the password: current password, new password and
 * its confirmation go to the change-password endpoint. Started from the settings screen with the
 * extra "user_id".
 */
public class ChangePasswordActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver {

    private static final String TAG = "ChangePasswordActivity";
    /**
     * Sent with the call and compared again in onReceiveResult to match the reply to this request.
     */
    private static final int REQUEST_CHANGE_PASSWORD = 304;
    private EditText currentPasswordTxt;
    private EditText newPasswordTxt;
    private EditText confirmPasswordTxt;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ServiceResultReceiver mReceiver;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.change_password_title), 0, true, false);

        // Falls back to the stored signed-in user id when the extra is missing or empty.
        userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            userId = new PreferenceStore(this).getUserID();
        }

        currentPasswordTxt = (EditText) findViewById(R.id.edtCurrentPassword);
        newPasswordTxt = (EditText) findViewById(R.id.edtNewPassword);
        confirmPasswordTxt = (EditText) findViewById(R.id.edtConfirmPassword);

        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        // Kept hidden until a request is in flight.
        loadingIndicator.smoothToHide();
    }

    /**
     * The save button. The fields are checked in order and the first failing one shows its error.
     */
    public void onChangePasswordClick(View view) {
        // Values are trimmed, so surrounding spaces never become part of a password and a field of
        // only spaces counts as empty.
        String currentPassword = currentPasswordTxt.getText().toString().trim();
        String newPassword = newPasswordTxt.getText().toString().trim();
        String confirmPassword = confirmPasswordTxt.getText().toString().trim();

        if (TextUtils.isEmpty(currentPassword)) {
            currentPasswordTxt.setError(getString(R.string.error_current_password));
            currentPasswordTxt.requestFocus();
            return;
        }
        if (newPassword.length() < AppConstant.passwordMinLen) {
            newPasswordTxt.setError(getString(R.string.error_invalid_password));
            newPasswordTxt.requestFocus();
            return;
        }
        // Order matters: a new password equal to the current one is reported only after it has
        // passed the length and match checks.
        if (!newPassword.equals(confirmPassword)) {
            confirmPasswordTxt.setError(getString(R.string.error_mismatch_password));
            confirmPasswordTxt.requestFocus();
            return;
        }
        if (newPassword.equals(currentPassword)) {
            newPasswordTxt.setError(getString(R.string.error_same_password));
            newPasswordTxt.requestFocus();
            return;
        }
        if (!ApplicationUtilities.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtility.getInstance().hideKeyboard(this);
        changePassword(currentPassword, newPassword);
    }

    private void changePassword(String currentPassword, String newPassword) {
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("userid", userId);
            request.put("old_password", currentPassword);
            request.put("password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingIndicator.smoothToShow();
        // The receiver is built with a Handler on the calling main thread and hands the reply to
        // this activity's onReceiveResult; the field keeps it referenced while the request runs.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, Webservices.CHANGE_PASSWORD, REQUEST_CHANGE_PASSWORD, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The indicator is hidden for every result code; codes other than 1 and 2 do nothing else.
        loadingIndicator.smoothToHide();
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                ApplicationUtilities.monitor(TAG + " " + result);
                if (Integer.valueOf(resultData.getString("requestId")) == REQUEST_CHANGE_PASSWORD) {
                    handleChangePassword(result);
                }
                break;
            case 2:
                // Code 2 carries a ready-to-show error text under Intent.EXTRA_TEXT.
                Toast.makeText(this, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void handleChangePassword(String result) {
        String message = getString(R.string.try_again_msg);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString converts non-string values, so a numeric status of 1 matches as well as
            // the string "1".
            if ("1".equals(jsonObject.getString("status"))) {
                Toast.makeText(this, getString(R.string.password_changed), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The alert shows the reply's error, or else its message, or else the generic
            // try-again text. The try-again text is also used when the reply is not valid JSON.
            if (Utils.contains(jsonObject, "error")) {
                message = jsonObject.getString("error");
            } else if (Utils.contains(jsonObject, "message")) {
                message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationUtilities.createAlertDialog(this, getString(android.R.string.ok), getString(R.string.alert), message).show();
    }

    public void onHeaderBackClick(View view) {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
