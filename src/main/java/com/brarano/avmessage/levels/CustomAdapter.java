/*
 * ListView adapter for the level screen, where row i shows titles[i], icon imageId[i] and
 * levelPoints[i]. The row count comes from the titles array, so the other two arrays must be at
 * least as long. The adapter keeps the arrays it was given, not copies, so values the activity
 * writes into levelPoints appear once notifyDataSetChanged redraws the rows.
 */
package com.brarano.avmessage.levels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.avmessage.R;

class CustomAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private String[] titles = null;
    private String[] levelPoints;
    private int[] imageId;
    private Context context = null;

    public class Holder {
        TextView count;
        TextView names;
        ImageView tumbIcon;
    }

    public CustomAdapter(AvatarLevelsActivity avatarLevelsActivity, int[] iconId, String[] attributeLevelTitles, String[] levelPoints) {
        this.titles = attributeLevelTitles;
        this.context = avatarLevelsActivity;
        this.imageId = iconId;
        this.levelPoints = levelPoints;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    public int getCount() {
        return this.titles.length;
    }

    public Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a new row on every call without reusing the passed-in view, then fills the title,
     * icon and count from the three arrays at position.
     */
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.item_user_level_attribute, null);
        holder.names = (TextView) rowView.findViewById(R.id.txtAtributeTittle);
        holder.count = (TextView) rowView.findViewById(R.id.txtAttributeCount);
        holder.tumbIcon = (ImageView) rowView.findViewById(R.id.imgViewAttributeIcon);
        holder.names.setText(this.titles[position]);
        holder.tumbIcon.setImageResource(this.imageId[position]);
        holder.count.setText(this.levelPoints[position]);
        return rowView;
    }
}
