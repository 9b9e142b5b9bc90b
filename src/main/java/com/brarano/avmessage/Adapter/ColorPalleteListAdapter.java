/*
 * Shows a list of color codes, each row as a circle drawable tinted with its color; refreshData
 * replaces the list being shown.
 */
package com.brarano.avmessage.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.brarano.avmessage.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPalleteListAdapter extends ArrayAdapter<String> {

    Context mContext;
    int layoutResourceId;
    List<String> data = null;

    public ColorPalleteListAdapter(Context mContext, int layoutResourceId, List<String> data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    /**
     * The copy changes what getView reads, and getCount takes the row count from it.
     */
    public void refreshData(List<String> items) {
        this.data = null;
        this.data = new ArrayList<>();
        this.data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // mContext must be an Activity, since it is cast to get the inflater; a recycled
            // convertView is reused as it is.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        String colorCode = data.get(position);

        ImageView colorImage = (ImageView) convertView.findViewById(R.id.colorCodeImage);
        // tint the circle shape drawable with the color code

        Drawable unwrappedDrawable = getContext().getResources().getDrawable(R.drawable.shape_circle_color_palette);
        // An empty code gives a transparent background; colorCode must not be null.
        if (colorCode.equals("")) {
            colorImage.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Color.parseColor expects a form such as #RRGGBB and throws IllegalArgumentException
            // on anything it can't parse. SRC_ATOP colors only the circle's drawn pixels, so
            // #FF0000 gives a red circle.
            unwrappedDrawable.setColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_ATOP);
            colorImage.setBackgroundDrawable(unwrappedDrawable);
        }


        return convertView;
    }

}
