/*
 * Shows theme animation categories as a list of buttons, one per category, with the selected
 * category highlighted. The adapter doesn't store which one is selected. Binding compares each
 * position with the static ApplicationUtilities.THEME_CATE_ANIMATION_SELECTED_POSITION, so code
 * that changes that value must also notify this adapter before the highlight moves. Replacing the
 * list through setAnimationCategoryList redraws every row.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brarano.avmessage.Model.ThemeAnimationCategory;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import java.util.ArrayList;

public class ThemeAnimationCategoryAdapter extends RecyclerView.Adapter<ThemeAnimationCategoryAdapter.AvatarViewHolder> {

    private ArrayList<ThemeAnimationCategory> mCategoryList = new ArrayList<>();
    private Context mContext;
    private int lastPosition = -1;
    private static final int FADE_DURATION = 300;

    CategorySelectListener categorySelectListener;


    /*
     * Holds the category button of one theme_anim_cate_raw row.
     */
    public class AvatarViewHolder extends RecyclerView.ViewHolder {
        public Button btnThemeAnimTypeName;

        public AvatarViewHolder(View view) {
            super(view);
            btnThemeAnimTypeName = (Button) view.findViewById(R.id.btnThemeAnimCategory);
        }
    }

    /**
     * Starts with the empty list from the field initialiser, so getItemCount returns 0 until a
     * list is set.
     */
    public ThemeAnimationCategoryAdapter(Context context) {
        mContext = context;
    }

    public ThemeAnimationCategoryAdapter(Context context, ArrayList<ThemeAnimationCategory> list) {
        mContext = context;
        mCategoryList = list;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_anim_cate_raw , parent, false);
        return new AvatarViewHolder(itemView);
    }


    /*
     * Shows the category name and highlights the button of the currently selected category.
     */
    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        ThemeAnimationCategory themeAnimCateObj = mCategoryList.get(position);

        // A null or empty name skips setText, so the button keeps whatever text it already had.
        if(themeAnimCateObj.getAnimation_type_name() != null && !themeAnimCateObj.getAnimation_type_name().equals("")) {
            holder.btnThemeAnimTypeName.setText(themeAnimCateObj.getAnimation_type_name());
        }

        // For example, with the static value at 2, only the third row gets the selected drawable
        // and white text, and every other row gets the unselected drawable and black text. Both
        // branches set both the background and the colour, so a recycled button never keeps the
        // other state's look.
        if(ApplicationUtilities.THEME_CATE_ANIMATION_SELECTED_POSITION == position){
            holder.btnThemeAnimTypeName.setBackgroundResource(R.drawable.selected_theme_anim);
            holder.btnThemeAnimTypeName.setTextColor(ContextCompat.getColor(mContext, R.color.white_holo_light));

        }else{
            holder.btnThemeAnimTypeName.setBackgroundResource(R.drawable.unselected_theme_anim);
            holder.btnThemeAnimTypeName.setTextColor(ContextCompat.getColor(mContext, R.color.black));

        }

    }
    @Override
    public int getItemCount() {
        // Both paths return the list size; a list with no items gives 0.
        if(mCategoryList.size() != 0) {
            return mCategoryList.size();
        }
        return 0;
    }

    /**
     * The given list is kept by reference, not copied.
     */
    public void setAnimationCategoryList(ArrayList<ThemeAnimationCategory> list){
        mCategoryList = list;
        notifyDataSetChanged(); // refresh the entire list
    }

    public interface CategorySelectListener {
        void onAnimationCategorySelected(int position, ThemeAnimationCategory themeAnimCateObj);
    }


}
