/*
 * Displays the animations of one mood type in a five-column grid and records finished asset
 * downloads. onCreateView reads the mood type id from the arguments. initViews then either fills
 * the ChatMoodAdapter from the stored recent mood list or posts flag 224 to the animation-list
 * endpoint, sending the id as "chat_mood_type_id". onReceiveResult parses the response and
 * replaces the adapter's data. Between onAttach and onDetach, a broadcast receiver on the host
 * activity handles DownloadManager completions by writing the stored updated date into the asset's
 * log file under the app's external files directory.
 */
package com.brarano.avmessage.Fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.Adapter.ChatMoodAdapter;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.ChatAnimation;
import com.brarano.avmessage.Model.Parser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadAssetManager;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.AppUtility;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.ChatAnimationClickListener;
import com.brarano.avmessage.network.ApiRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a grid of chat mood animations for one mood type, either the recent ones or those loaded from the server.
 */

public class ChatMoodFragment extends Fragment implements ServiceResultReceiver.Receiver {


    private static final String TAG = "ChatAnimFrag";
    private RecyclerView mChatAnimRecyclerView;
    private GridLayoutManager mLayoutManager;
    private ChatMoodAdapter chatMoodAdapter;
    /**
     * Mood type id taken from the arguments; the value "recent_mood_anim" selects the stored
     * recent mood list instead of a server request.
     */
    private String strMoodTypeId;
    /**
     * List currently shown by the adapter; it is replaced as a whole, never appended to, by the
     * stored list or by a parsed response.
     */
    ArrayList<ChatAnimation> chatAnimations = new ArrayList<>();
    /**
     * Built in initViews with a Handler on the calling thread, so results reach onReceiveResult on
     * that thread.
     */
    private ServiceResultReceiver mReceiver;
    private String userID;
    private AppPreferenceStore appPreferenceStore;

    public ChatMoodFragment() {
        // required empty constructor
    }

    /**
     * The id is stored under "chat_mood_type_id", the key onCreateView reads, and keeping it in
     * the arguments lets it survive the system re-creating the fragment.
     */
    public static ChatMoodFragment newInstnace(String animTypeId) {
        Bundle args = new Bundle();
        ChatMoodFragment fragment = new ChatMoodFragment();
        args.putString("chat_mood_type_id", animTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_mood, container, false);

        // Without arguments strMoodTypeId stays null, and initViews calls equals on it, so
        // instances are expected to come from newInstnace.
        if (getArguments() != null) {
            strMoodTypeId = getArguments().getString("chat_mood_type_id");
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        PreferenceStore preferences = new PreferenceStore(getActivity());
        appPreferenceStore = new AppPreferenceStore(getActivity());
        userID = preferences.getUserID();
        // The host activity must implement ChatAnimationClickListener, or this cast throws
        // ClassCastException.
        chatMoodAdapter = new ChatMoodAdapter(getActivity(), (ChatAnimationClickListener) getActivity());
        mChatAnimRecyclerView = (RecyclerView) view.findViewById(R.id.chat_mood_recycler_view);
        mLayoutManager = new GridLayoutManager(getActivity(), 5);
        mChatAnimRecyclerView.setLayoutManager(mLayoutManager);
        // A change duration of zero removes the cross-fade when an item is updated.
        mChatAnimRecyclerView.getItemAnimator().setChangeDuration(0);
        mChatAnimRecyclerView.setAdapter(chatMoodAdapter);
        // The recent page reads only from preferences: a stored list fills the grid, and a null
        // list shows the "no animation" text.
        if (strMoodTypeId.equals("recent_mood_anim")) {
            if (preferences.getChatMoodAnimationList() != null) {
                chatAnimations = preferences.getChatMoodAnimationList();
                chatMoodAdapter.setChatAnimations(chatAnimations);
            } else {
                AvatarTextView textView = (AvatarTextView) view.findViewById(R.id.txt_no_anim);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            getChatMoods();
        }
    }

    // Web Request to get chat mood/Overlay animation
    private void getChatMoods() {

        // A JSONException while building the body is only logged, and the request is still sent
        // with whatever fields were set.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("apikey", "YOUR_API_KEY");
            jsonObj.put("user_id", userID);
            jsonObj.put("chat_mood_type_id", strMoodTypeId);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        // Uses the same endpoint and flag 224 as the animation list, but sends the mood id under
        // its own key; onReceiveResult matches 224 against "requestId".
        requestWebservice(getActivity(), mReceiver, jsonObj, 224, Webservices.GET_CHAT_ANIMATION_LIST);
    }

    /**
     * Forwards to the shared ApiRequest instance, which posts its result to the given receiver.
     */
    private void requestWebservice(Context context, ServiceResultReceiver receiver, JSONObject object,int flag, String SUBURL) {
        ApiRequest networkRequest = ApiRequest.getsInstance();
        networkRequest.callApi(object,SUBURL, flag, receiver);
    }

    /**
     * Web service call response
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 2 means an error with its message under EXTRA_TEXT, code 1 means a response body
        // under "result", and other codes are ignored.
        switch (resultCode) {
            case 2:
                String error = resultData
                        .getString(Intent.EXTRA_TEXT);
                Log.e(TAG, "Error:" + error);
                // getView is null if the view was destroyed before the response arrived.
                if (getView() != null) {
                    getView().findViewById(R.id.txt_no_anim).setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                String result = resultData.getString("result");
                JSONObject object = null;
                // Status defaults to "0", so a body that cannot be parsed is treated as
                // unsuccessful and object stays unused.
                String status = "0";
                JSONObject jsonResponse;
                try {
                    object = new JSONObject(result);
                    status = object.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities
                        .monitor("ChatAnimFrag" + " " + result);
                // Integer.valueOf needs requestId to be a decimal string, for example "224".
                int requestId = Integer.valueOf(resultData
                        .getString("requestId"));

                switch (requestId) {
                    case 224:
                        ApplicationUtilities
                                .monitor("THEME LIST" + "" + "result"
                                        + " " + result);
                        // Only status "1" replaces the grid's items, with the "response" object
                        // passed to the parser; any other status keeps what is shown.
                        if (status.equals("1")) {
                            try {
                                jsonResponse = (JSONObject) object
                                        .get("response");
                                // Parsing is skipped when the fragment is no longer attached to an
                                // activity.
                                if (getActivity() != null) {
                                    chatAnimations = Parser.parseChatAnimations(jsonResponse);
                                    chatMoodAdapter.setChatAnimations(chatAnimations);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                break;

            default:
                break;
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // The receiver field is assigned during construction, before onAttach, so this check
            // passes.
            if(downloadAnimationReceiver!=null){
                IntentFilter intentFilterDownload = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                getActivity().registerReceiver(downloadAnimationReceiver, intentFilterDownload);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The asset id and date are looked up by download id before the queue reference is cleared.
     * For asset "m7", the date goes to .../brarano/avchatanimation/m7/m7.log.
     */
    public BroadcastReceiver downloadAnimationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // a download finished: write its updated date to the asset's log file
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The completed download's id keys both the queue entry removed next and the
            // preference lookups below.
            DownloadAssetManager.getDownloadAssetInstance().getDescription(getActivity(),referenceId);
            DownloadAssetManager.getDownloadAssetInstance().removeDownloadQueueId(referenceId);
            // Lookups use the id as a decimal string, so id 42 is read under "42".
            String assetId =  appPreferenceStore.getAssetId(String.valueOf(referenceId));
            String modifiedDate = appPreferenceStore.getUpdatedDate(String.valueOf(referenceId));
            // Files live in the app-specific external files directory, which needs no storage
            // permission.
            String directory = context.getExternalFilesDir(null) + "/brarano/avchatanimation/";
            File appDir = new File(directory);
            File logDir = new File(appDir.getAbsolutePath() + File.separator + assetId);
            File logFile = new File(logDir.getAbsolutePath() + File.separator + assetId + ".log");
            File assetDir = new File(logDir.getAbsolutePath() + File.separator + assetId + ".sap");
            AppUtility.getInstance().writeTimeToLogFile(logFile,modifiedDate);
            appPreferenceStore.clearAssetQueueReference(assetId);
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        try{
            // Unregisters from the activity the receiver was registered on in onAttach; an
            // exception, for example when it was never registered, is caught and printed.
            if(downloadAnimationReceiver!=null)
                getActivity().unregisterReceiver(downloadAnimationReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
