/*
 * Shows a web page whose URL comes from the AppConstant.webViewUrl extra, with a loading indicator
 * shown at start and hidden when a page finishes. MyWebViewClient keeps navigation inside the
 * WebView and hands mailto: links to an email app through ACTION_SEND. It also closes the activity
 * when the main page fails to load. With type CLOSE_APP, the txtOkBtn view closes the screen.
 */
package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.R;

import java.lang.ref.WeakReference;

public class WebViewActivity extends AppCompatActivity {

    BraraNoLoadingIndicatorView braraNoLoadingIndicatorView = null;
    String actionType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null for an intent without extras, so callers must pass at least one.
        // A missing URL only skips loading and leaves the indicator showing.
        String url = extras.getString(AppConstant.webViewUrl);
        if(getIntent().getStringExtra("type") != null){
           actionType = getIntent().getStringExtra("type");
           // For any other type value the OK button gets no listener here.
           if(actionType.equals("CLOSE_APP")){

               findViewById(R.id.txtOkBtn).setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {

                       finish();
                   }
               });
           }
        }

        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        braraNoLoadingIndicatorView.smoothToShow();
        // The client is set before loadUrl, so the first navigation's callbacks already reach
        // MyWebViewClient.
        if (url != null) {
            WebView myWebView = (WebView) findViewById(R.id.webview);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new MyWebViewClient(this));
            myWebView.loadUrl(url);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BraranoAppSee.getInstance().startScreen(this, getResources().getString(R.string.termsandcondition));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class MyWebViewClient extends WebViewClient {

        /**
         * Used only for starting the email activity; when the reference is empty, the mailto link
         * is dropped.
         */
        private final WeakReference<Activity> mActivityRef;

        public MyWebViewClient(Activity activity) {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load, including links followed through
            // shouldOverrideUrlLoading, not just the first one.
            braraNoLoadingIndicatorView.smoothToHide();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This callback fires for failed subresources too, not only the main page; only a
            // main page error closes the screen.
            if (request.isForMainFrame()) {
                finish();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true in every case means the WebView never navigates on its own. mailto:
            // links open an email app and reload the current page, and every other URL is loaded
            // in this same WebView.
            if (url.startsWith("mailto:")) {
                Activity mActivity = mActivityRef.get();
                if (mActivity != null) {
                    // Example: mailto:someone?subject=Hi gives to "someone" and subject "Hi", with
                    // body and cc null.
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(mActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    mActivity.startActivity(i);
                    view.reload();
                    return true;
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // A null cc puts a null EXTRA_CC rather than an array holding null. The message/rfc822
            // type targets apps that handle email messages.
            intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
            intent.setType("message/rfc822");
            return intent;
        }
    }


}
