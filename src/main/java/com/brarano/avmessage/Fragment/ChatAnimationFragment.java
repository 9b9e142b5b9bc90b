/*
 * Displays the chat animations of one animation type in a five-column grid and records finished
 * asset downloads. onCreateView reads the type id from the arguments, then initViews builds the
 * grid and fills it in one of two ways: from the stored recent list, or by posting a request with
 * flag 224 through ApiRequest. That response comes back through the ServiceResultReceiver to
 * onReceiveResult, which replaces the adapter's list. Between onAttach and onDetach, a broadcast
 * receiver on the host activity handles DownloadManager completions by writing the stored updated
 * date into that asset's log file.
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

import com.brarano.avmessage.Adapter.ChatAnimationAdapter;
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
 * Shows a grid of chat animations for one animation type, either the recent ones or those loaded from the server.
 */

public class ChatAnimationFragment extends Fragment implements ServiceResultReceiver.Receiver {


    private static final String TAG = "ChatAnimFrag";
    private RecyclerView mChatAnimRecyclerView;
    private GridLayoutManager mLayoutManager;
    private ChatAnimationAdapter mChatAnimAdapter;
    /**
     * Animation type id taken from the arguments; the value "recent_anim" selects the stored
     * recent list instead of a server request.
     */
    private String strAnimTypeId;
    /**
     * List currently handed to the adapter; it is replaced as a whole, never merged, by the stored
     * list or by a parsed response.
     */
    ArrayList<ChatAnimation> chatAnimations = new ArrayList<>();
    /**
     * Created in initViews with a Handler on the calling thread, so web-service results are
     * delivered to onReceiveResult on that thread.
     */
    private ServiceResultReceiver mReceiver;
    private String userID;
    private AppPreferenceStore appPreferenceStore;

    public ChatAnimationFragment() {
        // required empty constructor
    }

    /**
     * Stores the id under "chat_animation_type_id", the key onCreateView reads back; keeping it in
     * the arguments lets the system restore it when it re-creates the fragment.
     */
    public static ChatAnimationFragment newInstnace(String animTypeId) {
        Bundle args = new Bundle();
        ChatAnimationFragment fragment = new ChatAnimationFragment();
        args.putString("chat_animation_type_id", animTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animations, container, false);

        // Without arguments strAnimTypeId stays null, and initViews calls equals on it, so
        // instances are expected to come from newInstnace.
        if (getArguments() != null) {
            strAnimTypeId = getArguments().getString("chat_animation_type_id");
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
        // The host activity must implement ChatAnimationClickListener, otherwise this cast throws
        // ClassCastException.
        mChatAnimAdapter = new ChatAnimationAdapter(getActivity(), (ChatAnimationClickListener)getActivity());
        mChatAnimRecyclerView = (RecyclerView) view.findViewById(R.id.chat_anim_recycler_view);
        mLayoutManager = new GridLayoutManager(getActivity(), 5);
        mChatAnimRecyclerView.setLayoutManager(mLayoutManager);
        // A change duration of zero makes item updates redraw at once instead of cross-fading.
        mChatAnimRecyclerView.getItemAnimator().setChangeDuration(0);
        mChatAnimRecyclerView.setAdapter(mChatAnimAdapter);
        // The recent tab never calls the server: a stored list fills the grid, and a null list
        // shows the "no animation" text instead.
        if (strAnimTypeId.equals("recent_anim")) {
            if (preferences.getChatAnimationList() != null) {
                chatAnimations = preferences.getChatAnimationList();
                mChatAnimAdapter.setChatAnimations(chatAnimations);
            } else {
                AvatarTextView textView = (AvatarTextView) view.findViewById(R.id.txt_no_anim);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            getChatAnimations();
        }
    }

    // Web Request to get chat animation
    private void getChatAnimations() {

        // A JSONException while building the body is only logged, and the request is still sent
        // with whatever fields were set.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("apikey", "YOUR_API_KEY");
            jsonObj.put("user_id", userID);
            jsonObj.put("chat_animation_type_id", strAnimTypeId);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        // Flag 224 is the value onReceiveResult matches against the "requestId" string in the
        // result bundle.
        requestWebservice(getActivity(), mReceiver, jsonObj, 224, Webservices.GET_CHAT_ANIMATION_LIST);
    }

    private void requestWebservice(Context context, ServiceResultReceiver receiver, JSONObject object, int flag, String SUBURL) {
        ApiRequest networkRequest = ApiRequest.getsInstance();
        networkRequest.callApi(object, SUBURL, flag, receiver);
    }

    /**
     * Web service call response
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 2 carries an error message under EXTRA_TEXT, code 1 carries the response body under
        // "result", and any other code is ignored.
        switch (resultCode) {
            case 2:
                String error = resultData
                        .getString(Intent.EXTRA_TEXT);
                Log.e(TAG, "Error:" + error);
                // The response can arrive after the view is destroyed, when getView returns null.
                if (getView() != null) {
                    getView().findViewById(R.id.txt_no_anim).setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                String result = resultData.getString("result");
                JSONObject object = null;
                // The status starts at "0", so a body that fails to parse is treated as
                // unsuccessful and object is never dereferenced.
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
                // requestId must hold a decimal string such as "224"; Integer.valueOf throws on
                // anything else.
                int requestId = Integer.valueOf(resultData
                        .getString("requestId"));

                switch (requestId) {
                    case 224:
                        ApplicationUtilities
                                .monitor("THEME LIST" + "" + "result"
                                        + " " + result);
                        // Only status "1" updates the grid, for example
                        // {"status":"1","response":{...}}; any other status leaves the current
                        // items in place.
                        if (status.equals("1")) {
                            try {
                                jsonResponse = (JSONObject) object
                                        .get("response");
                                // Parsing is skipped once the fragment is detached from its
                                // activity.
                                if (getActivity() != null) {
                                    chatAnimations = Parser.parseChatAnimations(jsonResponse);
                                    mChatAnimAdapter.setChatAnimations(chatAnimations);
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
            // The field is set when the fragment is constructed, before onAttach runs, so this
            // check passes here.
            if(downloadAnimationReceiver!=null) {
                IntentFilter intentFilterDownload = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                getActivity().registerReceiver(downloadAnimationReceiver, intentFilterDownload);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The download id keys two preference lookups, the asset id and its updated date. Both are
     * read before clearAssetQueueReference runs for that asset. For asset "a1", the date is
     * written to <external files>/brarano/avchatanimation/a1/a1.log. A broadcast without
     * EXTRA_DOWNLOAD_ID gives -1 as the id.
     */
    public BroadcastReceiver downloadAnimationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // a download finished: write its updated date to the asset's log file
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The download id is the key for both the queue entry and the preference lookups that
            // follow.
            DownloadAssetManager.getDownloadAssetInstance().getDescription(getActivity(),referenceId);
            DownloadAssetManager.getDownloadAssetInstance().removeDownloadQueueId(referenceId);
            // Preferences are keyed by the id as a decimal string, so id 42 is looked up as "42".
            String assetId =  appPreferenceStore.getAssetId(String.valueOf(referenceId));
            String modifiedDate = appPreferenceStore.getUpdatedDate(String.valueOf(referenceId));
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
            // Unregisters from the same activity used in onAttach; an exception, such as the
            // receiver not being registered, is caught and printed.
            if(downloadAnimationReceiver!=null)
                getActivity().unregisterReceiver(downloadAnimationReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
