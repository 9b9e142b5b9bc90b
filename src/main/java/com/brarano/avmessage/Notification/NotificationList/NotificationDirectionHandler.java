/*
 * Turns a notification into navigation. goToFeedPage asks the server for either a video post or a
 * chat message, and the reply comes back asynchronously through a ServiceResultReceiver whose
 * receiver is this handler's Context. handlingChatPostMessage and goToVideoPost each take such a
 * response string and open the matching screen, while openChatThread opens a chat directly from
 * ids. The signed-in user's id and name come from PreferenceStore.
 */
package com.brarano.avmessage.Notification.NotificationList;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.brarano.avmessage.AvatarCreation.AvatarARViewActivity;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.SpikaChat.models.Config;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.SpikaChat.utils.Const;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.brarano.avmessage.callback.DownloadFileListener;
import com.brarano.avmessage.network.ApiRequest;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDirectionHandler {
    private Context context;
    private PreferenceStore preferenceStore;
    private static final String TAG = "Notification";

    public NotificationDirectionHandler(Context context) {
        this.context = context;
        preferenceStore = new PreferenceStore(this.context);
    }

    /**
     * The post id wins; the message id is used only when the post id is "0", and nothing is
     * requested when both are "0". E.g. ("0", "42") calls getChatMessage("42").
     */
    public void goToFeedPage(String postId, String messId) {
        if (!postId.equals("0")) {
            getVideoPostData(preferenceStore.getUserID(), postId);
        } else if (!messId.equals("0")) {
            getChatMessage(messId);
        }
    }

    /**
     * Sends user_id and post_id to VIDEO_FEED_POST_REQUEST_URL; the result arrives later through
     * the receiver, not as a return value.
     */
    private void getVideoPostData(String userId, String postId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("post_id", postId);
            jsonObject.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("VIDEO_FEED", jsonObject.toString());
        int ADD_REQUEST_VIDEO_POST_ID = 217;
        requestWebservice(jsonObject, ADD_REQUEST_VIDEO_POST_ID, Webservices.VIDEO_FEED_POST_REQUEST_URL);
    }


    /**
     * Same request pattern as getVideoPostData, with message_id and type 7 sent to
     * GET_CHAT_MESSAGE.
     */
    public void getChatMessage(String messID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", "YOUR_API_KEY");
            jsonObject.put("message_id", messID);

            jsonObject.put("type", 7);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        int GET_CHAT_MESSAGE_ID = 209;
        requestWebservice(jsonObject, GET_CHAT_MESSAGE_ID, Webservices.GET_CHAT_MESSAGE);

    }

    /**
     * The cast requires the context to implement ServiceResultReceiver.Receiver, otherwise it
     * throws ClassCastException here. new Handler() binds to the calling thread's looper, so that
     * thread needs one. The request id travels with the JSON to callApi.
     */
    private void requestWebservice(JSONObject jsonObject, int chatRequestId, String url) {
        ServiceResultReceiver resultReceiver = new ServiceResultReceiver(new Handler());
        resultReceiver.setReceiver((ServiceResultReceiver.Receiver) context);
        ApiRequest.getsInstance().callApi(jsonObject, url, chatRequestId, resultReceiver);
    }

    /**
     * Expects a string "status": "0" shows a "Post is not found." toast, "1" opens the AR view for
     * the first item of response.list, and any other value does nothing. A missing key throws
     * JSONException, which is only logged, so no screen opens.
     */
    public void handlingChatPostMessage(String response) {
        try {
            JSONObject json = new JSONObject(response);

            String status = ((String) json.get("status"));
            if (status.equals("0")) {
                Log.d(TAG, "handlingChatPostMessage - failure");
               Toast.makeText(context,"Post is not found.",Toast.LENGTH_LONG).show();
            } else if (status.equals("1")) {
                Log.d(TAG, "handlingChatPostMessage - Success");
                JSONArray jsonARray = json.getJSONObject("response").getJSONArray("list");
                JSONObject listJsonObj = jsonARray.getJSONObject(0);

                String audioFilePath = listJsonObj.getString("audio_path");
                String musicFilePath = listJsonObj.getString("music_path");
                final String thumb_image = listJsonObj.getString("thumb_image");




                // "record" when either audio_path or music_path is non-empty, else "home"; e.g. an
                // empty audio_path with music_path "m.mp3" gives "record".
                String scanMode = "home";
                if ((audioFilePath != null  && audioFilePath.length()>0) || (musicFilePath != null && musicFilePath.length()>0)){
                    scanMode = "record";
                }

                final Intent intent = new Intent(context, AvatarARViewActivity.class);
                intent.putExtra("ScreenMode", scanMode);
                intent.putExtra("ARView", true);
                intent.putExtra("IsArBackDialogNotNeeded", true);
                // The whole first list item is handed to the AR screen as a JSON string.
                intent.putExtra("AvatarJSON", listJsonObj.toString());
                intent.putExtra("IsARChatMessage", false);
                intent.putExtra("enable_record", "from_chat");

                final Handler handler = new Handler();

                // The thumbnail always goes to the same thumb.png in the avatar GIF directory, so
                // each call overwrites the last one.
                final File outputFile = new File(new ApplicationUtilities().getAvatarGIFDirectory(context) + "/" + "thumb.png");

                // The AR view is opened once the thumbnail has been downloaded
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // The download runs on a new thread; only onDownloadcompleted starts the
                        // intent, so a failed download opens no screen.
                        ApplicationUtilities.downloadFile(thumb_image, outputFile, new DownloadFileListener() {

                            @Override
                            public void startDownload() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            @Override
                            public void onDownloadProgress(int downloadProgress) {
                            }

                            @Override
                            public void onDownloadcompleted() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                // Called directly on whichever thread delivers
                                // onDownloadcompleted, not through the handler.
                                context.startActivity(intent);
                            }

                            @Override
                            public void errorOnDownload() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        });
                    }
                });

                thread.start();

            }
        } catch (JSONException e) {
            Log.e(TAG, "handlingChatPostMessage JSONException:" + e.getMessage());
        }
    }

    /**
     * Parses the response with Parser.getVideoPostData and passes the result as
     * "video_feed_object"; no status check is made here.
     */
    public void goToVideoPost(String response){

        VideoFeedObject videoFeedObject = Parser.getVideoPostData(response);
        Intent i = new Intent(context, ARVideoViewActivity.class);
        i.putExtra("video_feed_object", videoFeedObject);
        context.startActivity(i);

    }

    /**
     * Combines the signed-in user (id and name from preferences, empty avatar URL) with the chat
     * partner, chat and room ids, and gives ChatActivity a Config holding the API base and socket
     * URLs from Const.
     */
    public void openChatThread(String chat_user_id,  String chat_user_name, String chat_id, String room_id){
        User user = new User();
        user.userID = preferenceStore.getUserID();
        user.name = preferenceStore.getName();
        user.avatarURL = "";
        user.chat_user_id = chat_user_id;
        user.chat_user_name =chat_user_name;
        user.chat_id = chat_id;
        user.roomID = room_id;
       Config config = new Config(Const.Api.BASE_URL, Const.Socket.SOCKET_URL);

        Intent chat_intent = new Intent(context, ChatActivity.class);
        chat_intent.putExtra("USER", user);
        chat_intent.putExtra("CONFIG", config);
        context.startActivity(chat_intent);
    }



}
