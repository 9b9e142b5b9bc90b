/*
 * Runs the app's home screen. It hosts one shared Unity player inside a layout, fetches the user's
 * avatar list from a web service on every resume, shows it in a horizontal list, and sends the
 * default avatar's JSON to Unity to render. Tapping a row shows that avatar in Unity and asks
 * AvatarService to make it the default (request 405). The reply comes back through onReceiveResult
 * and triggers a fresh fetch. Buttons open other screens, and several of them wait until both
 * jsonDefAvatar and isAvatarLoaded are set. Permission requests use codes 2, 6, 7 and 8 and
 * continue in onPermissionResult, and raw input events go to the Unity player.
 */
package com.brarano.avmessage.Home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.AvatarCollectionAdapter;
import com.brarano.avmessage.AvatarCreation.AvatarARViewActivity;
import com.brarano.avmessage.AvatarCreation.PhotoPreviewActivity;
import com.brarano.avmessage.BroadcastReceiver.UnityHelperReceiver;
import com.brarano.avmessage.Chat.ChatHomeActivity;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.SlidingMenuLayout;
import com.brarano.avmessage.Model.AvatarCollection;
import com.brarano.avmessage.Permissions.PermissionGrantedListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.AvatarService;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserProfile.UserProfileActivity;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.brarano.avmessage.levels.AvatarLevelsActivity;
import com.brarano.avmessage.onitemclick.RecyclerItemClickListener;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: service replies arrive in onReceiveResult, permission outcomes in
 * onPermissionResult, and the end of the Unity avatar load in onAvatarLoad.
 */
public class DefaultAvatarActivity extends FragmentActivity implements ServiceResultReceiver.Receiver,
        PermissionGrantedListener, UnityHelperReceiver.AvatarLoadingEndInterface {

    private static final String TAG = "DefaultAvatarActivity";
    /**
     * A compile-time constant, so the Log.d calls guarded by it are kept or dropped as a block.
     */
    private static final boolean DEBUG = true;
    SlidingMenuLayout mLayout;
    RecyclerView mAvatarlistRecyclerView;
    PreferenceStore preferenceStore;

    String strUserID = null;
    ImageButton imgBtnMenu;
    private ApplicationUtilities mAppUtilities;
    /**
     * The same object as ApplicationUtilities.mUnityPlayer, obtained through getUnityPlayer.
     * onResume adds it to unitySurfaceDefAvatar and onPause removes it.
     */
    protected UnityPlayer mUnityPlayerDefAva;
    RelativeLayout unitySurfaceDefAvatar;
    private RelativeLayout unityLaunchScreen;
    private ServiceResultReceiver mReceiver;
    Intent intentWebservice;
    AvatarCollectionAdapter mAdapterAvatarCollection;
    /**
     * Filled in place by loadAvatarCollection and never replaced, so the adapter and the tap
     * listener see the current entries. Its size drives the five-avatar limit in
     * onBraranoAddNewAvatarClick.
     */
    ArrayList<AvatarCollection> listAvatarCollection = new ArrayList<AvatarCollection>();
    /**
     * The last list entry whose is_default is "1". It stays null until a fetch finds one, and the
     * Chat, AR, Edit and Feed actions check it before starting.
     */
    private JSONObject jsonDefAvatar = null;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private ListView lvMenu;
    private String[] lvMenuItems;
    private FrameLayout layout_home_avatar;
    private TextView txtAvatarLevelTitle, txtAvatarLevel, txtAvatarChat, txtAvatarFeed;
    private LinearLayout levelsLayout = null;
    private UnityHelperReceiver unityHelperReceiver;
    private boolean isScreenRecording = true;
    /**
     * Set only by onAvatarLoad, once Unity has finished loading the avatar. Together with
     * jsonDefAvatar it gates the Chat, AR and Feed launches.
     */
    private boolean isAvatarLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated as a SlidingMenuLayout so toggleMenu and onMenuItemClick can open and close the
        // side menu.
        mLayout = (SlidingMenuLayout) getLayoutInflater().inflate(R.layout.fragment_central,
                null);
        setContentView(mLayout);
        preferenceStore = new PreferenceStore(this);
        ApplicationUtilities.isUnityLoaded = false;
        unitySurfaceDefAvatar = (RelativeLayout) findViewById(R.id.unitySurfaceDefault);
        unityLaunchScreen = (RelativeLayout) findViewById(R.id.unityLaunchScreen);

        // Sets a 32-bit RGBX window format before the Unity player is created and attached to this
        // window.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Reuses the application-wide player if one exists. Otherwise a new one is built bound to
        // this activity.
        mUnityPlayerDefAva = getUnityPlayer(this);

        levelsLayout = (LinearLayout) mLayout.findViewById(R.id.levelsLayout);
        levelsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBraranoLevelsClick();
            }
        });
        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(DefaultAvatarActivity.this,
                R.color.darkish_pink));
        
        // The menu texts come from a string array resource. onMenuItemClick indexes the same array
        // by row position.
        lvMenuItems = getResources().getStringArray(R.array.menu_items);
        lvMenu = (ListView) findViewById(R.id.menu_listview);
        layout_home_avatar = (FrameLayout) findViewById(R.id.layout_home_avatar);

        lvMenu.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                lvMenuItems));
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                onMenuItemClick(adapter, view, position, id);
            }
        });
        imgBtnMenu = (ImageButton) findViewById(R.id.button_menu);
        imgBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu(view);
            }
        });
        setTypeface();
    }

    /**
     * Lazily creates the single UnityPlayer kept in a static field of ApplicationUtilities. Later
     * calls return that instance until onDestroy clears the field.
     */
    private UnityPlayer getUnityPlayer(Activity myActivity) {
        if (ApplicationUtilities.mUnityPlayer == null) {
            ApplicationUtilities.mUnityPlayer = new UnityPlayer(myActivity);
        }
        return ApplicationUtilities.mUnityPlayer;
    }

    @Override
    public void onAvatarLoad() {
        Log.d(TAG, "Avatar is loaded");
        isAvatarLoaded = true;
        if (loadingIndicator != null)
            loadingIndicator.smoothToHide();
        unityLaunchScreen.setVisibility(View.GONE);
    }

    public void toggleMenu(View v) {
        mLayout.toggleMenu();
    }

    private void onMenuItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Only shows the tapped item's text from lvMenuItems, then closes the menu with the same
        // toggle used by the menu button.
        Toast.makeText(this, "Clicked : " + lvMenuItems[position], Toast.LENGTH_SHORT).show();
        mLayout.toggleMenu();
    }

    /**
     * Posts a JSON body to the default-avatar service on a background thread, then handles the
     * reply on the UI thread. It refills the list, stores the default avatar and sends it to
     * Unity. With showAll true the filter is left off. If that reply has no default, the call is
     * repeated once with showAll false, which adds is_default "1". That second call never repeats
     * again, so there is at most one retry.
     */
    private void getDefaultAvatarHome(final String userID, final boolean showAll) {
        try {
            if (DEBUG)
                Log.d(TAG, "nt_save_avatar : getDefaultAvatarHome");
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("apikey", "YOUR_API_KEY");
                // The is_default filter is sent only on the fallback request, so the first request
                // returns the whole list.
                if (!showAll) jsonObject.put("is_default", "1");
                jsonObject.put("user_id", userID);
                if (DEBUG)
                    Log.d(TAG, "nt_save_avatar Def ava input:" + jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "nt_save_avatar Def ava Exception:" + e.getMessage());
            }
            // Network I/O cannot run on Android's main thread, so the blocking OkHttp call goes in
            // doInBackground. onPostExecute runs back on the UI thread, where views and
            // UnitySendMessage can be used.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        String json_string = callingOKhttp3Request(Webservices.GET_DEFALUT_AVATAR,
                                jsonObject.toString());
                        if (DEBUG)
                            Log.d(TAG, "nt_save_avatar AsyncTask response:" + json_string);

                        return json_string;
                    } catch (Exception r) {
                        Log.d(TAG, "nt_save_avatar Exception :" + r.getLocalizedMessage());

                        r.printStackTrace();
                        // A null result means the transport or request failed. onPostExecute then
                        // only logs it.
                        return null;
                    }
                }

                protected void onPostExecute(String result) {
                    if (DEBUG)
                        Log.d(TAG, "nt_save_avatar onPostExecute");
                    if (result != null) {

                        try {

                            JSONObject json_object = new JSONObject(result);
                            String status = (String) json_object.get("status");
                            // Status "0" is only logged. Any value other than "0" or "1" is
                            // ignored without a log.
                            if (status.equals("0")) {
                                if (DEBUG)
                                    Log.d(TAG, "nt_save_avatar getDefaultAvatarHome - failure");
                            } else if (status.equals("1")) {
                                if (DEBUG)
                                    Log.d(TAG, "nt_save_avatar getDefaultAvatarHome - Success");

                                JSONObject responseObj = (JSONObject) json_object
                                        .get("response");
                                // The list is refilled before the default is picked out, so the
                                // row scroll and the Unity avatar come from the same reply.
                                loadAvatarCollection(responseObj);
                                // parse JSON data
                                JSONArray jArray = (JSONArray) responseObj.get("avatarlist");
                                // Every entry is checked, so if several have is_default "1", the
                                // last one ends up in jsonDefAvatar. Example: flags "0","1","1"
                                // give the entry at index 2.
                                for (int i = 0; i < jArray.length(); i++) {
                                    if ((jArray.getJSONObject(i).getString("is_default")).equals("1")) {
                                        jsonDefAvatar = jArray.getJSONObject(i);
                                    }
                                }

                                if (jsonDefAvatar != null) {
                                    if (DEBUG)
                                        Log.d(TAG, "**** nt_save_avatar Default Avatar JSON : " + jsonDefAvatar.toString());
                                    // Keeps the default avatar's JSON in preferences, so it is
                                    // available outside this activity.
                                    preferenceStore.setDefAvatarJSON(jsonDefAvatar.toString());
                                    // The user id is sent to the Unity object before load_home, so
                                    // the scene has it when the avatar JSON arrives.
                                    UnityPlayer.UnitySendMessage("sManager", "set_user_id", userID);
                                    UnityPlayer.UnitySendMessage("sManager", "load_home", jsonDefAvatar.toString());
                                } else if (showAll) { // There is no default avatar.
                                    getDefaultAvatarHome(strUserID, false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "nt_save_avatar getDefaultAvatarHome JSONException:" + e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "nt_save_avatar Fail to load avatar.");
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "nt_save_avatar Def ava exception:" + e.getLocalizedMessage());

        }
    }

    /**
     * Sends a blocking POST of a JSON string and returns the reply body as a string. It must only
     * be called off the main thread, as doInBackground does. A new client is built on every call.
     */
    private String callingOKhttp3Request(String url, String json) throws IOException {

        OkHttpClient.Builder b = new OkHttpClient.Builder();
        // Connect, write and read each time out after 30 seconds. A stalled phase then throws
        // IOException, which doInBackground turns into a null result.
        b.connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = b.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        // The body is returned whatever the HTTP status code. Only transport failures throw, so
        // callers must look at the JSON "status" field.
        return response.body().string();
    }

    /**
     * Builds the set-default request and hands it to AvatarService as request 405. The result
     * comes back asynchronously through onReceiveResult.
     */
    public void setDefaultAvatar(String x_api_key, String avatar_id, String user_id) {
        JSONObject input = new JSONObject();
        try {

            input.put("apikey", x_api_key);
            input.put("avatar_id", avatar_id);
            input.put("user_id", user_id);
            if (DEBUG)
                Log.d(TAG, "setDefaultAvatar input:" + input.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());

        }
        callingService(input.toString(), 405, Webservices.SET_DEFAULT_AVATAR);
    }

    /**
     * Starts AvatarService with the URL, the JSON request and a ServiceResultReceiver. The service
     * reports back through the receiver with the same requestId.
     */
    private void callingService(String input, int requestId, String url) {
        try {
            // Handler() binds to the calling thread's looper. Called from the UI thread, this
            // makes onReceiveResult run there too, so it can touch the adapter.
            mReceiver = new ServiceResultReceiver(new Handler());
            mReceiver.setReceiver(this);
            // Kept in a field so onPause can stop the service if the activity leaves while a
            // request is running.
            intentWebservice = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(),
                    AvatarService.class);
            intentWebservice.putExtra("url", url);
            intentWebservice.putExtra("receiver",
                    mReceiver);
            // The id travels as a string, and onReceiveResult parses it back with Integer.valueOf.
            intentWebservice.putExtra("requestId", String.valueOf(requestId));
            intentWebservice.putExtra("request", input);
            startService(intentWebservice);
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
        }
    }

    /**
     * Turns each avatarlist entry into an AvatarCollection row, then shows the list scrolled to
     * the default entry. Each of getString("avatar_id"), "is_default", "thumb_gif" and
     * "thumb_image" throws when its key is missing, which ends the loop in the catch without
     * calling showAvatarCollection.
     */
    private void loadAvatarCollection(JSONObject json_object) {
        try {
            JSONArray jArray = json_object.getJSONArray("avatarlist");

            // Cleared in place rather than replaced, so references to listAvatarCollection held by
            // the tap listener stay valid.
            if (listAvatarCollection.size() > 0) {
                listAvatarCollection.clear();
            }
            // Ends up as the index of the last entry flagged default, or 0 if none is. Example:
            // flags "0","0","1","0" give 2, so the list scrolls to the third row.
            int AVATAR_POSITION = 0;
            for (int i = 0; i < jArray.length(); i++) {
                AvatarCollection catNode = new AvatarCollection();
                catNode.ava_json_item = jArray.getJSONObject(i);
                catNode.ava_avatar_id = jArray.getJSONObject(i).getString("avatar_id");
                catNode.ava_is_default = jArray
                        .getJSONObject(i).getString("is_default");
                if (catNode.ava_is_default.equals("1"))
                    AVATAR_POSITION = i;
                catNode.ava_thumb_gif = jArray.getJSONObject(i).getString("thumb_gif");
                catNode.ava_thumb_image = jArray.getJSONObject(i).getString(
                        "thumb_image");

                listAvatarCollection.add(catNode);
            }
            showAvatarCollection(listAvatarCollection, AVATAR_POSITION);
        } catch (JSONException e) {
            Log.e(TAG, "loadCategory Exception:" + e.getMessage());
        }
    }

    /**
     * Puts a fresh adapter and layout manager on the list on every load. The tap listener is added
     * only once, so the list it reads must be the same object on each call, which
     * loadAvatarCollection ensures.
     */
    private void showAvatarCollection(final ArrayList<AvatarCollection> listAvatar, int AVATAR_POSITION) {
        try {

            mAdapterAvatarCollection = new AvatarCollectionAdapter(this,
                    listAvatar);
            // the tap listener is added on the first load only, so one tap sends one request
            boolean isFirstLoad = mAvatarlistRecyclerView == null;
            mAvatarlistRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_avatarlist);
            mAvatarlistRecyclerView.setHasFixedSize(true);


            LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL,
                    false);

            // The scroll is stored in the layout manager before it is attached and takes effect on
            // the next layout pass.
            layoutManager.scrollToPosition(AVATAR_POSITION);
            mAvatarlistRecyclerView.setLayoutManager(layoutManager);
            // A zero change duration makes notifyItemChanged redraw a row at once, with no
            // cross-fade animation.
            mAvatarlistRecyclerView.getItemAnimator().setChangeDuration(0);

            mAvatarlistRecyclerView.setAdapter(mAdapterAvatarCollection);

            if (isFirstLoad) mAvatarlistRecyclerView
                    .addOnItemTouchListener(new RecyclerItemClickListener(this,
                            new RecyclerItemClickListener.OnItemClickListener() {

                                // Order: redraw the old row, store the new index, show the avatar
                                // in Unity, tell the server (request 405). Once it answers,
                                // handlingSetDefaultAvatar redraws the new row (on success) and
                                // fetches the full list again.
                                @Override
                                public void onItemClick(View view, int position) {
                                    mAdapterAvatarCollection.notifyItemChanged(ApplicationUtilities.AVATAR_SELECTED_POSITION);
                                    ApplicationUtilities.AVATAR_SELECTED_POSITION = position;
                                    AvatarCollection mAvatarCollection = listAvatar.get(position);

                                    UnityPlayer.UnitySendMessage("ScreenManager", "load_avatar", mAvatarCollection.ava_json_item.toString());
                                    setDefaultAvatar("YOUR_API_KEY", mAvatarCollection.ava_avatar_id, strUserID);
                                }
                            }));

        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.getLocalizedMessage());
        }
    }

    private void setTypeface() {
        txtAvatarLevelTitle = (TextView) findViewById(R.id.txtAvatarLevelTitle);
        txtAvatarLevel = (TextView) findViewById(R.id.txtAvatarLevel);
        txtAvatarChat = (TextView) findViewById(R.id.txtAvatarChat);
        txtAvatarFeed = (TextView) findViewById(R.id.txtAvatarFeed);
        new TextviewTypefaceUtils(getApplicationContext())
                .setExoMediumFont(txtAvatarLevelTitle);
        new TextviewTypefaceUtils(getApplicationContext())
                .setExoMediumFont(txtAvatarLevel);
        new TextviewTypefaceUtils(getApplicationContext()).setExoLightFont(txtAvatarChat);
        new TextviewTypefaceUtils(getApplicationContext()).setExoLightFont(txtAvatarFeed);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 1 carries the service's result string, and code 2 carries an error text that is
        // shown as a toast. Any other code is ignored.
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                String serviceId = resultData.getString("requestId");
                // Routes by the request id passed to callingService: 405 is set-default and 406 is
                // get-default. Other ids are dropped.
                switch (Integer.valueOf(serviceId)) {
                    case 405:
                        handlingSetDefaultAvatar(result);
                        break;
                    case 406:
                        handlingGetDefaultAvatar(result);
                        break;
                }
                break;
            case 2:
                // Handle the error
                String error = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Handles a get-default reply that comes from AvatarService rather than the AsyncTask. It
     * parses the same way as onPostExecute but also hides the spinner. If no default is found, it
     * always falls back to a filtered request, whatever the first request's scope was.
     */
    private void handlingGetDefaultAvatar(String response) {
        Log.d(TAG, "*************** handlingGetDefaultAvatar response ******" + response.toString());
        try {

            JSONObject json_object = new JSONObject(response);
            String status = (String) json_object.get("status");
            if (status.equals("0")) {
                if (DEBUG)
                    Log.d(TAG, "nt_save_avatar getDefaultAvatarHome - failure");
            } else if (status.equals("1")) {
                if (DEBUG)
                    Log.d(TAG, "nt_save_avatar getDefaultAvatarHome - Success");

                JSONObject responseObj = (JSONObject) json_object
                        .get("response");
                loadAvatarCollection(responseObj);
                // parse JSON data
                JSONArray jArray = (JSONArray) responseObj.get("avatarlist");
                for (int i = 0; i < jArray.length(); i++) {
                    if ((jArray.getJSONObject(i).getString("is_default")).equals("1")) {
                        jsonDefAvatar = jArray.getJSONObject(i);
                    }
                }

                if (jsonDefAvatar != null) {
                    if (DEBUG)
                        Log.d(TAG, "**** nt_save_avatar Default Avatar JSON : " + jsonDefAvatar.toString());
                    preferenceStore.setDefAvatarJSON(jsonDefAvatar.toString());
                    UnityPlayer.UnitySendMessage("sManager", "set_user_id", strUserID);
                    UnityPlayer.UnitySendMessage("sManager", "load_home", jsonDefAvatar.toString());
                    // Hides the spinner here as well as in onAvatarLoad, so it goes away once the
                    // reply arrives even before Unity finishes loading.
                    loadingIndicator.smoothToHide();

                } else { // There is no default avatar.
                    getDefaultAvatarHome(strUserID, false);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "handlingGetDefaultAvatar JSONException:" + e.getMessage());
        }
    }

    /**
     * On success the row at AVATAR_SELECTED_POSITION is redrawn. Then, whatever the reply, the
     * list is fetched again, so it is read after the server has made the set.
     */
    private void handlingSetDefaultAvatar(String response) {
        Log.d(TAG, "*************** handlingSetDefaultAvatar response ******" + response.toString());
        try {

            JSONObject json_object = new JSONObject(response);
            String status = (String) json_object.get("status");
            if (status.equals("0")) {
                if (DEBUG)
                Log.d(TAG, "handlingSetDefaultAvatar - failure");
            } else if (status.equals("1")) {
                if (DEBUG)
                    Log.d(TAG, "handlingSetDefaultAvatar - Success");
                // Redraws the row whose index the tap listener stored, so its default marking is
                // refreshed.
                mAdapterAvatarCollection.notifyItemChanged(ApplicationUtilities.AVATAR_SELECTED_POSITION);
            }
        } catch (JSONException e) {
            Log.e(TAG, "handlingSetDefaultAvatar JSONException:" + e.getMessage());
        }
        getDefaultAvatarHome(strUserID, true);
    }

    private void closeActivity() {
        if (mUnityPlayerDefAva != null) {
            Log.d(TAG, "nt_save_avatar DefaultAvatarActivity not null");

            finish();
        } else {
            Log.d(TAG, "nt_save_avatar DefaultAvatarActivity is null");

        }
    }

    /**
     * Quits the player when the activity is destroyed. The shared static field is cleared only if
     * it still holds this player, so the next getUnityPlayer call creates a new one.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) Log.d(TAG, "nt_save_avatar DefaultAvatarActivity- onDestroy");
        if (mUnityPlayerDefAva != null) {
            mUnityPlayerDefAva.quit();
            if (ApplicationUtilities.mUnityPlayer == mUnityPlayerDefAva)
                ApplicationUtilities.mUnityPlayer = null;
        }
    }

    // Pause Unity
    protected void onPause() {
        super.onPause();
        if (DEBUG) Log.d(TAG, "nt_save_avatar DefaultAvatarActivity- onPause");
        // Pairs with the registerReceiver call in onResume. A new receiver is created on each
        // resume.
        unregisterReceiver(unityHelperReceiver);
        if (intentWebservice != null)
            stopService(intentWebservice);
        // Sends Unity back to its init screen before pausing. onResume sends the same message
        // again before the home avatar is reloaded.
        UnityPlayer.UnitySendMessage("sManager", "load_initscreen", "");
        if (mUnityPlayerDefAva != null)
            mUnityPlayerDefAva.pause();
        // The player is detached on every pause. ViewGroup.addView throws if the view already has
        // a parent, so this lets onResume add it again.
        unitySurfaceDefAvatar.removeView(mUnityPlayerDefAva);
    }

    // Resume Unity
    protected void onResume() {
        super.onResume();
        if (DEBUG) Log.d(TAG, "nt_save_avatar DefaultAvatarActivity- onResume");

        // The player resumes before it is added back to the layout further down.
        if (mUnityPlayerDefAva != null)
            mUnityPlayerDefAva.resume();
        //Unity Receiver
        unityHelperReceiver = new UnityHelperReceiver();
        IntentFilter intentFilter = new IntentFilter("com.brarano.BraraNoAvatar.Utility.UnityAvatarLoaded");
        // The priority only matters if the broadcast is sent as an ordered broadcast.
        intentFilter.setPriority(999);
        registerReceiver(unityHelperReceiver, intentFilter);
        // Passes this activity to the receiver through its onAvatarLoad method. The activity's own
        // onAvatarLoad is the AvatarLoadingEndInterface callback.
        unityHelperReceiver.onAvatarLoad(DefaultAvatarActivity.this);

        try {

            mAppUtilities = new ApplicationUtilities();
            UnityPlayer.UnitySendMessage("sManager", "load_initscreen", "");
            // The user id is read before getDefaultAvatarHome below, which sends it in the request
            // body.
            strUserID = preferenceStore.getUserID();
        } catch (Exception e) {
            Log.e(TAG, "Exception:");
            Log.e(TAG, "Exception:" + e.getLocalizedMessage());

        }
        // Puts the player back into the surface that onPause removed it from.
        unitySurfaceDefAvatar.addView(mUnityPlayerDefAva);
        mAppUtilities.enableUnityZOverlay(mUnityPlayerDefAva);
        // The full list is fetched again on every resume, so avatars created or edited on other
        // screens show up when the user returns.
        getDefaultAvatarHome(strUserID, true);

    }

    protected void onStop() {
        super.onStop();
        if (DEBUG) Log.d(TAG, "nt_save_avatar DefaultAvatarActivity- onStop");

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the system's low-memory signal straight on to the Unity player.
        mUnityPlayerDefAva.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the most severe level reached while the app runs in the foreground triggers Unity's
        // low-memory handling. Other trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayerDefAva.lowMemory();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it and not the one that first
        // started the activity.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DEBUG) Log.d(TAG, "nt_save_avatar DefaultAvatarActivity- onConfigurationChanged");

        // Unity is told about rotation and other configuration changes that the activity handles
        // without being recreated.
        mUnityPlayerDefAva.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (DEBUG) Log.d(TAG, "nt_save_avatar DefaultAvatarActivity- onWindowFocusChanged");

        mUnityPlayerDefAva.windowFocusChanged(hasFocus);
    }

    // Force event injection by overriding dispatchKeyEvent().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go to Unity from here. Down and up events follow normal
        // dispatch and reach onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayerDefAva.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key events that no view handles go to the Unity player, and its result becomes the
        // return value.
        return mUnityPlayerDefAva.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayerDefAva.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not used by a view go to the Unity scene.
        return mUnityPlayerDefAva.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        // Non-touch motion, such as joystick or trackball input, is also handed to Unity.
        return mUnityPlayerDefAva.injectEvent(event);
    }

    /**
     * Opens the editor for the current default avatar, passing its gender, id and full JSON.
     * Nothing happens when there is no default yet, or when the JSON has no gender or avatar_id
     * key, because getString then throws into the empty catch.
     */
    public void onEditAvatarClick(View v) {
        try {
            if (jsonDefAvatar != null) {

                String strGender = "";
                String strEditJSON = "";
                String strEditAvatarID = "";

                strGender = jsonDefAvatar.getString("gender");
                strEditAvatarID = jsonDefAvatar.getString("avatar_id");
                strEditJSON = jsonDefAvatar.toString();

                Intent intentEditAvatar = new Intent(getApplicationContext(), MyAvatarActivity.class);
                intentEditAvatar.putExtra("Gender", strGender);
                intentEditAvatar.putExtra("EditAvatarJSON", strEditJSON);
                intentEditAvatar.putExtra("avatarID", strEditAvatarID);
                startActivity(intentEditAvatar);

            }
        } catch (JSONException e) {

        }
    }

    public void onBraranoAddNewAvatarClick(View v) {
        // The limit counts the rows from the last fetch. Five or more avatars shows a dialog
        // instead of starting creation.
        if (listAvatarCollection.size() >= 5) {
            ApplicationUtilities.createAlertDialog(DefaultAvatarActivity.this, "Ok", "Create TaDa Limitation",
                    "You have reached maximum of 5. You may choose edit to delete and recreate")
                    .show();
        } else {
            // On API 23 and above the camera permission is requested with code 2, and
            // PhotoPreviewActivity is started from onPermissionResult once it is granted. Below
            // 23, permissions are granted at install, so the screen opens at once.
            if (Build.VERSION.SDK_INT >= 23) {
                ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(
                        DefaultAvatarActivity.this, ApplicationUtilities.cameraPermissionArray
                        , 2);
            } else {
                preferenceStore.setFirstAvatar(false);
                startActivity(new Intent(this, PhotoPreviewActivity.class));
            }
        }
    }

    public void onBraranoChatClick(View v) {
        // Chat opens only after a default avatar has been fetched and Unity has finished loading
        // it. Until then the tap does nothing.
        if (jsonDefAvatar != null && isAvatarLoaded) {
            Intent intentChatListActivity = new Intent(getApplicationContext(), ChatHomeActivity.class);
            intentChatListActivity.putExtra("EditAvatarJSON", jsonDefAvatar.toString());
            startActivity(intentChatListActivity);
            overridePendingTransition(R.anim.slide_left_to_right, R.anim.stay);
        }
    }

    public void onBraranoARMessageClick(View v) {

        // The gyro check comes first. Devices without one get an alert and are never asked for
        // permissions.
        boolean gyroPresent = ApplicationUtilities.getGyroSupport(this);
        if (gyroPresent) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Storage, audio and camera are requested together with code 8. onPermissionResult
                // launches AvatarThemeActivity when all are granted.
                ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(
                        DefaultAvatarActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.RECORD_AUDIO", "android.permission.CAMERA"}
                        , 8);
            } else {
                try {
                    if (jsonDefAvatar != null && isAvatarLoaded) {
                        preferenceStore.getGender();
                        // getString throws JSONException when avatar_id is absent. That skips the
                        // launch through the empty catch.
                        jsonDefAvatar.getString("avatar_id");
                        Intent intent = new Intent(getApplicationContext(), AvatarThemeActivity.class);
                        intent.putExtra("IsARChatMessage", false);
                        intent.putExtra("EditAvatarJSON", jsonDefAvatar.toString());
                        intent.putExtra("enable_record", "create_avatar_feed");
                        startActivity(intent);
                    }
                } catch (JSONException e) {

                }
            }
        } else {
            ApplicationUtilities.createAlertDialog(DefaultAvatarActivity.this, "Ok", "ALERT",
                    "Gyro sensor is required for this feature.").show();

        }
    }

    /**
     * Opens the scan screen with no permission or avatar checks.
     */
    public void onBraranoScanClick(View v) {
        startActivity(new Intent(this, BraranoActivity.class));
        overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay);
    }

    public void onBraranoFeedClick(View v) {
        // The network check comes before any permission prompt. Offline taps only show a toast.
        if (ApplicationUtilities.isNetworkAvailable(this)) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (DEBUG)
                    Log.d(TAG, "SDK >= 23");
                // Storage access is requested with code 6. onPermissionResult opens the video feed
                // when it is granted.
                ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(
                        DefaultAvatarActivity.this, ApplicationUtilities.storagePermissionArray
                        , 6);
            } else {
                if (DEBUG)
                    Log.d(TAG, "Android < 6.0");
                if (jsonDefAvatar != null && isAvatarLoaded) {
                    startActivity(new Intent(this, AvatarVideoFeedActivity.class));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.stay);
                }
            }
        } else {
            ApplicationUtilities.showToast(this, getString(R.string.alert_no_internet), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens the profile for the user id read in onResume.
     */
    public void onBraranoProfileClick(View v) {
        Intent userProfileIntent = new Intent(this, UserProfileActivity.class);
        userProfileIntent.putExtra("user_id", strUserID);
        startActivity(userProfileIntent);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    public void onBraranoARViewClick(View v) {
        boolean gyroPresent = ApplicationUtilities.getGyroSupport(this);
        if (gyroPresent) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Code 7 continues in onPermissionResult, which opens the AR view when the default
                // avatar is loaded.
                ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(
                        DefaultAvatarActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.RECORD_AUDIO", "android.permission.CAMERA"}
                        , 7);
            } else {
                try {
                    if (jsonDefAvatar != null) {
                        if (jsonDefAvatar != null && isAvatarLoaded) {
                            // The Unity view is refreshed before AvatarARViewActivity starts.
                            mAppUtilities.refreshUnityView();
                            Intent intent = new Intent(getApplicationContext(), AvatarARViewActivity.class);
                            intent.putExtra("ScreenMode", "home");
                            intent.putExtra("ARView", true);
                            intent.putExtra("AvatarJSON", jsonDefAvatar.toString());
                            intent.putExtra("IsARChatMessage", false);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {

                }
            }
        } else
            ApplicationUtilities.createAlertDialog(DefaultAvatarActivity.this, "Ok", "ALERT", "Gyro sensor is required for this feature.")
                    .show();
    }

    public void onBraranoLevelsClick() {
        startActivity(new Intent(this, AvatarLevelsActivity.class));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity by default, and finish() is called
        // again after it.
        super.onBackPressed();
        finish();
    }

    /**
     * Access counts as granted only if every entry is PERMISSION_GRANTED. An empty grantResults,
     * as on a cancelled request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isPermissionGranted = grantResults != null && grantResults.length > 0;

        // A null array skips onPermissionResult entirely, so no screen opens and no alert is
        // shown.
        if (grantResults != null) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = false;
                }
            }
            onPermissionResult(isPermissionGranted, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionResult(boolean isPermissionGranted, int requestCode, String[] permissions, int[] grantResults) {
        String alertMsg;
        // Continues the action that asked for permissions, chosen by request code: 2 opens photo
        // preview, 6 opens the video feed, 7 opens the AR view and 8 opens the theme screen. Codes
        // 7 and 8 still need jsonDefAvatar and isAvatarLoaded, and other codes do nothing.
        if (isPermissionGranted) {
            if (requestCode == 2) {
                startActivity(new Intent(this, PhotoPreviewActivity.class));
            } else if (requestCode == 6) {
                startActivity(new Intent(this, AvatarVideoFeedActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.stay);
            } else if (requestCode == 7) {
                if (jsonDefAvatar != null && isAvatarLoaded) {
                    mAppUtilities.refreshUnityView();
                    Intent intent = new Intent(getApplicationContext(), AvatarARViewActivity.class);
                    intent.putExtra("ScreenMode", "home");
                    intent.putExtra("ARView", true);
                    intent.putExtra("AvatarJSON", jsonDefAvatar.toString());
                    startActivity(intent);
                }
            } else if (requestCode == 8) {
                try {
                    if (jsonDefAvatar != null && isAvatarLoaded) {
                        preferenceStore.getGender();
                        jsonDefAvatar.getString("avatar_id");
                        Intent intent = new Intent(getApplicationContext(), AvatarThemeActivity.class);
                        intent.putExtra("IsARChatMessage", false);
                        intent.putExtra("EditAvatarJSON", jsonDefAvatar.toString());
                        intent.putExtra("enable_record", "create_avatar_feed");
                        startActivity(intent);
                    }
                } catch (JSONException e) {

                }
            }
        } else {
            // On denial, codes 2 and 6 get specific messages and any other code gets the general
            // one. The dialog's only button just dismisses it.
            alertMsg = "Please enable all the required permissions to avail all the features.";
            if (requestCode == 2) {
                alertMsg = "Please enable camera permission to proceed further.";
            } else if (requestCode == 6) {
                alertMsg = "Please enable storage permission to use your local storage.";
            }
            ApplicationUtilities.createPermissionAlertDialog(DefaultAvatarActivity.this
                    , "Cancel", "ALERT", alertMsg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

}
