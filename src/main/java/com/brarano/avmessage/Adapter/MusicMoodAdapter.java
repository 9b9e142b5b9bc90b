/*
 * Shows music moods as rows and highlights one selection. The selection is kept in the public
 * static MUSIC_MOOD_LIST_SELECTED_POSITION, shared by every instance. The constructor sets it from
 * the given mood id. A tap with network access moves it, marks that mood selected, reports the
 * mood id to the listener and redraws all rows, so that onBindViewHolder gives the highlight to
 * the selected position.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.MusicMood;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MusicMoodAdapter extends RecyclerView.Adapter<MusicMoodAdapter.MusicMoodViewHolder> {
    private final ArrayList<MusicMood> musicMoodList;
    private IMusicMoodListener musicMoodListener;
    private Context mContext;
    /**
     * -1 means no mood is selected. Because the field is static, it outlives any one adapter and
     * can be read from outside.
     */
    public static int MUSIC_MOOD_LIST_SELECTED_POSITION = -1;

    public MusicMoodAdapter(Context context, ArrayList<MusicMood> musicMoodList,IMusicMoodListener musicMoodListener,String musicMoodId) {
        mContext =context;
        this.musicMoodList = musicMoodList;
        this.musicMoodListener=musicMoodListener;
        // A non-empty id must parse as an int, or the constructor throws NumberFormatException. If
        // several moods match, the last one wins. If none match, no mood is
        // selected.
        if (!TextUtils.isEmpty(musicMoodId)){
            Integer.parseInt(musicMoodId);
            // Cleared before the search, so an id with no match leaves nothing selected instead of
            // keeping an older position.
            MUSIC_MOOD_LIST_SELECTED_POSITION=-1;
            for (int j=0; j<this.musicMoodList.size(); j++){

                if (this.musicMoodList.get(j).getMusicMoodId().equals(musicMoodId)){
                    MUSIC_MOOD_LIST_SELECTED_POSITION=j;
                }
            }

        }else {
            MUSIC_MOOD_LIST_SELECTED_POSITION=-1;
        }
    }

    @Override
    public MusicMoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_music_mood, parent, false);

        MusicMoodViewHolder myViewHolder = new MusicMoodViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MusicMoodViewHolder holder, int position) {
        final MusicMood musicMood = musicMoodList.get(position);
        holder.musiMoodTxt.setText(musicMood.getMusicMoodName());
        Glide.with(mContext).load(musicMood.getMusicMoodImageUrl()).into(holder.musiMoodimgView);
        // Both branches set the background and the text color, because recycled holders keep
        // whatever the previous row left on them.
        if (MUSIC_MOOD_LIST_SELECTED_POSITION==position){
            holder.musiMoodTxt.setBackground(ContextCompat.getDrawable(mContext,R.drawable.circular_border_keyword));
            holder.musiMoodTxt.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        }else {
            holder.musiMoodTxt.setBackground(null);
            holder.musiMoodTxt.setTextColor(ContextCompat.getColor(mContext,R.color.light_blue));
        }
    }

    @Override
    public int getItemCount() {
        return musicMoodList.size();
    }


    class MusicMoodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout linearLayoutMood;
        ImageView musiMoodimgView;
        AvatarTextView musiMoodTxt;


        public MusicMoodViewHolder(View itemView) {
            super(itemView);
            linearLayoutMood=(LinearLayout)itemView.findViewById(R.id.layoutMusicMood);
            musiMoodimgView = (ImageView)itemView.findViewById(R.id.imgSocialApp);
            musiMoodTxt = (AvatarTextView) itemView.findViewById(R.id.txtSocialApp);
            // The listener is on the row's root view. onClick acts only if that root's id is
            // layoutMusicMood.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.layoutMusicMood){
                // Without network, a tap only shows a toast and the selection stays as it was.
                if (ApplicationUtilities.isNetworkAvailable(mContext)) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MUSIC_MOOD_LIST_SELECTED_POSITION = getAdapterPosition();
                    // The red border is drawn at once. notifyDataSetChanged then rebinds every
                    // row, and onBindViewHolder applies the keyword border to the selected
                    // position.
                    musiMoodTxt.setBackground(ContextCompat.getDrawable(mContext,R.drawable.circular_border_red));
                    // Only the tapped mood's flag is set here.
                    musicMoodList.get(MUSIC_MOOD_LIST_SELECTED_POSITION).setIsMusicMoodSelected("1");
                    musiMoodTxt.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    musicMoodListener.onMusicMoodSelected(musicMoodList.get(MUSIC_MOOD_LIST_SELECTED_POSITION).getMusicMoodId());
                    notifyDataSetChanged();

                }else {
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.alert_no_internet)
                            ,Toast.LENGTH_SHORT).show();
                }
            }


        }
    }

    /**
     * Receives the id of the tapped mood, read from the list at the new selected position.
     */
    public interface IMusicMoodListener{
        void onMusicMoodSelected(String musicMoodId);
    }
}
