/*
 * Shows a non-cancelable alert for a notification, using the "message" intent extra as its text
 * and the "extra" JSON string for the fields page, post_id, room_id and message_id. Pressing View
 * routes by page. "chat" and "newchat" open their screens at once. "singlefeed" and "chatthread"
 * show a progress dialog and send a web request through ApiRequest. Each reply comes back to
 * onReceiveResult tagged 217 or 201: a 217 success opens the video viewer with the parsed post,
 * and a 201 list is searched for the notification's room_id to start ChatActivity. An error
 * result, like Cancel, closes the activity, with a toast for the error.
 */
package com.brarano.avmessage.CustomUserInterface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.brarano.avmessage.Chat.CreateNewChatActivity;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.Chat.ChatHomeActivity;
import com.brarano.avmessage.Model.ChatListItem;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.SpikaChat.models.Config;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.SpikaChat.utils.Const;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAlertDialogActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver{

    private static final String TAG = "NotifiAlert";
    PreferenceStore mPreference;
    private ServiceResultReceiver mReceiver;
    ProgressDialog progressDialog;
    /**
     * Starts as an empty object and is replaced by the parsed "extra" payload when that parses.
     */
    JSONObject payloadExtra = new JSONObject();
    /**
     * Each field keeps null when its key is absent from the payload; with page null, View only
     * dismisses the dialog.
     */
    String page = null, post_id = null, room_id = null, message_id = null;
    /**
     * Holds the chat rows from the latest 201 response; refilled on each response and searched by
     * getChatDetails.
     */
    private ArrayList<ChatListItem> filteredList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreference = new PreferenceStore(this);
        // The alert is built and shown only when the launching intent carries extras.
        if (getIntent().getExtras() != null) {
            String msg = getIntent().getStringExtra("message");
            String extra_json = getIntent().getStringExtra("extra");


            try {
                payloadExtra = new JSONObject(extra_json);
                progressDialog = new ProgressDialog(this);
                // Each key is read only if present, so a partial payload fills what it has and
                // leaves the rest null.
                if (payloadExtra.has("page"))
                    page = payloadExtra.getString("page");

                if (payloadExtra.has("post_id"))
                    post_id = payloadExtra.getString("post_id");

                if (payloadExtra.has("room_id"))
                    room_id = payloadExtra.getString("room_id");

                if (payloadExtra.has("message_id"))
                    message_id = payloadExtra.getString("message_id");

            } catch (JSONException e) {
                // On a parse failure, fields read before the failing point keep their values and
                // later ones stay null.
                Log.e(TAG, "Exception:"+e.getMessage());
            }

            // The title comes from a string resource and the body from the "message" extra.
            createAlertDialog(this,"View", "Cancel",getResources().getString(R.string.titleNotificationAlert), msg).show();
        }
    }

    private Dialog createAlertDialog(Context con , String positive , String negitive,String title , String mgs){
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle(title);
        builder.setMessage(mgs);
        // Together with setFinishOnTouchOutside(false) below, this leaves the two buttons as the
        // only way to close the alert.
        builder.setCancelable(false);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Passes the page field read in onCreate, not a value from the dialog.
                getResultPendingIntent(page,dialog);
            }
        });
        builder.setNegativeButton(negitive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                NotificationAlertDialogActivity.this.finish();
            }
        });
        setFinishOnTouchOutside(false);
        return builder.create();
    }

    /**
     * Chooses the next screen from page; an unknown or null page skips all branches and only
     * dismisses the dialog, e.g. "singlefeed" shows progress and sends request 217 for post_id.
     */
    private void getResultPendingIntent(String page, DialogInterface dialog) {
        if (page != null) {
            if (page.equals("chat")){
               Intent intent = new Intent(this, ChatHomeActivity.class);
                startActivity(intent);
                dialog.dismiss();
                NotificationAlertDialogActivity.this.finish();
            } else if (page.equals("newchat")){
                Intent intent = new Intent(this, CreateNewChatActivity.class);
                startActivity(intent);
                dialog.dismiss();
                NotificationAlertDialogActivity.this.finish();
            } else if (page.equals("singlefeed")) {
                progressDialog.show();
                getVideoPostData(mPreference.getUserID(), post_id);
            } else if (page.equals("chatthread")){
                progressDialog.show();
                getChatList("YOUR_API_KEY", mPreference.getUserID());
            }
        }

        // Runs on every path, including after the chat and newchat branches have already dismissed
        // it.
        if (dialog != null) {
            dialog.dismiss();
        }
    }



    /**
     * A new receiver is made per request and points back at this activity; its Handler binds to
     * the calling thread's looper, here the UI thread from the click, so onReceiveResult runs
     * there.
     */
    private void requestWebservice(JSONObject json, int requestCode, String url) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(json, url, requestCode, mReceiver);
    }


    /**
     * Builds the post lookup payload; request code 217 tags the response so onReceiveResult can
     * route it.
     */
    private void getVideoPostData(String user_id, String post_id){
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", user_id);
            json.put("post_id", post_id);
            json.put("apikey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("VIDEO_FEED", json.toString());
        requestWebservice(json, 217, Webservices.VIDEO_FEED_POST_REQUEST_URL);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Result code 1 carries the body in "result" and the request code as a string in
        // "requestId"; code 2 carries an error message in EXTRA_TEXT.
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                // The request code travels back as a string and is parsed to int to pick the
                // handler.
                int requestCode = Integer.valueOf(resultData.getString("requestId"));
                String status = null;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If the body does not parse, status stays null and the 217 branch below does
                    // nothing.
                    status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (requestCode) {
                    case 217:
                        // Only status "1" parses the post and opens the video viewer, closing this
                        // activity.
                        if ("1".equals(status)) {
                            VideoFeedObject videoFeedItemObject = Parser.getVideoPostData(result);
                            Intent videoIntent = new Intent(NotificationAlertDialogActivity.this, ARVideoViewActivity.class);
                            videoIntent.putExtra("video_feed_object", videoFeedItemObject);
                            startActivity(videoIntent);
                            progressDialog.dismiss();
                            finish();
                        }
                        break;


                    case 201:
                        handlingChatList(result);
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                String errorMsg = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                finish();

        }
    }

    /**
     * Sends the user's chat list request under code 201, whose reply is handled by
     * handlingChatList.
     */
    public void getChatList(String api_key, String user_id){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", api_key);
            jsonObject.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getChatList Exception:"+e.getMessage());
        }
        requestWebservice(jsonObject, 201, Webservices.GET_CHAT_LIST);
    }

    /**
     * Status "0" closes the activity; status "1" passes the "response" object on to loadChatList.
     */
    private void handlingChatList(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            String status = (String) resultJson.get("status");

            if (status.equals("0")) {
                Log.d(TAG, "handlingChatList - failure");
                String error = (String) resultJson.get("error");
                progressDialog.dismiss();
                finish();
            } else if (status.equals("1")) {
                JSONObject jsonObject = resultJson.getJSONObject("response");
                Log.d(TAG, "handlingChatList - Success");
                loadChatList(jsonObject);
            }
        } catch (JSONException e) {
            Log.e(TAG, "handlingChatList JSONException:"+e.getMessage());
        }
    }

    /**
     * Every entry gives user_id, picture, name and type. With "sid" it sets sender_id, otherwise
     * chat_id and chat_room_id from "room_id". Type "C" also reads "isonline". E.g. an entry
     * without sid and room_id "r5" yields chat_room_id "r5".
     */
    private void loadChatList(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("reqlist");
            if (filteredList.size() > 0)
                filteredList.clear();

            for (int i=0; i< jsonArray.length(); i++) {
                ChatListItem item = new ChatListItem();
                item.user_id = jsonArray.getJSONObject(i).getString("user_id");
                if (jsonArray.getJSONObject(i).has("sid")) {
                    item.sender_id = jsonArray.getJSONObject(i).getString("sid");
                } else {
                    item.chat_id = jsonArray.getJSONObject(i).getString("chat_id");
                    item.chat_room_id = jsonArray.getJSONObject(i).getString("room_id");
                }

                item.chat_icon = jsonArray.getJSONObject(i).getString("profile_picture");
                item.chat_name = jsonArray.getJSONObject(i).getString("user_name");
                item.chat_type = jsonArray.getJSONObject(i).getString("type");
                if (item.chat_type.equals("C")) {
                    item.user_online = jsonArray.getJSONObject(i).getString("isonline");
                }
                filteredList.add(item);
            }
            // Once the list is built, looks up the chat room named by the notification.
            getChatDetails(room_id, message_id);
        } catch (JSONException e) {
            Log.e(TAG, "loadChatList Exception:"+e.getMessage());
        }
    }

    /**
     * Runs only when the list is non-empty. The loop does not break, so the last entry whose
     * chat_room_id equals room_id wins; if none match, the chat fields stay null and ChatActivity
     * still starts.
     */
    private void getChatDetails(String room_id, String message_id) {
        if (filteredList.size() > 0) {
            String chat_user_id = null;
            String chat_id = null;
            String chat_user_name = null;
            String chat_room_id = null;

            for (int i=0;i<filteredList.size();i++) {
                ChatListItem item = filteredList.get(i);
                // A null room_id never matches, and entries with sid never set chat_room_id, so
                // they cannot match either.
                if (room_id != null && room_id.equals(item.chat_room_id)) {
                    chat_id = item.chat_id;
                    chat_user_id = item.user_id;
                    chat_room_id = item.chat_room_id;
                    chat_user_name = item.chat_name;
                }
            }
            String username = null;
            // Prefers the stored name and falls back to getSNName when it is null.
            if (mPreference.getName() != null){
                username = mPreference.getName();
            } else {
                username = mPreference.getSNName();
            }
            // The avatar becomes "" when the stored profile picture is null or empty.
            User user = generateUserModel(
                    mPreference.getUserID(),
                    username ,
                    mPreference.getProfilePicture() != null && !mPreference.getProfilePicture().equals("")  ? mPreference.getProfilePicture() : "",
                    chat_room_id, chat_id, chat_user_id, chat_user_name);
            Config config = generateConfigModel(Const.Api.BASE_URL, Const.Socket.SOCKET_URL);

            Intent i = new Intent(this, ChatActivity.class);
            i.putExtra("USER", user);
            i.putExtra("CONFIG", config);

            startActivity(i);
            progressDialog.dismiss();
            finish();
        }

    }

    /**
     * Copies the signed-in user's identity and the matched chat's ids and name into one User for
     * the ChatActivity extra.
     */
    private User generateUserModel(String userID,String name ,String avatarURL,String roomID,
                                   String chat_id,String chat_user_id,String chat_user_name){

        User user = new User();
        user.userID = userID;
        user.name = name;
        user.avatarURL = avatarURL;
        user.roomID = roomID;
        user.chat_id = chat_id;
        user.chat_user_id = chat_user_id;
        user.chat_user_name = chat_user_name;

        return user;
    }

    private Config generateConfigModel(String baseUrl, String socketUrl){
        return new Config(baseUrl,socketUrl);
    }
}
