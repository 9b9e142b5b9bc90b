/*
 * Opens the Facebook share dialog for a link as soon as the activity starts, and closes itself
 * when sharing succeeds, is cancelled or fails. The link, title and description come from the
 * video_path, subject and body intent extras. Results reach the dialog callback only because
 * onActivityResult passes them to callbackManager.
 */
package com.brarano.avmessage.SocialManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.brarano.avmessage.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookUploadActivity extends AppCompatActivity {
    private  CallbackManager callbackManager;
    private static final int FB_SHARE_REQ_CODE = 1000;

    private ShareDialog shareDialog;
    private String videoPath;
    private String tittle;
    private String describtion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The callback manager and the SDK are set up before super.onCreate, so both are ready
        // before the dialog is built.
        callbackManager = CallbackManager.Factory.create();
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // A missing extra leaves its field null; a null videoPath gives a link with no content
        // URL.
        if(intent.hasExtra("video_path")){
            videoPath = bundle.getString("video_path");
        }
        if(intent.hasExtra("subject")){
            tittle = bundle.getString("subject");
        }
        if(intent.hasExtra("body")){
            describtion= bundle.getString("body");
        }

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(FacebookUploadActivity.this,getString(R.string.fb_posted_successfull),Toast.LENGTH_SHORT).show();
                if(result.getPostId()!=null) {
                    Log.d("FB ",result.getPostId());
                }

                finish();
            }

            @Override
            public void onCancel() {
                Toast.makeText(FacebookUploadActivity.this,"FB onCancel",Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(FacebookUploadActivity.this,"FB onError",Toast.LENGTH_SHORT).show();
                finish();

            }
        });

        // The dialog is shown only when the device can display link shares.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(tittle)
                    .setContentDescription(describtion)
                    .setContentUrl(videoPath != null ? Uri.parse(videoPath) : null)
                    .build();

            shareDialog.show(linkContent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the registered callback would never run and the activity would
        // not finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
