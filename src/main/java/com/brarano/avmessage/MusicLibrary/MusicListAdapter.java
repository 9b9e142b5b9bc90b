/*
 * Shows the music list in a RecyclerView, highlights the row the user taps, and narrows the list
 * by a name search. The adapter works with its host, which must be a MusicLibraryListActivity that
 * also implements MoreOptionOnAdapterListener. A row tap updates the selection flags and calls
 * onAudioListClicked on the activity. The more-option icon reports the row index back to the
 * activity. The filter reads the activity's full musicList and rewrites the adapter's own list, so
 * the two lists must be separate objects.
 */
package com.brarano.avmessage.MusicLibrary;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MyViewHolder> implements Filterable {
    /**
     * Index of the row marked as selected by the last tap, or -1 before any tap. It is used to
     * clear that row's flag on the next tap.
     */
    public int previousSelectedIndex = -1;
    /**
     * Index of the row last tapped, or last opened through more-option. It stays -1 until then,
     * and getSelectedMusicObject treats -1 as no selection.
     */
    public int currentSelectedIndex = -1;
    private List<Music> musicList;
    private Context context;
    /**
     * When true, rows show the animation name and the Public/Private label. When false, they show
     * the owner's name and the more-option icon.
     */
    private Boolean isMyMusicToBeLoaded = false;
    private MoreOptionOnAdapterListener moreOptionOnAdapterListener = null;
    private MusicFilter mFilter;

    /**
     * Filter that runs performFiltering off the UI thread and publishResults on it, so matching is
     * kept apart from changes to the list that is shown.
     */
    public class MusicFilter extends Filter {

        private MusicListAdapter mAdapter;

        private MusicFilter(MusicListAdapter adapter) {
            super();
            this.mAdapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The filter builds a new list from the activity's musicList, which stays the full
            // source. publishResults copies it into this adapter's list, so the adapter must hold a
            // different List object from the activity, or that clear() would also empty the source.
            final List<Music> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // An empty query restores every entry from the activity's full list.
            if (charSequence.length() == 0) {
                filteredList.addAll(((MusicLibraryListActivity)context).musicList);
            } else {
                // The query is lowercased and then trimmed, so "  Rain " becomes "rain". A query
                // made only of spaces trims to "", and every name contains "", so all entries are
                // kept.
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                for (final Music mWords : ((MusicLibraryListActivity)context).musicList) {
                    if (mWords.getMusicName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(mWords);
                    }
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The filtered results are copied into musicList here, on the UI thread, and the rows
            // are redrawn.
            musicList.clear();
            // The cast is unchecked but holds, because performFiltering always stores an ArrayList
            // of Music in values.
            musicList.addAll((List<Music>) filterResults.values);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    interface AudioListClickListener {
        void onAudioListClicked(Music items);
    }

    interface MoreOptionOnAdapterListener
    {
        void onListMoreOptionClicked(int index);
    }

    /**
     * Scans the whole list, and every entry whose id equals musicId gets the four new values. A
     * redraw is triggered for each match, so duplicate ids are all updated. If nothing matches,
     * the list is left as it is and nothing is redrawn.
     */
    public void setUpdatedData(String musicId, String musicType,String musicName,String musicLanguageCode,String musicMoodTypeId) {
        for (int i = 0; i < musicList.size(); i++) {
            {
                if(musicList.get(i).getMusicId().equals(musicId))
                {
                    musicList.get(i).setMusicLanguageCode(musicLanguageCode);
                    musicList.get(i).setMusicName(musicName);
                    musicList.get(i).setMusicType(musicType);
                    musicList.get(i).setMusicMoodTypeId(musicMoodTypeId);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Both casts of context, here and in the click and filter code, assume the host activity. Any
     * other Context throws ClassCastException here, when the listener is assigned.
     */
    public MusicListAdapter(List<Music> musicList, Context context, final Boolean isMyMusicToBeLoaded)
    {
        this.musicList = musicList;
        this.context = context;
        this.moreOptionOnAdapterListener = (MoreOptionOnAdapterListener)context;
        this.mFilter = new MusicFilter(this);
        this.isMyMusicToBeLoaded = isMyMusicToBeLoaded;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView musicOwnerName, musicTitle,updatedTime,txtMusicLanguageCode;
        public ImageView moreOption;
        public CircleImageView profilePic;
        public RelativeLayout rowLayout;

        public MyViewHolder(View view){
            super(view);
            musicOwnerName = (TextView) view.findViewById(R.id.userName);
            musicTitle = (TextView) view.findViewById(R.id.musicName);
            updatedTime = (TextView) view.findViewById(R.id.updatedTime);
            txtMusicLanguageCode = (TextView) view.findViewById(R.id.txtLanguageCode);
            moreOption = (ImageView)view.findViewById(R.id.moreOption);
            profilePic = (CircleImageView)view.findViewById(R.id.profilePic);
            // The row layout's root view must be a RelativeLayout, or this cast throws.
            rowLayout = (RelativeLayout)view;
            // adding click event to the list item
            view.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the row is not bound to a position, for
                    // example during a change to the data, and that tap is ignored.
                    currentSelectedIndex = getAdapterPosition();
                    if(currentSelectedIndex==-1)
                    {
                        return;
                    }
                    else if(previousSelectedIndex==-1 || musicList.size()<=previousSelectedIndex)
                    {
                        // A filter can shrink the list below the old selected index, so the stale
                        // index is replaced by the clicked row.
                        previousSelectedIndex = currentSelectedIndex;
                        musicList.get(currentSelectedIndex).setMusicSelected(true);
                    }
                    else
                    {
                        // Example: if row 2 was selected and row 5 is tapped, row 2 loses its
                        // flag, row 5 gains it, and previousSelectedIndex becomes 5.
                        musicList.get(previousSelectedIndex).setMusicSelected(false);
                        previousSelectedIndex = currentSelectedIndex;
                        musicList.get(currentSelectedIndex).setMusicSelected(true);
                    }

                    ((MusicLibraryListActivity)context).onAudioListClicked(musicList.get(currentSelectedIndex));
                    // A full redraw is needed because both the old and the new row change their
                    // background.
                    notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.music_list_row, parent, false);
        return new MyViewHolder(itemView);

    }

    public Music getSelectedMusicObject(){
        // Returns null when nothing is selected or the index is outside the list.
        if(currentSelectedIndex==-1) return null;
        if(musicList!=null && currentSelectedIndex<musicList.size())
            return musicList.get(currentSelectedIndex);
        else
            return null;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The position indexes the filtered list, so it may differ from the entry's place in the
        // activity's full list.
        Music music = musicList.get(position);
        holder.musicTitle.setText(music.getMusicName());
        if(isMyMusicToBeLoaded){
            holder.musicOwnerName.setText(music.getAnimationName());
            holder.txtMusicLanguageCode.setText(music.getMusicLanguageCode());
            // The same TextView shows visibility instead of a time in this mode, for example "1"
            // shows as Public and "0" as Private.
            holder.updatedTime.setText(music.getMusicType().equals("1") ? "Public" : "Private");
            holder.updatedTime.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.musicOwnerName.setText(music.getUserName());
            holder.txtMusicLanguageCode.setText(music.getMusicLanguageCode());
            holder.moreOption.setVisibility(View.VISIBLE);
            holder.moreOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the row so getSelectedMusicObject can return it to the activity. It
                    // does not change any isMusicSelected flag or previousSelectedIndex, so no
                    // highlight moves.
                    currentSelectedIndex = position;
                    moreOptionOnAdapterListener.onListMoreOptionClicked(position);
                }
            });
        }
        BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_placeholder);
        // An empty or null picture URL falls back to the bundled profile drawable.
        if(!TextUtils.isEmpty(music.getProfilePicture()))
        {
            Picasso.with(context).load(music.getProfilePicture()).into((holder.profilePic));
        }
        else
            Picasso.with(context).load(R.drawable.profile).into((holder.profilePic));

        // Both branches set a colour because row views are reused, and a recycled row would
        // otherwise keep the grey of an earlier selected row.
        if(music.isMusicSelected())
        {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.grey_300));
        }
        else
        {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

}
