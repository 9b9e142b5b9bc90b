/*
 * Lists users from a list owned by the caller, with an add-friend button on each row, and sends
 * friend requests itself. A tap stores the tapped holder and user id in fields, builds a JSON body
 * and passes it to ApiRequest along with a ServiceResultReceiver that calls back into this
 * adapter. onReceiveResult sends successful results for request code 204 to handlingFriendReq. On
 * status "1", that method adds the stored id to mSentUserIds and swaps the row's button for the
 * sent text. Only the most recent tap is held, so each response is applied to the user tapped
 * last.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.CircularNetworkImageView;
import com.brarano.avmessage.CustomUserInterface.CustomVolleyRequest;
import com.brarano.avmessage.Model.ChatUser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.network.ApiRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteGetUsersListAdapter_bck extends RecyclerView.Adapter<InviteGetUsersListAdapter_bck.InviteUsersViewHolder>
        implements ServiceResultReceiver.Receiver {
    private ImageLoader imageLoader;
    /**
     * The caller's own list object. add appends to it directly.
     */
    private List<ChatUser> mUserList;
    /**
     * Set on each tap and read when the response arrives, together with selectedUserId.
     */
    private InviteUsersViewHolder selectedHolder;
    private String selectedUserId;
    /**
     * Ids the server confirmed. Every bind checks this set, so recycled views show the right
     * button.
     */
    private final Set<String> mSentUserIds = new HashSet<>();
    private PreferenceStore mPreference;

    private Context mContext;
    private int lastPosition = -1;
    private static final String TAG = "InviteUsersAdapter";
    private static final int FADE_DURATION = 300;
    private ServiceResultReceiver mReceiver;

    public InviteGetUsersListAdapter_bck(Context context,List < ChatUser > userList) {
        this.mContext = context;
        this.mUserList = userList;
        mPreference = new PreferenceStore(context);
    }

    public class InviteUsersViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUserName,txtBtnAddFriend,
                txtBtnRequestResponseText;
        public CircularNetworkImageView chatIcon;

        public InviteUsersViewHolder(View view) {
            super(view);
            chatIcon = (CircularNetworkImageView) view.findViewById(R.id.imageviewChatIcon);
            txtUserName = (TextView) view.findViewById(R.id.txtUserName);
            txtBtnAddFriend = (TextView) view.findViewById(R.id.txtBtnAddFriend);
            txtBtnRequestResponseText = (TextView) view.findViewById(R.id.txtBtnRequestResponseText);

            new TextviewTypefaceUtils(mContext).setExoRegularFont(txtUserName);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtBtnAddFriend);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtBtnRequestResponseText);
        }
    }

    @Override
    public InviteUsersViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_invite_friends_row, parent, false);

        return (new InviteUsersViewHolder(itemView));
    }

    @Override
    public void onBindViewHolder(final InviteUsersViewHolder holder, int position) {
        ChatUser currentItem = mUserList.get(position);

        final String profileUrl = currentItem.profile_picture;
        final String user_name = currentItem.user_name;

        // A null or empty URL shows the app icon.
        if (profileUrl != null&&!profileUrl.equals("")) {

            // The loader is fetched only when a row has a URL. The else branch passes whatever
            // this field last held.
            imageLoader = CustomVolleyRequest.getInstance(mContext).getImageLoader();

            // The app icon shows while the image loads, and the alert icon shows if loading fails.
            holder.chatIcon.setDefaultImageResId(R.drawable.app_icon);
            holder.chatIcon.setErrorImageResId(android.R.drawable.ic_dialog_alert);
            holder.chatIcon.setImageUrl(profileUrl, imageLoader);

        } else {
            // Clears the URL on the recycled view before showing the app icon, so an earlier row's
            // image request is not kept.
            holder.chatIcon.setImageUrl(null, imageLoader);
            holder.chatIcon.setImageResource(R.drawable.app_icon);
        }

        holder.txtUserName.setText(user_name);
        boolean sent = mSentUserIds.contains(currentItem.user_id);
        // Both views get their visibility set on every bind, because a recycled holder may come
        // from a row in the other state.
        holder.txtBtnAddFriend.setVisibility(sent ? View.GONE : View.VISIBLE);
        holder.txtBtnRequestResponseText.setVisibility(sent ? View.VISIBLE : View.GONE);

        // A new listener is set on each bind. It reads the position when clicked rather than
        // keeping the bind-time position, because rows may move.
        holder.txtBtnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedHolder = holder;
                final int i = selectedHolder.getAdapterPosition();
                if (i == RecyclerView.NO_POSITION) {
                    return;
                }

                ChatUser currentItem = mUserList.get(i);
                selectedUserId = currentItem.user_id;

                // Action "R", sent from the stored current user to the tapped user.
                sendFriendRequestResponse("YOUR_API_KEY",mPreference.getUserID(),currentItem.user_id,"R");
            }
        });
    }

    public void add(List<ChatUser> chatList) {
        int previousDataSize = mUserList.size();
        mUserList.addAll(chatList);
        notifyItemRangeInserted(previousDataSize, chatList.size());
    }

    /**
     * If building the JSON fails, the error is logged and the request is still sent with whatever
     * fields were added.
     */
    public void sendFriendRequestResponse(String apikey, String fromId, String toId, String action) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", apikey);
            jsonObject.put("from_id", fromId);
            jsonObject.put("to_id", toId);
            jsonObject.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"sendReqResponse Exception:"+e.getMessage());
        }

        // Request code 204 comes back in the result bundle as "requestId" and is matched in
        // onReceiveResult.
        callingService(jsonObject, 204,
                Webservices.INVITE_FRIENDS);
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    private void callingService(JSONObject jsonObject, int requestCode, String url) {
        // A new receiver for each call. Its Handler belongs to the calling thread, so results are
        // delivered on that thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(jsonObject, url, requestCode, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // Result code 1 is success. Integer.valueOf throws if "requestId" is missing or not a
            // number.
            case 1: {

                    String respString = resultData.getString("result");
                    String requestCode = resultData.getString("requestId");

                    if (Integer.valueOf(requestCode) == 204) {
                        handlingFriendReq(respString);
                    }
            }
            break;
            // Result code 2 shows the error text as a long toast. Any other code is ignored.
            case 2:
                String errorString = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(mContext,errorString,Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void handlingFriendReq(String strResult) {
        try {
            JSONObject jsonObject = new JSONObject(strResult);
            // "status" must be a JSON string, or the cast throws. "0" only logs, "1" marks the
            // user as sent, and other values are ignored.
            String status = (String) jsonObject.get("status");

            if(status.equals("0")){
                Log.d(TAG,"handlingFriendReq - failure");
            }else if(status.equals("1")){
                Log.d(TAG,"handlingFriendReq - Success");
                setMessageSent();

            }
        } catch (JSONException e) {
            Log.e(TAG,"handlingFriendReq JSONException:"+e.getMessage());
        }
    }

    private void setMessageSent(){
        // The id is recorded first, so a later rebind shows the sent state even if this holder now
        // shows another row. The holder's views change only while it still shows the same user.
        mSentUserIds.add(selectedUserId);
        int pos = selectedHolder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION && selectedUserId != null
                && selectedUserId.equals(mUserList.get(pos).user_id)) {
            selectedHolder.txtBtnAddFriend.setVisibility(View.GONE);
            selectedHolder.txtBtnRequestResponseText.setVisibility(View.VISIBLE);
        }
    }
}
