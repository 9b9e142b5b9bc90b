/*
 * Lists avatar thumbnails and tracks the chosen one in the static
 * ApplicationUtilities.AVATAR_SELECTED_POSITION. While that position is -1, the row whose
 * ava_is_default is "1" gets the selected border. Tapping an icon moves the position, reports the
 * avatar to an AvatarSelectedListener when one was given, and rebinds the rows. When built for the
 * chat screen, a different card layout is used and no borders are drawn.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.Model.AvatarCollection;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AvatarCollectionAdapter extends RecyclerView.Adapter<AvatarCollectionAdapter.AvatarViewHolder> {

    /**
     * Starts as an empty list so the listener constructor can be followed by setAvatarList; the
     * other constructors replace it with the caller's list.
     */
    private List<AvatarCollection> mAvatarList = new ArrayList<>();
    private Context mContext;
    private int lastPosition = -1;
    private static final int FADE_DURATION = 300;
    /**
     * Static, so the listener set last applies to every instance of this adapter.
     */
    private static ClickListener clickListener;
    private ImageLoader imageLoader;
    private String TAG = "AvatarCollectionAdapter";
    /**
     * Picks the card layout in onCreateViewHolder and turns off border drawing in
     * onBindViewHolder.
     */
    private Boolean isFromChatActivity = false;
    public JSONObject jsonDefAvatar = null;

    AvatarSelectedListener avatarSelectedListener;

    public AvatarCollectionAdapter(Context context, AvatarSelectedListener listener) {
        this.mContext = context;
        avatarSelectedListener = listener;
    }

    /**
     * This constructor and the next keep no AvatarSelectedListener, so taps move the selection
     * without any callback.
     */
    public AvatarCollectionAdapter(Context context, ArrayList<AvatarCollection> list, Boolean isFromChatActivity1) {
        this.mContext = context;
        this.mAvatarList = list;
        this.isFromChatActivity = isFromChatActivity1;
    }

    public AvatarCollectionAdapter(Context context, List<AvatarCollection> list) {
        this.mContext = context;
        this.mAvatarList = list;
    }


    public void setAvatarList(ArrayList<AvatarCollection> mList) {
        // Appends rather than replaces; when the adapter was built with a caller's list, that same
        // list object grows.
        mAvatarList.addAll(mList);
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (isFromChatActivity) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_avatar_collection_card_for_chat, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_avatar_collection_card, parent, false);
        }
        return new AvatarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        AvatarCollection avatarModel = mAvatarList.get(position);
        String thumbUrl = avatarModel.ava_thumb_image;
        Picasso.with(mContext).load(thumbUrl).placeholder(R.drawable.img_place_holder).into(holder.avatarIcon);
        // On the chat screen the icon's background is never set here, so rows keep the layout's
        // own background.
        if (!isFromChatActivity) {
            if (ApplicationUtilities.AVATAR_SELECTED_POSITION == -1) {
                // Used only before any tap: ava_is_default must be non-null, and the value "1"
                // marks the default avatar.
                if (avatarModel.ava_is_default.equals("1")) {
                    holder.avatarIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border_selected));
                } else {
                    holder.avatarIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border));
                }
            } else {
                if (ApplicationUtilities.AVATAR_SELECTED_POSITION == position) {
                    holder.avatarIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border_selected));
                } else {
                    holder.avatarIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border));
                }
            }
        }
    }

    public class AvatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView avatarIcon;


        public AvatarViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            avatarIcon = (ImageView) itemView.findViewById(R.id.imgCustomizeItem);
            // Both the card and the icon use this listener, but only a click whose view id is
            // imgCustomizeItem is handled; a click on the card elsewhere does nothing.
            avatarIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.imgCustomizeItem:
                    // Rebinding the old position before moving it redraws that row with the plain
                    // border; the new position is then rebound as selected.
                    notifyItemChanged(ApplicationUtilities.AVATAR_SELECTED_POSITION);
                    ApplicationUtilities.AVATAR_SELECTED_POSITION = position;
                    notifyItemChanged(ApplicationUtilities.AVATAR_SELECTED_POSITION);
                    AvatarCollection avatarCollection;
                    try {
                        avatarCollection = mAvatarList.get(position);
                        if (avatarSelectedListener != null) {
                            avatarSelectedListener.onAvatarSelected(avatarCollection);
                        }

                        // Rebinds every row after the listener runs, which also refreshes the
                        // border of any default row.
                        notifyDataSetChanged();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        AvatarCollectionAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    @Override
    public int getItemCount() {
        return mAvatarList.size();
    }

    public interface AvatarSelectedListener {
        void onAvatarSelected(AvatarCollection avatarCollection);
    }

}
