/*
 * A sign-in screen that offers email and password login plus Google and FB social sign-in. The
 * email path checks the fields and hands the credentials and device ID to Webservices.userLogin.
 * Each social path starts another activity for a result: request code 1000 for Google and 1001 for
 * FB. onActivityResult reads the returned name and email, stores them in PreferenceStore, and
 * calls Webservices.checkSocialUser with request id 103 for Google or 102 for FB. The loading
 * indicator is passed into each Webservices call together with the credentials.
 */
package com.brarano.avmessage.Signup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.socialmedia.FBSigninActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

/**
 * Implementing OnConnectionFailedListener is required by enableAutoManage, which takes this
 * activity as the listener.
 */
public class SignInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SignInActivity";
    private EditText etxtUsername, etxtPassword;
    private TextView txtBtnSignin, txtForgotPassword;
    private ApplicationUtilities mAppUtilites;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    /**
     * Hold the name and email from the latest social sign-in. Each Google or FB result overwrites
     * them.
     */
    private String strSNEmail = null, strSNName = null;
    /**
     * Must differ from the FB request code 1001 so that onActivityResult can tell the two results
     * apart.
     */
    private int RC_SIGN_IN = 1000;
    private BraraNoLoadingIndicatorView loadingIndicator;
    /**
     * Stores the email and social name and passes them to later screens through preferences.
     */
    PreferenceStore preferenceStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        //ACTIONBAR DECORATION
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.text_Sign_In), 0, true, false);

        //INITIALIZE PREFERENCE STORE
        preferenceStore = new PreferenceStore(this);

        //INITIALIZE APPLICATION UTILITITES
        mAppUtilites = new ApplicationUtilities();

        //INITIALIZE LOADING INDICATOR ON SIGNIN BUTTON CLICK
        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(getResources().getColor(R.color.darkish_pink));
        // Stays hidden until a sign-in request starts.
        loadingIndicator.smoothToHide();


        etxtUsername = (EditText) findViewById(R.id.etxtEmail);
        etxtPassword = (EditText) findViewById(R.id.etxtPassword);
        txtBtnSignin = (TextView) findViewById(R.id.txtBtnSignin);

        TextviewTypefaceUtils typefaceUtils = new TextviewTypefaceUtils(getApplicationContext());
        typefaceUtils.setExoRegularFont(txtBtnSignin);

        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);

        TextviewTypefaceUtils typefaceUtilsChk = new TextviewTypefaceUtils(getApplicationContext());
        typefaceUtilsChk.setExoLightFont(txtForgotPassword);

        Typeface typefaceNormal = Typeface.createFromAsset(getAssets(), "fonts/Exo-Light.otf");

        etxtUsername.setTypeface(typefaceNormal);
        etxtPassword.setTypeface(typefaceNormal);

        // The Google client must be built here, before any Google button click calls googleSignIn.
        initiazeGoogleSignin();

    }

    private void initiazeGoogleSignin() {
        // Asks for the email address, which is the key sent to checkSocialUser, along with two
        // plus scopes.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestEmail()
                .build();

        // enableAutoManage ties the client to this activity's lifecycle: it connects in onStart
        // and disconnects in onStop, with no manual connect call.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void googleSignIn() {
        // The chosen account comes back to onActivityResult under RC_SIGN_IN.
        Intent i = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(i, RC_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.d(TAG, "Google signin:Name-" + acct.getDisplayName());
            Log.d(TAG, "Google signin:Email-" + acct.getEmail());

            strSNEmail = acct.getEmail();
            strSNName = acct.getDisplayName();
            // Both name and email must be non-empty. Otherwise the result is dropped with no toast
            // and no change to the indicator.
            if (!TextUtils.isEmpty(strSNName) && !TextUtils.isEmpty(strSNEmail)) {
                preferenceStore.setSNName(strSNName);
                preferenceStore.setSNEmail(strSNEmail);
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    // Clears the cached default account so that a later sign-in is not bound to
                    // this one, then disconnects once that finishes.
                    mGoogleApiClient.clearDefaultAccountAndReconnect().setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            mGoogleApiClient.disconnect();
                        }
                    });

                    if (mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.clearDefaultAccountAndReconnect();
                    }
                }

                Webservices webservices = new Webservices(getApplicationContext(), this);
                // The empty argument and request id 103 mark this as a Google check, in contrast
                // to 102 for FB.
                webservices.checkSocialUser(getApplicationContext(), loadingIndicator, "YOUR_API_KEY", "", strSNEmail, 103);
            }
        } else {

            // Only a failed Google result hides the indicator here; the success path leaves it to
            // the webservice call.
            if (loadingIndicator != null) {
                loadingIndicator.smoothToHide();
            }
            Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
            Log.d(TAG, "Google signin:Failed-" + result.getStatus());

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the failure; the user gets no message.
        Log.e(TAG, "onConnectionFailed:" + connectionResult.getErrorMessage());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; success is judged from the sign-in result itself.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == 1001 && data != null) {

            strSNName = data.getStringExtra("FB_USER_NAME");
            strSNEmail = data.getStringExtra("FB_EMAIL");

            if (!strSNName.equals("") && !strSNEmail.equals("")) {
                preferenceStore.setSNName(strSNName);
                preferenceStore.setSNEmail(strSNEmail);
                // This static flag is set only on the FB path, not on the Google path.
                ApplicationUtilities.IS_SOCIAL_USER = true;
                Webservices webservices = new Webservices(getApplicationContext(), this);
                webservices.checkSocialUser(getApplicationContext(), loadingIndicator, "YOUR_API_KEY", "", strSNEmail, 102);
            }

        }
    }

    /**
     * Header back button click
     */
    public void onHeaderBackClick(View view) {
        // Behaves the same as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default, which finishes this activity.
        super.onBackPressed();
    }

    /**
     * Forgot Password Text Click
     */
    public void onForgotPasswordTextClick(View view) {
        Intent callForgetPassword = new Intent(view.getContext(), ForgotPasswordActivity.class);
        startActivity(callForgetPassword);
    }

    /**
     * Sign up text click
     */
    public void onSignUpTextClick(View view) {
        startActivity(new Intent(view.getContext(), SignUpEmailActivity.class));
    }

    public void onFBButtonClick(View view) {
        // The network is checked before the FB screen opens; with no connection an alert is shown
        // instead.
        if (ApplicationUtilities.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, FBSigninActivity.class);
            startActivityForResult(intent, 1001);
        } else {
            ApplicationUtilities.createAlertDialog(this, "Ok", getResources().getString(R.string.alert).toString(), getResources().getString(R.string.alert_no_internet).toString()).show();
        }
    }

    /**
     * Same network guard as the FB button, then starts the Google chooser.
     */
    public void onGoogleButtonClick(View view) {
        if (ApplicationUtilities.isNetworkAvailable(this)) {
            googleSignIn();
        } else {
            ApplicationUtilities.createAlertDialog(this, "Ok", getResources().getString(R.string.alert).toString(), getResources().getString(R.string.alert_no_internet).toString()).show();
        }
    }

    /**
     * Sign in Button Click
     */
    public void onSignInButtonClick(View view) {
        // Input is not trimmed, so a field holding only spaces counts as non-empty.
        String username = etxtUsername.getText().toString();
        String password = etxtPassword.getText().toString();
        boolean isvalidEmail = ApplicationUtilities.isValidEmaillId(username);
        // Checks run in order: both fields present, then email format, then length. When both
        // fields are empty, only the email alert is shown.
        if (!username.equals("") && !password.equals("")) {
            if (isvalidEmail == false) {
                ApplicationUtilities.createAlertDialog(this, "Ok", "ALERT", getString(R.string.alert_valid_mail)).show();
            } else {
                // Strictly longer than the minimum, matching the reset screen's rule.
                if (password.length() > AppConstant.passwordMinLen) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.smoothToShow();
                        }
                    });
                    // The email is saved before the server replies, whatever the outcome.
                    preferenceStore.setSNEmail(username);
                    Webservices webservices = new Webservices(getApplicationContext(), this);
                    // The device ID from ApplicationUtilities is sent with the credentials.
                    webservices.userLogin(getApplicationContext(), loadingIndicator, "YOUR_API_KEY", username, password, mAppUtilites.getDeviceID(this));
                } else {
                    ApplicationUtilities.createAlertDialog(this, "Ok", "ALERT", getString(R.string.error_invalid_password)).show();
                }
            }
        } else if (username.equals("")) {
            ApplicationUtilities.createAlertDialog(this, "Ok", "ALERT", getString(R.string.alert_valid_email)).show();
        } else if (password.equals("")) {
            ApplicationUtilities.createAlertDialog(this, "Ok", "ALERT", getString(R.string.alert_valid_pass)).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to BraranoAppSee every time it becomes visible, including returns
        // from the Google and Facebook screens.
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.login));
    }

    @Override
    public void onStop() {
        // Only delegates. The Google client's disconnect is handled by enableAutoManage.
        super.onStop();
    }
}
