/*
 * Shows chat rows for direct chats, groups and friend requests, lets the user narrow them by name,
 * and sends accept or deny replies for requests to the server. Rows come from filteredList, which
 * starts as the same list passed in and is later replaced by CustomFilter's publishResults with a
 * new list of matches taken from mChatListItem. A click on accept or deny stores the row's holder,
 * item and choice in shared fields and builds a JSON body, and callingService then sends it with
 * request id 204 through ApiRequest. The reply goes through onReceiveResult and handlingFriendReq
 * to setAcceptedMessage or setDeniedMessage, which record the outcome in mRequestResponses so
 * later binds of that row show it again.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.CircularNetworkImageView;
import com.brarano.avmessage.CustomUserInterface.CustomVolleyRequest;
import com.brarano.avmessage.Model.ChatListItem;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.brarano.avmessage.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom Adapter class for Chat List Row Item.
 */
public class ChatListAdapter_bck_old extends RecyclerView.Adapter<ChatListAdapter_bck_old.ChatViewHolder> implements ServiceResultReceiver.Receiver, Filterable {

    private final static String TAG = "ChatListAdapter_bck_old";
    private static final int FADE_DURATION = 300;
    private Context mContext;
    private List<ChatListItem> mChatListItem;
    private int lastPosition = -1;
    private ImageLoader imageLoader;
    private PreferenceStore mPreference;
    private ServiceResultReceiver mReceiver;
    private boolean isReqAccepted = true;
    private ChatViewHolder selectedHolder;
    private ChatListItem selectedItem;
    /**
     * Holds the reply outcome for each friend request item: true for accepted, false for denied,
     * and no entry while no successful reply has been handled; entries are only ever added here.
     */
    private final Map<ChatListItem, Boolean> mRequestResponses = new HashMap<>();
    private CustomFilter mFilter;
    /**
     * Starts as the same list object as mChatListItem, so until the first filter pass the adapter
     * shows the caller's list directly.
     */
    private List<ChatListItem> filteredList;


    public ChatListAdapter_bck_old(Context context, List<ChatListItem> chatListItems) {
        mContext = context;
        mChatListItem = chatListItems;
        filteredList = mChatListItem;
        mPreference = new PreferenceStore(mContext);
        // One filter instance is made here and returned by every getFilter call.
        mFilter = new CustomFilter(this);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = (LayoutInflater.from(parent.getContext()))
                .inflate(R.layout.layout_chat_list_row, parent, false);
        return new ChatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, int position) {

        // Rows are read from filteredList, which getItemCount also sizes the list from.
        ChatListItem chatListItem = filteredList.get(position);

        String chat_icon = chatListItem.chat_icon;
        String chat_name = chatListItem.chat_name;
        final String chat_type = chatListItem.chat_type;

        // Takes the shared Volley image loader; the app icon is shown while the URL loads and when
        // loading fails.
        imageLoader = CustomVolleyRequest.getInstance(mContext).getImageLoader();
        holder.chatIcon.setDefaultImageResId(R.drawable.app_icon);
        holder.chatIcon.setErrorImageResId(R.drawable.app_icon);
        holder.chatIcon.setImageUrl(chat_icon, imageLoader);

        holder.txtChatName.setText(chat_name);
        // chat_type must not be null, since equals is called on it; C and G rows hide the request
        // buttons and R rows show them.
        if (chat_type.equals("C")) {
            holder.txtChatType.setText(mContext.getString(R.string.txtChat));
            holder.txtChatType.setTextColor(mContext.getResources().getColor(R.color.warm_grey));
            isFriendRequest(false, holder);
        } else if (chat_type.equals("G")) {
            holder.txtChatType.setText(mContext.getString(R.string.txtGroup));
            holder.txtChatType.setTextColor(mContext.getResources().getColor(R.color.warm_grey));
            isFriendRequest(false, holder);
        } else if (chat_type.equals("R")) {
            holder.txtChatType.setText(mContext.getString(R.string.txtFriendReq));
            holder.txtChatType.setTextColor(mContext.getResources().getColor(R.color.medium_blue));
            isFriendRequest(true, holder);
            // For a request row that already has a recorded reply, the buttons are replaced by the
            // stored outcome text; selectedHolder and selectedItem are pointed at this row first
            // because setAcceptedMessage and setDeniedMessage write through those fields.
            Boolean requestResponse = mRequestResponses.get(chatListItem);
            if (requestResponse != null) {
                // This rebind overwrites the shared fields, which is why callingService keeps its
                // own copies for replies still in flight.
                selectedHolder = holder;
                selectedItem = chatListItem;
                if (requestResponse) {
                    setAcceptedMessage();
                } else {
                    setDeniedMessage();
                }
            }
        }

        holder.txtBtnRequestAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedHolder, selectedItem and isReqAccepted are captured per request in
                // callingService, so each reply updates the row that sent it.
                selectedHolder = holder;
                // getAdapterPosition gives the row's current index rather than the bind-time one,
                // and is NO_POSITION while the row is being removed or laid out, in which case the
                // click does nothing. The index is looked up in filteredList so a filtered view
                // maps to the item actually shown.
                int careerPosition = selectedHolder.getAdapterPosition();
                if (careerPosition != RecyclerView.NO_POSITION) {
                    ChatListItem mItem = filteredList.get(careerPosition);
                    selectedItem = mItem;
                    isReqAccepted = true;
                    // Accept is sent as action A, with the row's user_id as from_id and the id
                    // from PreferenceStore as to_id.
                    sendFriendRequestResponse("YOUR_API_KEY", mItem.user_id, mPreference.getUserID(), "A");
                }
            }
        });

        holder.txtBtnRequestDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedHolder = holder;
                int careerPosition = selectedHolder.getAdapterPosition();
                if (careerPosition != RecyclerView.NO_POSITION) {
                    ChatListItem mItem = filteredList.get(careerPosition);
                    selectedItem = mItem;
                    isReqAccepted = false;
                    // Same request as accept, but with action D and isReqAccepted set to false so
                    // the reply shows the denied text.
                    sendFriendRequestResponse("YOUR_API_KEY", mItem.user_id, mPreference.getUserID(), "D");
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * The accept and deny buttons are toggled and the response text is hidden.
     */
    private void isFriendRequest(boolean isReq, ChatViewHolder holder) {
        holder.txtBtnRequestResponseText.setVisibility(View.GONE);
        if (isReq) {
            holder.txtBtnRequestAccept.setVisibility(View.VISIBLE);
            holder.txtBtnRequestDeny.setVisibility(View.VISIBLE);
        } else {
            holder.txtBtnRequestAccept.setVisibility(View.GONE);
            holder.txtBtnRequestDeny.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the row's views once and sets their fonts; as an inner class it uses the adapter's
     * mContext for the typeface helper.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public CircularNetworkImageView chatIcon;
        public TextView txtChatName, txtChatType, txtBtnRequestAccept, txtBtnRequestDeny, txtBtnRequestResponseText;

        public ChatViewHolder(View view) {
            super(view);
            chatIcon = (CircularNetworkImageView) view.findViewById(R.id.imageviewChatIcon);
            txtChatName = (TextView) view.findViewById(R.id.txtChatName);
            txtChatType = (TextView) view.findViewById(R.id.txtChatType);
            txtBtnRequestAccept = (TextView) view.findViewById(R.id.txtBtnRequestAccept);
            txtBtnRequestDeny = (TextView) view.findViewById(R.id.txtBtnRequestDeny);
            txtBtnRequestResponseText = (TextView) view.findViewById(R.id.txtBtnRequestResponseText);

            new TextviewTypefaceUtils(mContext).setExoRegularFont(txtChatName);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtChatType);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtBtnRequestAccept);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtBtnRequestDeny);
            new TextviewTypefaceUtils(mContext).setExoLightFont(txtBtnRequestResponseText);
        }

    }

    /* Sending the friend request response to the server */

    public void sendFriendRequestResponse(String API_KEY, String fromId, String toId, String actionType) {
        // Builds the body with keys apikey, from_id, to_id and action; if a put throws, the error
        // is logged and the request is still sent with the keys added so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", API_KEY);
            jsonObject.put("from_id", fromId);
            jsonObject.put("to_id", toId);
            jsonObject.put("action", actionType);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "sendReqResponse Exception:" + e.getMessage());
        }
        // 204 is the request id that onReceiveResult matches to route the reply to
        // handlingFriendReq.
        callingService(jsonObject, 204, Webservices.INVITE_FRIENDS);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Filters by chat name; under the Android Filter contract, performFiltering runs on a worker
     * thread and publishResults on the UI thread.
     */
    public class CustomFilter extends Filter {

        private ChatListAdapter_bck_old mAdapter;

        private CustomFilter(ChatListAdapter_bck_old mAdapter) {
            super();
            this.mAdapter = mAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<ChatListItem> matchedList = new ArrayList<>();
            final FilterResults results = new FilterResults();

            // constraint must not be null; an empty one copies every item.
            if (constraint.length() == 0) {
                matchedList.addAll(mChatListItem);
            } else {
                // The pattern is lowercased, trimmed and matched as a substring of the lowercased
                // name, so " Ann " becomes "ann" and matches "Joanna". A constraint of only spaces
                // passes the length check but trims to an empty pattern, which every name
                // contains; chat_name must not be null.
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final ChatListItem chatListItem : mChatListItem) {
                    if (chatListItem.chat_name.toLowerCase().contains(filterPattern)) {
                        matchedList.add(chatListItem);
                    }
                }
            }
            // Matches are collected in matchedList, which is the list handed back in results.
            Log.d(TAG, "Chat list size:" + matchedList.size());
            results.values = matchedList;
            results.count = matchedList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the new list as a whole and redraws all rows, so positions used by the
            // click handlers refer to the filtered list from then on.
            final List<ChatListItem> filterItem = (List<ChatListItem>) results.values;
            Log.d(TAG, "Chat list Number 2 :" + filterItem.size());
            filteredList = filterItem;
            mAdapter.notifyDataSetChanged();
        }
    }

    /*-------------------------------------Service Calling Section Started-------------------------------------------*/

    /* Calling Service */
    private void callingService(JSONObject jsonObject, int requestId, String Webservice) {
        // A new receiver is made for each request and mReceiver keeps only the latest; Handler()
        // binds to the calling thread's looper, so replies are delivered on that thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        // These copies are taken now because a later click, or a rebind of a row with a recorded
        // reply, can overwrite the shared fields before this reply arrives.
        final ChatViewHolder requestHolder = selectedHolder;
        final ChatListItem requestItem = selectedItem;
        final boolean requestAccepted = isReqAccepted;
        mReceiver.setReceiver(new ServiceResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                selectedHolder = requestHolder;
                selectedItem = requestItem;
                isReqAccepted = requestAccepted;
                // The restored fields are then read along the adapter's own result path.
                ChatListAdapter_bck_old.this.onReceiveResult(resultCode, resultData);
            }
        });
        ApiRequest.getsInstance().callApi(jsonObject, Webservice, requestId, mReceiver);
    }

    // Webservice result receiver
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Result code 1 carries the response text under result and the request id as a string
        // under requestId; code 2 carries an error message shown as a toast; other codes are
        // ignored.
        switch (resultCode) {
            case 1:
                String response = resultData.getString("result");

                String resultRequest = resultData.getString("requestId");
                // Integer.valueOf throws if requestId is missing or not a number; only 204 is
                // handled.
                int getId = Integer.valueOf(resultRequest);

                switch (getId) {

                    case 204:
                        handlingFriendReq(response);
                        break;
                }

                break;

            case 2:
                String errorString = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(mContext, errorString, Toast.LENGTH_LONG).show();

                break;
        }

    }

    private void handlingFriendReq(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // status is read as a string: "0" only logs, "1" shows the outcome chosen by
            // isReqAccepted, and any other value does nothing. A missing status or an unparsable
            // body ends in the JSONException log.
            String statusCode = (String) jsonObject.get("status");

            if (statusCode.equals("0")) {
                Log.d(TAG, "handlingFriendReq - failure");
            } else if (statusCode.equals("1")) {
                Log.d(TAG, "handlingFriendReq - Success");

                /*set Accepted and Denied Message*/
                if (isReqAccepted) {
                    setAcceptedMessage();
                } else {
                    setDeniedMessage();
                }

            }
        } catch (JSONException js) {
            Log.e(TAG, "handlingFriendReq JSONException:" + js.getMessage());
        }
    }

    /**
     * The outcome is kept per item in mRequestResponses and shown on the clicked holder's views;
     * the ChatListItem itself is not changed.
     */
    private void setAcceptedMessage() {
        // Needs selectedItem and selectedHolder set for the request being answered; the accepted
        // text is shown in medium blue.
        mRequestResponses.put(selectedItem, true);
        selectedHolder.txtBtnRequestAccept.setVisibility(View.GONE);
        selectedHolder.txtBtnRequestDeny.setVisibility(View.GONE);
        selectedHolder.txtBtnRequestResponseText.setVisibility(View.VISIBLE);
        selectedHolder.txtBtnRequestResponseText.setText(mContext.getString(R.string.txtReqAccepted));
        selectedHolder.txtBtnRequestResponseText.setTextColor(mContext.getResources().getColor(R.color.medium_blue));
    }

    private void setDeniedMessage() {
        // Mirrors setAcceptedMessage, recording false and showing the denied text in warm grey.
        mRequestResponses.put(selectedItem, false);
        selectedHolder.txtBtnRequestAccept.setVisibility(View.GONE);
        selectedHolder.txtBtnRequestDeny.setVisibility(View.GONE);
        selectedHolder.txtBtnRequestResponseText.setVisibility(View.VISIBLE);
        selectedHolder.txtBtnRequestResponseText.setText(mContext.getString(R.string.txtReqDenied));
        selectedHolder.txtBtnRequestResponseText.setTextColor(mContext.getResources().getColor(R.color.warm_grey));
    }

    /*-------------------------------------Service Calling Section Ended-------------------------------------------*/
}
