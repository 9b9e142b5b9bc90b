/*
 * Shows the chats, groups and friend requests of the user whose id PreferenceStore holds, lets the
 * user search them, and sends the server calls behind opening, answering and removing them.
 * onResume requests the list with code 201 through ApiRequest; the reply comes back to
 * onReceiveResult, which dispatches by request code, parses the entries into listChat (the full
 * list) and filteredList (the rows shown), and attaches a new ChatListFliterAdapter over
 * filteredList. Typing in the search box runs CustomFilter over listChat and rewrites filteredList
 * in place. Tapping a chat row sends code 206 and then 9019, whose success reply opens
 * ChatActivity with chatUserModel from getChatDetails and jsonEditAvatar from onResume. Removal
 * goes either through code 219 or a direct OkHttp POST on an AsyncTask, and both paths drop the
 * row stored in userPosition.
 */
package com.brarano.avmessage.Home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.Chat.CreateNewGroupActivity;
import com.brarano.avmessage.Chat.InviteFriendsActivity;
import com.brarano.avmessage.Chat.TaDaChatBotActivity;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.ChatListItem;
import com.brarano.avmessage.Notification.NotificationCountReceiver;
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
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.network.ApiRequest;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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
 * Implements ServiceResultReceiver.Receiver because requestWebservice registers this activity as
 * the callback for each request it sends, and the reply is matched by its request code in
 * onReceiveResult.
 */
public class ChatListActivity extends BaseAvatarActivity implements ServiceResultReceiver.Receiver {
    private static final String TAG = "ChatListActivity";
    /**
     * Full-screen, cancelable panel dialog; handlingFriendReq dismisses it before it parses each
     * friend-request reply.
     */
    Dialog overlayDialog;
    PreferenceStore preferenceStore;
    private RecyclerView chatRecyclerView;
    private EditText searchBox;
    /**
     * The adapter is given this very list object, and CustomFilter's publishResults rewrites it in
     * place on the UI thread, so the adapter sees filter results only through this shared
     * reference.
     */
    private ArrayList<ChatListItem> filteredList = new ArrayList<>();
    /**
     * Master copy of the last loaded list. CustomFilter searches it without changing it, and
     * removeItem takes the same item out of it so later searches no longer return a removed row.
     */
    private ArrayList<ChatListItem> listChat = new ArrayList<>();
    private ChatListFliterAdapter mChatAdapter = null;
    private BraraNoLoadingIndicatorView loadingIndicator;
    /**
     * Replaced with a fresh receiver by every requestWebservice call; replies still reach
     * onReceiveResult because each new receiver is pointed at this activity.
     */
    private ServiceResultReceiver mReceiver;
    private TextView txtChatTitle;
    private TextView txtInviteFriends;
    /**
     * Built by getChatDetails just before the 9019 session-status request and read when its reply
     * arrives, so a success reply opens the chat for the most recent tap.
     */
    private User chatUserModel;
    /**
     * Reloaded from PreferenceStore in onResume, or an empty object if that text fails to parse;
     * passed to ChatActivity as the EditAvatarJSON extra.
     */
    private JSONObject jsonEditAvatar = null;
    /**
     * Row index of the friend request being answered; handlingFriendReq removes this index from
     * the adapter list when the answer succeeds.
     */
    int selectedPos=0;
    /**
     * Row to drop once a removal succeeds. sendRemoveUserChatRequest and removeUserFromChatList
     * set it before sending, because the 219 handler and the AsyncTask callback read only a status
     * and remove this stored index.
     */
    private int userPosition;
    private TextView notification_count=null;
    private NotificationCountReceiver notificationCountReceiver=null;
    /**
     * Tracks whether notificationCountReceiver is registered, so onPause unregisters only after
     * onResume has registered and the two calls stay paired.
     */
    Boolean isMyNotificationReceiverRegistered=false;
    /**
     * Builds the overlay dialog, the badge and the search and loading views, and marks the chat
     * footer icon as selected. The list itself is fetched in onResume, so it is refreshed each
     * time the screen comes back to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list);
        overlayDialog = new Dialog(this, android.R.style.Theme_Panel);
        overlayDialog.setCancelable(true);
        notification_count=(TextView)findViewById(R.id.notificationCount);
        setEssentialUIComponents();
        ImageView img = (ImageView) findViewById(R.id.chat_footer);
        img.setImageResource(R.drawable.chat_footer_selected);
    }

    /**
     * Filtering works only after the first list reply, because the text watcher below skips the
     * filter while mChatAdapter is still null.
     */
    private void setEssentialUIComponents() {

        preferenceStore= new PreferenceStore(this);

        txtChatTitle = (TextView) findViewById(R.id.txtChatTitle);
        searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus is turned on when the box is touched; returning false lets the EditText
                // still handle the touch itself, so the cursor and keyboard behave as usual.
                searchBox.setFocusable(true);
                searchBox.setFocusableInTouchMode(true);
                return false;
            }
        });

        TextviewTypefaceUtils textviewTypefaceUtils = new TextviewTypefaceUtils(getApplicationContext());
        textviewTypefaceUtils.setExoMediumFont(txtChatTitle);
        loadingIndicator = (BraraNoLoadingIndicatorView) findViewById(R.id.animatedLoading);
        int colorAccent = ContextCompat.getColor(ChatListActivity.this, R.color.darkish_pink);
        loadingIndicator.setIndicatorColor(colorAccent);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change runs the adapter's filter with the full current text; text typed
                // before the first list arrives is applied only on the next change.
                if (mChatAdapter != null) {
                    mChatAdapter.getFilter().filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    //OVERLAY
    private void showOverlay() {
    }

    //CHAT LIST
    public void getChatList(String apiKey, String userId) {
        // The 201 reply is routed by onReceiveResult to handlingChatList. A JSONException here is
        // only logged, and the request is still sent with whatever keys were added.
        JSONObject jsonObjReqChatList = new JSONObject();

        try {
            jsonObjReqChatList.put("apikey", apiKey);
            jsonObjReqChatList.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getChatList Exception:" + e.getMessage());
        }

        requestWebservice(jsonObjReqChatList, 201, Webservices.GET_CHAT_LIST);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so a call from the UI thread gets its
     * reply delivered back on the UI thread. The codes passed as reqCode are the same ones
     * onReceiveResult later matches as requestId.
     */
    private void requestWebservice(JSONObject jsonObjReqChatList, int reqCode, String url) {
        //ServiceResultReceiver for web service call back
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jsonObjReqChatList, url, reqCode, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // resultCode 1 carries a reply body and its requestId; 2 carries an error text shown as a
        // toast. status stays "0" when the body is not valid JSON or has no status, so each status
        // check below then takes its failure path.
        switch (resultCode) {
            case 1:
                String result = resultData.getString("result");
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                String status = "0";

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    status = jsonObj.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (requestId) {
                    case 201:

                        handlingChatList(result);

                        break;
                    case 204:

                        if (mChatAdapter != null){
                            // Handed to the adapter, which removes the answered row from its own
                            // list and restarts the screen on success.
                            mChatAdapter.handlingFriendReq(result);
                        }

                        break;
                    case 206:

                        if (status.equals("1")) {
                            Log.d(TAG, "MostRecentChat is updated.");
                        }

                        break;
                    case 219:
                        if (status.equals("1")) {
                            // userPosition was stored when the removal request was sent; the
                            // indicator is hidden whatever the status.
                            mChatAdapter.removeItem(userPosition);
                            loadingIndicator.smoothToHide();
                        }else{
                            loadingIndicator.smoothToHide();
                        }
                        break;

                    case 9019:
                        loadingIndicator.smoothToHide();
                        // 9019 answers the session check sent by getChatDetails. On success
                        // ChatActivity gets chatUserModel, a Config built from the fixed base and
                        // socket URLs, and jsonEditAvatar as text; otherwise a toast says the chat
                        // is not available.
                        if (status.equals("1")) {
                            Config config = generateConfigModel(Const.Api.BASE_URL,
                                    Const.Socket.SOCKET_URL);

                            Intent chatScreen = new Intent(ChatListActivity.this, ChatActivity.class);
                            chatScreen.putExtra("USER", chatUserModel);
                            chatScreen.putExtra("CONFIG", config);
                            chatScreen.putExtra("EditAvatarJSON", jsonEditAvatar.toString());
                            startActivity(chatScreen);
                        } else {
                            Toast.makeText(ChatListActivity.this, getResources().getString(R.string.chat_not_available), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 9001:
                        if (status.equals("1")) {
                            JSONObject defAvatarJsonObject = null;
                            try {
                                JSONObject rootJsonObj = new JSONObject(result);
                                JSONObject allFeatureJSONObj = (JSONObject) rootJsonObj.get("response");
                                JSONArray avatarList = (JSONArray) allFeatureJSONObj.get("avatarlist");
                                // When several avatars have is_default "1", the loop keeps
                                // overwriting, so the last one in avatarlist is stored. Example:
                                // defaults at indexes 0 and 2 leave index 2 saved. If none is
                                // marked or parsing fails, the stored default is left as it was.
                                for (int j = 0; j < avatarList.length(); j++) {
                                    JSONObject jsonobject = avatarList.getJSONObject(j);
                                    if (jsonobject.getString("is_default").equals("1")) {
                                        defAvatarJsonObject = avatarList.getJSONObject(j);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (defAvatarJsonObject != null) {
                                PreferenceStore mPreference = new PreferenceStore(ChatListActivity.this);
                                mPreference.setDefAvatarJSON(defAvatarJsonObject.toString());
                            }

                        }
                        // Runs whatever the status, so handleGetAvatarResponse also sees failed
                        // replies.
                        handleGetAvatarResponse(status, result);
                        break;
                }

                break;

            case 2:
                // Hidden here so a failed request does not leave the indicator spinning.
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
                String error = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(ChatListActivity.this, error, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Parses the 201 reply again to read status and, for "1", the response object. Status "0"
     * shows the server's error text with an invitation hint; any other value is ignored and leaves
     * the indicator as it is. status and error must be JSON strings, since they are cast directly.
     */
    private void handlingChatList(String result) {

        try {
            JSONObject jsonObj = new JSONObject(result);
            String status = (String) jsonObj.get("status");

            if (status.equals("0")) {
                Log.d(TAG, "handlingChatList - failure");
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
                String errorMsg = (String) jsonObj.get("error");
                Toast.makeText(this, errorMsg + ", Kindly send invitation to friends.", Toast.LENGTH_LONG).show();
            } else if (status.equals("1")) {
                JSONObject jsonObject = jsonObj.getJSONObject("response");
                Log.d(TAG, "handlingChatList - Success");
                loadChatList(jsonObject);
            }

        } catch (JSONException e) {
            if (loadingIndicator != null) {
                loadingIndicator.smoothToHide();
            }
            Log.e(TAG, "handlingChatList JSONException:" + e.getMessage());
        }
    }

    /**
     * Rebuilds both lists from response.reqlist. filteredList gets one new item per entry and
     * listChat then receives the same item objects, so per-item flags such as isUserSelected are
     * shared by both lists.
     */
    private void loadChatList(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("reqlist");
            // If parsing fails midway, filteredList keeps only the items read so far, listChat
            // stays empty and the adapter is not refreshed, because the catch below only logs.
            if (filteredList.size() > 0) {
                filteredList.clear();
            }
            if (listChat.size() > 0) {
                listChat.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                ChatListItem item = new ChatListItem();

                item.user_id = jsonArray.getJSONObject(i).getString("user_id");
                // Entries with sid store it as sender_id and skip chat_id and room_id; all others
                // must have both. Example:
                // {"user_id":"7","chat_id":"3","room_id":"r9","type":"C","isonline":"1",...} gives
                // chat_id "3", chat_room_id "r9" and user_online "1".
                if (jsonArray.getJSONObject(i).has("sid")) {
                    item.sender_id = jsonArray.getJSONObject(i).getString("sid");
                } else {
                    item.chat_id = jsonArray.getJSONObject(i).getString("chat_id");
                    item.chat_room_id = jsonArray.getJSONObject(i).getString("room_id");

                }
                item.chat_icon = jsonArray.getJSONObject(i).getString("profile_picture");
                item.chat_name = jsonArray.getJSONObject(i).getString("user_name");
                item.chat_type = jsonArray.getJSONObject(i).getString("type");

                // isonline is read only for type C, and onBindViewHolder reads user_online only in
                // its C branch, so other types need not send it.
                if (item.chat_type.equals("C")) {
                    item.user_online = jsonArray.getJSONObject(i).getString("isonline");
                }

                filteredList.add(item);
            }
            // listChat receives the references only after the whole array has parsed, so the
            // filter's master list never holds a partial result.
            listChat.addAll(filteredList);
            // showChatList makes a new adapter on every reply and assigns it to mChatAdapter, so
            // the block below then runs on that new adapter and points it at filteredList again.
            showChatList(filteredList);

            // isShown is false when the indicator or one of its parents is not visible, in which
            // case hiding is skipped.
            if (loadingIndicator.isShown()) {
                loadingIndicator.smoothToHide();
            }
            if (mChatAdapter != null) {
                mChatAdapter.updateChatlist(filteredList);
                mChatAdapter.notifyDataSetChanged();
                chatRecyclerView.invalidate();
            }


        } catch (JSONException e) {
            Log.e(TAG, "loadChatList Exception:" + e.getMessage());
        }
    }

    /**
     * Attaches a new adapter and layout manager on each call, dropping the previous adapter. The
     * adapter keeps the list reference it is given, so passing filteredList lets CustomFilter's
     * in-place changes reach it. A change duration of 0 makes notifyItemChanged redraw a row
     * without a cross-fade.
     */
    private void showChatList(ArrayList<ChatListItem> list) {
        try {
            mChatAdapter = new ChatListFliterAdapter(this, list);
            //RecyclerView
            chatRecyclerView = (RecyclerView) findViewById(R.id.chatlist_recycler_view);
            chatRecyclerView.setHasFixedSize(true);
            chatRecyclerView.getItemAnimator().setChangeDuration(0);
            chatRecyclerView.setAdapter(mChatAdapter);
            LinearLayoutManager lmlayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            chatRecyclerView.setLayoutManager(lmlayoutManager);

            if (loadingIndicator != null) {
                loadingIndicator.smoothToHide();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.getLocalizedMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A JSONException falls back to an empty object, so the 9019 handler can still call
        // toString on jsonEditAvatar.
        try {
            String strJson = preferenceStore.getDefAvatarJSON();
            jsonEditAvatar = new JSONObject(strJson);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException :" + e.getLocalizedMessage());
            jsonEditAvatar = new JSONObject();
        }

        // Reloads the list on every resume, so returning from a chat, or the restart done by
        // handlingFriendReq, shows current data.
        getChatList("YOUR_API_KEY", preferenceStore.getUserID());
        // A new receiver object replaces the field each time, but it is registered only when the
        // flag is clear; onPause clears the flag after unregistering, so each resume registers the
        // new object.
        notificationCountReceiver = new NotificationCountReceiver();
        if(!isMyNotificationReceiverRegistered) {
            isMyNotificationReceiverRegistered=true;
            registerReceiver(notificationCountReceiver,
                    new IntentFilter("com.brarano.BraraNoAvatar.pushNotificationCount"));
        }
        // The badge reads the static BraranoAvatar.NOTIFICATION_COUNT; zero or a negative count
        // hides it.
        if(BraranoAvatar.NOTIFICATION_COUNT>0) {
            notification_count.setText(""+BraranoAvatar.NOTIFICATION_COUNT);
            notification_count.setVisibility(View.VISIBLE);
        }else{
            notification_count.setVisibility(View.GONE);
        }
    }

    @Override
    protected  void onPause(){
        super.onPause();
        if(isMyNotificationReceiverRegistered) {
            unregisterReceiver(notificationCountReceiver);
            isMyNotificationReceiverRegistered=false;
        }
    }
    /**
     * runOnUiThread lets this be called from any thread. Unlike onResume, it shows the badge even
     * when the count is 0.
     */
    public void updateNotificationCount(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notification_count.setVisibility(View.VISIBLE);
                notification_count.setText(""+BraranoAvatar.NOTIFICATION_COUNT);
            }
        });
    }

    /**
     * Left empty, so the back button never closes this screen; onAvatarHomeListener finishes it
     * with a slide-out animation instead.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Binds rows from mChatList, which is the activity's filteredList, and exposes CustomFilter
     * through Filterable. It reads and writes outer state directly (listChat, selectedPos,
     * userPosition, mChatAdapter and the loading indicator), so it depends on a live instance of
     * this activity.
     */
    private class ChatListFliterAdapter extends RecyclerView.Adapter<ChatListFliterAdapter.ChatListViewHolder> implements ServiceResultReceiver.Receiver, Filterable {

        private static final String TAG = "ChatListAdapter_bck_old";
        private CustomFilter mFilter;
        private List<ChatListItem> mChatList;
        private Context mContext;
        private ImageLoader imageLoader;
        private PreferenceStore mPreference;
        /**
         * Set to true on Accept and false on Deny just before the 204 request is sent.
         */
        private boolean isReqAccepted = true;
        /**
         * Row whose request buttons setAcceptedMessage and setDeniedMessage rewrite; it must be
         * assigned before either is called, since both dereference it.
         */
        private ChatListViewHolder selectedHolder;
        private ServiceResultReceiver mReceiver;
        private int lastPosition = -1;
        private static final int FADE_DURATION = 300;


        /**
         * Keeps the given list reference as is, so later changes to that list appear after a
         * notify call; one filter is created per adapter.
         */
        public ChatListFliterAdapter(Context context, List<ChatListItem> listChatItem) {
            mContext = context;
            mChatList = listChatItem;
            mPreference = new PreferenceStore(mContext);
            mFilter = new CustomFilter(this);
        }

        /**
         * Swaps only the list reference; the caller must then call notifyDataSetChanged, as
         * loadChatList does.
         */
        public void updateChatlist(List<ChatListItem> listChatItem) {
            this.mChatList = listChatItem;
        }

        @Override
        public ChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chat_list_row, parent, false);
            ChatListViewHolder nvh = new ChatListViewHolder(v);
            return nvh;
        }

        /**
         * Binds in order: chatbot override, name-based placeholder, optional Picasso image, then
         * type label and buttons. chatType is read before the override, so the first bind of the
         * chatbot row still uses the server type, while later binds see the chatbot name and match
         * none of C, G or R.
         */
        @Override
        public void onBindViewHolder(final ChatListViewHolder holder, final int position) {
            final ChatListItem chatListItem = mChatList.get(position);
            holder.itemView.setTag(chatListItem);
            String chatIcon = chatListItem.chat_icon;
            String chatName = chatListItem.chat_name;
            String chatType = chatListItem.chat_type;

            if (chatListItem.chat_name.equals(AppConstant.TADA_BOT_NAME)) {
                chatListItem.chat_type = AppConstant.TADA_BOT_NAME;
                holder.delete_chat.setVisibility(View.GONE);
            }

            // The placeholder built by getChatInitialPlaceHolder from the chat name is set first;
            // it stays when chat_icon is empty, otherwise the plain placeholder becomes the
            // background and Picasso loads the image into the view.
            Bitmap bitmapPic = BitmapFactory.decodeResource(getResources(), R.drawable.chat_placeholder);
            BitmapDrawable avatarBitmap = new BitmapDrawable(getResources(), ApplicationUtilities.getChatInitialPlaceHolder(bitmapPic, chatName));
            holder.chatIcon.setBackground(avatarBitmap);
            // getItemViewType returns the position unchanged, so cposition equals position and
            // this reads the same item.
            int cposition = getItemViewType(position);
            if (mChatList.get(cposition).chat_icon.equals("")) {
                holder.chatIcon.setBackground(avatarBitmap);
            } else {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapPic);
                holder.chatIcon.setBackground(bitmapDrawable);
                if (!chatIcon.equals("")) {

                    Picasso.with(mContext)
                            .load(chatIcon)
                            .into(holder.chatIcon);
                }
            }

            holder.txtChatName.setText(chatName);
            if (chatType.equals("C")) {
                if (chatListItem.user_online.equals("1")) {
                    holder.imgOnlineIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.imgOnlineIndicator.setVisibility(View.GONE);
                }
                holder.txtChatType.setText(mContext.getString(R.string.txtChat));
                holder.txtChatType.setTextColor(ContextCompat.getColor(mContext, R.color.warm_grey));
                isFriendRequest(false, holder);
                if (!chatListItem.chat_name.equals(AppConstant.TADA_BOT_NAME)) {
                    // Selection lives on the item, not the holder, so a long-pressed row shows a
                    // checked checkbox again after it is rebound.
                    if (chatListItem.isUserSelected)
                    {
                        holder.checkBox_deletion.setVisibility(View.VISIBLE);
                        holder.checkBox_deletion.setChecked(true);
                    }

                }
            } else if (chatType.equals("G")) {
                holder.txtChatType.setText(mContext.getString(R.string.txtGroup));
                holder.txtChatType.setTextColor(ContextCompat.getColor(mContext, R.color.warm_grey));
                isFriendRequest(false, holder);
            } else if (chatType.equals("R")) {
                holder.txtChatType.setText(mContext.getString(R.string.txtFriendReq));
                holder.txtChatType.setTextColor(ContextCompat.getColor(mContext, R.color.warm_grey));
                isFriendRequest(true, holder);
            }

        }

        /**
         * mChatList.remove(position) returns the removed item, and listChat.remove then takes the
         * matching entry out of the master list. Example: with the filter showing [Ann, Dan] out
         * of [Ben, Ann, Dan], removeItem(1) drops Dan from both. position must be a current index
         * in mChatList, or remove throws IndexOutOfBoundsException.
         */
        private void removeItem(int position) {
            notifyItemRemoved(position);
            listChat.remove(mChatList.remove(position));
            notifyDataSetChanged();
        }

        /**
         * Accept and Deny are shown only for type R rows; every other type hides them.
         */
        private void isFriendRequest(boolean isFRequest, ChatListViewHolder holder) {
            if (isFRequest) {
                holder.txtBtnRequestAccept.setVisibility(View.VISIBLE);
                holder.txtBtnRequestDeny.setVisibility(View.VISIBLE);
            } else {
                holder.txtBtnRequestAccept.setVisibility(View.GONE);
                holder.txtBtnRequestDeny.setVisibility(View.GONE);
            }
        }

        /**
         * Sent through the activity's requestWebservice with code 204, so the reply lands in the
         * activity's onReceiveResult, which passes it to handlingFriendReq. onClick fills from_id
         * with the requester's user_id and to_id with the stored user id, using action A or D.
         */
        public void sendFriendRequestResponse(String apiKey, String fromId, String toId, String action) {
            JSONObject jsonObjFriRequest = new JSONObject();
            try {
                jsonObjFriRequest.put("apikey", apiKey);
                jsonObjFriRequest.put("from_id", fromId);
                jsonObjFriRequest.put("to_id", toId);
                jsonObjFriRequest.put("action", action);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "sendReqResponse Exception:" + e.getMessage());
            }
            requestWebservice(jsonObjFriRequest, 204, Webservices.INVITE_FRIENDS);
        }

        /**
         * Stores position in the activity's userPosition before sending, since the 219 handler
         * removes that stored row. The request names the user by the id in PreferenceStore.
         */
        public void sendRemoveUserChatRequest(final int position, String userId, String chatId, String roomId) {
            userPosition = position;
            JSONObject jsonObjFriRequest = new JSONObject();
            try {
                jsonObjFriRequest.put("apikey", "YOUR_API_KEY");
                jsonObjFriRequest.put("user_id", preferenceStore.getUserID());
                jsonObjFriRequest.put("chat_id", chatId);
                jsonObjFriRequest.put("room_id", roomId);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "sendReqResponse Exception:" + e.getMessage());
            }
            requestWebservice(jsonObjFriRequest, 219, Webservices.REMOVE_USER_FROM_CHAT);
        }


        @Override
        public int getItemCount() {
            return mChatList.size();
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }


        /**
         * Like requestWebservice, but registers the adapter as the receiver, so replies go to the
         * adapter's onReceiveResult instead of the activity's.
         */
        private void callingService(JSONObject jsonObjReqResponse, int reqCode, String url) {
            //ServiceResultReceiver for web service call back
            mReceiver = new ServiceResultReceiver(new Handler());
            mReceiver.setReceiver(this);
            ApiRequest.getsInstance().callApi(jsonObjReqResponse, url, reqCode, mReceiver);
        }

        /**
         * Mirrors the activity's dispatcher with some differences: a failed 9019 shows no toast,
         * 9001 does not store the default avatar, and error code 2 does not hide the loading
         * indicator.
         */
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {

            switch (resultCode) {
                case 1:
                    String result = resultData.getString("result");
                    int requestId = Integer.valueOf(resultData.getString("requestId"));
                    String status = "0";

                    try {
                        JSONObject jsonResponse = new JSONObject(result);
                        status = jsonResponse.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    switch (requestId) {
                        case 201:
                            handlingChatList(result);
                            break;
                        case 204:
                            handlingFriendReq(result);
                            break;
                        case 206:
                            if (status.equals("1")) {
                                Log.d(TAG, "MostRecentChat is updated.");
                            }
                            break;

                        case 219:
                            if (status.equals("1")) {
                                mChatAdapter.removeItem(userPosition);
                                loadingIndicator.smoothToHide();
                            }else{
                                loadingIndicator.smoothToHide();
                            }
                            break;

                        case 9019:
                            loadingIndicator.smoothToHide();
                            if (status.equals("1")) {
                                Config config = generateConfigModel(Const.Api.BASE_URL,
                                        Const.Socket.SOCKET_URL);

                                Intent chatScreen = new Intent(ChatListActivity.this, ChatActivity.class);
                                chatScreen.putExtra("USER", chatUserModel);
                                chatScreen.putExtra("CONFIG", config);
                                chatScreen.putExtra("EditAvatarJSON", jsonEditAvatar.toString());
                                startActivity(chatScreen);
                            }
                            break;

                        case 9001:
                            handleGetAvatarResponse(status, result);
                            break;
                    }

                    break;

                case 2:
                    String error = resultData.getString(Intent.EXTRA_TEXT);
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        //Friend Req - Handling
        private void handlingFriendReq(String result) {

            // On status "1" the answered row at selectedPos is removed, then the activity finishes
            // and starts itself again with its own intent, so the new instance reloads the list in
            // onResume. Status "0" only logs; status must be a JSON string for the cast.
            try {
                // Dismissed before parsing, so the overlay closes even when the reply is not valid
                // JSON.
                overlayDialog.dismiss();
                JSONObject jsonObj = new JSONObject(result);
                String status = (String) jsonObj.get("status");

                if (status.equals("0")) {
                    Log.d(TAG, "handlingFriendReq - failure");
                } else if (status.equals("1")) {
                    Log.d(TAG, "handlingFriendReq - Success");
                    mChatList.remove(selectedPos);
                    notifyDataSetChanged();
                    ChatListActivity.this.finish();
                    ChatListActivity.this.startActivity(ChatListActivity.this.getIntent());
                }

            } catch (JSONException e) {
                Log.e(TAG, "handlingFriendReq JSONException:" + e.getMessage());
            }
        }

        /**
         * Replaces both buttons on selectedHolder with the accepted label in medium blue;
         * setDeniedMessage below does the same with the denied label in warm grey.
         */
        private void setAcceptedMessage() {
            selectedHolder.txtBtnRequestAccept.setVisibility(View.GONE);
            selectedHolder.txtBtnRequestDeny.setVisibility(View.GONE);
            selectedHolder.txtBtnRequestResponseText.setVisibility(View.VISIBLE);
            selectedHolder.txtBtnRequestResponseText.setText(mContext.getString(R.string.txtReqAccepted));
            selectedHolder.txtBtnRequestResponseText.setTextColor(mContext.getResources().getColor(R.color.medium_blue));
        }

        private void setDeniedMessage() {
            selectedHolder.txtBtnRequestAccept.setVisibility(View.GONE);
            selectedHolder.txtBtnRequestDeny.setVisibility(View.GONE);
            selectedHolder.txtBtnRequestResponseText.setVisibility(View.VISIBLE);
            selectedHolder.txtBtnRequestResponseText.setText(mContext.getString(R.string.txtReqDenied));
            selectedHolder.txtBtnRequestResponseText.setTextColor(mContext.getResources().getColor(R.color.warm_grey));
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
         * matching only reads listChat and every list write happens in publishResults.
         */
        private class CustomFilter extends Filter {
            private ChatListFliterAdapter mAdapter;

            private CustomFilter(ChatListFliterAdapter mAdapter) {
                super();
                this.mAdapter = mAdapter;
            }
            /**
             * Matching is a case-insensitive substring test on chat_name, with spaces trimmed from
             * the query. Example: "an " becomes "an" and keeps Ann and Dan but not Ben. The empty
             * check uses the untrimmed length, so a query of only spaces trims to "", which every
             * name contains, and also yields the full list.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // A new list is built here, and publishResults copies it into filteredList on the
                // UI thread.
                final ArrayList<ChatListItem> matches = new ArrayList<>();
                final FilterResults results = new FilterResults();
                if (constraint.length() == 0)
                {
                    matches.addAll(listChat);
                }
                else
                {
                    final String filterPattern = constraint.toString().toLowerCase().trim();
                    for (final ChatListItem item : listChat) {
                        if (item.chat_name.toLowerCase().contains(filterPattern))
                        {
                            matches.add(item);
                        }
                    }
                }
                Log.d(TAG,"Chat list size:"+matches.size());
                results.values = matches;
                results.count = matches.size();

                return results;
            }

            /**
             * The contents of filteredList are replaced rather than the reference, because the
             * adapter and getChatDetails both read that same object; adapter positions then index
             * the filtered rows.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.d(TAG, "Chat list Number 2 :" + ((List<ChatListItem>) results.values).size());
                filteredList.clear();
                filteredList.addAll((List<ChatListItem>) results.values);
                mAdapter.notifyDataSetChanged();

            }
        }



        /**
         * Returning the position gives every row its own view type, so RecyclerView reuses a
         * holder only for the same index; onCreateViewHolder inflates the same layout for all of
         * them, and onBindViewHolder also uses this value as an index.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Handles taps on Accept, Deny, the row and the delete icon, plus long presses on the row;
         * the checkbox listener clears a selection when it is unchecked.
         */
        public class ChatListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
            public CircleImageView chatIcon;
            public TextView txtChatName;
            public TextView txtChatType;
            public TextView txtBtnRequestAccept;
            public TextView txtBtnRequestDeny;
            public TextView txtBtnRequestResponseText;
            public ImageView imgOnlineIndicator;
            public RelativeLayout layoutChatItem;
            public CheckBox checkBox_deletion;
            public ImageView delete_chat;

            public ChatListViewHolder(View v) {
                super(v);
                chatIcon = (CircleImageView) v.findViewById(R.id.imageviewChatIcon);
                txtChatName = (TextView) v.findViewById(R.id.txtChatName);
                txtChatType = (TextView) v.findViewById(R.id.txtChatType);
                txtBtnRequestAccept = (TextView) v.findViewById(R.id.txtBtnRequestAccept);
                txtBtnRequestDeny = (TextView) v.findViewById(R.id.txtBtnRequestDeny);
                txtBtnRequestResponseText = (TextView) v.findViewById(R.id.txtBtnRequestResponseText);
                imgOnlineIndicator = (ImageView) v.findViewById(R.id.imgOnlineIndicator);
                layoutChatItem = (RelativeLayout) v.findViewById(R.id.chatItemLayout);
                checkBox_deletion = (CheckBox) v.findViewById(R.id.checkbox_deletion);
                delete_chat = (ImageView) v.findViewById(R.id.delete_chat);
                // Starts visible in each new holder; onBindViewHolder hides it only for the
                // chatbot row.
                delete_chat.setVisibility(View.VISIBLE);
                TextviewTypefaceUtils textviewTypefaceUtils = new TextviewTypefaceUtils(mContext);
                textviewTypefaceUtils.setExoRegularFont(txtChatName);
                textviewTypefaceUtils.setExoLightFont(txtChatType);
                textviewTypefaceUtils.setExoLightFont(txtBtnRequestAccept);
                textviewTypefaceUtils.setExoLightFont(txtBtnRequestDeny);
                textviewTypefaceUtils.setExoLightFont(txtBtnRequestResponseText);

                txtBtnRequestAccept.setOnClickListener(this);
                txtBtnRequestDeny.setOnClickListener(this);
                layoutChatItem.setOnClickListener(this);
                layoutChatItem.setLongClickable(true);
                layoutChatItem.setOnLongClickListener(this);
                delete_chat.setOnClickListener(this);
                checkBox_deletion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking reads the row index that onLongClick stored in the tag,
                        // clears that item's selection and rebinds it; the checkbox is hidden
                        // whether or not a tag was set. The tag holds the index at long-press time
                        // and is not updated if rows move.
                        if (!isChecked) {

                            if(checkBox_deletion.getTag()!=null) {
                                int position = (Integer) checkBox_deletion.getTag();
                                mChatList.get(position).isUserSelected=false;
                                mChatAdapter.notifyItemChanged(position);
                            }
                            checkBox_deletion.setVisibility(View.GONE);
                        }
                    }
                });
            }

            /**
             * The first long press marks the item selected and rebinds it, which shows the
             * checkbox checked, and returns true to consume the event; a long press on an already
             * selected item returns false and leaves the event unconsumed.
             */
            @Override
            public boolean onLongClick(View item) {


                int position = getAdapterPosition();

                CheckBox checkBoxDelete = (CheckBox)item.findViewById(R.id.checkbox_deletion);
                if(!mChatList.get(position).isUserSelected) {
                    mChatList.get(position).isUserSelected = true;
                    mChatAdapter.notifyItemChanged(position);
                    checkBoxDelete.setTag(position);
                    return true;
                }else {
                    return false;
                }
            }

            /**
             * Every action needs a network connection; without one the tap only shows a toast.
             */
            @Override
            public void onClick(View v) {
                // This can be RecyclerView.NO_POSITION (-1) while a layout is pending. The Accept
                // and Deny branches skip the click in that case.
                final int position = getAdapterPosition();

                if (!ApplicationUtilities.isNetworkAvailable(ChatListActivity.this)) {
                    ApplicationUtilities.showToast(ChatListActivity.this, getString(R.string.alert_no_internet), Toast.LENGTH_SHORT);
                } else {
                    if (v.getId() == R.id.txtBtnRequestAccept) {
                        if (position == RecyclerView.NO_POSITION) return;
                        selectedPos = position;
                        final ChatListItem item = mChatList.get(position);
                        isReqAccepted = true;
                        // Accepting sends the requester's user_id as from_id and this user's
                        // stored id as to_id.
                        sendFriendRequestResponse("YOUR_API_KEY", item.user_id, mPreference.getUserID(), "A");
                    } else if (v.getId() == R.id.txtBtnRequestDeny) {
                        // The Deny view serves two roles: when its text is exactly "Deny" it
                        // declines the request with action D, otherwise the tap is sent as a chat
                        // removal with code 219 for that row.
                        if(this.txtBtnRequestDeny.getText().toString().trim().equals("Deny")) {
                            if (position != RecyclerView.NO_POSITION) {
                                selectedPos = position;
                                final ChatListItem item = mChatList.get(position);
                                isReqAccepted = false;
                                sendFriendRequestResponse("YOUR_API_KEY", item.user_id, mPreference.getUserID(), "D");
                            }
                        }else{
                            if (position != RecyclerView.NO_POSITION) {
                                selectedPos = position;
                                final ChatListItem item = mChatList.get(position);
                                sendRemoveUserChatRequest(selectedPos, item.user_id, item.chat_id, item.chat_room_id);
                            }
                        }
                    } else if (v.getId() == R.id.chatItemLayout) {

                        // The chatbot row opens TaDaChatBotActivity directly; any other row goes
                        // through getChatDetails, which opens the chat only after the 9019 reply.
                        ChatListItem chatListItem = mChatList.get(position);
                        if(!chatListItem.chat_name.equals(AppConstant.TADA_BOT_NAME)) {
                            getChatDetails(position);
                        }else {
                            Intent intent = new Intent(ChatListActivity.this, TaDaChatBotActivity.class);
                            startActivity(intent);
                        }
                    }else if (v.getId() == R.id.delete_chat)
                    {

                        final ChatListItem chatListItem = mChatList.get(position);
                        // Removal starts only when the dialog's positive action runs; position and
                        // the item are captured now, so the tap-time index is used. Dismissing the
                        // dialog in any way rebinds all rows.
                        final Dialog dialog = ApplicationUtilities.createConditionDialog(ChatListActivity.this, "Remove", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeUserFromChatList(position,chatListItem.user_id,chatListItem.chat_id,chatListItem.chat_room_id);
                            }
                        }, "Confirmation", getResources().getString(R.string.delete_chat_msg)+" "+chatListItem.chat_name+"?");
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mChatAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    }


    public void onInviteChatClick(View view) {
        startActivity(new Intent(ChatListActivity.this, InviteFriendsActivity.class));
    }

    public void onCreateNewGroupListener(View view) {
        Intent createGroup = new Intent(ChatListActivity.this, CreateNewGroupActivity.class);
        createGroup.putExtra("source", "chat");
        startActivity(createGroup);
    }

    /**
     * The way out of this screen, since onBackPressed does nothing; the stay and
     * slide_left_to_exit pair animates the close.
     */
    public void onAvatarHomeListener(View view) {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_left_to_exit);
    }

    private void getChatDetails(int position) {
        String mChatId, mChatRoomId;
        // Reads from filteredList, the list the adapter shows, so position must be an adapter
        // index; an empty list does nothing. The 206 marker is sent for every row type, but only
        // types other than R go on to the session check.
        if (filteredList.size() > 0) {
            ChatListItem item = filteredList.get(position);
            mChatId = item.chat_id;
            mChatRoomId = item.chat_room_id;
            String chat_user_id = item.user_id;
            String chat_user_name = item.chat_name;
            String chat_type = item.chat_type;
            sendMostRecentChat("YOUR_API_KEY", mChatId, mChatRoomId);
            String userName = "";
            // Falls back to getSNName when getName returns null; an empty or null name then fails
            // checkParams below.
            if (preferenceStore.getName() != null) {
                userName = preferenceStore.getName();
            } else {
                userName = preferenceStore.getSNName();
            }

            if(!chat_type.equals("R")) {
                // Stops with an error dialog if the chat id, the name, the room id or either URL
                // is empty or null.
                if (!checkParams(mChatId, userName, mChatRoomId, Const.Api.BASE_URL, Const.Socket.SOCKET_URL)) {
                    return;
                }

                String userId = preferenceStore.getUserID();
                String userAvatar = "";
                // The profile picture is used only when it is neither null nor empty; otherwise
                // the avatar URL stays "".
                if(preferenceStore.getProfilePicture()!=null&&!preferenceStore.getProfilePicture().equals("")) {
                    userAvatar = preferenceStore.getProfilePicture();
                }

                chatUserModel = generateUserModel(userId, userName, userAvatar, mChatRoomId, mChatId, chat_user_id, chat_user_name);
                // The indicator stays up until the 9019 reply or an error reply hides it.
                loadingIndicator.smoothToShow();
                getChatSessionStatus("YOUR_API_KEY", userId, chat_user_id, mChatRoomId, chat_type);
            }
        }
    }

    /**
     * Group chats are identified by room_id; any other type sends the other participant's id under
     * sender_id. Example: chat_type "C" with receiverId "7" gives apikey, user_id and sender_id
     * "7", with no room_id.
     */
    public void getChatSessionStatus(String apiKey, String senderId, String receiverId, String room_id, String chat_type) {
        JSONObject jsonObjReqChatList = new JSONObject();
        try {
            jsonObjReqChatList.put("apikey", apiKey);
            jsonObjReqChatList.put("user_id", senderId);
            if (chat_type.equals("G")) {
                jsonObjReqChatList.put("room_id", room_id);
            } else {
                jsonObjReqChatList.put("sender_id", receiverId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getChatSessionStatus:" + e.getMessage());
        }

        requestWebservice(jsonObjReqChatList, 9019, Webservices.CHAT_SESSION_STATUS);
    }

    /**
     * Its 206 reply is only logged, and only when the status is "1".
     */
    public void sendMostRecentChat(String apiKey, String chatId, String roomId) {
        JSONObject jsonObjMostRecent = new JSONObject();
        try {
            jsonObjMostRecent.put("apikey", apiKey);
            jsonObjMostRecent.put("chat_id", chatId);
            jsonObjMostRecent.put("room_id", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "sendMostRecentChat Exception:" + e.getMessage());
        }
        requestWebservice(jsonObjMostRecent, 206, Webservices.MOST_RECENT_CHAT);
    }

    //Generate Chat Model
    private User generateUserModel(String userID, String name, String avatarURL, String roomID, String chat_id, String chat_user_id, String chat_name) {
        // userID, name and avatarURL describe the local user, while chat_user_id and
        // chat_user_name come from the tapped row, as getChatDetails passes them.
        User user = new User();

        user.userID = userID;
        user.name = name;
        user.avatarURL = avatarURL;
        user.roomID = roomID;
        user.chat_id = chat_id;
        user.chat_user_id = chat_user_id;
        user.chat_user_name = chat_name;

        return user;
    }

    //Generate Config Model
    private Config generateConfigModel(String baseURL, String socketURL) {
        Config config = new Config(baseURL, socketURL);
        return config;
    }

    //Checking params
    private boolean checkParams(String mchatId, String name, String room, String apiURL, String socketURL) {
        // Checks in this order and stops at the first empty or null value, so one call shows at
        // most one error dialog even if several values are missing.
        if (TextUtils.isEmpty(mchatId)) {
            NotifyDialog.startInfo(this, "Error", "Please enter user id");
            return false;
        }

        if (TextUtils.isEmpty(name)) {
            NotifyDialog.startInfo(this, "Error", "Please enter user name");
            return false;
        }

        if (TextUtils.isEmpty(room)) {
            NotifyDialog.startInfo(this, "Error", "Please enter room id");
            return false;
        }

        if (TextUtils.isEmpty(apiURL)) {
            NotifyDialog.startInfo(this, "Error", "Please enter api rul");
            return false;
        }

        if (TextUtils.isEmpty(socketURL)) {
            NotifyDialog.startInfo(this, "Error", "Please enter socket url");
            return false;
        }

        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
        BraranoAppSee.getInstance().startScreen(ChatListActivity.this,getResources().getString(R.string.chat_page));

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Posts the same payload as sendRemoveUserChatRequest, but directly with OkHttp on an
     * AsyncTask instead of ApiRequest, so its reply never reaches onReceiveResult. The indicator
     * is shown first, and each outcome in onPostExecute hides it.
     */
    private void removeUserFromChatList(final int position, String userId, String chatId, String roomId) {
        userPosition=position;
        final JSONObject jsonObjRemoveChat = new JSONObject();
        try {
            jsonObjRemoveChat.put("apikey", "YOUR_API_KEY");
            jsonObjRemoveChat.put("user_id", preferenceStore.getUserID());
            jsonObjRemoveChat.put("chat_id", chatId);
            jsonObjRemoveChat.put("room_id", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "sendReqResponse Exception:" + e.getMessage());
        }
        loadingIndicator.smoothToShow();
        AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void[] params) {
                String response = null;
                try {
                    response = callingOKhttp3Request(Webservices.REMOVE_USER_FROM_CHAT,jsonObjRemoveChat.toString());
                    Log.d(TAG,"Remove chat AsyncTask response:"+response);
                    return response;
                } catch (Exception e) {
                    Log.d(TAG,"Remove chat Exception :"+e.getLocalizedMessage());
                }
                return null;
            }
            @Override
            protected void onPostExecute(String result) {

                // Runs on the UI thread. A null result or unparsable JSON shows a retry toast;
                // status "0" only hides the indicator; any other status removes the row at
                // userPosition. Example: {"status":"1"} removes it, {"status":"0","error":"x"}
                // does not. status and error must be JSON strings for the casts.
                if(result!=null) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String status = (String) jsonObj.get("status");
                        if (status.equals("0")) {
                            String errMsg = (String) jsonObj.get("error");
                            loadingIndicator.smoothToHide();
                        } else {
                            mChatAdapter.removeItem(userPosition);
                            loadingIndicator.smoothToHide();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingIndicator.smoothToHide();
                        Toast.makeText(ChatListActivity.this, "Unable to remove chat. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingIndicator.smoothToHide();
                    Toast.makeText(ChatListActivity.this, "Unable to remove chat. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Builds a new OkHttpClient for each call, with 30-second connect, write and read timeouts,
     * and POSTs parameter as a UTF-8 JSON body. execute() blocks, so this must run off the main
     * thread, as doInBackground does; network failures surface as IOException. The body text is
     * returned whatever the HTTP status code.
     */
    private String callingOKhttp3Request(String url, String parameter) throws IOException {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS);
        OkHttpClient okHttp3 = httpBuilder.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON,parameter);
        Request request = new Request.Builder()
                .url(url).post(body)
                .build();
        Response response = okHttp3.newCall(request).execute();
        return response.body().string();
    }
}
