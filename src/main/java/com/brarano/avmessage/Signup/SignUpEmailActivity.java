/*
 * Runs the sign-up screen, which offers sign-up with an email and password or through a Google or
 * Facebook account. Typed credentials are checked locally and then passed to
 * Webservices.checkUser. A social sign-in first yields a name and email, which are stored in
 * PreferenceStore, and the email is then passed to Webservices.checkSocialUser. Google results and
 * Facebook results from FBSigninActivity both come back through onActivityResult, told apart by
 * request codes 1000 and 1001. The shared loading indicator is shown before each server call and
 * handed to that call.
 */
package com.brarano.avmessage.Signup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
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
import com.brarano.avmessage.Utility.WebViewActivity;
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

public class SignUpEmailActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    //views
    private TextView txtBtnSignin;
    /**
     * Email and password inputs; onSignUpEmailConfirmClick reads their text at the moment of the
     * click.
     */
    private EditText etxtSignupEmail;
    private EditText etxtSignupPassword;

    /**
     * Loading overlay that is shown before each server request and passed to Webservices along
     * with it.
     */
    private BraraNoLoadingIndicatorView loadingIndicator;
    /* Google SignIn */
    private static final String TAG = "SignUpEmailActivity";
    /**
     * Built in initiazeGoogleSignin; after a successful Google sign-in its default account is also
     * cleared.
     */
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    PreferenceStore preferenceStore;
    /**
     * Name and email from the latest Google or Facebook sign-in, also copied into PreferenceStore.
     */
    private String strSNEmail = null;
    private String strSNName = null;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it and uses
     * 1001 for the Facebook activity.
     */
    private int RC_SIGN_IN = 1000;
    private ApplicationUtilities mAppUtilites;

    private boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_email);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.text_sign_up), 0, true, false);

        preferenceStore = new PreferenceStore(this);
        mAppUtilites= new ApplicationUtilities();

        // onCreate already runs on the UI thread, so this Runnable executes at once; the indicator
        // is found, tinted and hidden before any request can show it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
                loadingIndicator.setIndicatorColor(ContextCompat.getColor(SignUpEmailActivity.this,R.color.darkish_pink));
                loadingIndicator.smoothToHide();
            }
        });
        txtBtnSignin = (TextView) findViewById(R.id.txtBtnSignin);
        new TextviewTypefaceUtils(getApplicationContext()).setExoRegularFont(txtBtnSignin);

        etxtSignupEmail = (EditText) findViewById(R.id.etxtSignupEmail);
        etxtSignupPassword = (EditText) findViewById(R.id.etxtSignupPassword);


        // Both inputs use the light font loaded from the app's assets.
        Typeface exoLightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Exo-Light.otf");
        etxtSignupEmail.setTypeface(exoLightTypeface);
        etxtSignupPassword.setTypeface(exoLightTypeface);

        // Touching the email field makes both fields focusable again.
        etxtSignupEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etxtSignupEmail.setFocusable(true);
                etxtSignupEmail.setFocusableInTouchMode(true);

                etxtSignupPassword.setFocusable(true);
                etxtSignupPassword.setFocusableInTouchMode(true);

                // Returning false leaves the touch unconsumed, so the field's usual handling
                // (focus, cursor) still runs.
                return false;
            }
        });
        // The Google client must exist before onGoogleButtonClick can build a sign-in intent from
        // it.
        initiazeGoogleSignin();
    }

    /**
     * Requests email along with the default sign-in, so getEmail is filled in the result.
     * enableAutoManage ties the client's connection to this activity's lifecycle and sends
     * connection failures to onConnectionFailed.
     */
    private void initiazeGoogleSignin() {
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    // call on google button
    private void googleSignIn() {
        // The result comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * On success, the name and email are stored in preferences before anything else. The server
     * check runs only when both are non-empty; otherwise, as on failure, a toast is shown.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            Log.d(TAG, "Google signin:Name-" + acct.getDisplayName());
            Log.d(TAG, "Google signin:Email-" + acct.getEmail());
            strSNEmail = acct.getEmail();
            strSNName = acct.getDisplayName();
            preferenceStore.setSNName(strSNName);
            preferenceStore.setSNEmail(strSNEmail);

            // The indicator is shown here, before the empty check, so the else branch below has to
            // hide it again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.smoothToShow();
                }
            });
            if (!TextUtils.isEmpty(strSNName) && !TextUtils.isEmpty(strSNEmail)) {
                // Clearing the default account means the next Google sign-in asks which account to
                // use rather than reusing this one.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.clearDefaultAccountAndReconnect().setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            mGoogleApiClient.disconnect();
                        }
                    });

                }
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.clearDefaultAccountAndReconnect();
                }

                // check email

                Webservices webservices = new Webservices(getApplicationContext(), this);
                // Only the email is sent, and the name stays in preferences; the last argument,
                // 103, differs from the 102 sent for Facebook sign-ins.
                webservices.checkSocialUser(getApplicationContext(), loadingIndicator, "YOUR_APP_KEY", "", strSNEmail, 103);

            } else {
                loadingIndicator.smoothToHide();
                Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
            }


        } else {
            // On this path the indicator was never shown, so only the toast and the status log are
            // needed.
            Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
            Log.d(TAG, "Google signin:Failed-" + result.getStatus());
        }
    }


    /**
     * Picks the URL from the clicked view's tag. The terms string gives the terms URL, and any
     * other tag gives the privacy policy URL. The page opens in WebViewActivity with the extra
     * type set to CLOSE_APP.
     */
    public void loadWebView(View data){
        String url = "";
        if (data.getTag().toString().equals(getResources().getString(R.string.terms_conditions))) {
            url = AppConstant.TERMS_CONDITION_URL;
        } else {
            url = AppConstant.PRIVACY_POLICY_URL;
        }
        Intent WebViewIntent = null;
        WebViewIntent = new Intent(this, WebViewActivity.class);
        WebViewIntent.putExtra(AppConstant.webViewUrl, url);
        WebViewIntent.putExtra("type", "CLOSE_APP");
        startActivity(WebViewIntent);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures of the Google client arrive here through enableAutoManage; the error
        // is logged and the indicator hidden.
        Log.e(TAG, "onConnectionFailed:" + connectionResult.getErrorMessage());
            loadingIndicator.smoothToHide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The status inside this result tells handleSignInResult whether sign-in succeeded.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);

        } else if (requestCode == 1001) {
            if (data != null) {
                strSNName = data.getStringExtra("FB_USER_NAME");
                strSNEmail = data.getStringExtra("FB_EMAIL");

                // If either value is empty, nothing is stored, sent or shown.
                if (!strSNName.equals("") && !strSNEmail.equals("")) {
                    preferenceStore.setSNName(strSNName);
                    preferenceStore.setSNEmail(strSNEmail);

                    // check email

                    Webservices webservices = new Webservices(getApplicationContext(), this);
                    webservices.checkSocialUser(getApplicationContext(), loadingIndicator, "YOUR_APP_KEY", "", strSNEmail,102);

                }
            }
        }
    }


    // click signup button
    public void onSignUpEmailConfirmClick(View view) {
        // Checks run in order: empty email, empty password, email format, then password length.
        // The first check that fails shows its alert, and nothing is sent. For example, an empty
        // email with a filled password alerts about the email only.
        String strEmail,strPassword;
            strEmail = etxtSignupEmail.getText().toString();
        strPassword = etxtSignupPassword.getText().toString();


        boolean emailCompare=mAppUtilites.isValidEmaillId(strEmail);

        /* Start To check Valid Input*/
        if (strEmail.equals("") || strPassword.equals("")) {
            if (strEmail.equals("")) {
                ApplicationUtilities.createAlertDialog(this,"Ok","ALERT",getString(R.string.alert_valid_email)).show();
                return;
            }
            if (strPassword.equals("")) {
                ApplicationUtilities.createAlertDialog(this,"Ok","ALERT",getString(R.string.alert_valid_pass)).show();
                return;
            }
        }if(!emailCompare){
            ApplicationUtilities.createAlertDialog(SignUpEmailActivity.this,"Ok","ALERT",getString(R.string.alert_valid_mail)).show();
            return;
        }
        else if (strPassword.length() > AppConstant.passwordMinLen) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.smoothToShow();
                }
            });
            Webservices webservices = new Webservices(getApplicationContext(), this);
            // Email and password go to checkUser together with the indicator that was just shown.
            webservices.checkUser(getApplicationContext(), loadingIndicator, "YOUR_APP_KEY", "", strEmail, strPassword);

        } else {
            ApplicationUtilities.createAlertDialog(SignUpEmailActivity.this,"Ok","ALERT",getString(R.string.error_invalid_password)).show();
        }
    }

    // click FB button
    public void onFBButtonClick(View view) {
        // With no network, only the no-internet alert appears; otherwise FBSigninActivity starts
        // under request code 1001.
        if (ApplicationUtilities.isNetworkAvailable(SignUpEmailActivity.this)) {
            Intent fbIntent = new Intent(this, FBSigninActivity.class);
            startActivityForResult(fbIntent, 1001);
        } else {
            ApplicationUtilities.createAlertDialog(SignUpEmailActivity.this, "Ok", getResources().getString(R.string.alert).toString(), getResources().getString(R.string.alert_no_internet).toString()).show();
        }
    }

    // click Google+ button
    public void onGoogleButtonClick(View view) {
        // Google sign-in starts only when a network is available.
        if (ApplicationUtilities.isNetworkAvailable(SignUpEmailActivity.this)) {
            googleSignIn();
        } else {
            ApplicationUtilities.createAlertDialog(SignUpEmailActivity.this, "Ok",
                    getResources().getString(R.string.alert).toString(),
                    getResources().getString(R.string.alert_no_internet).toString()
            ).show();
        }
    }

    public void onHeaderBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to BraranoAppSee under the signup string each time the activity
        // becomes visible.
        BraranoAppSee.getInstance().startScreen(this,getResources().getString(R.string.signup));
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
