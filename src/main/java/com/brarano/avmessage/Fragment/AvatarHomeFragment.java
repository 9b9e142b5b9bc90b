/*
 * Shows the user's avatars in a horizontal list, keeps the current default avatar in sync with the
 * host activity, the preference store, the Unity player and the server, and routes button taps to
 * other screens. onCreateView sends the avatar request, and the reply comes back through the
 * ServiceResultReceiver into onReceiveResult. On success, loadAvatarCollection refills the shared
 * list and the default entry is stored and sent to Unity. Picking an avatar in the adapter calls
 * onAvatarSelected, which pushes the same JSON to the host, the preferences, Unity and the server.
 * A broadcast receiver is registered only between onResume and onPause.
 */
package com.brarano.avmessage.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brarano.avmessage.Adapter.AvatarCollectionAdapter;
import com.brarano.avmessage.AvatarCreation.PhotoPreviewActivity;
import com.brarano.avmessage.Home.AvatarThemeActivity;
import com.brarano.avmessage.Chat.ChatHomeActivity;
import com.brarano.avmessage.Model.AvatarCollection;
import com.brarano.avmessage.Model.AvatarRequest;
import com.brarano.avmessage.Notification.NotificationCountReceiver;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.Utility.OverLayTutorialUtility;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarHomeFragment extends Fragment implements AvatarCollectionAdapter.AvatarSelectedListener, ServiceResultReceiver.Receiver, View.OnClickListener {

    private static final String TAG = "AvatarHomeFragment";
    /**
     * Matched against the "requestId" string of a result once it is parsed to an int; it selects
     * the branch that rebuilds the list from "avatarlist".
     */
    public static final int GET_DEFAULT_AVATAR = 9001;

    /**
     * Interface to pass avatar json to the hosting activity
     */
    public interface DefaultAvatar {
        /**
         * Receives the selected or default avatar's JSON; the hosting activity has to implement
         * this interface to get it.
         */
        public void setDefaultAvatarJSON(JSONObject avatarJSON);
    }

    DefaultAvatar defaultAvatar;
    String userId;
    RecyclerView mAvatarlistRecyclerView;
    LinearLayoutManager mCateLayoutManager;
    AvatarCollectionAdapter mAdapterAvatarCollection;
    /**
     * Reused rather than replaced: loadAvatarCollection clears and refills it, and its size
     * enforces the five-avatar cap in onClick.
     */
    ArrayList<AvatarCollection> listAvatarCollection = new ArrayList<>();
    ImageButton addNewAvatarButton;

    /**
     * Null until a response has an entry with is_default "1" or the user selects an avatar; the
     * chat, feed and AR buttons do nothing else while it is null.
     */
    private JSONObject jsonDefAvatar;
    private PreferenceStore preferenceStore;
    private ServiceResultReceiver mReceiver;
    /**
     * Changed only through setOnAvatarLoad, so chat, feed and add-avatar taps stay inert until the
     * host sets it to true.
     */
    private boolean isAvatarLoaded = false;
    private OverLayTutorialUtility overLayTutorialUtility = null;
    private NotificationCountReceiver notificationCountReceiver = null;
    /**
     * Keeps registerReceiver and unregisterReceiver paired; Android throws if a receiver that is
     * not registered gets unregistered.
     */
    Boolean isMyNotificationReceiverRegistered = false;

    /**
     * The id travels in the arguments bundle so it survives fragment recreation; onCreateView
     * reads it back under the same "user_id" key.
     */
    public static AvatarHomeFragment newInstance(String userId) {
        AvatarHomeFragment avatarHomeFragment = new AvatarHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        avatarHomeFragment.setArguments(bundle);
        return avatarHomeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_avatar_home, container, false);
        if (getArguments() != null) {
            // Without arguments, userId stays null and is sent as null in every request.
            userId = getArguments().getString("user_id");
        }
        preferenceStore = new PreferenceStore(getActivity());

        // The Handler binds to the thread running onCreateView, so results arrive there and may
        // touch views directly.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        mAdapterAvatarCollection = new AvatarCollectionAdapter(getActivity(), this);
        mAvatarlistRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_avatarlist);
        mAvatarlistRecyclerView.setHasFixedSize(true);
        mCateLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mAvatarlistRecyclerView.setLayoutManager(mCateLayoutManager);
        // A zero change duration lets notifyItemChanged redraw a row without a crossfade.
        mAvatarlistRecyclerView.getItemAnimator().setChangeDuration(0);
        mAvatarlistRecyclerView.setAdapter(mAdapterAvatarCollection);

        // Sent on every view creation; the reply reaches onReceiveResult through mReceiver.
        AvatarRequest.getAvatarRequestInstance().getDefaultAvatarHome(getActivity(), mReceiver, userId, true);

        addNewAvatarButton = (ImageButton)rootView.findViewById(R.id.imgBtnAddNewAvatar);
        addNewAvatarButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement DefaultAvatar, the ClassCastException is caught
            // and defaultAvatar stays null, so selections just skip the host callback.
            defaultAvatar = (DefaultAvatar) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is created on each resume; onPause unregisters the previous one and
        // clears the flag, so the new instance is always the one registered.
        notificationCountReceiver = new NotificationCountReceiver();
        if (!isMyNotificationReceiverRegistered) {
            isMyNotificationReceiverRegistered = true;
            getActivity().registerReceiver(notificationCountReceiver, new IntentFilter("com.brarano.BraraNoAvatar.pushNotificationCount"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isMyNotificationReceiverRegistered) {
            getActivity().unregisterReceiver(notificationCountReceiver);
            isMyNotificationReceiverRegistered = false;
        }
    }

    /**
     * Called whenever an avatar is selected in the adapter class
     *
     * @param avatarCollection the details of the avatar
     */
    @Override
    public void onAvatarSelected(AvatarCollection avatarCollection) {
        if (getActivity() != null) {
            BraranoAppSee.getInstance()
                    .startScreen(getActivity(), getResources().getString(R.string.char_cus_select_avatar));
        }
        // ava_json_item must be non-null, or the toString calls below throw.
        jsonDefAvatar = avatarCollection.ava_json_item;
        if (defaultAvatar != null) {
            defaultAvatar.setDefaultAvatarJSON(jsonDefAvatar);
        }
        preferenceStore.setDefAvatarJSON(jsonDefAvatar.toString());
        UnityPlayer.UnitySendMessage("ScreenManager", "load_avatar", jsonDefAvatar.toString());
        AvatarRequest.getAvatarRequestInstance().setDefaultAvatar(getActivity(), mReceiver, "YOUR_APP_TOKEN", avatarCollection.ava_avatar_id, userId);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // Result code 1 carries a JSON string under "result"; status starts as "0", so
            // unparseable JSON is handled like a failure.
            case 1:
                String result = resultData.getString("result");
                String status = "0";
                try {
                    JSONObject resultObject = new JSONObject(result);
                    status = resultObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor(TAG + " " + result);
                // The request id is stored as a string and parsed here; a non-numeric value throws
                // NumberFormatException.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {
                    case 405:
                        if (status.equals("1")) {
                            // Redraws whatever row the shared static AVATAR_SELECTED_POSITION
                            // holds when status is "1".
                            mAdapterAvatarCollection.notifyItemChanged(ApplicationUtilities.AVATAR_SELECTED_POSITION);
                        }
                        break;
                    case GET_DEFAULT_AVATAR:
                        if (status.equals("1")) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject jResult = (JSONObject) jsonObject.get("response");
                                loadAvatarCollection(jResult);
                                JSONArray list = (JSONArray) jResult.get("avatarlist");
                                // The loop does not break, so the last entry marked default wins;
                                // with flags "0","1","1" the entry at index 2 is chosen.
                                for (int i = 0; i < list.length(); i++) {
                                    if (list.getJSONObject(i).getString("is_default").equals("1")) {
                                        jsonDefAvatar = list.getJSONObject(i);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If no entry is marked default and nothing was stored earlier, the
                            // avatar home is requested again with the flag false; an earlier
                            // jsonDefAvatar is kept and reused instead.
                            if (jsonDefAvatar != null) {
                                Log.d(TAG, "**** nt_save_avatar Default Avatar JSON : " + jsonDefAvatar.toString());
                                preferenceStore.setDefAvatarJSON(jsonDefAvatar.toString());
                                UnityPlayer.UnitySendMessage("sManager", "set_user_id", userId);
                                UnityPlayer.UnitySendMessage("sManager", "load_home", jsonDefAvatar.toString());
                            } else {
                                AvatarRequest.getAvatarRequestInstance().getDefaultAvatarHome(getActivity(), mReceiver, userId, false);
                            }
                        }else {
                            // On failure the list and the stored default stay unchanged.
                            Log.d(TAG, "nt_save_avatar getDefaultAvatarHome - failure");
                        }
                        break;
                }
            break;

            case 2:
                // export message from the bundle and toast it
                String message = resultData.getString(Intent.EXTRA_TEXT);
                if (message != null && getActivity()!=null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one AvatarCollection per "avatarlist" entry. A missing key throws JSONException,
     * which is caught. The list then keeps only the entries added before the failure, and the
     * adapter is not notified.
     */
    private void loadAvatarCollection(JSONObject jsonObject) {
        try {
            JSONArray jArray = jsonObject.getJSONArray("avatarlist");
            if (listAvatarCollection.size() > 0)
                listAvatarCollection.clear();
            // select ends as the index of the last entry with is_default "1", or 0 when there is
            // none.
            int i = 0, select = 0;
            for (i = 0; i < jArray.length(); i++) {
                AvatarCollection avatarCollection = new AvatarCollection();
                avatarCollection.ava_json_item = jArray.getJSONObject(i);
                avatarCollection.ava_avatar_id = jArray.getJSONObject(i).getString("avatar_id");
                avatarCollection.ava_is_default = jArray.getJSONObject(i).getString("is_default");
                if (avatarCollection.ava_is_default.equals("1")) {
                    select = i;
                }
                avatarCollection.ava_thumb_gif = jArray.getJSONObject(i).getString("thumb_gif");
                avatarCollection.ava_thumb_image = jArray.getJSONObject(i).getString("thumb_image");
                listAvatarCollection.add(avatarCollection);
            }

            mAdapterAvatarCollection.setAvatarList(listAvatarCollection);
            mAdapterAvatarCollection.notifyDataSetChanged();
            // Brings the default into view; a default at index 3 scrolls to position 3.
            mCateLayoutManager.scrollToPosition(select);

        } catch (JSONException e) {
            Log.e(TAG, "loadCategory Exception:" + e.getMessage());
        }
    }

    /**
     * Returns -1 only when the list field is null.
     */
    public int getAvatarlistSize(){
        if(listAvatarCollection != null){
            return listAvatarCollection.size();
        }

        return -1;
    }

    /**
     * The only way to set isAvatarLoaded; it enables the chat, feed and add-avatar actions.
     */
    public void setOnAvatarLoad(boolean onAvatarLoad) {
        this.isAvatarLoaded = onAvatarLoad;
    }

    @Override
    public void onClick(View view) {
        // The chat screen receives the default avatar JSON under "EditAvatarJSON"; the tap is
        // silently ignored otherwise.
        if (view.getId() == R.id.imgBtnChat) {
            if (jsonDefAvatar != null && isAvatarLoaded) {
                Intent chatListIntent = new Intent(getActivity(), ChatHomeActivity.class);
                chatListIntent.putExtra("EditAvatarJSON", jsonDefAvatar.toString());
                startActivity(chatListIntent);
                getActivity().overridePendingTransition(R.anim.slide_left_to_right, R.anim.stay);

            }
        } else if (view.getId() == R.id.imgBtnFeed) {
            if (jsonDefAvatar != null && isAvatarLoaded) {
                Intent avFeedIntent = new Intent(getActivity(), AvatarVideoFeedActivity.class);
                startActivity(avFeedIntent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.stay);
            } else {
                // Shown whenever either condition fails, including when only isAvatarLoaded is
                // false.
                ApplicationUtilities.showToast(getActivity(), getString(R.string.alert_no_internet), Toast.LENGTH_LONG);
            }
        } else if (view.getId() == R.id.imgBtnARMessaging) {
            try {
                // Needs only a default avatar, not isAvatarLoaded; any exception while starting
                // the activity is swallowed.
                if (jsonDefAvatar != null) {
                    Intent intent = new Intent(getActivity(), AvatarThemeActivity.class);
                    intent.putExtra("IsARChatMessage", false);
                    intent.putExtra("EditAvatarJSON", jsonDefAvatar.toString());
                    intent.putExtra("enable_record", "create_avatar_feed");
                    getActivity().startActivity(intent);
                }
            } catch (Exception e) {}
        } else if (view.getId() == R.id.imgBtnAddNewAvatar) {
            if (getActivity() != null) {
                BraranoAppSee.getInstance()
                        .startScreen(getActivity(), getResources().getString(R.string.char_cus_new_avatar));
            }
            if (isAvatarLoaded) {
                // Five avatars is the cap; at five or more an alert is shown and nothing is
                // created.
                if (listAvatarCollection.size() >= 5) {
                    ApplicationUtilities.createAlertDialog(getActivity(),
                            "Ok",
                            "Create TaDa Limitation",
                            "You have reached maximum of " + 5 + ". You may choose edit to delete and recreate")
                            .show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Android M on, this only asks for camera permissions with request
                        // code 2; the photo screen is started here only on older versions.
                        ApplicationUtilities.getPermissionFetcher()
                                .checkPermissionsStatus(getActivity(), ApplicationUtilities.cameraPermissionArray, 2);
                    } else {
                        // The first-avatar flag is cleared before the photo preview screen opens.
                        preferenceStore.setFirstAvatar(false);
                        startActivity(new Intent(getActivity(), PhotoPreviewActivity.class));
                    }
                }
            }
        }
    }
}
