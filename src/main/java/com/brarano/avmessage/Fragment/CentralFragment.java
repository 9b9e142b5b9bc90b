/*
 * Drives the central page of a ViewPager. It inflates a sliding-menu layout, wires the chat and
 * feed buttons to pager pages 0 and 2, embeds a Unity player view and fetches the user's avatar
 * list. The fetch posts JSON with OkHttp on an AsyncTask, fills a horizontal RecyclerView from
 * "avatarlist" and sends the entry flagged is_default "1" to Unity. Tapping an avatar loads it
 * into Unity and starts AvatarService with request id 405. A parsed reply to that request,
 * delivered through onReceiveResult, triggers a new fetch, so the list and the Unity avatar are
 * rebuilt after each selection.
 */
package com.brarano.avmessage.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.AvatarCollectionAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.SlidingMenuLayout;
import com.brarano.avmessage.Home.DefaultAvatarActivity;
import com.brarano.avmessage.Home.MyAvatarActivity;
import com.brarano.avmessage.Model.AvatarCollection;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.AvatarService;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.onitemclick.RecyclerItemClickListener;
import com.facebook.FacebookSdk;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceResultReceiver.Receiver so that AvatarService can hand back the
 * set-default-avatar result through onReceiveResult.
 */
public class CentralFragment extends Fragment implements ServiceResultReceiver.Receiver {

    private static final String TAG = "CentralFragment";
    // menu listview
    private ListView lvMenu;
    /**
     * Shown as plain text rows in lvMenu through an ArrayAdapter using the platform's
     * simple_list_item_1 layout.
     */
    private String lvMenuItems[] = {"Menu 1", "Menu 2", "Menu 3"};
    SlidingMenuLayout fragmentView;
    ImageButton btnChat, btnFeed, btMenu, btnAugs, btnProfile;
    DefaultAvatarActivity mCenterActivity;
    RelativeLayout unitySurfaceDefAvatar;
    ViewPager pager;

    //Unity variables
    protected UnityPlayer mUnityPlayerDefAva;
    PreferenceStore preferenceStore;

    RecyclerView mAvatarlistRecyclerView;
    AvatarCollectionAdapter mAdapterAvatarCollection;
    ArrayList<AvatarCollection> listAvatarCollection = new ArrayList<>();
    private Context mContext;

    private TextView txtAvatarLevelTitle;
    private TextView txtAvatarLevel;
    private TextView txtAvatarChat;
    private TextView txtAvatarFeed;
    private ServiceResultReceiver mReceiver;

    /**
     * Holds the avatarlist entry last found with is_default "1". It is read by onEditAvatarClick
     * and stays null until a successful fetch finds such an entry.
     */
    private JSONObject jsonDefAvatar = null;
    String strUserID = null;
    private RecyclerItemClickListener mAvatarItemTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        fragmentView = (SlidingMenuLayout) inflater.inflate(
                R.layout.fragment_central, container, false);

        // The container must be the ViewPager, because the chat and feed buttons call
        // setCurrentItem on it with indexes 0 and 2.
        pager = (ViewPager) container;
        // The hosting activity must be a DefaultAvatarActivity. This cast sits outside the try
        // block, so any other host throws here.
        mCenterActivity = (DefaultAvatarActivity) getActivity();

        mContext = container.getContext();

        // Menu items listview
        lvMenu = (ListView) fragmentView.findViewById(R.id.menu_listview);
        lvMenu.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, lvMenuItems));
        // Menu button
        btMenu = (ImageButton) fragmentView.findViewById(R.id.button_menu);
        btMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(v);
            }
        });

        btnChat = (ImageButton) fragmentView.findViewById(R.id.imgBtnChat);
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });

        btnFeed = (ImageButton) fragmentView.findViewById(R.id.imgBtnFeed);
        btnFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });

        // Everything from here on is in one try block. A failure, for example in Unity setup, is
        // only logged, the avatar fetch is skipped and the view is still returned.
        try {
            setTypeface(fragmentView);

            unitySurfaceDefAvatar = (RelativeLayout) fragmentView.findViewById(R.id.unitySurfaceDefault);

            preferenceStore = new PreferenceStore(mContext);

            // Unity Surface view
            getActivity().getWindow().setFormat(PixelFormat.RGBX_8888);
            mUnityPlayerDefAva = ApplicationUtilities.getUnityPlayer(getActivity());

            // ViewGroup.addView throws if the player already has a parent, which is why
            // onEditAvatarClick removes it from this layout before leaving.
            unitySurfaceDefAvatar.addView(mUnityPlayerDefAva);
            mUnityPlayerDefAva.requestFocus();

            strUserID = preferenceStore.getUserID();

            getDefaultAvatarHome(strUserID);

        } catch (Exception ex) {

            Log.e(TAG, "Exception:" + ex.getLocalizedMessage());

        }
        return fragmentView;
    }

    public void toggleMenu(View v) {
        fragmentView.toggleMenu();

    }

    /**
     * Builds the request body, then posts it to GET_DEFALUT_AVATAR in doInBackground and parses
     * the reply in onPostExecute on the main thread. Status "1" fills the avatar list and loads
     * the default avatar into Unity. Status "0" only logs, and any other status does nothing.
     */
    private void getDefaultAvatarHome(final String strUserID) {

            try {
                Log.d(TAG, "nt_save_avatar : getDefaultAvatarHome");
                // Request Parameters
                final JSONObject jsonObject = new JSONObject();
                try {

                    // If put fails, the error is logged and the request is still sent with
                    // whatever fields were added.
                    jsonObject.put("apikey", "YOUR_API_KEY");
                    jsonObject.put("user_id", strUserID);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "nt_save_avatar Def ava Exception:" + e.getMessage());
                }

                AsyncTask<Void, Void, String> postAsyncTask = new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {

                        String response = null;
                        try {

                            // Any network or IO failure leaves response null, so onPostExecute
                            // takes the failure branch.
                            response = post(Webservices.GET_DEFALUT_AVATAR, jsonObject.toString());
                            Log.d(TAG, "nt_save_avatar AsyncTask response:" + response);

                        } catch (Exception ex) {
                            Log.d(TAG, "nt_save_avatar" + " Exception :" + ex.getLocalizedMessage());
                        }

                        return response;
                    }

                    @Override
                    protected void onPostExecute(String result) {

                        Log.d(TAG, "nt_save_avatar" + " onPostExecute");
                        if (result != null) {

                            try {

                                // Handling default avatar response
                                JSONObject jObject = new JSONObject(result);
                                String status = (String) jObject.get("status");
                                if (status.equals("0")) {
                                    Log.d(TAG, "nt_save_avatar getDefaultAvatarHome - failure");
                                } else if (status.equals("1")) {

                                    Log.d(TAG, "nt_save_avatar getDefaultAvatarHome - Success");

                                    JSONObject jResObj = (JSONObject) jObject.get("response");
                                    // The list is built before the default is searched, so the
                                    // avatars still show when no entry is marked default.
                                    loadAvatarCollection(jResObj);
                                    JSONArray jAvatarlist = (JSONArray) jResObj.get("avatarlist");

                                    // The scan keeps the last match. For example, with is_default
                                    // "1" at indexes 1 and 3, jsonDefAvatar ends up as entry 3.
                                    for (int position = 0; position < jAvatarlist.length(); position++) {

                                        if (jAvatarlist.getJSONObject(position).getString("is_default").equals("1")) {
                                            jsonDefAvatar = jAvatarlist.getJSONObject(position);
                                        }
                                    }

                                    if (jsonDefAvatar == null) {
                                        Log.d(TAG, "nt_save_avatar getDefaultAvatarHome - no default avatar");
                                        // Returning here skips every Unity message, so Unity keeps
                                        // whatever it was showing.
                                        return;
                                    }
                                    Log.d(TAG, "**** nt_save_avatar Default Avatar JSON : " + jsonDefAvatar.toString());

                                    // The three messages go to "sManager" in this order: init
                                    // screen, then user id, then the home avatar JSON.
                                    UnityPlayer.UnitySendMessage("sManager", "load_initscreen", "");
                                    UnityPlayer.UnitySendMessage("sManager", "set_user_id", strUserID);
                                    UnityPlayer.UnitySendMessage("sManager", "load_home", jsonDefAvatar.toString());
                                }

                            } catch (JSONException e) {
                                Log.e(TAG, "nt_save_avatar" + " getDefaultAvatarHome JSONException:"
                                        + e.getMessage());
                            }

                        } else {
                            Log.e(TAG, "nt_save_avatar Fail to save avatar.");
                        }
                    }
                };
                postAsyncTask.execute();


            } catch (Exception e) {
                Log.e(TAG, "nt_save_avatar Def ava exception:" + e.getLocalizedMessage());

            }
    }

    /**
     * Sends the chosen avatar as the user's default through AvatarService. The reply arrives in
     * onReceiveResult under request id 405.
     */
    public void setDefaultAvatar(String apikey, String avatar_id, String user_id) {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("apikey", apikey);
            jsonObject.put("avatar_id", avatar_id);
            jsonObject.put("user_id", user_id);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }

        // 405: set default avatar request id
        callingService(jsonObject.toString(), 405, Webservices.SET_DEFAULT_AVATAR);

    }

    /**
     * Each call creates a new receiver and replaces mReceiver. Its Handler is created on the
     * calling thread, which is where results are posted. The request id travels as a String and is
     * parsed back with Integer.valueOf in onReceiveResult.
     */
    private void callingService(String json, int requestId, String url) {

        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        final Intent intent = new Intent(Intent.ACTION_SYNC, null, mContext,
                AvatarService.class);
        intent.putExtra("url", url);
        intent.putExtra("receiver", mReceiver);
        intent.putExtra("requestId", String.valueOf(requestId));
        intent.putExtra("request", json);
        mContext.startService(intent);
    }


    /**
     * Clears and refills the shared listAvatarCollection with one AvatarCollection per avatarlist
     * entry. It also records the last default's index for scrolling; for example, a default at
     * index 4 opens the list scrolled to 4. A missing key throws JSONException, which leaves the
     * list partly filled and skips showAvatarCollection.
     */
    private void loadAvatarCollection(JSONObject jObj) {
        int intDefAva = 0;
        try {

            JSONArray jAvatarlist = jObj.getJSONArray("avatarlist");

            if (listAvatarCollection.size() > 0) {
                listAvatarCollection.clear();
            }

            for (int position = 0; position < jAvatarlist.length(); position++) {

                AvatarCollection avatarCollection = new AvatarCollection();

                avatarCollection.ava_json_item = jAvatarlist.getJSONObject(position);
                avatarCollection.ava_avatar_id = jAvatarlist.getJSONObject(position).getString("avatar_id");
                avatarCollection.ava_is_default = jAvatarlist.getJSONObject(position).getString("is_default");

                if (avatarCollection.ava_is_default.equals("1")) {
                    intDefAva = position;
                }
                avatarCollection.ava_thumb_gif = jAvatarlist.getJSONObject(position).getString("thumb_gif");
                avatarCollection.ava_thumb_image = jAvatarlist.getJSONObject(position).getString("thumb_image");
                listAvatarCollection.add(avatarCollection);
            }

            showAvatarCollection(listAvatarCollection, intDefAva);

        } catch (JSONException e) {
            Log.e(TAG, "loadCategory Exception:" + e.getMessage());
        }
    }

    /**
     * Each call builds a new adapter and a new horizontal LinearLayoutManager. The manager is
     * scrolled to the default's index before it is attached.
     */
    private void showAvatarCollection(final ArrayList<AvatarCollection> listAvatar, int position) {
        mAdapterAvatarCollection = new AvatarCollectionAdapter(mContext, listAvatar);
        mAvatarlistRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view_avatarlist);
        mAvatarlistRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager lmanager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        lmanager.scrollToPosition(position);
        mAvatarlistRecyclerView.setLayoutManager(lmanager);
        // A zero change duration makes notifyItemChanged redraw a row without the cross-fade
        // change animation.
        mAvatarlistRecyclerView.getItemAnimator().setChangeDuration(0);


        mAvatarlistRecyclerView.setAdapter(mAdapterAvatarCollection);
        // On item click of avatar list
        if (mAvatarItemTouchListener != null) {
            mAvatarlistRecyclerView.removeOnItemTouchListener(mAvatarItemTouchListener);
        }
        mAvatarItemTouchListener =
                new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Redraws the previously selected row, then records the new position in
                        // the shared static. It then loads the tapped avatar in Unity's
                        // "ScreenManager" and asks the server to make it the default.
                        mAdapterAvatarCollection.notifyItemChanged(ApplicationUtilities.AVATAR_SELECTED_POSITION);
                        ApplicationUtilities.AVATAR_SELECTED_POSITION = position;
                        AvatarCollection avatarCollection = listAvatar.get(position);
                        UnityPlayer.UnitySendMessage("ScreenManager", "load_avatar", avatarCollection.ava_json_item.toString());
                        setDefaultAvatar("YOUR_API_KEY", avatarCollection.ava_avatar_id, strUserID);
                    }
                });
        mAvatarlistRecyclerView.addOnItemTouchListener(mAvatarItemTouchListener);
    }

    /**
     * Makes a blocking OkHttp call, so it must run off the main thread, as it does in
     * doInBackground. The body is returned whatever the HTTP status, and an IOException propagates
     * to the caller.
     */
    private String post(String url, String json) throws IOException {

        OkHttpClient client = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        final Response response = client.newCall(request).execute();

        return response.body().string();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Result code 1 carries a server reply and 2 an error message; any other code is ignored.
        switch (resultCode) {
            // response received
            case 1: {

                String result = resultData.getString("result");
                int requestId = Integer.valueOf(resultData.getString("requestId"));

                // Only request id 405 is handled; results for any other id are dropped.
                switch (requestId) {

                    case 405:
                        handlingSetDefaultAvatar(result);
                        break;

                }
                break;
            }
            // error received
            case 2: {
                String error = resultData.getString(Intent.EXTRA_TEXT);
                // The error text comes from Intent.EXTRA_TEXT and is shown as a long toast.
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * On status "1" it redraws the selected row. For any status that parses, it then fetches the
     * avatar list again, which rebuilds the adapter and reloads the default avatar into Unity.
     */
    private void handlingSetDefaultAvatar(String value) {
        try {
            JSONObject jObject = new JSONObject(value);
            String status = (String) jObject.get("status");

            if (status.equals("0")) {
                Log.d(TAG, "handlingSetDefaultAvatar - failure");
            } else if (status.equals("1")) {
                Log.d(TAG, "handlingSetDefaultAvatar - Success");
                mAdapterAvatarCollection.notifyItemChanged(ApplicationUtilities.AVATAR_SELECTED_POSITION);
            }
            getDefaultAvatarHome(strUserID);
        } catch (JSONException e) {
            Log.e(TAG, "handlingSetDefaultAvatar JSONException:" + e.getMessage());
        }
    }

    /**
     * Looks up the four header TextViews and applies the Exo medium font to the level labels and
     * the light font to the chat and feed labels.
     */
    private void setTypeface(View slidingMenuLayout) {
        txtAvatarLevelTitle = (TextView) slidingMenuLayout.findViewById(R.id.txtAvatarLevelTitle);
        txtAvatarLevel = (TextView) slidingMenuLayout.findViewById(R.id.txtAvatarLevel);
        txtAvatarChat = (TextView) slidingMenuLayout.findViewById(R.id.txtAvatarChat);
        txtAvatarFeed = (TextView) slidingMenuLayout.findViewById(R.id.txtAvatarFeed);
        new TextviewTypefaceUtils(mContext).setExoMediumFont(txtAvatarLevelTitle);
        new TextviewTypefaceUtils(mContext).setExoMediumFont(txtAvatarLevel);
        new TextviewTypefaceUtils(mContext).setExoLightFont(txtAvatarChat);
        new TextviewTypefaceUtils(mContext).setExoLightFont(txtAvatarFeed);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "Centeral fragment - onPause");
        // The player can be null when setup in onCreateView failed before it was assigned.
        if (mUnityPlayerDefAva != null) {
            mUnityPlayerDefAva.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUnityPlayerDefAva != null) {
            mUnityPlayerDefAva.resume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");

        // Forwards the new configuration to the embedded Unity player.
        mUnityPlayerDefAva.configurationChanged(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean windowFocus)
    {
        super.onMultiWindowModeChanged(windowFocus);
        Log.d(TAG, "nt_save_avatar" + " DefaultAvatarActivity- onWindowFocusChanged");
        // Passes the activity's current window focus to the Unity player when multi-window mode
        // changes.
        mUnityPlayerDefAva.windowFocusChanged(getActivity().hasWindowFocus());
    }

    /**
     * Opens MyAvatarActivity to edit the current default avatar, passing the stored gender, the
     * avatar JSON and its avatar_id. A JSONException while reading avatar_id is swallowed, and
     * nothing is launched.
     */
    public void onEditAvatarClick(View view) {

        try{

            String gender = preferenceStore.getGender();
            String ava_id = jsonDefAvatar.getString("avatar_id");

            // Detach the Unity player view
            unitySurfaceDefAvatar.removeView(mUnityPlayerDefAva);


            // The intent is built with the Facebook SDK's application context instead of the
            // fragment's activity.
            Intent intent = new Intent(FacebookSdk.getApplicationContext(), MyAvatarActivity.class);
            intent.putExtra("Gender", gender);
            intent.putExtra("EditAvatarJSON", jsonDefAvatar.toString());
            intent.putExtra("avatarID", ava_id);

            startActivity(intent);


        }catch(JSONException jex){

        }

    }

}
