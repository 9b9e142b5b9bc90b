/*
 * Shows avatar animation choices as thumbnail cards loaded by Picasso from each item's
 * anim_thumb_image URL. The card whose position equals the shared static
 * ApplicationUtilities.CHOICE_SELECTED_POSITION gets the selected colour, and every other card
 * gets white. Selection is read only when a row is bound, so code that changes the static must
 * trigger a rebind for the highlight to move.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.Model.AvatarAnimation;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AvatarAnimationChoiceAdapter extends RecyclerView.Adapter<AvatarAnimationChoiceAdapter.AvatarViewHolder> {

    private static final int FADE_DURATION = 300;

    private ImageLoader imageLoader;
    private Context mContext;
    private List<AvatarAnimation> mAnimationList;
    private int lastPosition = -1;
    /**
     * Overwritten on every bind, so it holds only the URL of the most recently bound row.
     */
    String choiceThumbUrl = null;
    /**
     * Built from the constructor's context and exposed publicly.
     */
    public PreferenceStore preferenceStore;

    public AvatarAnimationChoiceAdapter(Context mContext, List<AvatarAnimation> mAnimationList) {
        this.mContext = mContext;
        this.mAnimationList = mAnimationList;
        preferenceStore = new PreferenceStore(mContext);
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_avatar_customize_card, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, final int position) {

        choiceThumbUrl = mAnimationList.get(position).anim_thumb_image;
        // Picasso shows the placeholder drawable until the thumbnail arrives.
        Picasso.with(mContext)
                .load(choiceThumbUrl)
                .placeholder(R.drawable.img_place_holder)
                .into(holder.choiceIcon);

        // Highlight the currently selected choice
        if (ApplicationUtilities.CHOICE_SELECTED_POSITION==position) {
            holder.choiceIcon.setBackgroundColor(mContext.getResources().getColor(R.color.selectedItem));
        }
        else {
            holder.choiceIcon.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the size of the animation list given to the constructor.
        return mAnimationList.size();
    }

    public class AvatarViewHolder extends RecyclerView.ViewHolder {

        public ImageView choiceIcon;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            choiceIcon = (ImageView) itemView.findViewById(R.id.imgCustomizeItem);

        }

    }
}
