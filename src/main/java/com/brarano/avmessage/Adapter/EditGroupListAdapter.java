/*
 * Shows group members in a RecyclerView, one row each with avatar, name and an indicator that is
 * visible when the member's isUserSelected flag is set. The adapter keeps the caller's list
 * itself, not a copy. Changes made to that list appear once the adapter is notified.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.ChatUser;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EditGroupListAdapter extends RecyclerView.Adapter<EditGroupListAdapter.ChatViewHolder>  {
    private static final String TAG = EditGroupListAdapter.class.getSimpleName();
    private Context mContext;
    private List<ChatUser> filteredList;
    private ImageLoader imageLoader;
    private int lastPosition = -1;
    private static final int FADE_DURATION = 300;

    public EditGroupListAdapter(Context context, List<ChatUser> list) {
        mContext = context;
        // Kept by reference, and there is no setter, so new contents must be put into this same
        // list.
        filteredList = list;
        new PreferenceStore(context);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_edit_gp_row, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, int position) {
        ChatUser listItem = filteredList.get(position);
        String imageUrl = listItem.profile_picture;
        String adminName = listItem.user_name;
        // profile_picture must not be null. For an empty URL, any Picasso load still aimed at this
        // reused ImageView is cancelled before the placeholder is set, so a late image from an
        // earlier row can't overwrite it.
        if (!imageUrl.equals("")) {
            Picasso.with(mContext).load(imageUrl)
                    .placeholder(R.drawable.img_place_holder).into(holder.chatIcon);
        } else {
            Picasso.with(mContext).cancelRequest(holder.chatIcon);
            holder.chatIcon.setImageResource(R.drawable.img_place_holder);
        }
        holder.txtChatName.setText(adminName);
        // Visibility is set in both branches because holders are reused. GONE also removes the
        // indicator's space from the layout.
        if(listItem.isUserSelected){
            holder.imgGroupAdminIndicator.setVisibility(View.VISIBLE);

        }else{
            holder.imgGroupAdminIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }


    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView chatIcon;
        TextView txtChatName;
        ImageView imgGroupAdminIndicator;


        ChatViewHolder(View itemView) {
            super(itemView);
            chatIcon = (CircleImageView) itemView.findViewById(R.id.imageviewChatIcon);
            txtChatName = (TextView) itemView.findViewById(R.id.txtChatName);
            imgGroupAdminIndicator = (ImageView) itemView.findViewById(R.id.imgGroupAdminIndicator);
            // The font is applied once per holder, when it is created, and stays through every
            // rebind.
            new TextviewTypefaceUtils(mContext).setExoRegularFont(txtChatName);
        }
    }


}
