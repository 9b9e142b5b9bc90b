/*
 * Holds the rows of the chat, friends and group screens and draws each one as a conversation row
 * ("C"), a group row ("G") or a friend request ("R"). It reads each row's ChatListItem fields in
 * onBindViewHolder, and the view holder sends taps, long presses and accept or deny presses back
 * to the owning fragment through ChatAdapterActionListener. Selection state lives in two places:
 * each item's isUserSelected flag and the adapter-wide longPressEnabled flag. The holder changes
 * both, then calls notifyItemChanged so the row is bound again with its checkbox shown or hidden.
 * The list is shared with the caller by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.brarano.avmessage.Chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.ChatListItem;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppConstant;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.network.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.json.JSONObject;

class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder>
        implements ServiceResultReceiver.Receiver {

    private static final String TAG = "ChatListAdapter_bck_old";
    private List<ChatListItem> mChatList;
    private Context mContext;
    private PreferenceStore mPreference;
    private ChatAdapterActionListener chatAdapterActionListener;
    private boolean isListItemsForGroup;

    /**
     * Turns on selection mode, in which a tap on a "C" row toggles its selection instead of
     * opening it. A long press sets it, and so does a holder built while long clicks are disabled;
     * nothing in this class sets it back to false.
     */
    public boolean longPressEnabled;

    private ImageLoader imageLoader;
    private ServiceResultReceiver mReceiver;

    private ChatListViewHolder selectedHolder;
    private int selectedPos;

    private static final int FADE_DURATION = 300;
    private int lastPosition = -1;

    private boolean isReqAccepted = true;
    private boolean isLongClickDisabled;


    /**
     * Each constructor takes a specific fragment as the listener, which compiles only because that
     * fragment implements ChatAdapterActionListener. Only the friends-list overload sets
     * isLongClickDisabled, so the other two leave long presses enabled.
     */
    public ChatListAdapter(Context mContext, ChatListFragment chatAdapterActionListener,
                           List<ChatListItem> mChatList) {
        this.longPressEnabled = false;
        this.mContext = mContext;
        this.chatAdapterActionListener = chatAdapterActionListener;
        this.mChatList = mChatList;
        this.mPreference = new PreferenceStore(mContext);
    }

    public ChatListAdapter(Context mContext, FriendsUserListFragment chatAdapterActionListener,
                           List<ChatListItem> mChatList, boolean isLongClickDisabled) {
        this.longPressEnabled = false;
        this.mContext = mContext;
        this.chatAdapterActionListener = chatAdapterActionListener;
        this.mChatList = mChatList;
        this.isLongClickDisabled = isLongClickDisabled;
        this.mPreference = new PreferenceStore(mContext);
    }

    public ChatListAdapter(Context mContext, GroupListFragment chatAdapterActionListener,
                           List<ChatListItem> mChatList) {
        this.longPressEnabled = false;
        this.mContext = mContext;
        this.chatAdapterActionListener = chatAdapterActionListener;
        this.mChatList = mChatList;
        this.mPreference = new PreferenceStore(mContext);
    }

    /**
     * Swaps in the list reference without notifying observers, so the caller must call a notify
     * method afterwards or the RecyclerView keeps drawing the old rows.
     */
    public void updateChatlist(List<ChatListItem> mChatList) {
        this.mChatList = mChatList;
    }

    @Override
    public ChatListAdapter.ChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_chat_fragment_list_row, parent, false);
        return new ChatListAdapter.ChatListViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ChatListAdapter.ChatListViewHolder holder, int position) {
        // Storing the item as the row's tag lets code holding only the view find the data behind
        // it.
        ChatListItem modelClass = mChatList.get(position);
        holder.itemView.setTag(modelClass);

        String chat_icon = modelClass.chat_icon;
        String chat_name = modelClass.chat_name;
        String chat_type = modelClass.chat_type;

        // This renames the model's type for a row whose name matches the bot name, but the local
        // chat_type was read above, so this bind still uses the old type. Later taps in onClick
        // see the new type, which makes the row open on tap and never be selected.
        if (modelClass.chat_name.equals(AppConstant.TADA_BOT_NAME)) {
            modelClass.chat_type = AppConstant.TADA_BOT_NAME;
        }
        // Glide shows the placeholder drawable while the icon loads and keeps every cached form on
        // disk; dontAnimate avoids a fade, which does not suit the circular image view.
        Glide.with(mContext)
                .load(chat_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(R.drawable.chat_profile_)
                .into(holder.chatIcon);
        holder.txtChatName.setText(chat_name);
        // The indicator and checkbox are reset before the type branches, so a reused holder cannot
        // keep an earlier row's online dot or selection.
        holder.imgOnlineIndicator.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.checkBox.setChecked(false);

        // Only "C", "G" and "R" are handled. A row of any other type keeps whatever its other
        // views already showed.
        if (chat_type.equals("C")) {
            if (modelClass.user_online.equals("1")) {
                holder.imgOnlineIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.imgOnlineIndicator.setVisibility(View.GONE);
            }

            if (modelClass.isUserSelected) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }
            // msg_type must hold numeric text when present, since Integer.parseInt throws
            // NumberFormatException otherwise. The codes 8, 3, 2, 6 and 7 each show a fixed label,
            // and any other number shows the message text itself.
            if (modelClass.msg_type != null && !TextUtils.isEmpty(modelClass.msg_type)) {
                if (Integer.parseInt(modelClass.msg_type) == 8) {
                    holder.txtChatType.setText("Animo");
                } else if (Integer.parseInt(modelClass.msg_type) == 3) {
                    holder.txtChatType.setText("Location");
                } else if (Integer.parseInt(modelClass.msg_type) == 2) {
                    holder.txtChatType.setText("Photo");
                } else if (Integer.parseInt(modelClass.msg_type) == 6) {
                    holder.txtChatType.setText("AR Video");
                } else if (Integer.parseInt(modelClass.msg_type) == 7) {
                    holder.txtChatType.setText("AR Message");
                } else {
                    holder.txtChatType.setText(modelClass.msg_text);
                }
                holder.txtChatType.setTextColor(ContextCompat.getColor(mContext, R.color.warm_grey));
            } else {
                holder.txtChatType.setText("");
            }
            if (modelClass.msg_time != null && !TextUtils.isEmpty(modelClass.msg_time.trim())) {
                holder.txtChatTime.setVisibility(View.VISIBLE);
                holder.txtChatTime.setText(modelClass.msg_time);
            } else {
                holder.txtChatTime.setVisibility(View.INVISIBLE);
                holder.txtChatTime.setText("");
            }

            // The badge and its round background are shown or hidden together, and the count is
            // turned into text by string concatenation. An empty or null count hides them both.
            if (!TextUtils.isEmpty(modelClass.msg_unread_count)) {
                holder.txtChatPendingCount.setVisibility(View.VISIBLE);
                holder.txtChatPendingCountBg.setVisibility(View.VISIBLE);
                holder.txtChatPendingCount.setText("" + modelClass.msg_unread_count);
            } else {
                holder.txtChatPendingCount.setVisibility(View.GONE);
                holder.txtChatPendingCountBg.setVisibility(View.INVISIBLE);
            }
            // Conversation rows never show the accept and deny buttons.
            isFriendRequest(false, holder);

        } else if (chat_type.equals("G")) {
            // TextUtils.isEmpty also covers null here, so a group row with no message type shows a
            // single space.
            if (!TextUtils.isEmpty(modelClass.msg_type)) {
                String name;
                // The last message is prefixed with "You: " when its sender name matches the
                // stored user name, and with the sender's name otherwise. For example, a sender
                // "Sam" with text "hi" gives "Sam: hi". Media types (8, 3, 2, 6, 7) show only
                // their label, without the prefix.
                if (modelClass.msg_sender_name.equals(mPreference.getName())) {
                    name = "You: ";
                } else {
                    name = modelClass.msg_sender_name + ": ";
                }
                if (Integer.parseInt(modelClass.msg_type) == 8) {
                    holder.txtChatType.setText("Animo");

                } else if (Integer.parseInt(modelClass.msg_type) == 3) {
                    holder.txtChatType.setText("Location");
                } else if (Integer.parseInt(modelClass.msg_type) == 2) {
                    holder.txtChatType.setText("Photo");
                } else if (Integer.parseInt(modelClass.msg_type) == 6) {
                    holder.txtChatType.setText("AR Video");
                } else if (Integer.parseInt(modelClass.msg_type) == 7) {
                    holder.txtChatType.setText("AR Message");
                } else {
                    holder.txtChatType.setText(modelClass.msg_text);
                    // When the sender name or the text is blank, the row shows a single space
                    // instead of a bare "Sam: " prefix.
                    if (!TextUtils.isEmpty(modelClass.msg_sender_name.trim()) && !TextUtils.isEmpty(modelClass.msg_text.trim())) {
                        holder.txtChatType.setText(name + modelClass.msg_text);
                    } else {
                        holder.txtChatType.setText(" ");
                    }
                }
            } else {
                holder.txtChatType.setText(" ");
            }

            if (!TextUtils.isEmpty(modelClass.msg_time.trim())) {
                holder.txtChatTime.setVisibility(View.VISIBLE);
                holder.txtChatTime.setText(modelClass.msg_time);
            } else {
                holder.txtChatTime.setVisibility(View.INVISIBLE);
                holder.txtChatTime.setText("");
            }

            if (!TextUtils.isEmpty(modelClass.msg_unread_count)) {
                holder.txtChatPendingCount.setVisibility(View.VISIBLE);
                holder.txtChatPendingCountBg.setVisibility(View.VISIBLE);
                holder.txtChatPendingCount.setText("" + modelClass.msg_unread_count);
            } else {
                holder.txtChatPendingCount.setVisibility(View.GONE);
                holder.txtChatPendingCountBg.setVisibility(View.INVISIBLE);
            }
            holder.txtChatType.setTextColor(ContextCompat.getColor(mContext, R.color.warm_grey));
            isFriendRequest(false, holder);
        } else if (chat_type.equals("R")) {
            // Request rows replace the last message with a fixed label, hide the time and unread
            // badge, and show the accept and deny buttons.
            holder.txtChatType.setText(mContext.getString(R.string.txtFriendReq));
            holder.txtChatTime.setVisibility(View.GONE);
            holder.txtChatPendingCount.setVisibility(View.GONE);
            holder.txtChatPendingCountBg.setVisibility(View.INVISIBLE);
            holder.txtChatType.setTextColor(ContextCompat.getColor(mContext, R.color.warm_grey));
            isFriendRequest(true, holder);
        }
    }

    private void removeItem(int position) {
        notifyItemRemoved(position);
        mChatList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the accept and deny buttons as a pair, depending on whether the row is a
     * pending friend request.
     */
    private void isFriendRequest(boolean isReq, ChatListViewHolder holder) {
        if (isReq) {
            holder.txtBtnRequestAccept.setVisibility(View.VISIBLE);
            holder.txtBtnRequestDeny.setVisibility(View.VISIBLE);
        } else {
            holder.txtBtnRequestAccept.setVisibility(View.GONE);
            holder.txtBtnRequestDeny.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }

    /**
     * Each call makes a new receiver that reports to this adapter. Its Handler is created on the
     * calling thread's Looper, so the result is delivered on that thread.
     */
    private void callingService(JSONObject json, int flag, String APIName) {
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(json, APIName, flag, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
    }


    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Binds the row's subviews once, when the holder is created, and acts as the click and
     * long-click listener for the row body and both request buttons.
     */
    public class ChatListViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        public CircleImageView chatIcon;
        public TextView txtChatName;
        public TextView txtChatType;
        public TextView txtBtnRequestAccept;
        public TextView txtBtnRequestDeny;
        public TextView txtBtnRequestResponseText;
        public TextView txtChatTime;
        public TextView txtChatPendingCount;
        public CircleImageView txtChatPendingCountBg;
        public ImageView imgOnlineIndicator;
        public RelativeLayout layoutChatItem;
        public CheckBox checkBox;

        public ChatListViewHolder(View itemView) {
            super(itemView);
            chatIcon = (CircleImageView) itemView.findViewById(R.id.imageviewChatIcon);
            txtChatName = (TextView) itemView.findViewById(R.id.txtChatName);
            txtChatType = (TextView) itemView.findViewById(R.id.txtChatType);
            txtBtnRequestAccept = (TextView) itemView.findViewById(R.id.txtBtnRequestAccept);
            txtBtnRequestDeny = (TextView) itemView.findViewById(R.id.txtBtnRequestDeny);
            txtBtnRequestResponseText = (TextView) itemView.findViewById(R.id.txtBtnRequestResponseText);
            txtChatTime = (TextView) itemView.findViewById(R.id.txtChatTime);
            txtChatPendingCount = (TextView) itemView.findViewById(R.id.txtChatPendingCount);
            txtChatPendingCountBg = itemView.findViewById(R.id.txtChatPendingCountBg);
            imgOnlineIndicator = itemView.findViewById(R.id.imgOnlineIndicator);
            layoutChatItem = itemView.findViewById(R.id.chatItemLayout);
            checkBox = itemView.findViewById(R.id.checkbox_deletion);

            // Fonts are set once per holder rather than on each bind, because binding never
            // changes them.
            new TextviewTypefaceUtils(mContext).setExoRegularFont(txtChatName);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtChatType);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtBtnRequestAccept);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtBtnRequestDeny);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtBtnRequestResponseText);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtChatTime);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtChatPendingCount);

            txtBtnRequestAccept.setOnClickListener(this);
            txtBtnRequestDeny.setOnClickListener(this);
            layoutChatItem.setOnClickListener(this);
            // When long clicks are disabled, the adapter starts in selection mode, so every tap on
            // a conversation row toggles its selection.
            if (!isLongClickDisabled) {
                layoutChatItem.setLongClickable(true);
                layoutChatItem.setOnLongClickListener(this);
            } else {
                longPressEnabled = true;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition returns NO_POSITION while a change is waiting for layout, and the
            // press is then ignored without being consumed.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }

            // Only conversation rows can be selected. A long press flips the item's flag, reports
            // the new state and position to the listener, and rebinds the row so its checkbox
            // matches. Returning true consumes the press, so it is not also handled as a tap.
            if (mChatList.get(position).chat_type.equals("C")) {
                longPressEnabled = true;
                if (!mChatList.get(position).isUserSelected) {
                    mChatList.get(position).isUserSelected = true;
                    chatAdapterActionListener.onListLongPressed(true, position);
                } else {
                    mChatList.get(position).isUserSelected = false;
                    chatAdapterActionListener.onListLongPressed(false, position);
                }
                notifyItemChanged(position);
                checkBox.setTag(position);
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            // Starts at -1 so that a failed lookup is handled the same way as NO_POSITION, which
            // is also -1.
            int position = -1;
            try {
                position = getAdapterPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (position == -1) {
                return;
            }

            // Without a network connection every press, including a plain tap on a row, is blocked
            // and only a toast is shown.
            if (!ApplicationUtilities.isNetworkAvailable(mContext)) {
                ApplicationUtilities.showToast(mContext,
                        mContext.getString(R.string.alert_no_internet), Toast.LENGTH_SHORT);
            } else {
                if (view.getId() == R.id.txtBtnRequestAccept) {
                    try {
                    ChatListItem object = mChatList.get(position);
                    // The listener receives the row's position, true for accept, the requesting
                    // user's id and the stored id of the current user.
                    chatAdapterActionListener.onFriendRequestActionPerformed(position, true, object.user_id, mPreference.getUserID());
                }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                } else if (view.getId() == R.id.txtBtnRequestDeny) {
                    ChatListItem object = mChatList.get(position);
                    // The same call as accept, but with false to deny the request.
                    chatAdapterActionListener.onFriendRequestActionPerformed(position, false, object.user_id,mPreference.getUserID());

                } else if (view.getId() == R.id.chatItemLayout) {
                    // Guards against a position past the end of the list, which can occur when the
                    // list was swapped without the adapter being notified.
                    if (mChatList.size() <= 0 || mChatList.size() <= position) {
                        return;
                    }
                    // Request rows react only through their buttons, so a tap on the body of an
                    // "R" row does nothing.
                    if (mChatList.get(position).chat_type.equals("C") || mChatList.get(position).chat_type.equals("G") || mChatList.get(position).chat_type.equals(AppConstant.TADA_BOT_NAME)) {
                        // In selection mode a tap on a conversation row toggles its selection in
                        // the same way as a long press. Group and bot rows always open through
                        // onListItemClicked.
                        if (longPressEnabled && !mChatList.get(position).chat_type.equals("G") && !mChatList.get(position).chat_type.equals(AppConstant.TADA_BOT_NAME)) {
                            if (!mChatList.get(position).isUserSelected) {
                                mChatList.get(position).isUserSelected = true;
                                chatAdapterActionListener.onListLongPressed(true, position);
                            } else {
                                mChatList.get(position).isUserSelected = false;
                                chatAdapterActionListener.onListLongPressed(false, position);
                            }
                            notifyItemChanged(position);
                            checkBox.setTag(position);
                        } else {
                            chatAdapterActionListener.onListItemClicked(position);
                        }
                    }
                }
            }
        }
    }
}
