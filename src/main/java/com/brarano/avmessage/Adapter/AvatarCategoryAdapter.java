/*
 * Shows avatar categories as thumbnail cards, giving the card at
 * ApplicationUtilities.CATEGORY_SELECTED_POSITION the selected dotted border. The list comes from
 * setCategoryList, which redraws, or setAvatarCategories, which does not notify the view.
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
import com.brarano.avmessage.Model.AvatarCategory;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AvatarCategoryAdapter extends RecyclerView.Adapter<AvatarCategoryAdapter.AvatarViewHolder>{

    private Context mContext;
    /**
     * Null until a setter runs; getItemCount reads its size.
     */
    private List<AvatarCategory> mCategoryList;
    private int lastPosition = -1;
    private static final int FADE_DURATION = 300;

    private ImageLoader imageLoader;

    public AvatarCategoryAdapter(Context mContext) {
        this.mContext = mContext;

    }

    public void setCategoryList(List<AvatarCategory> categoryList) {
        this.mCategoryList = categoryList;
        // A full refresh, since the whole list may have changed.
        notifyDataSetChanged();
    }

    public List<AvatarCategory> getCategoryList() {
        return mCategoryList;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_avatar_customize_card_category, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        AvatarCategory category = mCategoryList.get(position);
        String categoryImage = category.cate_thumb_image;

        Picasso.with(mContext)
                .load(categoryImage)
                .placeholder(R.drawable.img_place_holder)
                .into(holder.categoryIcon);

		// Another card's border only changes when it is rebound, so a change to the selected
		// position shows after the list is notified.
		if (ApplicationUtilities.CATEGORY_SELECTED_POSITION == position) {
			holder.categoryIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border_selected));
		} else {
			holder.categoryIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border));
		}
	}

	@Override
	public int getItemCount() {
		return mCategoryList.size();
	}

	/**
	 * Unlike setCategoryList this sends no notification, so the view keeps showing the old items
	 * until the adapter is notified elsewhere.
	 */
	public void setAvatarCategories(ArrayList<AvatarCategory> categoryList) {
		this.mCategoryList = categoryList;
	}

	public class AvatarViewHolder extends RecyclerView.ViewHolder{
		public ImageView categoryIcon;
		public AvatarViewHolder(View view) {
			super(view);
			categoryIcon = (ImageView) view.findViewById(R.id.imgCustomizeItem);

		}


	}


}
