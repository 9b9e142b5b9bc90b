/*
 * Shows a list of users in a RecyclerView, each row with a name in the app's font and a round
 * network image loaded through Volley. The list given to the constructor is used directly, and add
 * appends pages to that same list and notifies only the new range.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.CustomUserInterface.CircularNetworkImageView;
import com.brarano.avmessage.CustomUserInterface.CustomVolleyRequest;
import com.brarano.avmessage.Model.UserList;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ChatViewHolder> {

    private Context mContext;
    /**
     * The caller's list object itself, so add also grows the caller's list.
     */
    private List<UserList> mUserList;
    private ImageLoader imageLoader;

    private static final int FADE_DURATION = 300;
    private static final String TAG = "UserListAdapter";
    private boolean isReqAccepted = true;
    private int lastPosition = -1;

    private ServiceResultReceiver mReceiver;
    private ChatViewHolder selectedHolder;
    private PreferenceStore mPreference;


    public UserListAdapter(Context mContext, List<UserList> chats) {
        this.mContext = mContext;
        this.mUserList = chats;
        mPreference=new PreferenceStore(mContext);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_list_row, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, final int position) {

        UserList message = mUserList.get(position);

        String imagePath = message.profile_picture;
        String name = message.user_name;

        // Default and error images are set before the url so the app icon shows while the image
        // loads and when the load fails.
        imageLoader = CustomVolleyRequest.getInstance(mContext).getImageLoader();
        holder.chatIcon.setDefaultImageResId(R.drawable.app_icon);
        holder.chatIcon.setErrorImageResId(R.drawable.app_icon);
        holder.chatIcon.setImageUrl(imagePath, imageLoader);

        holder.txtChatName.setText(name);
    }

    public void add(List<UserList> messages) {

        // The inserted range starts at the old size; e.g. 5 rows plus 3 new users notifies
        // insertion of 3 rows from position 5.
        int previousDataSize = mUserList.size();

        this.mUserList.addAll(messages);
        notifyItemRangeInserted(previousDataSize, messages.size());
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {

        public TextView txtChatName;
        public CircularNetworkImageView chatIcon;

        public ChatViewHolder(View itemView) {
            super(itemView);

            chatIcon = (CircularNetworkImageView) itemView.findViewById(R.id.imageviewChatUserIcon);
            txtChatName = (TextView) itemView.findViewById(R.id.txtChatUserName);
            // The font is applied once when the holder is created, not on each bind.
            new TextviewTypefaceUtils(mContext).setExoRegularFont(txtChatName);
        }
    }

}
