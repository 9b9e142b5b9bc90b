/*
 * Shows the user's friends in a paged, searchable list so they can be picked as members of a chat
 * or group, and opens a chat or bot screen when an entry is tapped. Every server call is built as
 * a JSON object and sent through ApiRequest with a numeric request id. The reply comes back to
 * onReceiveResult, which routes it by that id to the parser or follow-up action. The displayed
 * items and the current selection both live in the ChatListContent passed in through newInstance.
 * The field itemsAddPagination holds the offset of the next page and searchQueryString holds the
 * active search; both are reset whenever the list is reloaded.
 */
package com.brarano.avmessage.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Toast;

import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.ChatListItem;
import com.brarano.avmessage.Model.ChatUser;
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
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the result receiver for its own requests, as the list adapter's action listener and as
 * the search box listener, so all three kinds of events come back to this one instance.
 */
public class FriendsUserListFragment extends Fragment implements ServiceResultReceiver.Receiver,ChatAdapterActionListener,SearchView.OnQueryTextListener {

    /**
     * Sent as the apikey field of every request this fragment builds.
     */
    private static final String SERVICE_APIKEY = "YOUR_API_KEY";
     /**
      * Selecting by long press stops once this many items are selected. addMembersToChat accepts a
      * selection of exactly this size.
      */
     private final int GROUP_MEMEBER_LIMIT=500;
    /**
     * Replaced in onResume from the stored default avatar JSON and passed on as the EditAvatarJSON
     * extra to every chat screen started here.
     */
    private JSONObject jsonEditAvatar = new JSONObject();
    private String userId;
    private Handler mHandler;
    ChatListAdapter  chatListAdapter;
    private int selectedPos;
    private  AvatarTextView friendReqHeader;
    private  AvatarTextView addMembers;
    RecyclerView chatRecyclerView;
    BraraNoLoadingIndicatorView braraNoLoadingIndicatorView;
    ServiceResultReceiver mReceiver;
    ArrayList<VideoPostHashTag> hashTagArrayList = new ArrayList<>();
    private boolean isMultiColorNeeded=true;
    PreferenceStore preferenceStore = null;
    private static final String TAG = "SEARCH_FEED";
    /**
     * Page size for unsearched requests, used both in the limit string and as the step by which
     * the offset grows.
     */
    private int LOAD_LIMIT=100;
    /**
     * Offset of the next unsearched page. It grows by LOAD_LIMIT after each successful list reply
     * and is set back to 0 by refreshChatList and onSearchQueryAction.
     */
    private int itemsAddPagination = 0;
    private ChatListContent chatListContent=null;
    /**
     * Filled by getChatDetails and read later, when the session status reply arrives, to start
     * ChatActivity.
     */
    private User chatUserModel;
    private AvatarTextView chatHeader=null;
    private  boolean isSearchQueried=false;
    /**
     * Null or empty when no search is active.
     */
    private String searchQueryString=null;
    private AvatarTextView cancel=null;
    ChatlistMemberAddedListener chatlistMemberAddedListener=null;
    private SearchView searchView=null;

    /**
     * Copy of the selection as it was when the view was created; the cancel button puts it back.
     */
    private List<ChatListItem> backUpChatlistSelectedItems=null;

    /**
     * Stores the content under the key that onCreateView reads back, so the fragment must be
     * created here for onCreateView to find its data.
     */
    public static FriendsUserListFragment newInstance(ChatListContent chatListContent)
    {
        FriendsUserListFragment friendsUserListFragment = new FriendsUserListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_CHAT_CONTENT", chatListContent);
        friendsUserListFragment.setArguments(bundle);
        return friendsUserListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_list_fragment, container, false);
        if(userId == null)
        {
            userId = new PreferenceStore(getActivity()).getUserID();
        }
       // The host activity must implement ChatlistMemberAddedListener, or this cast throws a
       // ClassCastException.
       chatlistMemberAddedListener= (ChatlistMemberAddedListener) getActivity();
        if(getArguments()!=null)
        {
            backUpChatlistSelectedItems=new ArrayList<>();
            chatListContent=(ChatListContent) getArguments().getSerializable("KEY_CHAT_CONTENT");
            // The backup is a separate list, so later adds and removes on the live selection leave
            // it unchanged; the items themselves are shared.
            backUpChatlistSelectedItems.addAll(chatListContent.getSelectedChatItems());

        }

        //Fetch Chatlist items for selection update
        for(ChatListItem chatListItem:chatListContent.getChatItems()){
            // Marks an item as selected when any backed-up item has the same user_id. With 50
            // items and 3 selected this makes 150 comparisons.
            for(int i=0;i<backUpChatlistSelectedItems.size();i++){
                if(chatListItem.user_id.equals(backUpChatlistSelectedItems.get(i).user_id)){
                    chatListItem.isUserSelected=true;
                }
            }
        }

        initView(view);
        return view;
    }

    private void initView(View view) {
        // The Handler is created on the thread running initView, so replies are delivered on that
        // thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        mHandler = new Handler();

       addMembers= (AvatarTextView) view.findViewById(R.id.addFriends);
        cancel= (AvatarTextView) view.findViewById(R.id.cancelFriends);
        braraNoLoadingIndicatorView=(BraraNoLoadingIndicatorView) view.findViewById(R.id.animatedLoading);
        braraNoLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(getActivity(),R.color.darkish_pink));
        // The adapter shows the list returned by chatListContent.getChatItems(), so the later
        // clear, resetData and notifyDataSetChanged calls are what refresh the rows.
        chatListAdapter=new ChatListAdapter(getActivity(),FriendsUserListFragment.this,chatListContent.getChatItems(),true);
        chatRecyclerView = (RecyclerView) view.findViewById(R.id.chat_history_recycler_view);
        searchView = (SearchView) view.findViewById(R.id.searchFriends);
        searchView.setOnQueryTextListener(this);
        chatRecyclerView.setHasFixedSize(true);
        chatRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemAnimator animator = chatRecyclerView.getItemAnimator();
        // A change duration of zero lets selection toggles and full refreshes redraw rows without
        // a change animation.
        animator.setChangeDuration(0);
        chatRecyclerView.setAdapter(chatListAdapter);
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Loads more only when the count is a multiple of 50, for example 100 or 200
                // items, so a short last page such as 137 items sends no further request. A search
                // is not paged, so it sends no further request either.
                if (totalItemsCount % 50 == 0 && TextUtils.isEmpty(searchQueryString)) {
                    // searchQueryString is empty here, so getGroupFriendsList uses the current
                    // offset. After two pages, itemsAddPagination is 200 and the limit sent is
                    // "200,100".
                    getGroupFriendsList(searchQueryString,itemsAddPagination);
                }


            }
        };

        chatRecyclerView.addOnScrollListener(scrollListener);


        preferenceStore =new PreferenceStore(getActivity());
        isSearchQueried =false;

        // Adding needs at least one selected item; an empty selection only shows a toast.
        addMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chatListContent.getSelectedChatItems().size()>0) {

                    addMembersToChat();
                }else { Toast.makeText(getContext(),"Select at least one member to add",Toast.LENGTH_SHORT).show();}
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Restore the selection from the backup
                chatListContent.getSelectedChatItems().clear();
                chatListContent.getSelectedChatItems().addAll(backUpChatlistSelectedItems);
                // CreateNewGroupActivity closes this screen through its own header handler; any
                // other host uses ordinary back navigation.
                if(getActivity() instanceof CreateNewGroupActivity) {
                    ((CreateNewGroupActivity)getActivity()).onHeaderBackClicked();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });


    }







    /**
     * Opens the new chat screen and passes along the avatar JSON loaded in onResume.
     */
    public void createNewChat() {
        Intent intent = new Intent(getContext(),CreateNewChatActivity.class);
        intent.putExtra("EditAvatarJSON",jsonEditAvatar.toString());
        startActivity(intent);
    }

    /**
     * resultCode 1 carries the raw reply under "result" and the request id under "requestId"; case
     * 2 does nothing that changes state.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode){
            case 1:
            {
                String response = resultData.getString("result");
                // Stays "0" if the reply is not valid JSON or has no status field, so each case
                // below then takes its failure branch.
                String status = "0";

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApplicationUtilities.monitor(TAG + " "+ response);
                int requestID = Integer.valueOf(resultData.getString("requestId"));

                // Request ids used here: 206 is the friend list, 204 a friend request reply, 9019
                // the chat session status; 207 falls to the default branch.
                switch (requestID) {
                    case 206:
                        if (status.equals("1"))
                        {
                            braraNoLoadingIndicatorView.smoothToHide();
                            handlingChatList(response);

                            // The offset grows only after parsing, because loadInviteFriendsList
                            // clears the list only when the offset is still 0. The first reply is
                            // parsed at 0 and replaces the list, then the offset becomes 100, so
                            // the next page is added to it.
                            itemsAddPagination+=LOAD_LIMIT;
                        }
                        else
                        {
                            // The list may already have been cleared by a new search, so the
                            // adapter is refreshed before the not-found toast appears.
                            chatListAdapter.notifyDataSetChanged();
                            braraNoLoadingIndicatorView.smoothToHide();
                            Toast.makeText(getActivity(), getResources().getString(R.string.search_not_found), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 204:
                        handlingFriendReq(response);
                        break;

                    case 221:
                    {
                        // Hides the loader and turns off the long-click options on the
                        // ChatHomeActivity host before checking status. A successful reply then
                        // clears the selection and leaves the screen.
                        braraNoLoadingIndicatorView.smoothToHide();

                        ((ChatHomeActivity)getContext()).enableDisableLongClickOptions(false);
                        if (status.equals("1"))
                        {
                            performCancelSelection();
                        }
                        else
                        {
                            Toast.makeText(getActivity(),getResources().getString(R.string.try_again_msg),Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                    case 9019:
                        braraNoLoadingIndicatorView.smoothToHide();
                        if(status.equals("1"))
                        {
                            // Runs only after getChatDetails has set chatUserModel. On success the
                            // chat screen gets that user, a config built from the fixed base and
                            // socket URLs, and the avatar JSON.
                            Config config = generateConfigModel(Const.Api.BASE_URL,Const.Socket.SOCKET_URL);
                            Intent i = new Intent(getContext(),ChatActivity.class);
                            i.putExtra("USER",chatUserModel);
                            i.putExtra("CONFIG",config);
                            i.putExtra("EditAvatarJSON",jsonEditAvatar.toString());
                            startActivity(i);
                        }
                        break;
                    default:
                        break;
                }
                resultData.getString("android.intent.extra.TEXT");
                break;
            }

            case 2:
                resultData.getString("android.intent.extra.TEXT");
                break;
        }
    }



    private Config generateConfigModel(String apiURl, String socketURl) {
        Config config = new Config(apiURl,socketURl);
        return config;
    }

    /**
     * Sends the most-recent-chat request first, so it goes out even when the steps below stop
     * early for type "R" or a failed check. After that it chooses a display name, builds the user
     * model, moves the tapped row to the top and asks for the session status. The 9019 reply then
     * opens the chat.
     */
    private void getChatDetails(ChatListItem chatListItem, int itemPosition)
    {
        String chatID = chatListItem.chat_id;
        String roomId = chatListItem.chat_room_id;
        String userID = chatListItem.user_id;
        String userName = chatListItem.chat_name;
        String chatType = chatListItem.chat_type;


        sendMostRecentChat(SERVICE_APIKEY, chatID,roomId);

        String name;
        // Uses the stored name when present and otherwise falls back to the social name.
        if(preferenceStore.getName()!=null) {
             name = preferenceStore.getName();
        } else  {
             name = preferenceStore.getSNName();
        }

        if(chatType.equals("R"))
        {
            return;
        }

        // chatID is passed in the user id position, so an empty chat id shows the "Please enter
        // user id" dialog.
        if(!checkParams(chatID,name,roomId,Const.Api.BASE_URL,Const.Socket.SOCKET_URL))
        {
            return;
        }

            String userid = preferenceStore.getUserID();
        // Gives an empty string when the stored picture is null or empty.
        String avatar = preferenceStore.getProfilePicture() != null && !(preferenceStore.getProfilePicture().equals(""))  ? preferenceStore.getProfilePicture() : "";
        chatUserModel = generateUserModel(userid, name, avatar, roomId,chatID,userID,userName);
        braraNoLoadingIndicatorView.smoothToShow();
        // Moves the tapped item to index 0 and shifts the items above it down one place.
        swapListElement(itemPosition, 0, chatListContent.getChatItems());
        getChatSessionStatus(SERVICE_APIKEY, userid, userID, roomId, chatType);
    }

    /**
     * Moves one element by swapping it with its neighbour step by step, so every other element
     * keeps its relative order. For srcPos 3 and destPos 0 the swaps are (3,2), (2,1) and (1,0),
     * which turns A B C D into D A B C.
     */
    private void swapListElement(int srcPos, int destPos, List list)
    {
        if (srcPos < destPos)
        {
            for (int i = srcPos; i < destPos; i++)
            {
                Collections.swap(list, i, i+1);
            }
        }
        else
        {
            for (int i = srcPos; i > destPos; i--)
            {
                Collections.swap(list, i, i-1);
            }
        }
        chatListAdapter.notifyDataSetChanged();
    }

    /**
     * A group chat (type "G") is identified by room_id and any other type by sender_id. The reply
     * comes back as request 9019.
     */
    public void getChatSessionStatus(String apiKey, String userId, String senderId, String roomID,String chatType)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", apiKey);
            jsonObject.put("user_id", userId);
            if (chatType.equals("G"))
            {
                jsonObject.put("room_id", roomID);
            }
            else
            {
                jsonObject.put("sender_id", senderId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"getChatSessionStatus:"+e.getMessage());
        }
        requestWebservice(jsonObject, 9019, Webservices.CHAT_SESSION_STATUS);
    }

    private User generateUserModel(String userid, String name, String avatar, String roomId,String chatID,String userId,String userName) {
        User user = new User();
        user.userID = userid;
        user.name = name;
        user.avatarURL = avatar;
        user.roomID = roomId;
        user.chat_id=chatID;
        user.chat_user_id=userId;
        user.chat_user_name=userName;
        return user;
    }

    /**
     * Checks the values in order and stops at the first empty one. It shows a dialog naming that
     * value and returns false; it returns true only when all five are non-empty.
     */
    private boolean checkParams(String userID, String name, String roomID, String restURL, String socketURL)
    {
        if(TextUtils.isEmpty(userID))
        {
            NotifyDialog.startInfo(getContext(),"Error","Please enter user id");
            return false;
        }
        if(TextUtils.isEmpty(name))
        {
            NotifyDialog.startInfo(getContext(),"Error","Please enter user name");
            return false;
        }
        if(TextUtils.isEmpty(roomID))
        {
            NotifyDialog.startInfo(getContext(),"Error","Please enter room id");
            return false;
        }
        if(TextUtils.isEmpty(restURL))
        {
            NotifyDialog.startInfo(getContext(),"Error","Please enter api rul");
            return false;
        }
        if(TextUtils.isEmpty(socketURL))
        {
            NotifyDialog.startInfo(getContext(),"Error","Please enter socket url");
            return false;
        }
        return true;
    }

    public void sendMostRecentChat(String apiKey, String chatID,String chatRoomId) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("apikey", apiKey);
            reqObj.put("chat_id", chatID);
            reqObj.put("room_id",chatRoomId);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"sendMostRecentChat Exception:"+e.getMessage());
        }
        // Its own request id, with no case: the reply is only logged and leaves the friend list alone.
        requestWebservice(reqObj, 207, Webservices.MOST_RECENT_CHAT);
    }

    /**
     * An entry whose name matches the bot name opens the bot screen instead of going through the
     * chat session lookup.
     */
    @Override
    public void onListItemClicked(int position) {

        ChatListItem chatListItem=chatListContent.getChatItemByPosition(position);
        if(!chatListItem.chat_name.equals(AppConstant.TADA_BOT_NAME)) {
            getChatDetails(chatListItem, position);
        }
        else{
            startActivity(new Intent(getContext(), TaDaChatBotActivity.class));
        }


    }

    /**
     * Sends "A" for an accepted request and "D" for a declined one; the 204 reply reloads the list
     * on success.
     */
    @Override
    public void onFriendRequestActionPerformed(int itemPosition, Boolean isAccepted, String senderID, String receiverID) {

        // Remembers which row the request came from.
        selectedPos = itemPosition;
        String apiKey =SERVICE_APIKEY;

        if(isAccepted == true) {
            sendFriendRequestResponse(apiKey, senderID, receiverID, "A");
        }
        else {
            sendFriendRequestResponse(apiKey, senderID, receiverID, "D");
        }
    }

    @Override
    public void onListSelected() {
        //Reset the search state while moving to selection Action.
        if(isSearchQueried){
            isSearchQueried=false;
        }
    }

    /**
     * A new selection is accepted only while fewer than 500 items are selected, but a deselection
     * is always accepted. With 499 selected a long press adds the 500th; with 500 selected the
     * next one only shows a toast.
     */
    @Override
    public void onListLongPressed(Boolean isSelected,int itemPosition) {
        if(chatListContent.getSelectedChatItems().size()<GROUP_MEMEBER_LIMIT || !isSelected) {
            if (getContext() instanceof ChatHomeActivity){
                if(!((ChatHomeActivity)getContext()).isLongClickOptionsEnabled()) {
                    ((ChatHomeActivity) getContext()).enableDisableLongClickOptions(true);
                }
            }
            Boolean isExistInSelectedList=false;
            ChatListItem selectedItem=null;
            // Items are matched by user_id, not by object, so a user already selected is not added
            // twice and the stored copy is the one removed.
            for(ChatListItem chatListItemSelected:chatListContent.getSelectedChatItems()) {
                if(chatListItemSelected.user_id.equals(chatListContent.getChatItemByPosition(itemPosition).user_id)){
                    isExistInSelectedList=true;
                    selectedItem=chatListItemSelected;
                    break;
                }
            }
            if (isSelected) {
                onListSelected();
                if (!isExistInSelectedList)
                    chatListContent.getSelectedChatItems().add(chatListContent.getChatItemByPosition(itemPosition));
            } else {
                if (isExistInSelectedList && (selectedItem != null)) {
                    chatListContent.getSelectedChatItems().remove(selectedItem);
                }
            }
        }else{
           Toast.makeText(getContext(),"Max Limit reached: Only 500 participants per group.",Toast.LENGTH_SHORT).show();
        }
    }

    public void addMembersToChat() {
        try {
            // Hands the selection to the host through the listener and then leaves the screen. Any
            // exception on the way is caught and printed, so the user stays on this screen.
            if (chatListContent.getSelectedChatItems().size() <= GROUP_MEMEBER_LIMIT) {

                chatlistMemberAddedListener.onChatListMemberAddedToGroup();
                if (getActivity() instanceof CreateNewGroupActivity) {
                    ((CreateNewGroupActivity) getActivity()).onHeaderBackClicked();
                } else {
                    getActivity().onBackPressed();
                }
            } else {
                Toast.makeText(getContext(), "Max Limit reached: Only 500 participants per group.", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the stored text is not valid JSON, the exception is caught and the previous
        // jsonEditAvatar is kept.
        String data = preferenceStore.getDefAvatarJSON();
        try {
            jsonEditAvatar = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reloads the first page on every resume, so returning to this screen drops any active
        // search and any extra pages loaded earlier.
        refreshChatList();
        AppUtility.getInstance().hideKeyboard(getActivity());

    }

    /**
     * Clears the search state and asks for the first page with no search text. The 206 reply then
     * replaces the list because the offset is 0.
     */
    private void refreshChatList() {
        itemsAddPagination=0;
        searchQueryString=null;
        getGroupFriendsList("",itemsAddPagination);
    }

    /**
     * Only status "1" reloads the list; "0" and any other status are just logged.
     */
    private void handlingFriendReq(String result) {
        String status = "0";
        try {
            JSONObject reqObj = new JSONObject(result);
            status = (String) reqObj.get("status");
            if (status.equals("0"))
            {
                Log.d(TAG, "handlingFriendReq - failure");
            }
            else if (status.equals("1"))
            {
                Log.d(TAG, "handlingFriendReq - Success");
                refreshChatList();
            }
        } catch (JSONException e) {
            Log.e(TAG,"handlingFriendReq JSONException:"+e.getMessage());
        }
    }

    public void sendFriendRequestResponse(String apiKey, String senderId, String receiverId,String acceptStatus) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", apiKey);
            jsonObject.put("from_id", senderId);
            jsonObject.put("to_id", receiverId);
            jsonObject.put("action", acceptStatus);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"sendReqResponse Exception:"+e.getMessage());
        }
        requestWebservice(jsonObject, 204, Webservices.INVITE_ADD_FRIENDS);
    }


    /**
     * Builds the limit as "offset,count". A search always asks for "0,500" and ignores the offset;
     * otherwise an offset of 100 gives "100,100". On Android, putting a null search value removes
     * the key, so the request then has no search field.
     */
    public void getGroupFriendsList(String searchText,int sidNext) {
        String limit = "";
        String apiKey = SERVICE_APIKEY;
        if(!TextUtils.isEmpty(searchText))  //Search is there
        {
            limit = "0,500";
        }
        else {
            String nextSid = String.valueOf(sidNext);
            limit = nextSid + "," + LOAD_LIMIT;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", apiKey);
            jsonObject.put("user_id", preferenceStore.getUserID());
            jsonObject.put("search", searchText);
            jsonObject.put("limit", limit);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"getGroupFriendsList Exception:"+e.getMessage());
        }
        requestWebservice(jsonObject, 206, Webservices.GET_GROUP_FRIENDS);
    }


    /**
     * Creates a new receiver for each request, and each one reports back to this fragment. Replies
     * are therefore told apart only by the request id passed to callApi.
     */
    private void requestWebservice(JSONObject jsonObject, int requestId, String apiName) {

        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jsonObject, apiName, requestId,mReceiver);
    }

    /**
     * Expects the list under a "response" object. If it is missing, the loader is hidden and the
     * current list stays as it is.
     */
    private void handlingChatList(String result) {
        try {
            JSONObject reqObj = new JSONObject(result);
            JSONObject responseObj = reqObj.getJSONObject("response");
            Log.d(TAG, "handlingChatList - Success");
            loadInviteFriendsList(responseObj);


        } catch (JSONException e) {
            if(braraNoLoadingIndicatorView!=null)
                braraNoLoadingIndicatorView.smoothToHide();
            Log.e(TAG,"handlingChatList JSONException:"+e.getMessage());
        }
    }

    /**
     * Turns each "userslist" entry into a ChatUser wrapped in a ChatListItem of type "C", marks it
     * selected if its user_id is in the selection, and leaves out the bot.
     */
    private void loadInviteFriendsList(JSONObject responseObj) {
        // The first page replaces the list; later pages are added to it.
        if (itemsAddPagination == 0) {
            chatListContent.resetData();
        }
        try {
                // If any entry lacks one of the fields read below, parsing stops at that entry.
                // Entries already added stay in the list, but the adapter is not notified.
                final JSONArray jsonArray = responseObj.getJSONArray("userslist");

                for (int i = 0; i < jsonArray.length(); i++) {
                    ChatListItem chatListItem=new ChatListItem();
                    ChatUser chatUser=new ChatUser();



                    chatUser.user_id=jsonArray.getJSONObject(i).getString("user_id");
                    chatUser.user_name=jsonArray.getJSONObject(i).getString("user_name");
                    chatUser.user_email=jsonArray.getJSONObject(i).getString("user_email");
                    chatUser.user_status=jsonArray.getJSONObject(i).getString("user_status");
                    chatUser.issocial_login=jsonArray.getJSONObject(i).getString("issocial_login");
                    chatUser.user_gender=jsonArray.getJSONObject(i).getString("user_gender");
                    chatUser.profile_picture=jsonArray.getJSONObject(i).getString("profile_picture");

                    for(ChatListItem item:chatListContent.getSelectedChatItems())
                    {
                        if(chatUser.user_id.equals(item.user_id)){
                            chatListItem.isUserSelected=true;
                        }
                    }

                    chatListItem.setChatUser(chatUser);
                    chatListItem.chat_name=chatListItem.getChatUser().user_name;
                    chatListItem.chat_icon=chatListItem.getChatUser().profile_picture;
                    chatListItem.user_id=chatListItem.getChatUser().user_id;
                    chatListItem.chat_type="C";

                    if(!chatUser.user_name.equals(AppConstant.TADA_BOT_NAME)) {
                        chatListContent.addChatItem(chatListItem);
                    }


                }
                if (chatListAdapter != null)
                {
                    chatListAdapter.notifyDataSetChanged();
                    chatRecyclerView.invalidate();
                }
        } catch (JSONException e) {
            Log.e(TAG,"loadInviteFriendsList Exception:"+e.getMessage());
        }
    }

    /**
     * An entry with "sid" gets a sender id; any other entry gets a chat id and room id instead.
     * Only type "C" entries read the online flag. Matching selected users are marked and the bot
     * entry is skipped.
     */
    private void loadChatList(JSONObject responseObj) {
        try {
            if(responseObj.has("reqlist")) {
                final JSONArray jsonArray = responseObj.getJSONArray("chatlist");

                for (int i = 0; i < jsonArray.length(); i++) {
                    ChatListItem chatListItem = new ChatListItem();
                    chatListItem.user_id = jsonArray.getJSONObject(i).getString("user_id");
                    if (jsonArray.getJSONObject(i).has("sid")) {
                        chatListItem.sender_id = jsonArray.getJSONObject(i).getString("sid");
                    } else {
                        chatListItem.chat_id = jsonArray.getJSONObject(i).getString("chat_id");
                        chatListItem.chat_room_id = jsonArray.getJSONObject(i).getString("room_id");
                    }
                    chatListItem.chat_icon = jsonArray.getJSONObject(i).getString("profile_picture");
                    chatListItem.chat_name = jsonArray.getJSONObject(i).getString("user_name");
                    chatListItem.chat_type = jsonArray.getJSONObject(i).getString("type");
                    if (chatListItem.chat_type.equals("C")) {
                        chatListItem.user_online = jsonArray.getJSONObject(i).getString("isonline");
                    }

                    //Check if the user exist in the selected chatList
                    for (ChatListItem item : chatListContent.getSelectedChatItems()) {
                        if (chatListItem.user_id.equals(item.user_id)) {
                            chatListItem.isUserSelected = true;
                        }
                    }

                    if (!chatListItem.chat_name.equals(AppConstant.TADA_BOT_NAME)) {
                        chatListContent.addChatItem(chatListItem);
                    }

                }

            }
            if (chatListAdapter != null) {
                chatListAdapter.notifyDataSetChanged();
                chatRecyclerView.invalidate();
            }
        } catch (JSONException e) {
            Log.e(TAG,"loadChatList Exception:"+e.getMessage());
        }
    }

    /**
     * Runs the search at once on submit and does not wait for the delay used while typing.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        onSearchQueryAction(query);

        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        // Removing every pending callback means only the text from the last keystroke is searched.
        // Typing "ann" quickly sends a single request for "ann" 300 ms after the last key.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSearchQueryAction(query);

            }
        }, 300);

        return true;
    }

    /**
     * A query of only spaces counts as empty and reloads the unfiltered first page. Either way the
     * offset goes back to 0 and the rows are cleared before the request is sent.
     */
    public void onSearchQueryAction(String query) {
        itemsAddPagination = 0;
        if(query.trim().isEmpty())
        {
            //Clear search query text
            isSearchQueried=false;
            searchQueryString=null;
            chatListContent.getChatItems().clear();
            chatListContent.resetData();
            chatListAdapter.notifyDataSetChanged();
            getGroupFriendsList("",itemsAddPagination);
        }
        else {
            //do search here
            isSearchQueried=true;
            // Kept so that onLoadMore can tell that a search is showing.
            searchQueryString=query;
            chatListContent.getChatItems().clear();
            chatListContent.resetData();
            chatListAdapter.notifyDataSetChanged();
           getGroupFriendsList(query,itemsAddPagination);
        }

    }

    /**
     * Clears the item data and starts a reload, then turns off long-press mode and empties the
     * selection before leaving the screen.
     */
    public void performCancelSelection() {
        chatListContent.resetData();
        refreshChatList();
        chatListAdapter.longPressEnabled=false;
        chatListContent.getSelectedChatItems().clear();
        getActivity().onBackPressed();
    }
}
