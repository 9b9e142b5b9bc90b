/*
 * Runs a Facebook login as soon as the screen opens and hands the profile back through the
 * activity result. onCreate registers the login callback and, on a fresh start, logs out and
 * starts the login. The SDK's result comes back through onActivityResult into the CallbackManager,
 * which calls that callback, and success leads on to the Graph request. Cancel, login errors, a
 * failed Graph call, the back key and success all end in returnResult, which sets the result and
 * finishes.
 */
package com.brarano.avmessage.socialmedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Facebook sign-in for the sign-in and sign-up screens. It logs in with the public profile and
 * email permissions, reads the name and email from the Graph "me" request and returns them as
 * FB_USER_NAME and FB_EMAIL. Both extras are always set, empty when not known, because the callers
 * compare them with "".
 */
public class FBSigninActivity extends AppCompatActivity {

    private static final String TAG = "FBSigninActivity";
    private CallbackManager callbackManager;
    private BraraNoLoadingIndicatorView loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_signin);
        loadingIndicator = findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        loadingIndicator.smoothToShow();

        // Initialises the SDK only if the application has not already done so.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        // Must exist before login starts, since onActivityResult forwards the login result into
        // it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The login gives only an access token; name and email come from the Graph call.
                requestUserProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                returnResult(RESULT_CANCELED, "", "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Facebook login: " + error.getMessage());
                ApplicationUtilities.showToast(FBSigninActivity.this, getString(R.string.fb_login_failed), Toast.LENGTH_LONG);
                returnResult(RESULT_CANCELED, "", "");
            }
        });

        // Skipped on recreation, such as a rotation, so a login already under way is not started
        // again.
        if (savedInstanceState == null) {
            // A previous session would skip the account prompt, so it is dropped first.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    private void requestUserProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph call failed, which is reported as a cancel with
                // empty fields.
                if (object == null) {
                    returnResult(RESULT_CANCELED, "", "");
                    return;
                }
                String name = object.optString("name", "");
                String email = object.optString("email", "");
                // A missing email still returns RESULT_OK, with an empty email for the caller to
                // check.
                if (email.isEmpty()) {
                    ApplicationUtilities.showToast(FBSigninActivity.this, getString(R.string.fb_email_missing), Toast.LENGTH_LONG);
                }
                returnResult(RESULT_OK, name, email);
            }
        });
        Bundle parameters = new Bundle();
        // The email is returned only when it is asked for in the fields list.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void returnResult(int resultCode, String name, String email) {
        Intent data = new Intent();
        data.putExtra("FB_USER_NAME", name);
        data.putExtra("FB_EMAIL", email);
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this the login callback never fires, since the SDK delivers the login result
        // through the activity result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back finishes with a cancel through returnResult instead of the default finish, so the
        // caller always gets both extras.
        returnResult(RESULT_CANCELED, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered so the shared LoginManager stops calling into this finished activity.
        LoginManager.getInstance().unregisterCallback(callbackManager);
    }
}
