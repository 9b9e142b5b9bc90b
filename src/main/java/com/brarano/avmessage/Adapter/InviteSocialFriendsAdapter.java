/*
 * Shows a list of social networks, each row with the network's icon and name. The list belongs to
 * the caller and is read directly. No click handling is set up here, and the preference store and
 * fade constant are not read by any of the shown methods.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.avmessage.Model.InviteFriend;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.TextviewTypefaceUtils;

import java.util.List;

public class InviteSocialFriendsAdapter
        extends RecyclerView.Adapter<InviteSocialFriendsAdapter.ChatViewHolder> {
    /**
     * The caller's list. Changes made to it need a notify call from the caller to appear on
     * screen.
     */
    private List < InviteFriend > mInviteList;
    private Context mContext;
    private PreferenceStore mPreference;
    private static final String TAG = "InviteSocialFriendsAdapter";

    private static final int FADE_DURATION = 300;

    public InviteSocialFriendsAdapter(Context context,List < InviteFriend > inviteList) {
        this.mContext = context;
        this.mInviteList = inviteList;
        mPreference = new PreferenceStore(context);
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView snName;
        public ImageView snIcon;

        public ChatViewHolder(View view) {
            super(view);
            snIcon = (ImageView) view.findViewById(R.id.imageviewSocialIcon);
            snName = (TextView) view.findViewById(R.id.txtSocialNetName);

            // Each holder applies the font once when it is created, so binding only sets text and
            // icon.
            new TextviewTypefaceUtils(mContext).setExoRegularFont(snName);
        }
    }


    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_invite_social_list_row, parent, false);

        return (new ChatViewHolder(itemView));
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        InviteFriend currentItem = mInviteList.get(position);

        Drawable socialNetIcon = currentItem.socialNetIcon;
        String socialNetName = currentItem.socialNetName;

        // The icon is set as the view's background rather than its image, so it is stretched to
        // the view's bounds.
        holder.snIcon.setBackground(socialNetIcon);
        holder.snName.setText(socialNetName);
    }


    @Override
    public int getItemCount() {
        return mInviteList.size();
    }
}
