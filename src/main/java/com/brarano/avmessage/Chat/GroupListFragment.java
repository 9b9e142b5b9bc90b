/*
 * Lists the user's chat groups fetched from a web service, supports searching them, and opens a
 * group chat when a row is tapped. Every call goes through requestWebservice, which sends a
 * request ID with the payload, and onReceiveResult switches on that ID. Reply 201 fills the list
 * through handlingChatList and loadChatList and then chooses the no-friends or no-data frames.
 * Reply 9019 launches ChatActivity with the chatUserModel and jsonEditAvatar fields that
 * getChatDetails and onResume prepared earlier. onResume and onSearchQueryAction both clear the
 * list before asking for it again.
 */
package com.brarano.avmessage.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.ChatListItem;
import com.brarano.avmessage.Model.VideoPostHashTag;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.SpikaChat.dialogs.NotifyDialog;
import com.brarano.avmessage.SpikaChat.models.Config;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.SpikaChat.utils.Const;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAppSee;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives web service replies as ServiceResultReceiver.Receiver and row events from
 * ChatListAdapter. Among the adapter callbacks, only onListItemClicked has a body.
 */
public class GroupListFragment extends Fragment implements ServiceResultReceiver.Receiver, ChatAdapterActionListener {

    private static final String TAG = "SEARCH_FEED";
    /**
     * Rebuilt by requestWebservice before each call, so every request gets its own receiver.
     */
    ServiceResultReceiver mReceiver;

    BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    ChatListAdapter chatListAdapter;
    RecyclerView chatRecyclerView;

    RecyclerView friendRequestRecyclerView;
    ArrayList<VideoPostHashTag> hashTagArrayList = new ArrayList<>();

    private boolean isMultiColorNeeded = true;

    private int selectedPos;
    PreferenceStore preferenceStore = null;
    /**
     * Sent together with itemsAdd as an "offset,count" string. itemsAdd stays 0 here, so each
     * request asks for "0,100".
     */
    private int LOAD_LIMIT = 100;

    private int itemsAdd = 0;
    private ChatListContent chatListContent = null;
    private boolean isSearchQueried = false;
    private FloatingActionButton createNewGroup;
    private String userId;

    /**
     * Appears only in the limit toast text; whether creation is allowed depends on
     * group_creation_flag.
     */
    private int GROUP_COUNT = 10;
    private FrameLayout noDataFrame = null;
    private FrameLayout noFriendsFrame = null;
    /**
     * Both values are filled from the glimit entry of a list reply. While friends_count is null,
     * case 201 skips all empty-state handling.
     */
    private String friends_count = null;
    private String group_creation_flag = null;
    private boolean noFriends = false;
    /**
     * Set by loadChatList when the list array is empty, and cleared by case 201 once it has shown
     * the no-data frame.
     */
    private boolean noDataResult = false;
    private TextView addNewGroupText = null;
    private TextView no_group_desc = null;

    public static GroupListFragment newInstance() {
        return new GroupListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_list_fragment, container, false);
        initView(view);

        // Read from preferences only when the field is still null, so a recreated view keeps the
        // existing value.
        if(userId == null){
            userId = new PreferenceStore(getActivity()).getUserID();
        }

        return view;
    }

    private void initView(View view) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        // The adapter is built over getGroupItems(). Later code changes the list through
        // chatListContent and then calls notifyDataSetChanged to redraw it.
        chatListContent = new ChatListContent(true);
        braraNoLoadingIndicatorView = (BraraNoLoadingIndicatorView) view.findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.darkish_pink));
        noDataFrame = (FrameLayout) view.findViewById(R.id.noDataFrame);
        noFriendsFrame = (FrameLayout) view.findViewById(R.id.noFriendsFrame);
        chatListAdapter = new ChatListAdapter(getActivity(), this, chatListContent.getGroupItems());
        chatRecyclerView = (RecyclerView) view.findViewById(R.id.chat_history_recycler_view);
        addNewGroupText = (TextView)view.findViewById(R.id.addNewGroupText);
        no_group_desc = (TextView)view.findViewById(R.id.no_group_desc);
        chatRecyclerView.setHasFixedSize(true);
        chatRecyclerView.setNestedScrollingEnabled(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        chatRecyclerView.setLayoutManager(layoutManager);
        // Change animations take zero time, so refreshed rows redraw without a crossfade.
        chatRecyclerView.getItemAnimator().setChangeDuration(0);
        chatRecyclerView.setAdapter(chatListAdapter);
        preferenceStore = new PreferenceStore(getActivity());
        // The loader stays up until a 201 or 9019 reply hides it.
        braraNoLoadingIndicatorView.smoothToShow();

        createNewGroup = (FloatingActionButton) view.findViewById(R.id.createNewGroup);
        createNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewGroup(v);
            }
        });
        addNewGroupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewGroup(v);
            }
        });

    }

    public void createNewGroup(View view) {
        if (getActivity() != null) {
            BraranoAppSee.getInstance().startScreen(getActivity(), getResources().getString(R.string.chat_page_new_group));
        }
        // Only the exact string "0" allows creation. A null flag (no reply yet) or any other value
        // shows the limit toast instead.
        if (group_creation_flag != null && group_creation_flag.equals("0")) {
            Intent intent = new Intent(getContext(), CreateNewGroupActivity.class);
            intent.putExtra("source", "chat");
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "Max Limit reached: Only " + GROUP_COUNT + " groups per user.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        String resultString;
        switch (resultCode) {
            case 1: {
                resultString = resultData.getString("result");
                // If the reply is not JSON or has no status field, status stays "0" and the
                // failure branches below run.
                String status ="0";
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor(TAG + " " + resultString);
                // The ID comes back as a string. A missing or non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                switch (requestId) {

                    // group list
                    case 201: {
                        // A reply can arrive after the fragment has detached; returning here
                        // avoids touching resources that need an activity.
                        if(getActivity() == null) return;

                        if(status.equals("1")){
                            braraNoLoadingIndicatorView.smoothToHide();
                            handlingChatList(resultString);
                        }else{
                            chatListAdapter.notifyDataSetChanged();
                            braraNoLoadingIndicatorView.smoothToHide();
                        }
                        if (friends_count!= null) {
                            // Example: friends_count " 1 " trims to 1, so with no groups loaded
                            // the create button hides and the no-friends frame shows. Two friends,
                            // or any loaded group, takes the first branch. A non-numeric count
                            // throws NumberFormatException.
                            if (Integer.parseInt(friends_count.trim())>1 || chatListContent.getGroupItems().size() > 0) {
                                noFriends = false;
                                createNewGroup.show();
                                noFriendsFrame.setVisibility(View.GONE);
                                // The flag is used once: the no-data frame is shown with search or
                                // default wording, then the flag is reset.
                                if (noDataResult) {
                                    noDataResult = false;
                                    if(isSearchQueried) {
                                        no_group_desc.setText(getResources().getString(R.string.no_group_search_result_text));
                                        addNewGroupText.setVisibility(View.GONE);
                                    }else {
                                        no_group_desc.setText(getResources().getString(R.string.no_group_result_text));
                                        addNewGroupText.setVisibility(View.VISIBLE);
                                    }
                                    noDataFrame.setVisibility(View.VISIBLE);
                                } else {
                                    noDataFrame.setVisibility(View.GONE);
                                }
                            } else {
                                noFriends = true;
                                createNewGroup.hide();
                                chatListAdapter.notifyDataSetChanged();
                                noFriendsFrame.setVisibility(View.VISIBLE);
                                // With no friends, the no-data frame is hidden unless the reply
                                // itself was empty.
                                if (!noDataResult) {
                                    noDataFrame.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    }
                    // chat session status
                    case 9019: {
                        if(getActivity() == null) return;
                        braraNoLoadingIndicatorView.smoothToHide();
                        if(status.equals("1")){

                            if (getActivity() != null) {
                                BraranoAppSee.getInstance().startScreen(getActivity(), getResources().getString(R.string.chat_page_enter_gchat));
                            }

                            // chatUserModel was built by getChatDetails just before the 9019
                            // request went out.
                            Config config = generateConfigModel(Const.Api.BASE_URL, Const.Socket.SOCKET_URL);
                            Intent chatIntent = new Intent(getContext(), ChatActivity.class);
                            chatIntent.putExtra("USER", chatUserModel);
                            chatIntent.putExtra("CONFIG", config);
                            chatIntent.putExtra("GROUP_CHAT_KEY", true);
                            // This is the avatar JSON parsed in onResume, or an empty object if
                            // that parse never succeeded.
                            chatIntent.putExtra("EditAvatarJSON", jsonEditAvatar.toString());
                            startActivity(chatIntent);
                        }else{
                            Toast.makeText(getContext(), "This Group is no longer available", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                resultString = resultData.getString(Intent.EXTRA_TEXT);

            }
        }
    }

    private User chatUserModel;
    private Config generateConfigModel(String BASE_URL, String SOCKET_URL) { return new Config(BASE_URL, SOCKET_URL);
    }

    private void getChatDetails(ChatListItem chatListItem, int position) {

        String chat_id = chatListItem.chat_id;
        String chat_room_id = chatListItem.chat_room_id;
        String chat_user_id = chatListItem.user_id;
        String chat_name = chatListItem.chat_name;
        String chat_type = chatListItem.chat_type;
        String group_id = chatListItem.group_id;
        String userToken = "YOUR_API_KEY";
        // This call is sent before any check, for every non-bot tap, including type R rows.
        sendMostRecentChat(userToken, chat_id, chat_room_id);

        String chat_user_name ;
        // Falls back to getSNName when no plain name is stored.
        if(preferenceStore.getName() != null) chat_user_name = preferenceStore.getName();
        else chat_user_name = preferenceStore.getSNName();

        // Type R rows stop after the most-recent-chat call. All other types are validated and then
        // confirmed with the server.
        if(!chat_type.equals("R")){
            // chat_id is passed in the user id slot. A row parsed with sid has no chat_id or room
            // id, so it stops here with the "user id" dialog.
            if(!checkParams(chat_id, chat_user_name, chat_room_id,
                    Const.Api.BASE_URL, Const.Socket.SOCKET_URL )) return;

            String chat_user_profile_url = null;
            String chat_user_id2 = preferenceStore.getUserID();
            if(preferenceStore.getProfilePicture() != null && !preferenceStore.getProfilePicture().equals("")){
                chat_user_profile_url = preferenceStore.getProfilePicture();
            }else chat_user_profile_url = "";
            chatUserModel = generateUserModel( chat_user_id2, chat_user_name, chat_user_profile_url, chat_room_id, chat_id, chat_user_id, chat_name, group_id);
            braraNoLoadingIndicatorView.smoothToShow();
            // The chat screen opens later, in case 9019, only if the server answers with status
            // "1".
            getChatSessionStatus(userToken,chat_user_id2, chat_user_id,chat_room_id,chat_type);
        }
    }

    /**
     * Moves the element at position to index i through adjacent swaps, shifting the elements
     * between them by one. Example: [A,B,C,D] with position 0 and i 2 swaps 0-1 and then 1-2,
     * giving [B,C,A,D]. When the two indices are equal, only the refresh happens.
     */
    private void swapListElement(int position, int i, List<ChatListItem> whichArrayList) {
        if (position < i) {
            for(int a=position; a < i; a++){
                Collections.swap(whichArrayList, a, a+1);
            }
        } else {
            for(int a=position; a > i; a--){
                Collections.swap(whichArrayList, a, a-1);
            }
        }
        chatListAdapter.notifyDataSetChanged();
    }

    public void getChatSessionStatus(String apikey, String user_id, String chat_user_id, String room_id, String chat_type){
        JSONObject object = new JSONObject();
        try {
            object.put("apikey", apikey);
            object.put("user_id", user_id);
            // Group chats are identified by their room; other types by the other party's id.
            if(chat_type.equals("G")){
                object.put("room_id", room_id);
            }else{
                object.put("sender_id", chat_user_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getChatSessionStatus:" + e.getMessage());
        }
        requestWebservice(object, 9019, Webservices.CHAT_SESSION_STATUS);
    }

    private User generateUserModel(String userID, String userName, String avatarURL, String roomID, String chat_id, String chat_user_id,String chat_user_name, String chat_group_id) {
        User user = new User();
        user.userID = userID;
        user.name = userName;
        user.avatarURL = avatarURL;
        user.roomID = roomID;
        user.chat_id = chat_id;
        user.chat_user_id = chat_user_id;
        user.chat_user_name = chat_user_name;
        user.group_id = chat_group_id;
        return user;
    }

    /**
     * Checks the values in order and shows a dialog only for the first empty one.
     * TextUtils.isEmpty treats null as empty.
     */
    private boolean checkParams(String userId, String userName, String roomId, String apiBaseUrl, String baseSocketUrl) {
        if(TextUtils.isEmpty(userId)) {
            NotifyDialog.startInfo(getContext(), "Error", "Please enter user id");
            return false;
        }
        if(TextUtils.isEmpty(userName)) {
            NotifyDialog.startInfo(getContext(), "Error", "Please enter user name");
            return false;
        }
        if(TextUtils.isEmpty(roomId)) {
            NotifyDialog.startInfo(getContext(), "Error", "Please enter room id");
            return false;
        }
        if(TextUtils.isEmpty(apiBaseUrl)) {
            NotifyDialog.startInfo(getContext(), "Error", "Please enter api rul");
            return false;
        }
        if(TextUtils.isEmpty(baseSocketUrl)) {
            NotifyDialog.startInfo(getContext(), "Error", "Please enter socket url");
            return false;
        }
        return true;
    }

    public void sendMostRecentChat(String apiKey, String chat_id, String room_id){
        JSONObject object = new JSONObject();
        try {
            object.put("apikey", apiKey);
            object.put("chat_id", chat_id);
            object.put("room_id", room_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"sendMostRecentChat Exception:" +e.getMessage());
        }
        requestWebservice(object, 206, Webservices.MOST_RECENT_CHAT);
    }

    @Override
    public void onListItemClicked(int position) {
        // Looks the row up by its adapter position in the same group list the adapter shows.
        ChatListItem chatListItem = chatListContent.getGRoupItemByPosition(position);
        // The bot row is recognised by its display name and opens its own activity instead of
        // going through the server chat flow.
        if(chatListItem.chat_name.equals(AppConstant.TADA_BOT_NAME))
        {
            Intent taDaChatBotIntent = new Intent(getContext(), TaDaChatBotActivity.class);
            startActivity(taDaChatBotIntent);
        }
        else{
        getChatDetails(chatListItem, position);}
    }

    @Override
    public void onListLongPressed(Boolean seleted, int position) {

    }

    @Override
    public void onFriendRequestActionPerformed(int position, Boolean select, String userId, String request_id) {

    }

    @Override
    public void onListSelected() {

    }

    private JSONObject jsonEditAvatar = new JSONObject();
    public void onResume() {
        super.onResume();
        // If the stored text does not parse, the previous jsonEditAvatar is kept.
        String editAvatarJSON = preferenceStore.getDefAvatarJSON();
        try {
            jsonEditAvatar = new JSONObject(editAvatarJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Clearing first means each resume shows an empty list until the 201 reply fills it again,
        // so rows are not duplicated.
        chatListContent.getGroupItems().clear();
        chatListAdapter.notifyDataSetChanged();
        getGroupList("");
        ((ChatHomeActivity) getContext()).hideKeyboard();
    }

    public void getGroupList(String query){
        JSONObject object = new JSONObject();
        // With itemsAdd at 0 and LOAD_LIMIT at 100, this gives "0,100".
        String limit = itemsAdd + "," + LOAD_LIMIT;
        try {
            object.put("apikey",  "YOUR_API_KEY");
            object.put("user_id", userId);
            object.put("limit", limit);
            object.put("search", query);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"getChatList Exception:" +e.getMessage());
        }
        requestWebservice(object, 201, Webservices.GET_GROUP_LIST);
    }

    private void requestWebservice(JSONObject object, int requestID, String url) {
        // Each receiver forwards to this fragment, so replies from all request types reach
        // onReceiveResult whatever order they arrive in.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        ApiRequest.getsInstance().callApi(object, url, requestID, mReceiver);
    }

    private void handlingChatList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only the nested response object is passed on. If it is missing, the error is logged
            // and the loader is hidden.
            JSONObject resultJsonObject = jsonObject.getJSONObject("response");
            Log.d(TAG, "handlingChatList - Success" );
            loadChatList(resultJsonObject);
        } catch (JSONException e) {
            if (braraNoLoadingIndicatorView != null) {
                braraNoLoadingIndicatorView.smoothToHide();
            }
            Log.e(TAG,"handlingChatList JSONException:" +e.getMessage());
        }
    }

    private void loadChatList(JSONObject jsonObject) {

        try {
            // glimit is optional; when it is absent, the previous flag and friend count stay as
            // they were.
            if (jsonObject.has("glimit")) {
                JSONArray max_count = jsonObject.getJSONArray("glimit");
                JSONObject jsonObject1 = (JSONObject) max_count.get(0);
                group_creation_flag = jsonObject1.getString("createlimit");
                friends_count = jsonObject1.getString("friends_count");
            }
            JSONArray chatListJsonArray = jsonObject.getJSONArray("list");
            // An empty array sets noDataResult, which case 201 reads after this method returns.
            if (chatListJsonArray.length() < 1) {
                noDataResult = true;
            } else {
                noDataResult = false;
            }
            ChatListItem chatListItem;
            for(int i=0 ; i<chatListJsonArray.length() ; i++){
                chatListItem = new ChatListItem();
                chatListItem.user_id = chatListJsonArray.getJSONObject(i).getString("user_id");
                chatListItem.group_id = chatListJsonArray.getJSONObject(i).getString("group_id");
                // Rows with sid store a sender id instead, so their chat_id and chat_room_id stay
                // unset.
                if(chatListJsonArray.getJSONObject(i).has("sid")){
                    chatListItem.sender_id = chatListJsonArray.getJSONObject(i).getString("sid");
                }else{
                    chatListItem.chat_id = chatListJsonArray.getJSONObject(i).getString("chat_id");
                    chatListItem.chat_room_id = chatListJsonArray.getJSONObject(i).getString("room_id");
                }
                chatListItem.chat_icon = chatListJsonArray.getJSONObject(i).getString("profile_picture");
                chatListItem.chat_name = chatListJsonArray.getJSONObject(i).getString("user_name");
                chatListItem.chat_type = chatListJsonArray.getJSONObject(i).getString("type");
                // Online state is read only for type C rows.
                if(chatListItem.chat_type.equals("C")){
                    chatListItem.user_online = chatListJsonArray.getJSONObject(i).getString("isonline");
                }
                chatListItem.msg_text = chatListJsonArray.getJSONObject(i).getString("msg_text");
                chatListItem.msg_type = chatListJsonArray.getJSONObject(i).getString("msg_type");
                chatListItem.msg_time = chatListJsonArray.getJSONObject(i).getString("msg_time");
                chatListItem.msg_sender_name = chatListJsonArray.getJSONObject(i).getString("msg_sender_name");
                // Items are appended to what is already in the list, which is why callers clear it
                // first. A JSONException partway through keeps the rows added before it.
                chatListContent.addGroupItem(chatListItem);
            }

            if(chatListAdapter != null){
                chatListAdapter.notifyDataSetChanged();
                chatRecyclerView.invalidate();
            }


        } catch (JSONException e) {
            Log.e(TAG,"loadChatList Exception:" +e.getMessage());
        }
    }

    public void onSearchQueryAction(String query) {
        // Old results are dropped before the new request, so search results never mix with the
        // full list.
        chatListContent.resetGroupData();
        chatListAdapter.notifyDataSetChanged();
        // A blank or whitespace-only query counts as no search. The no-group wording then uses the
        // default text and shows the add-group link.
        if (query.trim().isEmpty()) {
            isSearchQueried = false;
            getGroupList("");
        } else {
            isSearchQueried = true;
            getGroupList(query);
        }
    }
}
