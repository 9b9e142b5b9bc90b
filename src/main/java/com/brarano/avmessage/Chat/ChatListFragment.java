/*
 * Shows the signed-in user's chats and pending requests, loaded page by page from web services.
 * Every request goes through requestWebservice with a numeric id, and onReceiveResult routes each
 * JSON reply by that id: 201 loads list pages, 204 follows a request accept or decline, 221
 * follows removal of the selected chats, and 9019 opens the chat screen. Tapping a chat first
 * posts the most recent chat (id 206), then asks for the session status; ChatActivity starts only
 * when that reply succeeds, using the User built at tap time. Scrolling, search, long-press
 * selection and archive share the paging offset, the search string and the selection held in
 * ChatListContent, and onResume clears the selection and reloads from offset 0.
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
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.ChatListItem;
import com.brarano.avmessage.Model.VideoPostHashTag;
import com.brarano.avmessage.Notification.NotificationList.EndlessRecyclerViewScrollListener;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.SpikaChat.dialogs.NotifyDialog;
import com.brarano.avmessage.SpikaChat.models.Config;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.SpikaChat.utils.Const;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.AppUtility;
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
 * To display the chat list (contacts chats)
 */
public class ChatListFragment extends Fragment implements ServiceResultReceiver.Receiver, ChatAdapterActionListener {

    /**
     * Passed to ApiRequest with each call. requestWebservice replaces it on every request, and its
     * Handler is bound to the thread that creates it, so results are delivered there.
     */
    ServiceResultReceiver mReceiver;

    /**
     * Request id for the session-status call. It is also the case label in onReceiveResult that
     * launches ChatActivity.
     */
    private static final int REQUEST_CHAT_SESSION_STATUS = 9019;

    /**
     * Sent as the "apikey" field of every request built in this fragment.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    RecyclerView chatRecyclerView;
    BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    ChatListAdapter chatListAdapter;
    private static final String TAG = "SEARCH_FEED";
    ArrayList<VideoPostHashTag> hashTagArrayList = new ArrayList<VideoPostHashTag>();
    private boolean isMultiColorNeeded = true;
    PreferenceStore preferenceStore = null;
    /**
     * Page size. It is the count part of the "limit" field, the step added to the offset after
     * each good page, and the divisor in the scroll listener's check.
     */
    private int LOAD_LIMIT = 50;
    /**
     * Offset of the next page to request. refreshChatList and onSearchQueryAction reset it to 0,
     * and it grows by LOAD_LIMIT only when a 201 reply has status "1".
     */
    private int itemsAddPagination = 0;

    /**
     * Holds the displayed items and the long-press selection. The adapter is built over its
     * getChatItems() list, so changes to that list appear after notifyDataSetChanged.
     */
    private ChatListContent chatListContent = null;
    /**
     * Built in getChatDetails and read when the session-status reply arrives, so it carries the
     * tapped chat across the asynchronous call.
     */
    private User chatUserModel;
    private FloatingActionButton createNewChat;
    private AvatarTextView chatHeader = null;
    private AvatarTextView friendReqHeader;
    /**
     * True while a non-blank search is active. onListSelected uses it to clear the host activity's
     * search view once.
     */
    private boolean isSearchQueried = false;
    /**
     * Null when no search is active. The scroll listener passes it to getChatList, which turns
     * null into "".
     */
    private String searchQueryString = null;
    private FrameLayout noDataFrame = null;
    /**
     * Set from "dchatcount" while chat-list items are parsed. It decides whether the createNewChat
     * button is shown.
     */
    private boolean isArchiveAvailable = false;
    private String userId;
    private int selectedPos;
    /**
     * Parsed from preferences in onResume. Its string form is sent to both CreateNewChatActivity
     * and ChatActivity.
     */
    private JSONObject jsonEditAvatar = new JSONObject();

    public static ChatListFragment newInstance() {
        ChatListFragment fragment = new ChatListFragment();
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.chat_list_fragment, container, false);
        initView(view);

        // The user id is read from preferences only when it is still null, so it is fetched once
        // per fragment instance.
        if (userId == null) {
            PreferenceStore preferenceStore = new PreferenceStore(getActivity());
            userId = preferenceStore.getUserID();
        }
        return view;
    }

    // Initializing all the views and variables used in this activity
    private void initView(View view) {
        // The receiver is set up before any request can be made from this view.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        // Content must exist before the adapter, because the adapter is built over its item list.
        chatListContent = new ChatListContent(false);
        braraNoLoadingIndicatorView = view.findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.darkish_pink));

        noDataFrame = view.findViewById(R.id.noDataFrame);
        chatListAdapter = new ChatListAdapter(getActivity(), this,
                chatListContent.getChatItems());
        chatRecyclerView = view.findViewById(R.id.chat_history_recycler_view);
        chatRecyclerView.setHasFixedSize(true);
        chatRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        // A zero change duration makes item updates redraw without the default change animation.
        chatRecyclerView.getItemAnimator().setChangeDuration(0);

        chatRecyclerView.setAdapter(chatListAdapter);
        EndlessRecyclerViewScrollListener scrollListener =
                new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(final int page, int totalItemsCount,
                                           final RecyclerView view) {
                        // More is requested only when the item count is an exact multiple of the
                        // page size. For example, 50 or 100 items means the last page was full and
                        // another may exist, while 73 items means the last page was short and
                        // nothing is requested.
                        if (totalItemsCount % LOAD_LIMIT == 0) {
                            // Continues the current search, if any, from the stored offset.
                            getChatList(searchQueryString, itemsAddPagination);
                        }
                    }
                };
        chatRecyclerView.addOnScrollListener(scrollListener);

        preferenceStore = new PreferenceStore(getActivity());

        isSearchQueried = false;


        createNewChat = view.findViewById(R.id.createNewChat);
        createNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewChat();
            }
        });


    }

    public void createNewChat() {
        if (getActivity() != null) {
            // The screen event is logged only while the fragment is attached, since it needs the
            // activity and its resources.
            BraranoAppSee.getInstance().startScreen
                    (getActivity(), getResources().getString(R.string.chat_page_new_chat));
        }
        Intent createNewIntent = new Intent(getContext(), CreateNewChatActivity.class);
        // jsonEditAvatar is parsed in onResume. If it was never parsed, an empty object is sent.
        createNewIntent.putExtra("EditAvatarJSON", jsonEditAvatar.toString());
        startActivity(createNewIntent);

    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Status defaults to "0", so a reply that cannot be parsed falls into the failure branches
        // below.
        String status = "0";
        switch (resultCode) {
            case 2:

                String loadResult = "";
                // Result code 2 reads the text extra, but nothing is done with it.
                loadResult = resultData.getString(Intent.EXTRA_TEXT);
                break;
            case 1:
                String result = resultData.getString("result");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every completed reply is logged here, including id 206, which has no case below.
                ApplicationUtilities.monitor(TAG + " " + result);

                String reqId = resultData.getString("requestId");
                switch (Integer.valueOf(reqId)) {

                    case 201:
                        if (status.equals("1")) {
                            braraNoLoadingIndicatorView.smoothToHide();
                            handlingChatList(result);
                            // The offset advances only on success, so a failed page is asked for
                            // again at the same offset on the next scroll.
                            itemsAddPagination += LOAD_LIMIT;
                            noDataFrame.setVisibility(View.GONE);
                        } else {
                            // On failure the adapter is redrawn, because getChatList may already
                            // have cleared the list, and the no-data frame is shown.
                            chatListAdapter.notifyDataSetChanged();
                            braraNoLoadingIndicatorView.smoothToHide();
                            noDataFrame.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 204:
                        handlingFriendReq(result);
                        break;
                    case 221:
                        // Returns when detached, because the steps below need the activity, its
                        // resources and the host cast.
                        if(getActivity() == null) return;
                        braraNoLoadingIndicatorView.smoothToHide();
                        ((ChatHomeActivity)getContext()).enableDisableLongClickOptions(false);
                        if (status.equals("1")) {
                            // On success the selection is reset and the list reloads from offset
                            // 0.
                            performCancelSelection();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again_msg), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case REQUEST_CHAT_SESSION_STATUS :
                        // No chat opens unless the fragment is still attached and the status is
                        // "1"; in every case the loading indicator shown in getChatDetails is
                        // hidden.
                        if(getActivity() == null) return;
                        braraNoLoadingIndicatorView.smoothToHide();
                        if(status.equals("1")) {
                            if(getActivity() != null)
                                BraranoAppSee.getInstance().startScreen(getActivity(), getResources().getString(R.string.chat_page_enter_chat));
                            Config config = generateConfigModel(Const.Api.BASE_URL, Const.Socket.SOCKET_URL);
                            Intent chatActivityIntent = new Intent(getContext(), ChatActivity.class);
                            // Passes the model built in getChatDetails when the item was tapped.
                            chatActivityIntent.putExtra("USER", chatUserModel);
                            chatActivityIntent.putExtra("CONFIG", config);
                            chatActivityIntent.putExtra("EditAvatarJSON", jsonEditAvatar.toString());
                            startActivity(chatActivityIntent);
                        }
                        break;

                }

                break;
        }
    }

    private Config generateConfigModel(String apiUrl, String socketUrl) {
        Config configObj = new Config(apiUrl, socketUrl);
        return configObj;
    }

    /**
     * Gathers the tapped item's ids, then sends the most-recent-chat request before any session
     * check. For type "R" nothing further happens. For other types the values are validated, the
     * User model is stored, and a session-status request is sent.
     */
    private void getChatDetails(ChatListItem chatListItem, int selectedPos) {
        /* CHAT SETP 1 , Initialize the chat */
        String chat_id = chatListItem.chat_id;
        String room_Id = chatListItem.chat_room_id;
        String user_id = chatListItem.user_id;
        String chat_user_name = chatListItem.chat_name;
        String type = chatListItem.chat_type;
        String apiKey = API_KEY;
        String apiUrl = Const.Api.BASE_URL;
        String socketUrl = Const.Socket.SOCKET_URL;

        sendMostRecentChat(apiKey, chat_id, room_Id);
        String userName;
        // Falls back to getSNName when no display name is stored.
        if(preferenceStore.getName() != null){
            userName = preferenceStore.getName();
        }else{
            userName = preferenceStore.getSNName();
        }
        if(type.equals("R")){

        }else {
            // Any empty value shows an error dialog and stops here, before the session request and
            // the loading indicator.
            if (!checkParams(chat_id, userName, room_Id, apiUrl, socketUrl)) {
                return;
            }
            String userID = preferenceStore.getUserID();
            // The avatar becomes "" when the stored picture is null or empty.
            String avatarLink = preferenceStore.getProfilePicture() != null && !preferenceStore.getProfilePicture().equals("")
                    ? preferenceStore.getProfilePicture() : "";
            chatUserModel = generateUserModel(userID, userName, avatarLink
                    , room_Id, chat_id, user_id, chat_user_name);
            // The indicator is hidden again when the 9019 reply arrives.
            braraNoLoadingIndicatorView.smoothToShow();
            getChatSessionStatus(apiKey, userID, user_id, room_Id,type);
        }

    }

    /**
     * Moves the element at startPos to endPos by swapping neighbours, so the items in between
     * shift one place. For example, [a,b,c,d] with 1 to 3 goes to [a,c,b,d] and then [a,c,d,b];
     * with 3 to 1 it goes to [a,b,d,c] and then [a,d,b,c].
     */
    private void swapListElement(int startPos, int endPos, List chatListItem) {
        if (startPos < endPos) {
            for (int i = startPos; i < endPos; i++) {
                Collections.swap(chatListItem, i, i + 1);
            }
        } else {
            for (int i = startPos; i > endPos; i--) {
                Collections.swap(chatListItem, i, i - 1);
            }
        }
        chatListAdapter.notifyDataSetChanged();
    }

    public void getChatSessionStatus(String apiKey,  String userId,
                           String chat_senderid, String room_Id, String type) {
        JSONObject chatReqJson = new JSONObject();
        try {
            chatReqJson.put("apikey", apiKey);
            chatReqJson.put("user_id", userId);
            // Group chats ("G") are looked up by room id, and all other types by the other user's
            // id.
            if(type.equals("G")){
                chatReqJson.put("room_id", room_Id);
            }else {
                chatReqJson.put("sender_id", chat_senderid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SEARCH_FEED", "getChatSessionStatus:"+e.getMessage());
        }

        // The reply is handled in the REQUEST_CHAT_SESSION_STATUS case of onReceiveResult.
        requestWebservice(chatReqJson, REQUEST_CHAT_SESSION_STATUS, Webservices.CHAT_SESSION_STATUS);
    }

    private User generateUserModel(String userId, String userName, String avatar,
                                   String roomId, String chat_id, String chat_user_id, String chat_user_name) {
        User userObj = new User();
        userObj.userID = userId;
        userObj.name = userName;
        userObj.avatarURL = avatar;
        userObj.roomID = roomId;
        userObj.chat_id = chat_id;
        userObj.chat_user_id = chat_user_id;
        userObj.chat_user_name = chat_user_name;
        return userObj;
    }

    /**
     * Check parameter method for check if all the required
     * parameters are added to initialize the chat library
     *
     * @param userID
     * @param userName
     * @param roomId
     * @param apiUrl
     * @param socketUrl
     * @return
     */
    private boolean checkParams(String userID, String userName, String roomId, String apiUrl,
                                String socketUrl) {
        // The checks run in order, and only the first empty value gets a dialog. TextUtils.isEmpty
        // treats both null and "" as empty.
        if (TextUtils.isEmpty(userID)) {
            NotifyDialog.startInfo(getContext(), "Error", "Please enter user id");
            return false;
        }

        if (TextUtils.isEmpty(userName)) {
            NotifyDialog.startInfo(getContext(), "Error", "Please enter user name");
            return false;
        }

        if (TextUtils.isEmpty(roomId)) {
            NotifyDialog.startInfo(getContext(), "Error", "Please enter room id");
            return false;
        }

        if (TextUtils.isEmpty(apiUrl)) {
            NotifyDialog.startInfo(getContext(), "Error", "Please enter api rul");
            return false;
        }

        if (TextUtils.isEmpty(socketUrl)) {
            NotifyDialog.startInfo(getContext(), "Error", "Please enter socket url");
            return false;
        }

        return true;
    }

    /***
     * getting chat room and chat id from API
     * to initialize the chat
     *
     * @param apiKey
     * @param chat_id
     * @param room_id
     */
    public void sendMostRecentChat(String apiKey, String chat_id, String room_id) {
        JSONObject chatReqJson = new JSONObject();
        try {
            chatReqJson.put("apikey", apiKey);
            chatReqJson.put("chat_id", chat_id);
            chatReqJson.put("room_id", room_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SEARCH_FEED", "sendMostRecentChat Exception:"+e.getMessage());
        }

        // No case in onReceiveResult handles id 206, so this reply is only logged.
        requestWebservice(chatReqJson, 206, Webservices.MOST_RECENT_CHAT);
    }

    @Override
    public void onListItemClicked(int selectedPos) {
        ChatListItem chatListItem = chatListContent.getChatItemByPosition(selectedPos);
        // The bot item, matched by display name, opens its own activity instead of starting a chat
        // session.
        if(!chatListItem.chat_name.equals(AppConstant.TADA_BOT_NAME))
        {
            getChatDetails(chatListItem, selectedPos);
        }else {
            Intent taDaBotIntent = new Intent(getContext(), TaDaChatBotActivity.class);
            startActivity(taDaBotIntent);
        }

    }

    @Override
    public void onFriendRequestActionPerformed(int selectedPos, Boolean isAccepted, String fromId,
                                               String user_id) {
        this.selectedPos = selectedPos;
        // The boolean maps to the action codes "A" (accept) and "D" (decline) sent to the server.
        String status = isAccepted ? "A" : "D";
        // The reply comes back as id 204, and handlingFriendReq reloads the list when it succeeds.
        sendFriendRequestResponse(API_KEY, fromId, user_id, status);
    }

    @Override
    public void onListSelected() {
        if (isSearchQueried){
            isSearchQueried = false;
            ((ChatHomeActivity)getContext()).clearSearchView();
        }
    }

    @Override
    public void onListLongPressed(Boolean isSelected, int selectedPos) {
        ChatListItem selectedWaitingListItem = null;
        boolean isExist = false;
        // The first long press switches the host into long-press mode. Later presses leave that
        // mode as it is.
        if(getContext() instanceof ChatHomeActivity){
            if( !((ChatHomeActivity)getContext()).isLongClickOptionsEnabled()){
                ((ChatHomeActivity)getContext()).enableDisableLongClickOptions(true);
            }
        }
        // Selection is matched by the user_id of the item at the pressed position, so two items
        // with the same user_id count as one selection.
        for (ChatListItem chatItem : chatListContent.getSelectedChatItems()) {
            if (chatItem.user_id.equals(chatListContent.getChatItemByPosition
                    (selectedPos).user_id) ) {
                selectedWaitingListItem = chatItem;
                isExist = true;
                break;
            }
        }
        if (isSelected) {
            // Selecting an item also ends any active search.
            onListSelected();
            if (!isExist){
                // The item is added only if it is not already selected, so the selection holds no
                // repeated user_id.
                chatListContent.getSelectedChatItems().add(chatListContent.getChatItemByPosition(selectedPos));
            }
        } else {
            // Deselecting removes the matched entry, if one was found.
            if (isExist && null != selectedWaitingListItem){
                chatListContent.getSelectedChatItems().remove(selectedWaitingListItem);
            }

        }

    }

    public void archiveTextMessages() {
        try {
            JSONObject jsonObject = new JSONObject();


            // Joins the selected chat_ids with commas and drops the trailing comma. For example,
            // ids 12 and 15 give "12,15," and then "12,15". The first selected item's chat_id and
            // room_id are also sent.
            List<ChatListItem> chatListItemsArchive = this.chatListContent.getSelectedChatItems();
            String chatIdList = "";
            if(chatListItemsArchive.size()>0) {
                for (ChatListItem chatListItem : chatListItemsArchive) {
                    chatIdList = chatIdList.concat(chatListItem.chat_id + ",");
                }
                if (chatIdList.isEmpty() || chatIdList.length() <= 0) {
                } else {
                    chatIdList = chatIdList.substring(0, chatIdList.length() - 1);
                }
                jsonObject.put("apikey", API_KEY);

                jsonObject.put("chat_ids", chatIdList);
                jsonObject.put("chat_id", chatListItemsArchive.get(0).chat_id);
                jsonObject.put("room_id", chatListItemsArchive.get(0).chat_room_id);

                jsonObject.put("user_id", this.userId);
                braraNoLoadingIndicatorView.smoothToShow();
                requestWebservice(jsonObject, 221, Webservices.REMOVE_USER_FROM_CHAT);
            }else {
                // With nothing selected, a message is shown, the host leaves long-press mode, and
                // the list is reset.
                Toast.makeText(getContext(), "Select at least one chat to archive", Toast.LENGTH_SHORT).show();
                if(getContext() instanceof ChatHomeActivity) {
                    ((ChatHomeActivity) getContext()).enableDisableLongClickOptions(false);
                }
                performCancelSelection();
            }




        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String defAvatarJSON = preferenceStore.getDefAvatarJSON();

        try {
            // If the stored string cannot be parsed, jsonEditAvatar keeps its earlier value, which
            // starts as an empty object.
            jsonEditAvatar = new JSONObject(defAvatarJSON);
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The selection is cleared before the reload, so items selected before the pause are not
        // kept.
        this.chatListContent.getSelectedChatItems().clear();

            refreshChatList();




        // Hides the soft keyboard every time the fragment resumes.
        AppUtility.getInstance().hideKeyboard(getActivity());
    }

    /**
     * Resets the offset and the search, then asks for the unfiltered first page. getChatList
     * clears the list for that case.
     */
    private void refreshChatList() {
        this.itemsAddPagination = 0;
        this.searchQueryString = null;
        getChatList("", this.itemsAddPagination);
    }


    private void handlingFriendReq(String result) {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            String status = (String) jsonObject.get("status");
            // Only "0" and "1" are acted on. Any other status does nothing, and only success
            // reloads the list.
            if (status.equals("0")) {
                Log.d(TAG, "handlingFriendReq - failure");
            } else if (status.equals("1")) {
                Log.d(TAG, "handlingFriendReq - Success");
                refreshChatList();
            }
        } catch (JSONException e) {
            Log.e("SEARCH_FEED", "handlingFriendReq JSONException:"+e.getMessage());
        }
    }

    /***
     * API call to accept or decline request
     * @param apiKey
     * @param chat_senderid
     * @param user_id
     * @param decType A - Accept, D - Decline
     */
    public void sendFriendRequestResponse(String apiKey, String chat_senderid,
                                          String user_id, String decType) {
        JSONObject chatReqJson = new JSONObject();
        try {
            chatReqJson.put("apikey", apiKey);
            chatReqJson.put("from_id", chat_senderid);
            chatReqJson.put("to_id", user_id);
            chatReqJson.put("action", decType);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SEARCH_FEED", "sendReqResponse Exception:"+e.getMessage());
        }
        requestWebservice(chatReqJson, 204, Webservices.INVITE_ADD_FRIENDS);
    }

    public void getChatList(String searchString, int pageNo) {
        // The indicator stays visible until a 201 reply or a parse failure hides it.
        braraNoLoadingIndicatorView.smoothToShow();

        JSONObject chatReqJson = new JSONObject();
        if(searchString == null){
            searchString = "";
        }

        // The list is cleared only for an unfiltered first page. onSearchQueryAction clears it
        // itself before a search, and later pages append.
        if(searchString.equals("") && pageNo == 0){
            this.chatListContent.getChatItems().clear();
            chatListAdapter.notifyDataSetChanged();
        }

        // The "limit" field is "offset,count". For example, offset 100 gives "100,50".
        String limit = pageNo + "," + LOAD_LIMIT;
        try {
            chatReqJson.put("apikey", API_KEY);
            chatReqJson.put("user_id", this.userId);
            chatReqJson.put("limit", limit);
            chatReqJson.put("search", searchString);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SEARCH_FEED", "getChatList Exception:"+e.getMessage());
        }
        requestWebservice(chatReqJson, 201, Webservices.GET_CHAT_LIST);
    }

    private void requestWebservice(JSONObject jsonObject, int requestId, String serviceUrl) {
        // A new receiver is made for each request and set to deliver results back to this
        // fragment.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jsonObject, serviceUrl, requestId, mReceiver);
    }




    private void handlingChatList(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);

            // Replies carry their data under "response". A parse failure only hides the indicator,
            // and the offset does not advance in that case either way.
            jsonObject = jsonObject.getJSONObject("response");
            Log.d(TAG, "handlingChatList - Success");

            loadChatList(jsonObject);

        } catch (JSONException e) {
            if(braraNoLoadingIndicatorView != null)
                braraNoLoadingIndicatorView.smoothToHide();
            Log.e("SEARCH_FEED", "handlingChatList JSONException:"+e.getMessage());
        }
    }

    /**
     * Pending requests in the optional "reqlist" are appended before the items of "chatlist". An
     * entry with "sid" stores sender_id; any other entry stores chat_id and room_id. "isonline" is
     * read only for type "C". "chatlist" is required: if it is missing, a JSONException skips the
     * adapter refresh, but any items already appended stay in the list.
     */
    private void loadChatList(JSONObject jsonObject) {
        try {
            if (jsonObject.has("reqlist")) {
                JSONArray jsonResponse = jsonObject.getJSONArray("reqlist");
                for (int i = 0; i < jsonResponse.length(); i++) {
                    ChatListItem chatListItem = new ChatListItem();
                    chatListItem.user_id = jsonResponse.getJSONObject(i).getString("user_id");
                    if (jsonResponse.getJSONObject(i).has("sid")) {
                        chatListItem.sender_id = jsonResponse.getJSONObject(i).getString("sid");
                    } else {
                        chatListItem.chat_id = jsonResponse.getJSONObject(i).getString("chat_id");
                        chatListItem.chat_room_id = jsonResponse.getJSONObject(i).getString("room_id");
                    }

                    chatListItem.chat_icon = jsonResponse.getJSONObject(i).getString("profile_picture");
                    chatListItem.chat_name = jsonResponse.getJSONObject(i).getString("user_name");
                    chatListItem.chat_type = jsonResponse.getJSONObject(i).getString("type");
                    if(chatListItem.chat_type.equals("C")){
                        chatListItem.user_online = jsonResponse.getJSONObject(i).getString("isonline");
                    }

                    this.chatListContent.addChatItem(chatListItem);
                }
            }

            JSONArray jsonResponse = jsonObject.getJSONArray("chatlist");
            for (int i = 0; i < jsonResponse.length(); i++) {
                ChatListItem chatListItem = new ChatListItem();
                chatListItem.user_id = jsonResponse.getJSONObject(i).getString("user_id");

                if (jsonResponse.getJSONObject(i).has("sid")) {
                    chatListItem.sender_id = jsonResponse.getJSONObject(i).getString("sid");
                } else {
                    chatListItem.chat_id = jsonResponse.getJSONObject(i).getString("chat_id");
                    chatListItem.chat_room_id = jsonResponse.getJSONObject(i).getString("room_id");
                }

                chatListItem.chat_icon = jsonResponse.getJSONObject(i).getString("profile_picture");
                chatListItem.chat_name = jsonResponse.getJSONObject(i).getString("user_name");
                chatListItem.chat_type = jsonResponse.getJSONObject(i).getString("type");

                if(chatListItem.chat_type.equals("C")){
                    chatListItem.user_online = jsonResponse.getJSONObject(i).getString("isonline");
                }

                // The message fields are optional, so entries without them keep the ChatListItem
                // defaults.
                if(jsonResponse.getJSONObject(i).has("msg_unread_count"))
                chatListItem.msg_unread_count = jsonResponse.getJSONObject(i).getString("msg_unread_count");


                if(jsonResponse.getJSONObject(i).has("msg_text"))
                    chatListItem.msg_text = jsonResponse.getJSONObject(i).getString("msg_text");


                if(jsonResponse.getJSONObject(i).has("msg_type"))
                    chatListItem.msg_type = jsonResponse.getJSONObject(i).getString("msg_type");


                if(jsonResponse.getJSONObject(i).has("msg_time"))
                    chatListItem.msg_time = jsonResponse.getJSONObject(i).getString("msg_time");


                this.chatListContent.addChatItem(chatListItem);

                // The count is read once per chat-list item. An empty value or a count of 0 or
                // less clears the flag, and an absent key keeps its previous value. With an empty
                // "chatlist", the button's visibility is left unchanged.
                if(jsonObject.has("dchatcount")){
                    try {
                        String dchatCount = jsonObject.getString("dchatcount");
                        if (!TextUtils.isEmpty(dchatCount)) {
                            if (Integer.parseInt(dchatCount) > 0) {
                                isArchiveAvailable = true;
                            } else {
                                isArchiveAvailable = false;
                            }
                        }else
                            isArchiveAvailable = false;
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }


                if (isArchiveAvailable) {
                    createNewChat.setVisibility(View.VISIBLE);
                } else {
                    createNewChat.setVisibility(View.GONE);
                }
            }

            // The adapter is refreshed once, after all items of the page have been added.
            if (this.chatListAdapter != null) {
                chatListAdapter.notifyDataSetChanged();
                chatRecyclerView.invalidate();
            }
        } catch (JSONException e) {
            Log.e("SEARCH_FEED", "loadChatList Exception:"+e.getMessage());
        }

    }

    public void onSearchQueryAction(String query) {
        this.itemsAddPagination = 0;
        // A blank query, after trimming, goes back to the full list; getChatList("", 0) does the
        // clearing. A non-blank query clears the list here, because getChatList clears only for an
        // empty search.
        if (query.trim().isEmpty()) {
            this.isSearchQueried = false;
            this.searchQueryString = null;
            getChatList("", this.itemsAddPagination);
        } else {
            this.isSearchQueried = true;
            this.searchQueryString = query;
            this.chatListContent.getChatItems().clear();
            chatListAdapter.notifyDataSetChanged();
            getChatList(query, this.itemsAddPagination);
        }

    }

    /**
     * Resets the content and reloads from offset 0, then turns off the adapter's long-press flag
     * and empties the selection, so no item stays marked.
     */
    public void performCancelSelection(){
        this.chatListContent.resetData();
        refreshChatList();
        this.chatListAdapter.longPressEnabled = false;
        this.chatListContent.getSelectedChatItems().clear();
    }
}
