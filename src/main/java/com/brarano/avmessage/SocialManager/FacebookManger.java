/*
 * Shares to Facebook from an activity: links and local videos through the share dialog, and raw
 * video bytes through a direct Graph API post. The constructor casts the context to
 * SocialMediaShareListener, and the sharing methods cast it to Activity, so it must be an activity
 * that implements that listener. Only postVideo registers shareCallback, whose outcomes all log
 * out and call the listener. Graph posts report through graphReqCallback toasts instead. The SDK
 * has to be initialised before these calls.
 */
package com.brarano.avmessage.SocialManager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brarano.avmessage.callback.SocialMediaShareListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FacebookManger {
    private Context context;

    private SocialMediaShareListener socialMediaShareListener;
    // the activity forwards its Facebook results here, which reach shareCallback
    CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookManger(Context context) {
        this.context = context;
        socialMediaShareListener = (SocialMediaShareListener) context;
    }

    /**
     * Initialises the SDK with the application context, and only if it is not already initialised.
     */
    public void initialiseFaceBookSdk() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
    }


    // checks whether the current access token holds the publish permission
    public Boolean isFbHasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Returns true when the permission is already held. Otherwise it starts a publish login and
     * returns false, so the caller has to act again after that login finishes.
     */
    public boolean requestPublishPermission() {
        if (!isFbHasPublishPermission()) {
            LoginManager.getInstance().logInWithPublishPermissions((Activity) context, Arrays.asList("publish_actions"));
            return false;
        }
        return true;
    }

    /**
     * Shares filepath as a link URL. No callback is registered, so shareCallback and the listener
     * are not called for this share, and any exception is only logged.
     */
    public void post(String filepath) {
        try {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(filepath))
                    .build();

            ShareDialog.show((Activity) context, shareLinkContent);

        } catch (Exception e) {
            Log.d("FB ", String.valueOf(e.getMessage()));
            e.printStackTrace();

        }

    }

    /**
     * The same msg serves as both title and description. The share result reaches shareCallback
     * only once the activity passes its result to callbackManager.
     */
    public void postVideo(Uri videoUri, String msg) {
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(videoUri)
                .build();

        ShareVideoContent content = new ShareVideoContent.Builder()
                .setContentDescription(msg)
        .setContentTitle(msg)
                .setVideo(video)
                .build();

        ShareDialog shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(callbackManager, shareCallback);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

        Log.d("MEDIA_POST"," FB  posted");

    }



    /**
     * Counts a Graph response as a success only when its JSON body has an id field; a null
     * response or body gives the error toast.
     */
    GraphRequest.Callback graphReqCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            if (response != null && response.getJSONObject() != null
                    && response.getJSONObject().has("id")) {
                Log.e("New Post","Success");
                Toast.makeText(context,"Video posted successfully.",Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(context,"Error in posting Video.",Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Uploads the raw bytes to me/videos with the current access token, under the parameter name
     * video.mp4, and uses description for both title and description. The request runs
     * asynchronously, and its outcome reaches graphReqCallback.
     */
    public void postViaGraphRequest(byte[] bytes, String description) {

        GraphRequest request=GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/videos", null, graphReqCallback);
        Bundle params = request.getParameters();
        try {
            params.putByteArray("video.mp4",bytes);
            params.putString("title", description);
            params.putString("description", description);
            request.setParameters(params);
            request.executeAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // share result callback: logs out and notifies the listener
    FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        // Each outcome shows its own toast and then does the same logout and listener call, so the
        // listener cannot tell success, cancel and error apart.
        @Override
        public void onSuccess(Sharer.Result result) {

            Toast.makeText(context, "Posted in Facebook", Toast.LENGTH_SHORT).show();
            LoginManager.getInstance().logOut();
            socialMediaShareListener.onSocialMediaShareCompleted();

        }

        @Override
        public void onCancel() {

            Toast.makeText(context, "Facebook post cancelled", Toast.LENGTH_SHORT).show();
            LoginManager.getInstance().logOut();
            socialMediaShareListener.onSocialMediaShareCompleted();

        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(context, "Error on posting in facebook", Toast.LENGTH_SHORT).show();
            Log.d("MEDIA_POST", error.toString());
            LoginManager.getInstance().logOut();
            socialMediaShareListener.onSocialMediaShareCompleted();

        }
    };
}
