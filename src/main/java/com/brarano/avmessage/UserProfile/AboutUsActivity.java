/*
 * Fills the header and two labels on create: the app name from the application label, and the
 * version name from the build formatted into a string resource. onStart reports the screen to
 * BraranoAppSee. Both link handlers pass their URL constant to WebViewActivity under the
 * AppConstant.webViewUrl extra.
 */
package com.brarano.avmessage.UserProfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.brarano.avmessage.BuildConfig;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.WebViewActivity;

/**
 * About screen opened from the settings: app name, version, a short description and the links to
 * the terms and the privacy policy, each opened in WebViewActivity.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.about_us_title), 0, true, false);

        TextView appNameTxt = (TextView) findViewById(R.id.txtAboutAppName);
        appNameTxt.setText(getApplicationInfo().loadLabel(getPackageManager()));
        TextView versionTxt = (TextView) findViewById(R.id.txtAboutVersion);
        versionTxt.setText(getString(R.string.about_us_version, BuildConfig.VERSION_NAME));
    }

    @Override
    public void onStart() {
        super.onStart();
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.settings_aboutus));
    }

    public void onTermsClicked(View view) {
        openWebPage(AppConstant.TERMS_CONDITION_URL);
    }

    public void onPrivacyPolicyClicked(View view) {
        openWebPage(AppConstant.PRIVACY_POLICY_URL);
    }

    /**
     * This activity is not finished here, so going back from the web page returns to it.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(AppConstant.webViewUrl, url);
        startActivity(intent);
    }

    /**
     * Closes with the stay and slide_down animations instead of the default transition.
     */
    public void onHeaderBackClick(View view) {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
