/*
 * Shows camera filters as named image tiles and reports a tapped filter's own index to a
 * CameraFilterListener. The names come from the CameraFilter list, while each tile's image comes
 * from a fixed drawable array read by row position, so the list order has to match the array
 * order.
 */
package com.brarano.avmessage.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarano.avmessage.Model.CameraFilter;
import com.brarano.avmessage.R;
import com.brarano.avmessage.callback.CameraFilterListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CameraFilterAdapter extends RecyclerView.Adapter<CameraFilterAdapter.CameraFilterViewHolder> {

    /**
     * Filled by copying the constructor's list, so later changes to the caller's list do not reach
     * this adapter.
     */
    private ArrayList<CameraFilter> cameraFilters = new ArrayList<>();
    private CameraFilterListener cameraFilterListener;

    /**
     * Holds 42 images read by row position, so the filter list must have at most 42 entries. Some
     * images repeat: hexagon at positions 13 and 28, and old_mov_pro at 8 and 40.
     */
    int[] filterDrawable = {
            R.drawable.original,
            R.drawable.bloom,
            R.drawable.blur_bloom,
            R.drawable.glow,
            R.drawable.glow_color,
            R.drawable.blur_hole,
            R.drawable.horror,
            R.drawable.old_movie,
            R.drawable.old_mov_pro,
            R.drawable.drunk,
            R.drawable.high_drunk,
            R.drawable.earth_quake,
            R.drawable.glitch,
            R.drawable.hexagon,
            R.drawable.mirror,
            R.drawable.scan,
            R.drawable.screen,
            R.drawable.rain,
            R.drawable.pro_rain,
            R.drawable.blizzard,
            R.drawable.rain_fx,
            R.drawable.crystal,
            R.drawable.plasma,
            R.drawable.rainbow,
            R.drawable.gray_scale,
            R.drawable.invert,
            R.drawable.contrast,
            R.drawable.computer,
            R.drawable.hexagon,
            R.drawable.water_drop,
            R.drawable.alien,
            R.drawable.broken,
            R.drawable.flash,
            R.drawable.cell_shading,
            R.drawable.paper,
            R.drawable.paper_pro,
            R.drawable.eye_vision,
            R.drawable.vidsion,
            R.drawable.night_vision,
            R.drawable.old_film,
            R.drawable.old_mov_pro,
            R.drawable.broken_glass
    };

    public CameraFilterAdapter(CameraFilterListener cameraFilterListener, ArrayList<CameraFilter> cameraFilters) {
        this.cameraFilterListener = cameraFilterListener;
        this.cameraFilters.addAll(cameraFilters);
    }

    @Override
    public CameraFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_filter, parent, false);
        return new CameraFilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CameraFilterViewHolder holder, int position) {
        CameraFilter filter = cameraFilters.get(position);
        holder.assetsName.setText(filter.getName());
        // The image is chosen by position, not by the filter's index; the filter at row 5 gets the
        // sixth drawable whatever its getIndex value is.
        Glide.with(holder.categoryIcon.getContext()).load(filterDrawable[position]).into(holder.categoryIcon);
    }


    @Override
    public int getItemCount() {
        // Both branches return the list size, which is 0 for an empty list.
        if (cameraFilters.size() != 0) {
            return cameraFilters.size();
        } else {
            return 0;
        }
    }


    public class CameraFilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView categoryIcon;
        LinearLayout imgCustomizeItemLayout;
        TextView assetsName;

        CameraFilterViewHolder(View itemView) {
            super(itemView);
            categoryIcon = itemView.findViewById(R.id.imgCustomizeItem);
            assetsName = itemView.findViewById(R.id.assetsName);
            imgCustomizeItemLayout = itemView.findViewById(R.id.imgCustomizeItemLayout);
            imgCustomizeItemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap that arrives while the row has no adapter position, for example during a
            // pending layout, is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            CameraFilter cameraFilter = cameraFilters.get(position);

            // Passes the filter's own index rather than the row position, so the listener gets the
            // same value even if the rows are ordered differently.
            cameraFilterListener.onCameraFilterClicked(cameraFilter.getIndex());
        }
    }
}
