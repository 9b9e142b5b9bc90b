/*
 * Lets a user set a new password: two fields are checked as they are typed, a button click sends
 * the password with the stored user ID to the change-password service, and the reply comes back
 * through a result receiver. onResetPasswordListener validates the input and calls resetPassword.
 * resetPassword builds the JSON body and passes it to requestWebservice with request id 304.
 * onReceiveResult matches that id and passes the reply string to handlingResetUser. The loading
 * indicator is shown before the request and hidden when a 304 reply or an error code 2 arrives.
 */
package com.brarano.avmessage.Signup;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceResultReceiver.Receiver so that the receiver created in requestWebservice can
 * deliver service replies to onReceiveResult on this activity.
 */
public class ResetPasswordActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver {
    private static final String TAG = "ResetPasswordActivity";
    private BraraNoLoadingIndicatorView loadingIndicator;
    private EditText mPasswordReset;
    private EditText mPasswordConfirmReset;
    private TextView txtBtnPasswordConfirm;
    /**
     * A new receiver is made for every request, so only the latest request is bound to this field.
     */
    private ServiceResultReceiver mReceiver;
    /**
     * Supplies the user ID sent with the new password.
     */
    private PreferenceStore preferenceStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        //ACTIONBAR DECORATION
        ApplicationUtilities.setUpHeaderLayout(this,getString(R.string.text_reset_pass), 0, true, false);

        //INITIALIZE PREFERENCE STORE
        preferenceStore = new PreferenceStore(this);

        loadingIndicator=(BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(getResources().getColor(R.color.darkish_pink));
        // Starts hidden and is shown only once a valid request goes out.
        loadingIndicator.smoothToHide();


        mPasswordReset = (EditText) findViewById(R.id.reset_password);
        mPasswordConfirmReset = (EditText) findViewById(R.id.reset_confirm_password);

        // The same light face is used for both password fields.
        Typeface typefaceNormal = Typeface.createFromAsset(getAssets(), "fonts/Exo-Light.otf");

        mPasswordReset.setTypeface(typefaceNormal);
        mPasswordConfirmReset.setTypeface(typefaceNormal);

        txtBtnPasswordConfirm=(TextView)findViewById(R.id.txtBtnPasswordConfirm);
        TextviewTypefaceUtils typefaceUtils = new TextviewTypefaceUtils(getApplicationContext());
        typefaceUtils.setExoRegularFont(txtBtnPasswordConfirm);



        mPasswordReset.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows an error until the first field is longer than AppConstant.passwordMinLen.
                // The confirm button state is not touched here.
                if(s.toString().length() <= AppConstant.passwordMinLen){
                    mPasswordReset.setError(getString(R.string.error_invalid_password));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        mPasswordConfirmReset.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only this watcher enables or disables the confirm button, and only once the
                // confirm text is longer than the minimum length.
                if(s.toString().length() <= AppConstant.passwordMinLen){
                    mPasswordConfirmReset.setError(getString(R.string.error_invalid_password));
                }else{
                    // The first field is trimmed but the confirm text is not. For example,
                    // "secret1 " in the first field matches "secret1" in the confirm field, but a
                    // trailing space in the confirm field counts as a mismatch.
                    if(!mPasswordReset.getText().toString().trim().equals(s.toString())){
                        txtBtnPasswordConfirm.setEnabled(false);
                        mPasswordConfirmReset.setError(getString(R.string.error_mismatch_password));
                    }else{
                        // The first field's watcher never changes the button, so editing that
                        // field after a match leaves the button enabled; onResetPasswordListener
                        // therefore compares the two fields again before sending.
                        txtBtnPasswordConfirm.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });
    }

    public void onResetPasswordListener(View view){

        // Unlike the watcher, this check trims both fields before comparing them.
        String password = mPasswordConfirmReset.getText().toString().trim();
        if(!password.equals(mPasswordReset.getText().toString().trim())){
            mPasswordConfirmReset.setError(getString(R.string.error_mismatch_password));
            return;
        }

       // The password must be strictly longer than passwordMinLen, as the field checks ask. With
       // a minimum of 5, a five-character password shows the alert and sends nothing.
       if(password.length()>AppConstant.passwordMinLen){
           // The click handler already runs on the UI thread, so runOnUiThread runs this show call
           // at once, before the request is made.
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   loadingIndicator.smoothToShow();
               }
           });
           // The user ID comes from the preference store.
           resetPassword("YOUR_API_KEY",preferenceStore.getUserID(),password);
       }else{
           DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
               }
           };

           ApplicationUtilities.createAlertDialog(this, "Ok", "ALERT", getString(R.string.error_invalid_password)).show();
       }

    }

    private void resetPassword(String apiKey,String userID,String newPass){
        // The body carries three keys: apikey, userid and password.
        JSONObject request = new JSONObject();
        try {
            Log.d(TAG, "creating JSON Object");
            request.put("apikey", apiKey);
            request.put("userid", userID);
            request.put("password", newPass);

        }catch(JSONException e){
            e.printStackTrace();
            Log.e(TAG,"Exception:"+e.getMessage());
        }
        // Request id 304 is echoed back in the reply bundle and routed to handlingResetUser.
        requestWebservice(request, 304, Webservices.CHANGE_PASSWORD);
    }
    /**
     * On success the server's message is shown and the screen closes, back to sign-in; otherwise
     * its error is shown.
     */
    private void handlingResetUser(String result){
        loadingIndicator.smoothToHide();
        JSONObject reply;
        try {
            // A reply that cannot be parsed becomes an empty object, so the status check fails and
            // the alert shows the default invalid-password text.
            reply = new JSONObject(result);
        } catch (JSONException e) {
            reply = new JSONObject();
        }
        // optString turns a numeric status into text, so both 1 and "1" count as success. A
        // missing status gives "" and takes the error branch.
        if ("1".equals(reply.optString("status"))) {
            Toast.makeText(this, reply.optString("message", "Password changed"), Toast.LENGTH_LONG).show();
            finish();
        } else {
            ApplicationUtilities.createAlertDialog(this, "Ok", "ALERT", reply.optString("message", getString(R.string.error_invalid_password))).show();
        }
    }
    private void requestWebservice(JSONObject json, int requestType, String urlPath) {
        // The Handler is made on the UI thread, the caller's thread, so the replies it posts run
        // there and can touch views.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        ApiRequest.getsInstance().callApi(json, urlPath, requestType, mReceiver);
    }
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 1 carries "result" and "requestId" strings. Code 2 carries an error message under
        // Intent.EXTRA_TEXT. Any other code is ignored, and the indicator stays as it is.
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                String request = resultData.getString("requestId");
                // The id arrives as text and is parsed, so "304" becomes 304. Any other id is
                // ignored.
                int requestID = Integer.valueOf(request);
                switch (requestID) {
                    case 304:
                        handlingResetUser(result);
                        break;
                }
                break;
            case 2:
                String errorMessage = resultData.getString(Intent.EXTRA_TEXT);
                // The indicator is hidden before the error toast so that the screen no longer
                // looks busy.
                loadingIndicator.smoothToHide();
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Header back button click
     */
    public void onHeaderBackClick(View view) {
        // Closes this screen and returns to the previous activity.
        finish();
    }
}
