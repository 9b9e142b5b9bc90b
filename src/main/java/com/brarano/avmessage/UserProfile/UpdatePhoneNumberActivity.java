/*
 * Lets the user replace their phone number, with the dial code prefilled from the network country
 * and the number typed or picked from the Google credentials hint picker. Tapping update checks
 * the length and, on Android M and later, runs an SMS permission check with request code 9. It
 * then builds the update JSON and opens OTPValidationActivity with a locally generated code. The
 * JSON is kept in a field until the OTP screen returns RESULT_OK, when it is posted with request
 * id 618, and onReceiveResult reports the server status and finishes.
 */
package com.brarano.avmessage.UserProfile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.brarano.avmessage.Constant.CountryCode;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.CountryCodeModal;
import com.brarano.avmessage.Permissions.PermissionGrantedListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.Signup.CountryCodeAdapter;
import com.brarano.avmessage.Signup.OTPValidationActivity;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.network.ApiRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneNumberActivity extends AppCompatActivity
        implements ServiceResultReceiver.Receiver, PermissionGrantedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    EditText etxtSignupCoutryCode, etxtSignupMobile;
    BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    String strMobileNumber;
    /**
     * Starts empty and is replaced by the background country-code task; a dial-code dialog opened
     * before that task finishes gets the empty list, because the adapter reads this field at click
     * time.
     */
    ArrayList<CountryCodeModal> listCountryCode = new ArrayList<>();
    boolean isMobileValid = false;
    String userId;
    private ServiceResultReceiver mReceiver;
    /**
     * Dial code and number joined with no separator; set in updateMobileNumber and handed back to
     * the caller under user_phone after a successful update.
     */
    private String mobileNUmberWithCode;
    private String update_success = "Phone Number Updated Successfully.";
    private String update_failure = "Phone Number. Could not be updated.";
    /**
     * Request code for the OTP screen; onActivityResult matches it to decide whether to send the
     * stored update request.
     */
    private final int OTP_VALIDATION_CODE = 8;
    /**
     * Built in updateMobileNumber before the OTP screen opens and sent only after that screen
     * returns RESULT_OK, so it must already be set when onActivityResult sees OTP_VALIDATION_CODE.
     */
    private JSONObject updatMobileNoObject = null;
    private static final String TAG = "UPDATE_MOBILE";
    private FocusControl phoneFocus;
    private GoogleApiClient mCredentialsApiClient;
    /**
     * Request code for the hint picker started in showHint; its result comes back through
     * onActivityResult.
     */
    private static final int RC_HINT = 1000;

    /**
     * Reads the optional user_id extra, which goes into the update JSON; without it userId stays
     * null. The loading indicator is hidden at once and again when country codes finish loading,
     * and the Google API client and FocusControl are created here for use by the phone field's
     * click handler.
     */
    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone_no);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.update_mobile_no), 0, true, false);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("user_id") != null) {
                userId = extras.getString("user_id");
            }
        }
        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(getResources().getColor(R.color.darkish_pink));
        braraNoLoadingIndicatorView.smoothToHide();
        etxtSignupCoutryCode = (EditText) findViewById(R.id.etxtSignupCoutryCode);
        etxtSignupMobile = (EditText) findViewById(R.id.etxtSignupMobile);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Exo-Light.otf");
        etxtSignupCoutryCode.setTypeface(typeface);
        etxtSignupMobile.setTypeface(typeface);
        etxtSignupCoutryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryCodeAdapter adapter = new CountryCodeAdapter(UpdatePhoneNumberActivity.this, listCountryCode);

                DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // which is the row index, so the dialog rows must stay in the same order
                        // as listCountryCode.
                        String strCode = listCountryCode.get(which).getCountryDialCode();
                        etxtSignupCoutryCode.setText(strCode);
                        di.dismiss();
                    }
                };

                ApplicationUtilities.countryCodeListDialog(UpdatePhoneNumberActivity.this, adapter, o).show();
            }
        });
        etxtSignupMobile.setFocusable(true);
        etxtSignupMobile.setFocusableInTouchMode(true);
        etxtSignupMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etxtSignupMobile.setEnabled(true);
                etxtSignupMobile.requestFocus();
                // The hint picker opens only when the field is empty, so tapping a filled field
                // just focuses it for editing.
                if (TextUtils.isEmpty(getPhoneNumber())) {
                    showHint();
                }
            }
        });
        new AsynLoadCountryCode().execute();
        buildGoogleApiCLient();
        phoneFocus = new FocusControl(etxtSignupMobile);
    }

    /**
     * Hides the keyboard first, then launches the Google hint picker for phone numbers with a
     * cancel button; a picked number or a cancel returns to onActivityResult under RC_HINT. If the
     * intent cannot be sent, the failure is only logged and the field is left as it is.
     */
    private void showHint() {
        clearKeyboard();
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                mCredentialsApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    RC_HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Could not start hint picker Intent", e);
        }
    }

    void clearKeyboard() {
        phoneFocus.hideKeyboard();
    }

    private void buildGoogleApiCLient() {
        // enableAutoManage ties the client's connection to this activity's lifecycle and routes
        // connection failures to onConnectionFailed.
        mCredentialsApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    String getPhoneNumber() {
        return etxtSignupMobile.getText().toString();
    }

    /**
     * on resume
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reduces the per-permission results to one flag that is true only when at least one result
     * came back and every entry is PERMISSION_GRANTED; for example, results granted and denied
     * give false, and an empty array also gives false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults != null) {
            boolean isPerGranted = grantResults.length > 0;
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    isPerGranted = false;
                }
            }
            onPermissionResult(isPerGranted, requestCode, permissions, grantResults);
        }
    }

    /**
     * Request code 9 is the SMS permission check started in onUpdateMobileClick. Granted goes
     * straight to updateMobileNumber; denied shows a dialog whose settings button opens this app's
     * details screen and whose No Thanks button still continues the update, so the permission is
     * not needed to proceed.
     */
    @Override
    public void onPermissionResult(boolean isPerGranted, int requestCode, String[] permissions, int[] grantResults) {
        if (isPerGranted) {
            /*Permissions Granted*/
            if (requestCode == 9) {
                updateMobileNumber();
            }
        } else {
            /*Permission Denied*/
            if (requestCode == 9) {
                ApplicationUtilities.createConditionDialog(this, this.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "com.brarano.avmessage", null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, "No Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateMobileNumber();
                    }
                }, "Permission", "Please enable sms permission from Settings > Permissions > SMS and Allow to auto detect your OTP").show();
            }
        }
    }

    /**
     * Returns the ISO country of the current mobile network in upper case, which serves as the key
     * into the dial-code map in onPostExecute.
     */
    private String getCountryCode() {
        String CountryCode = "";
        TelephonyManager tm = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        CountryCode = tm.getNetworkCountryIso();
        return CountryCode.toUpperCase();
    }

    /**
     * Requires a non-empty dial code, otherwise only shows an error toast. Stores the request JSON
     * in updatMobileNoObject and opens the OTP screen with a fresh code, the dial code, the number
     * and a flag marking a phone update; the server is contacted later, from onActivityResult.
     */
    private void updateMobileNumber() {
        String countryDialCode = etxtSignupCoutryCode.getText().toString().trim();
        if (!TextUtils.isEmpty(countryDialCode)) {
            strMobileNumber = etxtSignupMobile.getText().toString().trim();
            mobileNUmberWithCode = countryDialCode + strMobileNumber;
            updatMobileNoObject = new JSONObject();
            try {
                updatMobileNoObject.put("userid", userId);
                updatMobileNoObject.put("user_phone", strMobileNumber);
                updatMobileNoObject.put("phone_code", countryDialCode);
                updatMobileNoObject.put("apikey", "YOUR_API_KEY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request carries the api key, so only non-secret fields are logged
            ApplicationUtilities.monitor(TAG + " userid=" + userId + " phone_code=" + countryDialCode);
            Intent in = new Intent(this, OTPValidationActivity.class);
            in.putExtra("Code", generateOTPCode());
            in.putExtra("CountryCode", countryDialCode);
            in.putExtra("MobileNumber", strMobileNumber);
            in.putExtra("otpForUpdatePhoneNumber", true);
            startActivityForResult(in, OTP_VALIDATION_CODE);

        } else {
            ApplicationUtilities.showToast(UpdatePhoneNumberActivity.this, getString(R.string.error_dial_code), Toast.LENGTH_SHORT);
        }
    }

    public void onUpdateMobileClick(View view) {
        // Counts raw characters before any trim, so any text of eight or more characters, spaces
        // included, passes; shorter input only shows an error toast.
        if ((etxtSignupMobile.getText().toString().length() >= 8)) {
            // Runtime permissions exist only from Android M, so older versions skip the SMS
            // permission check and go straight to the update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this, ApplicationUtilities.smsPermissionArray, 9);
            } else {
                updateMobileNumber();
            }
        } else {
            ApplicationUtilities.showToast(this, getString(R.string.error_mobile_number), Toast.LENGTH_SHORT);
        }
    }

    /**
     * A new receiver is created for each call and bound to this activity, so results arrive in
     * onReceiveResult, where requestCode comes back as the requestId string.
     */
    private void requestWebservice(JSONObject jsonObject, int requestCode, String url) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jsonObject, url, requestCode, mReceiver);
    }

    /**
     * Web service result receiver
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Only result code 1 is handled; any other code is ignored and leaves the screen open.
        switch (resultCode) {
            case 1:

                if (braraNoLoadingIndicatorView != null) {
                    braraNoLoadingIndicatorView.smoothToHide();
                }
                String result = resultData.getString("result");
                ApplicationUtilities.monitor(TAG + " " + result);
                JSONObject jsonObject;
                // Defaults to "0", so a body that fails to parse or lacks a status field is
                // treated as a failed update.
                String status = "0";
                try {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // requestId is parsed as an integer, and only 618, the update sent from
                // onActivityResult, is acted on.
                int requstCode = Integer.valueOf(resultData.getString("requestId"));
                ApplicationUtilities.monitor(TAG + " " + result);
                switch (requstCode) {
                    case 618:
                        // Status "1" means success: the full number with its dial code goes back
                        // to the caller under result code 1002. Both branches finish the activity.
                        if (status.equals("1")) {
                            ApplicationUtilities.showToast(this, update_success, Toast.LENGTH_SHORT);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("user_phone", mobileNUmberWithCode);
                            setResult(1002, returnIntent);
                            finish();
                        } else {
                            ApplicationUtilities.showToast(this, update_failure, Toast.LENGTH_SHORT);
                            finish();
                        }

                        break;
                }
                break;
        }
    }

    public void onHeaderBackClick(View view) {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    public void onStart() {
        super.onStart();
        BraranoAppSee braranoAppSee = BraranoAppSee.getInstance();
        braranoAppSee.startScreen(this, getResources().getString(R.string.edit_phone));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A successful OTP check sends the stored update JSON with request id 618; any other OTP
     * result does nothing, leaving the number unchanged. For the hint picker, a chosen
     * credential's id is split into code and number, while a cancel focuses the phone field and
     * shows the keyboard.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OTP_VALIDATION_CODE) {
            if (resultCode == RESULT_OK) {
                requestWebservice(updatMobileNoObject, 618, Webservices.UPDATE_MOBILE_NO_URL);
            }
        } else if (requestCode == RC_HINT) {
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                setPhoneNumber(credential.getId());
            } else {
                focusPhoneNumber();
            }
        }
    }

    /**
     * Builds a five-digit code from 10000 to 29999: the first draw gives a leading digit of 1 or 2
     * and the second adds 0 to 9999. For example, a first draw of 1 makes num 2, and a second draw
     * of 345 gives 20000 + 345 = 20345, keeping the zeros.
     */
    private String generateOTPCode() {
        SecureRandom generator = new SecureRandom();
        // generate a five digit OTP
        int num = generator.nextInt(2) + 1;
        int num1 = num * 10000;
        num = generator.nextInt(10000);
        num1 += num;
        return String.valueOf(num1);
    }

    void focusPhoneNumber() {
        phoneFocus.showKeyboard();
    }

    /**
     * Treats the last ten characters as the local number and everything before them as the dial
     * code. For a 13-character id, characters 0 to 2 fill the code field and 3 to 12 the number
     * field; an id of ten characters or fewer goes wholly into the number field and clears the
     * code field.
     */
    void setPhoneNumber(String raw) {
        int l = raw.length();
        String phone = raw.substring(Math.max(raw.length() - 10, 0));
        String countryCode = raw.substring(0, Math.max(l - 10, 0));
        etxtSignupMobile.setText(phone);
        etxtSignupCoutryCode.setText(countryCode);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // do nothing
    }

    @Override
    public void onConnectionSuspended(int i) {
        // do nothing
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // do nothing
    }

    /**
     * Parses the country-code list off the main thread and replaces listCountryCode with it;
     * onPostExecute then runs on the main thread, looks up the dial code for the network country
     * and writes it into the code field. countryCode is set in doInBackground and read afterwards
     * in onPostExecute.
     */
    private class AsynLoadCountryCode extends AsyncTask<Void, Void, Void> {

        CountryCode countryCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            countryCode = new CountryCode(UpdatePhoneNumberActivity.this);
            listCountryCode = countryCode.parseCountryCodeJSON();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            HashMap<String, String> hashmap = countryCode.getHashmapCountryCode();
            String str = getCountryCode();
            ApplicationUtilities.monitor(TAG + " " + str);
            etxtSignupCoutryCode.setText(hashmap.get(str));
            if (braraNoLoadingIndicatorView != null) {
                braraNoLoadingIndicatorView.smoothToHide();
            }
        }
    }

    /**
     * Shows and hides the soft keyboard for one view. showKeyboard waits POST_DELAY, 250 ms,
     * before requesting focus and showing the keyboard, and hideKeyboard acts only when that view
     * currently holds focus.
     */
    class FocusControl {
        static final int POST_DELAY = 250;
        private Handler handler = new Handler();
        private View focus;
        private InputMethodManager manager
                = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        public FocusControl(View focus) {
            this.focus = focus;
        }

        public void showKeyboard() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focus.requestFocus();
                    manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                }
            }, POST_DELAY);
        }

        public void hideKeyboard() {
            View focusedView = getCurrentFocus();
            if (focusedView.equals(focus)) {
                manager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }
}
