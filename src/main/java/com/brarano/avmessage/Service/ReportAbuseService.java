/*
 * Sends a report-abuse request for a video post to the backend. reportVideoAbuse stores the
 * caller's receiver and context. It then builds a JSON body from the stored user ID and name plus
 * the post's fields and passes it to ApiRequest with code 9011 and the report URL. The reply
 * arrives through a ServiceResultReceiver bound to a Handler on the calling thread, which forwards
 * it to the caller's receiver. Each call overwrites the stored receiver and context.
 */
package com.brarano.avmessage.Service;

import android.content.Context;
import android.os.Handler;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAbuseService {


    private ServiceResultReceiver mReceiver;
    private ServiceResultReceiver.Receiver receiver;
    private PreferenceStore preferenceStore;
    private Context context;


    /**
     * Must be called on a thread with a Looper, because requestWebservice creates a Handler on the
     * current thread.
     */
    public void reportVideoAbuse(Context context, ServiceResultReceiver.Receiver receiverForView, VideoFeedObject videoFeedObject) {
        receiver = receiverForView;
        this.context = context;
        requestVideoAbuseForFeed(videoFeedObject);
    }


    private void requestVideoAbuseForFeed(VideoFeedObject videoFeedObject) {
        JSONObject body = new JSONObject();
        preferenceStore = new PreferenceStore(context);

        try {
            body.put("user_id", preferenceStore.getUserID());
            body.put("apikey", "YOUR_API_KEY");
            body.put("user_name", preferenceStore.getName());
            body.put("post_id", videoFeedObject.getPostId());
            body.put("post_title", videoFeedObject.getPostTittle());
            body.put("post_userid", videoFeedObject.getUserId());
            body.put("post_username", videoFeedObject.getUserName());
            body.put("thumb_image", videoFeedObject.getThumbImage());
            body.put("video_path", videoFeedObject.getVideoPath());

        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields were
            // added before it.
            e.printStackTrace();
        }
        ApplicationUtilities.monitor("USER_PROFILE JSON " + body.toString());
        requestWebservice(body, 9011, Webservices.VIDEO_FEED_REPORT_ABUSE_REQUEST_URL);

    }

    private void requestWebservice(JSONObject jsonObject, int webservice, String requestURL) {
        // A new result receiver is created for each request, bound to the current thread's Handler
        // and forwarding to the receiver stored by reportVideoAbuse.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(receiver);
        ApiRequest.getsInstance().callApi(jsonObject, requestURL, webservice, mReceiver);
    }
}
