/*
 * Shows a server-supplied list of rebounds one card at a time and, on request, turns the card on
 * top into an avatar scene opened in AvatarThemeActivity. Every server call goes through
 * requestWebservice, and onReceiveResult routes replies by request id: 504 fills the card stack,
 * and 406 then 505 build the avatar JSON for the current card. The shared index field picks both
 * the card shown and the feed object used for the avatar and the video viewer. Once the avatar
 * JSON is built, the voice and music tracks are downloaded in turn, driven by a download-complete
 * receiver and two flags, and the theme screen opens when no track is left to fetch.
 */
package com.brarano.avmessage.VideoFeed;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Home.AvatarThemeActivity;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.Model.VideoFeedObject;
import com.brarano.avmessage.Permissions.PermissionGrantedListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.ReboundStack.models.User;
import com.brarano.avmessage.ReboundStack.ui.TinderCardView;
import com.brarano.avmessage.ReboundStack.ui.TinderStackLayout;
import com.brarano.avmessage.Service.DownloadVideoManager;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.network.ApiRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ReboundActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver, PermissionGrantedListener,View.OnClickListener{
    private static final String TAG = "ReboundActivity";


    private BraraNoLoadingIndicatorView loadingIndicator;

    private ServiceResultReceiver mReceiver;
    /**
     * Cards for the stack, rebuilt from the "list" array of each successful 504 reply; the swipe
     * handler wraps index against its size.
     */
    private ArrayList<User> filteredList = new ArrayList<>();
    /**
     * Feed objects parsed from the whole 504 reply; read at index by loadAvatarCollection and
     * onViewReboundListeners.
     */
    private ArrayList<VideoFeedObject> reboundObjectArrayList = new ArrayList<>();
    private TinderStackLayout reboundStackLayout;

    TextView mirrorTxt;
    /**
     * animationID and userID come from the launching intent and stay null when it has no extras;
     * strMatchedAvatarTexturePath is chosen in loadAvatarCollection and copied into the avatar
     * JSON.
     */
    String animationID = null, userID = null,strMatchedAvatarTexturePath = null;
    /**
     * Copies of the current feed object's character, asset, animation and colour data, cached by
     * loadAvatarCollection for handlingReboundAvatar, which runs only after a second server reply.
     */
    String jsonCharMeta = null, jsonAssetMeta = null, jsonAnimMeta= null, jsonAnimId = null,jsonAssetColorMeta= null;
    private int STACK_SIZE = 1;
    /**
     * Position of the card on top; advanced and wrapped to zero by the swipe handler, so it stays
     * within filteredList.
     */
    private int index = 0;
    String strReboundAudioPath = null,strReboundMusicPath = null;
    /**
     * These flags mark which download is in flight: each is set just before its download starts
     * and cleared when the receiver handles a completion, since the receiver does not check which
     * download finished.
     */
    private boolean isReboundAudioDownloaded = false;
    private boolean isReboundMusicDownloaded = false;

    PreferenceStore preferenceStore;
    /**
     * Avatar description built by handlingReboundAvatar and sent as EditAvatarJSON; the same
     * object is reused, so each put overwrites the value from an earlier tap, and a put with a
     * null value removes that key.
     */
    JSONObject jsonObject = new JSONObject();
    TinderCardView tinderCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebound);

        preferenceStore = new PreferenceStore(ReboundActivity.this);

        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.rebounds), 0, true, false);

        // Without extras both IDs stay null; JSONObject.put with a null value drops the key, so
        // the 504 request then carries no animation_id or user_id.
        if (getIntent().getExtras() != null) {
            animationID = getIntent().getStringExtra("AnimationID");
            userID = getIntent().getStringExtra("UserID");
        }

        mirrorTxt = (TextView) findViewById(R.id.txtBtnRebound);
        mirrorTxt.setOnClickListener(this);


        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(getResources().getColor(R.color.darkish_pink));
        // The indicator is hidden by the 504 handling on success, on a failure status, on a parse
        // error, or on result code 2.
        loadingIndicator.smoothToShow();
        getReboundList("YOUR_API_KEY", animationID, userID, "", "");


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /* get Rebound list */
    public void getReboundList(String apiKey, String animation_id, String user_id, String search, String limit) {

        // Request id 504 is the key onReceiveResult uses to route the reply to handlingRebound.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("apikey", apiKey);
            mJsonObject.put("animation_id", animation_id);
            mJsonObject.put("user_id", user_id);
            mJsonObject.put("search", "");
            mJsonObject.put("limit", "");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getReboundList Exception:" + e.getMessage());
        }
        requestWebservice(mJsonObject, 504, Webservices.POST_GET_REBOUND);
    }

    /* get Rebound Avatar*/
    public void getReboundAvatar(String apiKey, String charId, String userId) {

        // Sends the current card's char_id; the 505 reply goes to handlingReboundAvatar, the last
        // server step before the downloads.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("apikey", apiKey);
            mJsonObject.put("char_id", charId);
            mJsonObject.put("user_id", userId);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getReboundAvatar Exception:" + e.getMessage());
        }
        requestWebservice(mJsonObject, 505, Webservices.GET_REBOUND_AVATAR);
    }

    public void getDefaultAvatar(String user_id) {
        // First step of the avatar flow; the 406 reply goes to handlingDefaultAvatar, which then
        // issues the 505 request.
        JSONObject mJsonObject = new JSONObject();
        try {


            mJsonObject.put("apikey", "YOUR_API_KEY");
            mJsonObject.put("user_id", user_id);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getDefaultAvatar Exception:" + e.getMessage());
        }
        requestWebservice(mJsonObject, 406, Webservices.GET_DEFALUT_AVATAR);
    }

    private void requestWebservice(JSONObject jsonObject, int requestId, String url) {
        // A new receiver is made per request, each reporting back to this activity; the Handler
        // binds to the calling thread's looper.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jsonObject, url, requestId, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        switch (resultCode) {

            case 1:
                String strResponse = resultData.getString("result");
                // requestId comes back as a string and is parsed to pick the handler; ids with no
                // case here are ignored.
                int strRequestId = Integer.valueOf(resultData.getString("requestId"));

                switch (strRequestId) {
                    case 504:
                        handlingRebound(strResponse);
                        break;

                    case 505:
                        handlingReboundAvatar(strResponse);
                        break;
                    case 406:
                        handlingDefaultAvatar(strResponse);
                        break;


                }

                break;
            // Result code 2 carries an error message under the standard Intent.EXTRA_TEXT key.
            case 2:
                if(loadingIndicator !=null){ loadingIndicator.smoothToHide();
                }
                Toast.makeText(this, resultData.getString("android.intent.extra.TEXT"), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /* handle Rebound List */
    private void handlingRebound(String strResponse) {
        // The feed objects are parsed from the same response before the status is checked; they
        // are what index later selects for the avatar and viewer flows.
        reboundObjectArrayList = Parser.parseVideoFeedJson(strResponse);
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            // Only the string statuses "0" and "1" are acted on.
            String strStatus = (String) jsonObject.get("status");
            if (strStatus.equals("0")) {
                Log.d(TAG, "handlingRebound - failure");
                if(loadingIndicator !=null){ loadingIndicator.smoothToHide();
                }
                Toast.makeText(ReboundActivity.this, R.string.failStatus, Toast.LENGTH_LONG).show();
            } else if (strStatus.equals("1")) {
                JSONObject jsonResponse = jsonObject.getJSONObject("response");
                Log.d(TAG, "handlingRebound - Success");

                loadReboundStack(jsonResponse);

            }
        } catch (JSONException e) {
            if(loadingIndicator !=null)  loadingIndicator.smoothToHide();
            Log.e(TAG, "handlingRebound JSONException:" + e.getMessage());
        }

    }

    /* handle Rebound Avatar */
    private void handlingReboundAvatar(String strResponse) {
        try {
            JSONObject responseObject = new JSONObject(strResponse);
            String strStatus = (String) responseObject.get("status");
            if (strStatus.equals("0")) {
                Log.d(TAG, "handlingReboundAvatar - failure");
                if(loadingIndicator !=null){
                    loadingIndicator.smoothToHide();
                }
                Toast.makeText(ReboundActivity.this, R.string.failStatus, Toast.LENGTH_LONG).show();
                mirrorTxt.setEnabled(true);
                mirrorTxt.setClickable(true);
                mirrorTxt.setOnClickListener(this);
            } else if (strStatus.equals("1")) {
                Log.d(TAG, "handlingReboundAvatar - Success");
                try {
                    // Server fields name the avatar, while texture_path, animation data and the
                    // json_* blocks come from fields cached by loadAvatarCollection; bg_id and
                    // json_bg are sent empty and is_default is fixed at "1".
                    jsonObject.put("avatar_id", responseObject.getString("avatar_id"));
                    jsonObject.put("avatar_name", responseObject.getString("avatar_name"));
                    jsonObject.put("char_id", responseObject.getString("char_id"));
                    jsonObject.put("char_type_id", responseObject.getString("char_type_id"));
                    // A null strMatchedAvatarTexturePath, as when no path was ever chosen, removes
                    // texture_path from the object instead of storing it.
                    jsonObject.put("texture_path", strMatchedAvatarTexturePath);
                    jsonObject.put("thumb_image", responseObject.getString("thumb_image"));
                    jsonObject.put("thumb_gif", responseObject.getString("thumb_gif"));
                    jsonObject.put("assets", responseObject.getString("assets"));
                    jsonObject.put("bg_id", "");
                    jsonObject.put("skin_color", responseObject.getString("skin_color"));
                    jsonObject.put("face_shape", responseObject.getString("face_shape"));
                    jsonObject.put("animation_id", jsonAnimId);
                    jsonObject.put("assets_color", jsonAssetColorMeta);
                    jsonObject.put("is_default", "1");
                    jsonObject.put("gender", responseObject.getString("gender"));

                    jsonObject.put("json_char", jsonCharMeta);
                    jsonObject.put("json_assets", jsonAssetMeta);
                    jsonObject.put("json_bg", "");
                    jsonObject.put("json_animation", jsonAnimMeta);
                    jsonObject.put("audio_path", strReboundAudioPath);
                    jsonObject.put("music_path", strReboundMusicPath);

                    if(loadingIndicator !=null)  loadingIndicator.smoothToHide();


                    mirrorTxt.setEnabled(true);
                    mirrorTxt.setClickable(true);
                    mirrorTxt.setOnClickListener(this);

                    // Empty strings mean no track: with both paths empty the theme opens at once;
                    // with only the voice path empty the music is fetched; otherwise the voice is
                    // fetched first and the receiver chains the music. Example: voice "" and music
                    // "m.mp3" sets the music flag, and the first completion opens the theme.
                    if(strReboundAudioPath != null && strReboundAudioPath.length() == 0) {
                        if(strReboundMusicPath != null && strReboundMusicPath.length() == 0) {
                            callingThemeActivity();
                        }
                        else {
                            deleteMP3MusicFileExists();
                            isReboundMusicDownloaded = true;
                            DownloadVideoManager.getDownloadVideoInstance().downloadReboundMusic(ReboundActivity.this, strReboundMusicPath);
                        }
                    }
                    else {
                        deleteMP3AudioFileExists();
                        isReboundAudioDownloaded = true;
                        DownloadVideoManager.getDownloadVideoInstance().downloadReboundAudio(ReboundActivity.this,strReboundAudioPath);
                    }

                }
                catch (JSONException e) {
                    if(loadingIndicator !=null)  loadingIndicator.smoothToHide();
                    mirrorTxt.setEnabled(true);
                    mirrorTxt.setClickable(true);
                    mirrorTxt.setOnClickListener(this);
                    e.printStackTrace();
                    Log.e(TAG, "ARView Exception:" + e.getMessage());

                }
            }
        } catch (JSONException e) {
            if(loadingIndicator !=null){    loadingIndicator.smoothToHide();
            }
            mirrorTxt.setEnabled(true);
            mirrorTxt.setClickable(true);
            mirrorTxt.setOnClickListener(this);
            Log.e(TAG, "handlingRebound JSONException:" + e.getMessage());
        }

    }

    /* handle Default Avatar */
    private void handlingDefaultAvatar(String strResponse) {
        try {
            // This local jsonObject shadows the field, so parsing here leaves the avatar JSON
            // untouched.
            JSONObject jsonObject = new JSONObject(strResponse);
            String strStatus = (String) jsonObject.get("status");
            if (strStatus.equals("0")) {
                Log.d(TAG, "handlingDefaultAvatar - failure");
                if(loadingIndicator !=null)  loadingIndicator.smoothToHide();
                Toast.makeText(ReboundActivity.this, R.string.failStatus, Toast.LENGTH_LONG).show();
                mirrorTxt.setEnabled(true);
                mirrorTxt.setClickable(true);
                mirrorTxt.setOnClickListener(this);
            } else if (strStatus.equals("1")) {
                // The "response" object holds the user's avatarlist, which loadAvatarCollection
                // reads.
                JSONObject jsonResponse = jsonObject.getJSONObject("response");
                Log.d(TAG, "handlingDefaultAvatar - Success");
                loadAvatarCollection(jsonResponse);

            }
        } catch (JSONException e) {
            if(loadingIndicator !=null)  loadingIndicator.smoothToHide();
            mirrorTxt.setEnabled(true);
            mirrorTxt.setClickable(true);
            mirrorTxt.setOnClickListener(this);
            Log.e(TAG, "handlingRebound JSONException:" + e.getMessage());
        }

    }

    private void loadAvatarCollection(JSONObject jsonObject) {
        try {

            // reboundObjectArrayList must have an entry at index, the position of the card on top.
            VideoFeedObject videoFeedObject = reboundObjectArrayList.get(index);
            String charId = videoFeedObject.getCharId();
            jsonCharMeta = videoFeedObject.getJsonChar();
            jsonAssetMeta = videoFeedObject.getJsonAssets();
            jsonAnimMeta = videoFeedObject.getJsonAnimation();
            jsonAnimId = videoFeedObject.getAnimationId();
            jsonAssetColorMeta = videoFeedObject.getAssetColor();
            strReboundAudioPath = videoFeedObject.getAudioPath();
            // These cached values stay until the next call and are read by handlingReboundAvatar
            // after the 505 reply.
            strReboundMusicPath = videoFeedObject.getMusicPath();

            // Turn the embedded char_metadata string into a nested JSON object
            String charMeta = jsonCharMeta.replace("\"char_metadata\":", "\"char_metadata\":\"");
            // The replacements match exact text, including literal backslash-r backslash-n
            // sequences, and strip the quotes around braces; the "}," rule hits every brace
            // followed by a comma, and any other formatting of jsonChar makes the parse below
            // throw into the catch.
            charMeta = charMeta.replace("},", "}\",");

            charMeta = charMeta.replace("\"{\\r\\n", "{");
            charMeta = charMeta.replace("\\r\\n}\\\",", "},");
            charMeta = charMeta.replace("}\"", "}");
            charMeta = charMeta.replace("\"{", "{");

            JSONObject jsonCharMetadata = new JSONObject(charMeta);
            // char_type_id is read from the top level of the rewritten string.
            String char_type_id = jsonCharMetadata.getString("char_type_id");


            JSONArray jsonArray = jsonObject.getJSONArray("avatarlist");

            HashMap<String, String> objectHashMap = new HashMap<String, String>();

            // Two picks: the entry marked is_default gives a fallback path, and a char_type_id to
            // texture_path map is built; a later entry with the same type or default flag
            // overwrites an earlier one.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("is_default").equals("1")) {
                    strMatchedAvatarTexturePath = jsonArray.getJSONObject(i).getString("texture_path");
                }
                objectHashMap.put(jsonArray.getJSONObject(i).getString("char_type_id"), jsonArray.getJSONObject(i).getString("texture_path"));
            }

            // A type match wins over the default. Example: entries {type 2, default 1, a.png} and
            // {type 5, default 0, b.png} give b.png for char_type_id 5 and a.png for 7; with no
            // default and no match the field keeps its previous value.
            if (objectHashMap.keySet().contains(char_type_id)) {

                try{
                    strMatchedAvatarTexturePath = objectHashMap.get(char_type_id);
                }catch(Exception e){
                    Log.e(TAG, "Rebound avatar exception:" + e.getMessage());
                }
            }

            if (charId != null) {
                // The intent's userID goes with the 505 request, while the 406 request used
                // preferenceStore's ID.
                getReboundAvatar("YOUR_API_KEY", charId, userID);
            }
            // The loader is hidden here while the 505 request is still pending.
            if(loadingIndicator !=null) loadingIndicator.smoothToHide();
        } catch (JSONException e) {
            if(loadingIndicator !=null) {  loadingIndicator.smoothToHide();
            }
            Log.e(TAG, "loadCategory Exception:" + e.getMessage());
        }
    }

    /* load Rebound Stack */
    private void loadReboundStack(JSONObject jsonResponse) {

        try {

            // Each list entry becomes a User card holding its thumbnail, title and raw JSON.
            JSONArray reboundArray = jsonResponse.getJSONArray("list");
            if (filteredList.size() > 0) {
                filteredList.clear();
            }
            for (int i = 0; i < reboundArray.length(); i++) {
                User rebound = new User();
                rebound.setAvatarUrl(reboundArray.getJSONObject(i).getString("thumb_image"));
                rebound.setDisplayName(reboundArray.getJSONObject(i).getString("post_title"));
                rebound.setRebound(reboundArray.getJSONObject(i));
                filteredList.add(rebound);
            }

            // Old card views are removed before the new stack is shown, so a repeated 504 reply
            // does not pile cards onto earlier ones.
            if (reboundStackLayout != null) {
                reboundStackLayout.removeAllViews();

            }

            // With an empty list no card is shown, and reboundStackLayout stays null if it was
            // never shown before.
            if (filteredList.size() > 0) {
                showReboundStack(filteredList);
            }
            if(loadingIndicator !=null)   loadingIndicator.smoothToHide();
        } catch (JSONException e) {
            Log.e(TAG, "loadChatList Exception:" + e.getMessage());
        }
    }

    /**
     * Shows one card at a time: the layout's publish subject reports the remaining card count, and
     * when it reaches zero the next card is bound. Example with 3 cards: index 2 advances to 3,
     * equals the size and wraps to 0, so the stack loops. Index is not reset here, so the first
     * card shown is the one at the current index.
     */
    private void showReboundStack(ArrayList<User> reboundList) {

        if(loadingIndicator !=null)    loadingIndicator.smoothToHide();
        reboundStackLayout = (TinderStackLayout) findViewById(R.id.tsl_rebound);
        tinderCardView = new TinderCardView(this);
        tinderCardView.bind(reboundList.get(index));
        reboundStackLayout.addCard(tinderCardView);

        // observeOn moves the count callbacks onto the main thread, where views may be added.
        reboundStackLayout.getPublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "All items loaded");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Exception:" + e.getMessage());
                    }

                    @Override
                    public void onNext(Integer countAvailableCard) {
                        if (countAvailableCard == 0) {
                            index = index + 1;


                            if (filteredList.size() == index) index = 0;
                            addReboundStack(filteredList, index);

                        }
                    }
                });
    }

    /**
     * The index parameter shadows the field; the caller passes the already wrapped field value.
     */
    private void  addReboundStack(ArrayList<User> reboundList, int index) {

        tinderCardView = new TinderCardView(this);
        tinderCardView.bind(reboundList.get(index));
        reboundStackLayout.addCard(tinderCardView);
    }

    private boolean deleteMP3AudioFileExists() {
        // Returns true only when an existing file was removed; the music helper below works the
        // same way.
        File fdelete = new File(this.getExternalFilesDir(null) + "/brarano/avatar/temp/voice.mp3");
        if (fdelete.exists()) {
            return fdelete.delete();
        }
        return false;
    }

    private boolean deleteMP3MusicFileExists() {
        File fdelete = new File(this.getExternalFilesDir(null) + "/brarano/avatar/temp/music.mp3");
        if (fdelete.exists()) {
            return fdelete.delete();
        }
        return false;
    }


    /**
     * Registered for DownloadManager completions between onStart and onStop, so completions while
     * stopped are not seen. Trace with voice v.mp3 and music m.mp3: the first completion finds the
     * voice flag set, clears it, starts the music and sets the music flag; the second completion
     * sees the music flag and opens the theme. With music "", the first completion opens the
     * theme.
     */
    private BroadcastReceiver downloadReboundAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Downloaded rebound audio:");
            // && binds tighter than ||, so this reads: the music path is empty, or music was the
            // pending download.
            if(strReboundMusicPath != null && strReboundMusicPath.length() == 0 || isReboundMusicDownloaded) {
                isReboundMusicDownloaded = false;

                callingThemeActivity();
            }
            // The voice is in: the music is downloaded next, when there is any.
            else if(isReboundAudioDownloaded) {
                isReboundAudioDownloaded = false;
                deleteMP3MusicFileExists();
                if(strReboundMusicPath != null) {
                    isReboundMusicDownloaded = true;

                    DownloadVideoManager.getDownloadVideoInstance().downloadReboundMusic(ReboundActivity.this, strReboundMusicPath);
                } else {
                    callingThemeActivity();
                }
            }
        }
    };



    /**
     * The gyro check only warns; the flow continues without the sensor.
     */
    private void callingThemeActivity() {
        /* Gyro enable check*/
        if (!ApplicationUtilities.getGyroSupport(ReboundActivity.this)) {
            Toast.makeText(this, "Gyro sensor is required for this feature.", Toast.LENGTH_LONG).show();
        }

        // From API 23 runtime permissions apply, so the launch is left to onPermissionResult,
        // which starts the theme screen when request code 8 is reported granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String writeExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String recordAudio = Manifest.permission.RECORD_AUDIO;
            String camera = Manifest.permission.CAMERA;
            ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(ReboundActivity.this, new String[]{writeExternalStorage, recordAudio, camera}, 8);
        } else {
            // Builds the same intent as onPermissionResult; keep the extras of both in step so
            // both API paths open the theme screen alike.
            try {
                if (jsonObject != null) {
                    Intent intent = new Intent(getApplicationContext(), AvatarThemeActivity.class);
                    intent.putExtra("IsARChatMessage", false);
                    intent.putExtra("IsArBackDialogNotNeeded", true);
                    intent.putExtra("EditAvatarJSON", jsonObject.toString());
                    intent.putExtra("enable_record","create_avatar_feed");
                    intent.putExtra("source","rebound");
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults != null) {
            boolean permissionsResult = grantResults.length > 0;

            // Every requested permission must be granted. An empty grantResults array leaves
            // permissionsResult false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) permissionsResult = false;
            }
            // Forwarded for any request code; onPermissionResult decides what it means.
            onPermissionResult(permissionsResult, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode, String[] permissions, int[] grantResults) {
        if (isGranted) {
            try {
                // 8 is the only code this activity requests, from callingThemeActivity.
                if (requestCode == 8) {
                    if (jsonObject != null) {
                        Intent intent = new Intent(getApplicationContext(), AvatarThemeActivity.class);
                        intent.putExtra("IsARChatMessage", false);
                        intent.putExtra("IsArBackDialogNotNeeded", true);
                        intent.putExtra("EditAvatarJSON", jsonObject.toString());
                        intent.putExtra("enable_record","create_avatar_feed");
                        intent.putExtra("source","rebound");
                        startActivity(intent);
                    }
                }


            } catch (Exception e) {
            }
        } else {
            // Codes 2 and 6 get specific messages; a denial of this activity's code 8 shows the
            // general one.
            ApplicationUtilities.createPermissionAlertDialog(ReboundActivity.this, "Cancel", "ALERT", (requestCode == 2) ? "Please enable camera permission to proceed further." : (requestCode == 6) ? "Please enable storage permission to use your local storage." : "Please enable all the required permissions to avail all the features.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    public void onViewReboundListeners(View view) {

            // Opens the video viewer for the feed object at the current card's index;
            // reboundObjectArrayList holds entries only after a 504 reply has been parsed.
            VideoFeedObject videoFeedObject =  reboundObjectArrayList.get(index);
            Intent intent = new Intent(ReboundActivity.this, ARVideoViewActivity.class);
            intent.putExtra("video_feed_object", videoFeedObject);
            startActivity(intent);
    }

    public void onReboundAvatarClick() {
        // The button is disabled while the default-avatar → rebound-avatar chain is in flight, so
        // repeated taps cannot start parallel requests. It is enabled again on default-avatar or
        // rebound-avatar failure or error, or after the rebound avatar loads.
        mirrorTxt.setClickable(false);
        mirrorTxt.setOnClickListener(null);
        mirrorTxt.setEnabled(false);
        // Starts the 406 then 505 chain with the stored user's ID.
        getDefaultAvatar(preferenceStore.getUserID());
    }

    public void onHeaderBackClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so the download receiver is live only while the
        // activity is started.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReboundAudioReceiver, filter);

        BraranoAppSee.getInstance().startScreen(ReboundActivity.this, getResources().getString(R.string.rebound));
    }

    @Override
    public void onStop() {
        super.onStop();

        // The try catches the IllegalArgumentException Android throws when unregistering a
        // receiver that is not registered.
        try{
            if (downloadReboundAudioReceiver != null) {

                unregisterReceiver(downloadReboundAudioReceiver);

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

    }


    @Override
    public void onClick(View view) {
        // Only the rebound button is routed here; other view ids are ignored.
        switch (view.getId()){
            case R.id.txtBtnRebound:
                onReboundAvatarClick();
                break;
        }

    }
}
