/*
 * Builds JSON POST bodies for the video feed's server calls and passes each to ApiRequest through
 * one private helper, along with a request id so the ServiceResultReceiver can tell the replies
 * apart. Callers reach one shared instance through getVideoJsonRequestInstance, and that instance
 * keeps feedChoice between calls, so the Popular feed keeps the same flag from page to page. Paged
 * calls send "limit" as "offset,50", built from LOAD_LIMIT. If a JSONException is caught while a
 * body is being filled, the request is still sent with the keys put before it.
 */
package com.brarano.avmessage.Model;

import android.content.Context;
import android.content.Intent;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.network.ApiRequest;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeedJsonRequest {

    /**
     * Created on the first call to getVideoJsonRequestInstance and returned by every later call.
     */
    private static VideoFeedJsonRequest videoJsonRequestInstance;
    /**
     * Page size, used as the second half of the "limit" value; for offset 100 the string is
     * "100,50".
     */
    private static final int LOAD_LIMIT = 50;
    /**
     * Only unRegisterService reads this, and that method does nothing while it is null.
     */
    Intent webServiceIntent;
    /**
     * 0 means no choice has been made yet. The first Popular request sets it to 1 or 2, and the
     * shared instance keeps it, so later Popular requests reuse it even with other queries or
     * offsets.
     */
    int feedChoice=0;
    /**
     * The filter names are compared with equals against videoFilterType. LATEST is never tested,
     * so a "Latest" request gets no extra flag, the same as any unknown name.
     */
    private static final String POPULAR ="Popular";
    private static final String LATEST ="Latest";
    private static final String FRIENDS ="Friends";


    /**
     * Returns the shared instance, creating it only while the static field is still null.
     */
    public static VideoFeedJsonRequest getVideoJsonRequestInstance() {

        if (videoJsonRequestInstance == null) {
            videoJsonRequestInstance = new VideoFeedJsonRequest();
        }
        return videoJsonRequestInstance;
    }

    /**
     * Body keys are user_id, search, limit and apikey, plus at most one filter flag.
     * videoFilterType must be non-null because equals is called on it.
     */
    public void getVideoFeedData(Context mContext, ServiceResultReceiver serviceResultReceiver, String mUserId, int offset, String searchQuery,String videoFilterType) {
        // Offset 0 gives "0,50"; offset 50 gives "50,50".
        String mOffSetLimit = offset + "," + LOAD_LIMIT;
        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("user_id", mUserId);
            postParamsObject.put("search", searchQuery);
            postParamsObject.put("limit", mOffSetLimit);
            postParamsObject.put("apikey", "YOUR_API_KEY");

            // Popular adds is_popular or is_comment, depending on feedChoice. Friends adds
            // is_network. Any other value adds nothing.
            if(videoFilterType.equals(POPULAR)){
                // pick popular or most-commented once and keep it for later pages
                Random random=new Random();
                // nextInt(2) returns 0 or 1, so feedChoice becomes 1 or 2. The zero check means
                // only the first Popular call picks a value.
                if(feedChoice==0)
                feedChoice=1+random.nextInt(2);

                if(feedChoice==1)
                {
                    postParamsObject.put("is_popular", "1");
                }else if(feedChoice==2)
                {
                    postParamsObject.put("is_comment", "1");
                }

            }else if(videoFilterType.equals(FRIENDS)){
                postParamsObject.put("is_network", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Request id 9001 is shared with the tag-feed and search calls below, so the receiver sees
        // one id for all these feed replies.
        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 9001, Webservices.VIDEO_FEED_POST_REQUEST_URL);
    }

    /**
     * Builds the same body as getVideoFeedData but never reads videoFilterType. searchQuery must
     * be non-null because trim is called on it.
     */
    public void getVideoFeeTagdData(Context mContext, ServiceResultReceiver serviceResultReceiver, String mUserId, int offset, String searchQuery,String videoFilterType) {
        String mOffSetLimit = offset + "," + LOAD_LIMIT;
        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("user_id", mUserId);
            postParamsObject.put("search", searchQuery);
            postParamsObject.put("limit", mOffSetLimit);
            postParamsObject.put("apikey", "YOUR_API_KEY");
            // A query of only spaces trims to empty, so it also gets is_popular.
            if(searchQuery.trim().isEmpty()){
                postParamsObject.put("is_popular", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 9001, Webservices.VIDEO_FEED_POST_REQUEST_URL);
    }

    /**
     * Sends tagname instead of search, to the hashtag-video URL. Note that the offset comes before
     * the user id in this parameter list.
     */
    public void getTagVideoFeedData(Context mContext, ServiceResultReceiver serviceResultReceiver, int mOffSet, String mUserId, String tagName) {

        String mOffSetLimit = mOffSet + "," + LOAD_LIMIT;
        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("user_id", mUserId);
            postParamsObject.put("tagname", tagName);
            postParamsObject.put("limit", mOffSetLimit);
            postParamsObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 9001, Webservices.GET_HASHTAG_VIDEOS);
    }

    /**
     * Sends "limit" as an empty string instead of "offset,50", so this body asks for no page
     * range.
     */
    public void getSearchVideoFeedData(Context mContext, ServiceResultReceiver serviceResultReceiver, String mUserId, String searchName) {

        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("user_id", mUserId);
            postParamsObject.put("search", searchName);
            postParamsObject.put("limit", "");
            postParamsObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 9001, Webservices.VIDEO_FEED_POST_REQUEST_URL);
    }

    /**
     * Always asks for the first page, "0,50", of hashtags matching searchName; the reply comes
     * back under id 9012.
     */
    public void getSearchVideoHashTags(Context mContext, ServiceResultReceiver serviceResultReceiver, String mUserId, String searchName) {

        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("user_id", mUserId);
            postParamsObject.put("limit", "0,"+LOAD_LIMIT);
            postParamsObject.put("apikey", "YOUR_API_KEY");
            postParamsObject.put("search", searchName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 9012, Webservices.VIDEO_FEED_HASH_TAG_REQUEST_URL);
    }

    /**
     * Sends no search term and always asks for the first page; the reply comes back under id 9010.
     */
    public void getPopularVideoData(Context mContext, ServiceResultReceiver serviceResultReceiver, String mUserId) {
        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("user_id", mUserId);
            postParamsObject.put("limit", "0,"+LOAD_LIMIT);
            postParamsObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 9010, Webservices.VIDEO_FEED_POPULAR_HASHTAG_VIDEO_REQUEST_URL);
    }

    /**
     * likeStatus is sent unchanged as "type"; the reply comes back under id 9003.
     */
    public void updateVideoLike(Context mContext, ServiceResultReceiver serviceResultReceiver, String mUserId, String mPostId, String likeStatus) {
        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("user_id", mUserId);
            postParamsObject.put("post_id", mPostId);
            postParamsObject.put("type", likeStatus);
            postParamsObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 9003, Webservices.VIDEO_FEED_POST_LIKE_URL);

    }

    /**
     * favouriteStatus is sent unchanged as "type"; the reply comes back under id 9004.
     */
    public void updateVideoFavourite(Context mContext, ServiceResultReceiver serviceResultReceiver, String mUserId, String mPostId, String favouriteStatus) {
        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("user_id", mUserId);
            postParamsObject.put("post_id", mPostId);
            postParamsObject.put("type", favouriteStatus);
            postParamsObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 9004, Webservices.VIDEO_FEED_POST_FAVOURITE_URL);

    }

    /**
     * Sends the post id and the owner's user id; the reply comes back under id 9006.
     */
    public void deletePost(Context mContext, ServiceResultReceiver serviceResultReceiver, String mUserId, String mPostId) {
        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("post_id", mPostId);
            postParamsObject.put("user_id", mUserId);
            postParamsObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 9006, Webservices.VIDEO_FEED_DELETE_POST_URL);

    }

    /**
     * Uses from_user and to_user instead of user_id, with type fixed at "B". A JSONException here
     * is dropped without printing.
     */
    public void blockUser(Context mContext, ServiceResultReceiver serviceResultReceiver, String fromUserId, String toUserId) {
        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("from_user", fromUserId);
            postParamsObject.put("to_user", toUserId);
            postParamsObject.put("type", "B");
            postParamsObject.put("apikey", "YOUR_API_KEY");


        } catch (JSONException e) {

        }

        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 9005, Webservices.VIDEO_FEED_BLOCK_USER_URL);

    }

    /**
     * The reply comes back under id 90013.
     */
    public void getInviteText(Context mContext, ServiceResultReceiver serviceResultReceiver, String userId, String shareTypeName) {
        JSONObject postParamsObject = new JSONObject();
        try {
            postParamsObject.put("apikey", "YOUR_API_KEY");
            postParamsObject.put("user_id", userId);
            postParamsObject.put("share_type_name", shareTypeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWebservice(mContext, serviceResultReceiver, postParamsObject, 90013, Webservices.GET_SHARE_TEXT_URL);
    }

    /**
     * mContext is not passed on. Every public request method ends here, so the call into
     * ApiRequest is made in one place.
     */
    private void requestWebservice(Context mContext, ServiceResultReceiver serviceResultReceiver, JSONObject postParamsObject, int requestId, String requestUrl) {
        ApiRequest.getsInstance().callApi(postParamsObject, requestUrl, requestId, serviceResultReceiver);
    }

    /**
     * Stops the service only when webServiceIntent holds an intent.
     */
    public void unRegisterService(Context mContext) {
        if (webServiceIntent != null)
            mContext.stopService(webServiceIntent);
    }


}
