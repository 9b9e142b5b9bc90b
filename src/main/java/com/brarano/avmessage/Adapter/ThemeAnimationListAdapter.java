/*
 * Shows theme animation entries as cards in a RecyclerView, filters them by name, and on a tap
 * downloads whatever files the chosen entry still lacks before reporting it as selected.
 * setThemeList supplies the displayed list and also fills a full copy that the filter and
 * resetData read. onBindViewHolder draws each card from the entry's flags. A tap runs
 * applyAnimationForSelectedIndex, which either hands a priced entry to the redeem callback or
 * starts a chain of animation, asset, asset-list and audio downloads. Each download is polled on
 * its own thread and continues on the main thread through the holder's Handler. The chain ends in
 * onAnimationSelected. State shared across the chain lives in static ApplicationUtilities fields
 * (selected position, download gate) and in queue ids kept by AppPreferenceStore.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.AvatarAsset;
import com.brarano.avmessage.Model.AvatarCharacter;
import com.brarano.avmessage.Model.ThemeAnimationList;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadAssetManager;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeAnimationListAdapter extends RecyclerView.Adapter<ThemeAnimationListAdapter.AvatarViewHolder> implements Filterable {
    private static final String TAG = "ThemeAnimAdapter";
    /**
     * Called without a null check everywhere except onClick, so it must be set before any
     * selection reaches the redeem or download paths.
     */
    AnimationSelectListener animationSelectListener;
    private Context mContext;
    /**
     * The list being shown; card positions, view tags and the static selected position all index
     * into it. After a filter runs it is replaced by the filter's result list.
     */
    private List<ThemeAnimationList> mOccaChoiceList;
    private int lastPosition = -1;
    /**
     * Animation type value compared in binding and selection: rows of this type show the animation
     * name, hide the theme indicator and use the single-asset download path.
     */
    private final static String ANIMATION_WITH_OUT_THEME = "1";
    private static final int FADE_DURATION = 300;
    /**
     * The holder most recently created by onCreateViewHolder. downloadAnim and
     * downloadAnimOnLanguageChange run the selection chain through it, so that chain uses this
     * holder's Handler, progress bar and icon.
     */
    private AvatarViewHolder avatarViewHolder;
    /**
     * Built only by the constructor that takes a listener alone; with the other two constructors
     * getFilter returns null.
     */
    private CustomAnimationFilter mFilter;
    /**
     * Full, unfiltered entries. setThemeList appends to it, and performFiltering and resetData
     * read from it.
     */
    ArrayList<ThemeAnimationList> persisitentAnimObjectList = new ArrayList<>();

    /**
     * Keeps download queue ids keyed by animation, asset or character id; a non-empty id for a key
     * means that download was already queued, so it is not started again.
     */
    AppPreferenceStore appPreferenceStore;

    public ThemeAnimationListAdapter(Context context) {
        this.mContext = context;
        appPreferenceStore = new AppPreferenceStore(context);
    }

    /**
     * Resets the static download gate, so a new adapter starts with selection open whatever state
     * an earlier chain left it in.
     */
    public ThemeAnimationListAdapter(Context context, AnimationSelectListener animationSelectListener) {
        mContext = context;
        this.animationSelectListener = animationSelectListener;
        appPreferenceStore = new AppPreferenceStore(context);
        ApplicationUtilities.isAnimtionDownloadInProgress = false;
        mFilter = new CustomAnimationFilter(this);
    }

    /**
     * Shows the given list directly, but the full copy stays empty until setThemeList adds to it,
     * so filtering and resetData have nothing to draw on before then.
     */
    public ThemeAnimationListAdapter(Context mContext, List<ThemeAnimationList> mOccaChoiceList, AnimationSelectListener animationSelectListener) {
        this.mContext = mContext;
        this.mOccaChoiceList = mOccaChoiceList;
        this.animationSelectListener = animationSelectListener;
        appPreferenceStore = new AppPreferenceStore(mContext);
    }

    /**
     * The given list becomes the displayed list by reference, so later in-place changes
     * (addSearchList, resetData) also change the caller's list.
     */
    public void setThemeList(ArrayList<ThemeAnimationList> occaChoiceObjectList) {

        this.mOccaChoiceList = occaChoiceObjectList;
        // Appends rather than replaces, so the full copy holds every list given to setThemeList in
        // call order.
        persisitentAnimObjectList.addAll(mOccaChoiceList);
        notifyDataSetChanged();
    }

    public void addSearchList(ArrayList<ThemeAnimationList> occaChoiceObjectList) {
        // Clears first and then fills the same list object with the given entries, keeping the
        // reference other code may hold.
        mOccaChoiceList.clear();
        int size = mOccaChoiceList.size();
        mOccaChoiceList.addAll(occaChoiceObjectList);
        notifyDataSetChanged();
    }

    /**
     * Restores the full list into the displayed list in place. Example: 3 entries shown, 10
     * stored: items 0 to 2 are reported removed, then items 0 to 9 inserted, then a full refresh.
     */
    public void resetData() {
        int size = mOccaChoiceList.size();
        mOccaChoiceList.clear();
        // The removal is reported with the old size before the list is refilled, so RecyclerView
        // sees counts that match each step.
        notifyItemRangeRemoved(0, size);
        mOccaChoiceList.addAll(persisitentAnimObjectList);
        notifyItemRangeInserted(0, persisitentAnimObjectList.size());
        notifyDataSetChanged();
    }

    public void setAnimationSelectedListener(AnimationSelectListener animationSelectListener) {
        this.animationSelectListener = animationSelectListener;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_avatar_customize_card, parent, false);
        // Kept for downloadAnim and downloadAnimOnLanguageChange, which need a holder to run the
        // selection chain.
        avatarViewHolder = new AvatarViewHolder(view);
        return avatarViewHolder;
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        ThemeAnimationList universeObj = mOccaChoiceList.get(position);
        String avatarIcon = universeObj.getAnimThumbImage();
        String animPrice = universeObj.getPoint();

        // The position is stored as a string tag and parsed back in onClick, so a click maps to
        // the row as last bound.
        holder.categoryLayout.setTag("" + position);
        // Integer.valueOf throws on a non-numeric point. Example: point "20" with an empty redeem
        // id shows "20"; once downloadAnim sets the point to "0" or a redeem id is present the
        // label is hidden.
        if (Integer.valueOf(animPrice) > 0 && TextUtils.isEmpty(universeObj.getRedeemId())) {
            holder.txtReqPoint.setVisibility(View.VISIBLE);
            holder.txtReqPoint.setText(universeObj.getPoint());
        } else {
            // INVISIBLE rather than GONE keeps the label's space so card layouts stay the same
            // size.
            holder.txtReqPoint.setVisibility(View.INVISIBLE);
        }
        // The spinner follows the entry's own flag, so a recycled holder shows the state of the
        // entry it now displays rather than of the previous one.
        if (universeObj.isDownloadInProgress() == true) {
            if (holder.progressBar.getVisibility() == View.INVISIBLE) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
        }
        // The language code chip appears only when a music path is present; GONE removes its space
        // entirely.
        if (universeObj.getMusicLanguagePath() == null || universeObj.getMusicLanguagePath().equals("")) {
            holder.txtAnimMusicLangCode.setVisibility(View.GONE);
        } else {
            holder.txtAnimMusicLangCode.setVisibility(View.VISIBLE);
            holder.txtAnimMusicLangCode.setText(universeObj.getMusicLanguageCode());
        }
        if (universeObj.getAnimType().equals(ANIMATION_WITH_OUT_THEME)) {
            holder.categoryType.setText(universeObj.getAnimName());
            holder.themeIndicatorIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.categoryType.setText(universeObj.getOccasionName());
            holder.themeIndicatorIcon.setVisibility(View.VISIBLE);
        }
        universeObj.getPluginAsset();
        boolean updatedAnim = universeObj.isUpdatedAnim();
        boolean changePluginAsset = universeObj.isEmptyUpdatedPluginAsset();
        // Both branches load the same thumbnail with a placeholder. Only entries whose animation
        // and plugin asset flags are both true get full opacity (255); any other entry is dimmed
        // to 50 of 255 to show files are still needed.
        if (updatedAnim == true && changePluginAsset == true) {
            Picasso.with(mContext).load(avatarIcon).placeholder(R.drawable.img_place_holder).into(holder.categoryIcon);
            holder.categoryIcon.setImageAlpha(255);
            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            Picasso.with(mContext).load(avatarIcon).placeholder(R.drawable.img_place_holder).into(holder.categoryIcon);
            holder.categoryIcon.setImageAlpha(50);
        }
        // The selected position is static, so it is shared by every adapter instance and indexes
        // whatever list is displayed, filtered or not.
        if (ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION == position) {
            holder.categoryLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border_selected));
        } else {
            holder.categoryLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border));
        }

    }

    /**
     * Zeroing the list entry's point makes the redeem check in applyAnimationForSelectedIndex pass
     * when the object passed in is that same entry, so selection then proceeds to the download
     * gate.
     */
    public void downloadAnim(ThemeAnimationList themeAnimationList, int position) {
        mOccaChoiceList.get(position).setPoint("0");
        avatarViewHolder.applyAnimationForSelectedIndex(position, themeAnimationList);
    }

    /**
     * Re-runs selection for the current selection. The audio queue key includes the language code,
     * so an entry with a new code gets a new key and its audio is not treated as already queued.
     */
    public void downloadAnimOnLanguageChange() {
        int pos = ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION;
        // A negative selected position means nothing is selected, so there is nothing to re-run.
        if (pos < 0) {
            return;
        }
        ThemeAnimationList animationList = mOccaChoiceList.get(ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION);
        // Zeroed for the same reason as in downloadAnim, so the redeem branch is not taken again.
        mOccaChoiceList.get(ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION).setPoint("0");
        avatarViewHolder.applyAnimationForSelectedIndex(ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION, animationList);
    }

    @Override
    public int getItemCount() {

        // The list is null until setThemeList runs when the listener-only or context-only
        // constructor was used, so the count is 0 until then.
        if (mOccaChoiceList != null) {
            return mOccaChoiceList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so only
     * publishResults touches the displayed list and notifies the adapter.
     */
    private class CustomAnimationFilter extends Filter {

        private ThemeAnimationListAdapter mAdapter;

        private CustomAnimationFilter(ThemeAnimationListAdapter adapter) {
            super();
            this.mAdapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();

            // Reads the full copy, not the displayed list, so each new query narrows from all
            // entries rather than from the previous result.
            final List<ThemeAnimationList> list = persisitentAnimObjectList;
            final int count = list.size();
            final ArrayList<ThemeAnimationList> nlist = new ArrayList<ThemeAnimationList>(count);

            // An empty query returns every stored entry.
            if (charSequence.length() == 0) {
                nlist.addAll(persisitentAnimObjectList);
            } else {
                // Case-insensitive substring match on the trimmed query. Example: "  Birth"
                // becomes "birth" and matches "Happy Birthday". Entries with a null animation name
                // never match.
                String filterString = charSequence.toString().toLowerCase().trim();
                for (int i = 0; i < count; i++) {
                    if (list.get(i).getAnimName() != null) {
                        ThemeAnimationList themeAnimationList = list.get(i);
                        // Logs each name checked so matching can be followed in the monitor
                        // output.
                        ApplicationUtilities.monitor(TAG + " " + themeAnimationList.getAnimName().toLowerCase());
                        if (themeAnimationList.getAnimName().toLowerCase().contains(filterString)) {
                            nlist.add(themeAnimationList);
                            ApplicationUtilities.monitor(TAG + " Pattern match" + themeAnimationList.getAnimName().toLowerCase());
                        }
                    }
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list with the filter's new list, so the list given to
            // setThemeList is no longer the one shown or changed in place.
            mOccaChoiceList = (ArrayList<ThemeAnimationList>) results.values;
            // An empty result still replaces the list, clearing the grid, and a toast tells the
            // user nothing matched.
            if (mOccaChoiceList.size() == 0) {
                Toast.makeText(mContext, "No results found.", Toast.LENGTH_SHORT).show();
            }
            notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * One per card. Besides binding views, it runs the selection and download chain for the tapped
     * entry.
     */
    class AvatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView categoryIcon;
        TextView categoryType;
        LinearLayout categoryLayout;
        /**
         * Created on the thread that builds the holder, so its posts run there; the download
         * threads use it to return to that thread for every view and flag update.
         */
        private Handler handler = new Handler();
        ProgressBar progressBar;
        ImageView themeIndicatorIcon;
        AvatarTextView txtReqPoint, txtAnimMusicLangCode;

        AvatarViewHolder(View view) {
            super(view);
            categoryIcon = (ImageView) view.findViewById(R.id.imgCustomizeItem);
            categoryType = (TextView) view.findViewById(R.id.assetsName);
            categoryType.setVisibility(View.VISIBLE);
            categoryLayout = (LinearLayout) view.findViewById(R.id.imgCustomizeItemLayout);
            progressBar = (ProgressBar) view.findViewById(R.id.progressAvatarLoad);
            themeIndicatorIcon = (ImageView) view.findViewById(R.id.imgThemeIndicator);
            txtReqPoint = (AvatarTextView) view.findViewById(R.id.txtReqPoint);
            txtAnimMusicLangCode = (AvatarTextView) view.findViewById(R.id.txtAnimLangCode);
            // Hidden until onBindViewHolder decides between VISIBLE and INVISIBLE from the entry's
            // price.
            txtReqPoint.setVisibility(View.GONE);
            // Clicks are taken on the layout because that is the view carrying the position tag.
            categoryLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads back the position tag set in onBindViewHolder.
            int position = Integer.parseInt("" + view.getTag());
            ThemeAnimationList themeAnimationList;
            ApplicationUtilities.monitor("AnimList " + position);

            if (animationSelectListener != null) {
                // Audio is reset on every tap, before the download gate is checked, so it happens
                // even when the tap is then ignored.
                animationSelectListener.resetAudioOnAnimSelect();
            }
            // Taken from the displayed list, so after filtering the position refers to the
            // filtered entries.
            themeAnimationList = mOccaChoiceList.get(position);
            applyAnimationForSelectedIndex(position, themeAnimationList);
        }

        /**
         * Selection gate: ApplicationUtilities.isAnimtionDownloadInProgress is a static flag, so
         * while it is true every tap and every downloadAnim call in any adapter instance is
         * ignored, including the highlight change. It is set back to false on the paths that call
         * onAnimationSelected, when no download can be started and when a download fails.
         */
        public void applyAnimationForSelectedIndex(int position, ThemeAnimationList themeAnimationList) {
            String animType = themeAnimationList.getAnimType();
            // a priced animation not yet redeemed is redeemed with points first (downloadAnim zeroes the point)
            if (Integer.valueOf(themeAnimationList.getPoint()) > 0 && TextUtils.isEmpty(themeAnimationList.getRedeemId())) {
                // Redeem takes over and the method returns without touching the gate or the
                // selected highlight.
                animationSelectListener.onRedeemAnimationSelected(position, themeAnimationList);
                return;
            }
            if (ApplicationUtilities.isAnimtionDownloadInProgress == false) {
                ApplicationUtilities.isAnimtionDownloadInProgress = true;
                // The old position is refreshed before the static value changes, so it redraws
                // with the plain border. Example: moving from 2 to 5 refreshes row 2, stores 5,
                // then refreshes row 5 with the selected border.
                notifyItemChanged(ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION);
                ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION = position;
                notifyItemChanged(ApplicationUtilities.THEME_ANIMATION_LIST_SELECTED_POSITION);
                // The temporary voice file is removed on every accepted selection, before any
                // download or callback.
                deleteMP3AudioFileExists();
                if (animType.equals(ANIMATION_WITH_OUT_THEME)) {
                    // Animation and plugin asset are both ready, so selection is reported at once
                    // with no download.
                    if (themeAnimationList.isUpdatedAnim() && themeAnimationList.isEmptyUpdatedPluginAsset()) {
                        themeAnimationList.setDownloadInProgress(false);
                        animationSelectListener.onAnimationSelected(position, themeAnimationList);
                        ApplicationUtilities.isAnimtionDownloadInProgress = false;
                    } else {
                        themeAnimationList.setDownloadInProgress(true);
                        // The animation file comes first; it is downloaded when the plugin flag is
                        // set or a single asset exists. With neither there is nothing to fetch and
                        // the gate reopens without a selection callback.
                        if (!themeAnimationList.isUpdatedAnim()) {
                            if (themeAnimationList.isEmptyUpdatedPluginAsset() || themeAnimationList.getAvatarAsset() != null) {
                                downloadAnimation(themeAnimationList, position, animType);
                            } else {
                                themeAnimationList.setDownloadInProgress(false);
                                ApplicationUtilities.isAnimtionDownloadInProgress = false;
                            }
                        } else if ((!themeAnimationList.isEmptyUpdatedPluginAsset() && themeAnimationList.getAvatarAsset() != null)) {
                            downloadAsset(themeAnimationList, position, animType);
                        } else {
                            themeAnimationList.setDownloadInProgress(false);
                            ApplicationUtilities.isAnimtionDownloadInProgress = false;
                        }
                    }
                } else {
                    // Theme entries use an asset list plus a character instead of one asset.
                    boolean changePluginAsset = themeAnimationList.isEmptyUpdatedPluginAsset();
                    ArrayList<AvatarAsset> avatarArraylist = themeAnimationList.getAvatarArraylist();
                    boolean isAllAssetDownloaded = true;
                    // An empty asset list leaves the flag true, counting as all assets downloaded.
                    for (int i1 = 0; i1 < avatarArraylist.size(); i1++) {
                        AvatarAsset avatarAsset = avatarArraylist.get(i1);
                        if (avatarAsset.isUpdatedAsset() == false) {
                            isAllAssetDownloaded = false;
                        }
                    }
                    // getAnimCharObject must return a non-null character here, since
                    // isUpdatedCharacter is called on it.
                    AvatarCharacter character = themeAnimationList.getAnimCharObject();
                    boolean isCharDownLoaded = character.isUpdatedCharacter();
                    // Order for themes: animation file, then the single asset when the plugin flag
                    // is false, then the asset list, and only then the selection callback.
                    if (themeAnimationList.isUpdatedAnim() == false) {
                        themeAnimationList.setDownloadInProgress(true);
                        downloadAnimation(themeAnimationList, position, animType);
                    } else {
                        if (changePluginAsset == false) {
                            downloadAsset(themeAnimationList, position, animType);
                        } else {

                            if (isAllAssetDownloaded == false) {
                                themeAnimationList.setDownloadInProgress(true);
                                downloadAssetList(themeAnimationList, position, animType);
                            } else {
                                // Everything is present, so selection is reported directly and the
                                // gate reopens.
                                animationSelectListener.onAnimationSelected(position, themeAnimationList);
                                ApplicationUtilities.isAnimtionDownloadInProgress = false;
                            }
                        }
                    }
                }
            }
        }

        /**
         * A download of the chain failed: its queue id, stored under queueKey, is
         * forgotten so a later tap downloads it again, the spinner hides and the gate reopens.
         */
        private void onDownloadFailed(final ThemeAnimationList themeAnimationList, final String queueKey) {
            // Called from a polling thread, so all view and flag changes are posted to the
            // holder's Handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    appPreferenceStore.clearAssetQueueReference(queueKey);
                    progressBar.setVisibility(View.INVISIBLE);
                    themeAnimationList.setDownloadInProgress(false);
                    ApplicationUtilities.isAnimtionDownloadInProgress = false;
                }
            });
        }

        /**
         * Deletes the temporary voice file under the app's external files directory if present and
         * reports whether it was deleted.
         */
        private boolean deleteMP3AudioFileExists() {
            boolean isDeleted = false;
            File mp3AudioPath = new File(mContext
                    .getExternalFilesDir(null) + "/brarano/avatar/temp/voice.mp3");
            if (mp3AudioPath.exists()) {
                isDeleted = mp3AudioPath.delete();
            }
            return isDeleted;
        }

        private void downloadAnimation(final ThemeAnimationList themeAnimationList, final int position, final String themeType) {
            // A stored queue id for this animation id means a download was already queued. In that
            // case nothing new is started, the progress bar is left as it is and the gate reopens.
            if (TextUtils.isEmpty(appPreferenceStore.getAssetQueueId(themeAnimationList.getAnimationId())) == true) {
                // The spinner is shown only when a new download is actually queued.
                progressBar.setVisibility(View.VISIBLE);
                final File aVatarFilePath = new File(mContext
                        .getExternalFilesDir(null) + "/brarano/avanimation/");
                // Read now and captured, because the completion branch needs the flag as it was
                // when the download started, not as later code may set it.
                final boolean isPluginAssetUpdated_Empty = themeAnimationList.isEmptyUpdatedPluginAsset();

                final long queueId;
                // The type code passed to the download manager is "1" only when the plugin flag is
                // true and the theme type is not "2"; every other case passes "7". Example: type
                // "2" always passes "7".
                if (isPluginAssetUpdated_Empty == true && themeType.equals("2") == false) {
                    queueId = DownloadAssetManager.getDownloadAssetInstance().downloadAsset("1", aVatarFilePath, "avanimation/", mContext, themeAnimationList.getFilePathAndroid(), themeAnimationList.getAnimationId(), themeAnimationList.getUpdateDate(), position);
                } else {
                    queueId = DownloadAssetManager.getDownloadAssetInstance().downloadAsset("7", aVatarFilePath, "avanimation/", mContext, themeAnimationList.getFilePathAndroid(), themeAnimationList.getAnimationId(), themeAnimationList.getUpdateDate(), position);
                }
                // Poll the download status until it succeeds, then continue on the main thread
                Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean myThreadRunning = true;
                        // The loop ends when the status string equals "successfull" or "failed"
                        // exactly. Any other status is fetched again at once with no pause. UI work
                        // is then posted through the holder's Handler.
                        while (myThreadRunning) {
                            // The queue id returned by downloadAsset is the handle used to poll
                            // this one download.
                            String getDownloadStatus = DownloadAssetManager.getDownloadAssetInstance().getDownloadStatus(mContext, queueId);
                            if (getDownloadStatus.equals("successfull")) {
                                myThreadRunning = false;
                                // Completion continues on the holder's thread because it changes
                                // views and adapter state.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Routing after the animation file: type "1" with the
                                        // plugin flag set ends with audio or selection; type "1"
                                        // without it fetches its single asset. Other types fetch
                                        // the single asset when the flag is false, otherwise the
                                        // asset list. Example: a theme with the flag false goes
                                        // animation, asset, asset list, then audio or selection.
                                        if (themeType.equals("1")) {
                                            if (isPluginAssetUpdated_Empty == true) {
                                                if (!TextUtils.isEmpty(themeAnimationList.getMusicLanguagePath()))
                                                    downloadAudio(themeAnimationList, position);
                                                else {
                                                    categoryIcon.setImageAlpha(255);
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    // Flags are set before the refresh so
                                                    // onBindViewHolder draws the entry at full opacity
                                                    // with no spinner.
                                                    themeAnimationList.setUpdatedAnim(true);
                                                    notifyItemChanged(position);
                                                    notifyDataSetChanged();
                                                    themeAnimationList.setDownloadInProgress(false);
                                                    animationSelectListener.onAnimationSelected(position, themeAnimationList);
                                                    ApplicationUtilities.isAnimtionDownloadInProgress = false;
                                                }
                                            } else {
                                                downloadAsset(themeAnimationList, position, themeType);
                                            }
                                        } else if (isPluginAssetUpdated_Empty == false) {
                                            downloadAsset(themeAnimationList, position, themeType);
                                        } else {
                                            downloadAssetList(themeAnimationList, position, themeType);

                                        }

                                    }
                                });
                            } else if (getDownloadStatus.equals("failed")) {
                                myThreadRunning = false;
                                // The failure key is the animation id, the same key checked before
                                // this download was queued.
                                onDownloadFailed(themeAnimationList, themeAnimationList.getAnimationId());
                            }
                        }
                    }
                });
                mThread.start();
            } else {
                // Already queued: nothing new starts, the entry's flag is cleared and the gate
                // reopens, leaving the spinner as it was.
                themeAnimationList.setDownloadInProgress(false);
                ApplicationUtilities.isAnimtionDownloadInProgress = false;
            }
        }


        /**
         * Starts one download per asset that has no stored queue id and has a file path, each with
         * its own polling thread; entries that are already queued or have no path start nothing
         * here.
         */
        private void downloadAssetList(final ThemeAnimationList themeAnimationList, final int position, final String themeType) {
            ArrayList<AvatarAsset> avatarArraylist = themeAnimationList.getAvatarArraylist();
            if (avatarArraylist.isEmpty()) {
                // nothing to fetch, so the row finishes as when all assets are done
                themeAnimationList.setUpdatedAnim(true);
                themeAnimationList.setEmptyUpdatedPluginAsset(true);
                // Audio, when the entry has a music path, is the last step and reports the
                // selection itself.
                if (!TextUtils.isEmpty(themeAnimationList.getMusicLanguagePath())) {
                    downloadAudio(themeAnimationList, position);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    themeAnimationList.setUpdatedTheme(true);
                    notifyDataSetChanged();
                    themeAnimationList.setDownloadInProgress(false);
                    animationSelectListener.onAnimationSelected(position, themeAnimationList);
                    ApplicationUtilities.isAnimtionDownloadInProgress = false;
                }
                return;
            }
            for (int i = 0; i < avatarArraylist.size(); i++) {
                final AvatarAsset avatarAsset = avatarArraylist.get(i);
                if (TextUtils.isEmpty(appPreferenceStore.getAssetQueueId(avatarAsset.getAssetId())) == true) {
                    progressBar.setVisibility(View.VISIBLE);
                    final File assetFilePath = new File(mContext
                            .getExternalFilesDir(null) + "/brarano/avasset/");
                    if (avatarAsset.getFilePathAndroid() != null) {
                        // Each asset is queued with type code "6" into the shared asset folder,
                        // keyed by its own asset id.
                        final long queueId = DownloadAssetManager.getDownloadAssetInstance().downloadAsset("6", assetFilePath, "avasset/", mContext, avatarAsset.getFilePathAndroid(), avatarAsset.getAssetId(), avatarAsset.getUpdateDate(), position);
                        Thread mThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean myThreadRunning = true;
                                while (myThreadRunning) {
                                    String getDownloadStatus = DownloadAssetManager.getDownloadAssetInstance().getDownloadStatus(mContext, queueId);
                                    if (getDownloadStatus.equals("successfull")) {
                                        myThreadRunning = false;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The queue id is mapped back to an asset id through
                                                // the preference store. This flags the matching
                                                // entry in the entry's own list even when it is a
                                                // different object from the captured avatarAsset.
                                                String assetIdFromQueueId = appPreferenceStore.getAssetId("" + queueId);
                                                // The captured asset object is flagged too, in case
                                                // the list holds that same object.
                                                avatarAsset.setUpdatedAsset(true);
                                                ArrayList<AvatarAsset> avatarArraylist = themeAnimationList.getAvatarArraylist();
                                                boolean isAllAssetDownloaded = true;
                                                // The loop flags matching entries and refreshes the
                                                // row for each match.
                                                for (int i1 = 0; i1 < avatarArraylist.size(); i1++) {
                                                    AvatarAsset avatarAsset = avatarArraylist.get(i1);
                                                    if (avatarAsset.getAssetId().equals(assetIdFromQueueId)) {
                                                        avatarArraylist.get(i1).setUpdatedAsset(true);
                                                        notifyItemChanged(position);
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                                // Every completion rescans the whole list, and only
                                                // the one that finds all entries flagged finishes.
                                                // Example: three assets; the first two completions
                                                // see one and then two done and stop; the third sees
                                                // all three and continues. The posts run one at a
                                                // time on the holder's thread, so completions do not
                                                // interleave here.
                                                for (int i1 = 0; i1 < avatarArraylist.size(); i1++) {
                                                    AvatarAsset avatarAsset = avatarArraylist.get(i1);
                                                    if (avatarAsset.isUpdatedAsset() == false) {
                                                        isAllAssetDownloaded = false;
                                                    }
                                                }
                                                // All assets are present, so the entry's animation
                                                // and plugin flags are set before audio or the final
                                                // callback.
                                                if (isAllAssetDownloaded == true) {
                                                    themeAnimationList.setUpdatedAnim(true);
                                                    themeAnimationList.setEmptyUpdatedPluginAsset(true);
                                                    if (!TextUtils.isEmpty(themeAnimationList.getMusicLanguagePath())) {
                                                        downloadAudio(themeAnimationList, position);
                                                    } else {
                                                        progressBar.setVisibility(View.INVISIBLE);
                                                        themeAnimationList.setUpdatedTheme(true);
                                                        notifyItemChanged(position);
                                                        notifyDataSetChanged();
                                                        themeAnimationList.setDownloadInProgress(false);
                                                        animationSelectListener.onAnimationSelected(position, themeAnimationList);
                                                        ApplicationUtilities.isAnimtionDownloadInProgress = false;
                                                    }
                                                }
                                            }
                                        });
                                    } else if (getDownloadStatus.equals("failed")) {
                                        myThreadRunning = false;
                                        // The failed asset's queue id is cleared under its asset
                                        // id, so a later tap queues it again.
                                        onDownloadFailed(themeAnimationList, avatarAsset.getAssetId());
                                    }

                                }
                            }
                        });
                        mThread.start();
                    }
                }
            }
        }

        /**
         * Downloads the entry's character file with type code "7" into the character folder, keyed
         * by its character id; it starts nothing when that id is already queued or the file path
         * is null.
         */
        private void downloadCharacter(final ThemeAnimationList themeAnimationList, final int position) {
            final AvatarCharacter character = themeAnimationList.getAnimCharObject();
            if (TextUtils.isEmpty(appPreferenceStore.getAssetQueueId(character.getCharac_char_id())) == true) {
                progressBar.setVisibility(View.VISIBLE);
                final File aVatarFilePath = new File(mContext
                        .getExternalFilesDir(null) + "/brarano/avchar/");
                if (character.getCharac_file_path_android() != null) {
                    final long queueId = DownloadAssetManager.getDownloadAssetInstance().downloadAsset("7", aVatarFilePath, "avchar/", mContext, character.getCharac_file_path_android(), character.getCharac_char_id(), character.getCharac_update_date(), position);
                    Thread mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean myThreadRunning = true;
                            while (myThreadRunning) {
                                String getDownloadStatus = DownloadAssetManager.getDownloadAssetInstance().getDownloadStatus(mContext, queueId);
                                if (getDownloadStatus.equals("successfull")) {
                                    myThreadRunning = false;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Flags are written on the displayed list's entry at
                                            // this position, so the position must still point at
                                            // the same entry when the download completes.
                                            mOccaChoiceList.get(position).setUpdatedAnim(true);
                                            mOccaChoiceList.get(position).getAnimCharObject().setUpdatedCharacter(true);
                                            mOccaChoiceList.get(position).setEmptyUpdatedPluginAsset(true);
                                            ArrayList<AvatarAsset> avatarArraylist = mOccaChoiceList.get(position).getAvatarArraylist();
                                            boolean isAllAssetDownloaded = true;
                                            for (int i1 = 0; i1 < avatarArraylist.size(); i1++) {
                                                AvatarAsset avatarAsset = avatarArraylist.get(i1);
                                                if (avatarAsset.isUpdatedAsset() == false) {
                                                    isAllAssetDownloaded = false;
                                                }
                                            }
                                            // The selection is reported only if every asset of the
                                            // entry is already flagged; otherwise this completion
                                            // ends after setting the flags.
                                            if (isAllAssetDownloaded == true) {
                                                categoryIcon.setImageAlpha(255);
                                                progressBar.setVisibility(View.INVISIBLE);
                                                themeAnimationList.setUpdatedAnim(true);
                                                themeAnimationList.setUpdatedTheme(true);
                                                mOccaChoiceList.get(position).setUpdatedAnim(true);
                                                mOccaChoiceList.get(position).setEmptyUpdatedPluginAsset(true);
                                                mOccaChoiceList.get(position).setUpdatedTheme(true);
                                                notifyItemChanged(position);
                                                notifyDataSetChanged();
                                                animationSelectListener.onAnimationSelected(position, themeAnimationList);
                                                themeAnimationList.setDownloadInProgress(false);
                                                ApplicationUtilities.isAnimtionDownloadInProgress = false;
                                            }
                                        }
                                    });
                                } else if (getDownloadStatus.equals("failed")) {
                                    myThreadRunning = false;
                                    // Failure clears the queue reference under the character id.
                                    onDownloadFailed(themeAnimationList, character.getCharac_char_id());
                                }

                            }
                        }
                    });
                    mThread.start();
                }
            }
        }

        /**
         * Downloads the entry's single asset. With no asset, or one already queued, the entry's
         * flag is cleared and the gate reopens with nothing started.
         */
        private void downloadAsset(final ThemeAnimationList themeAnimationList, final int position, final String themeType) {
            final AvatarAsset avatarAsset = themeAnimationList.getAvatarAsset();
            if (avatarAsset != null && TextUtils.isEmpty(appPreferenceStore.getAssetQueueId(avatarAsset.getAssetId())) == true) {
                progressBar.setVisibility(View.VISIBLE);
                final File assetFilePath = new File(mContext.getExternalFilesDir(null) + "/brarano/avasset/");
                // A null file path starts nothing.
                if (avatarAsset.getFilePathAndroid() != null) {
                    final long queueId;
                    // The type code is "2" for type "1" entries and "8" for all others.
                    if (themeType.equals("1")) {
                        queueId = DownloadAssetManager.getDownloadAssetInstance().downloadAsset("2", assetFilePath, "avasset/", mContext, avatarAsset.getFilePathAndroid(), avatarAsset.getAssetId(), avatarAsset.getUpdateDate(), position);
                    } else {
                        queueId = DownloadAssetManager.getDownloadAssetInstance().downloadAsset("8", assetFilePath, "avasset/", mContext, avatarAsset.getFilePathAndroid(), avatarAsset.getAssetId(), avatarAsset.getUpdateDate(), position);
                    }
                    Thread mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean myThreadRunning = true;
                            while (myThreadRunning) {
                                String getDownloadStatus = DownloadAssetManager.getDownloadAssetInstance().getDownloadStatus(mContext, queueId);
                                if (getDownloadStatus.equals("successfull")) {
                                    myThreadRunning = false;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For type "1" the single asset completes the entry,
                                            // so its flags are set on both the captured object and
                                            // the displayed list entry.
                                            if (themeType.equals("1")) {
                                                themeAnimationList.getAvatarAsset().setUpdatedAsset(true);
                                                themeAnimationList.setUpdatedAnim(true);
                                                themeAnimationList.setEmptyUpdatedPluginAsset(true);
                                                // The try catches any exception from updating the
                                                // displayed entry, such as a position outside the
                                                // current list, so the chain still goes on to the
                                                // audio or final step.
                                                try {
                                                    mOccaChoiceList.get(position).setUpdatedAnim(true);
                                                    mOccaChoiceList.get(position).setEmptyUpdatedPluginAsset(true);
                                                    notifyItemChanged(position);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                if (!TextUtils.isEmpty(themeAnimationList.getMusicLanguagePath()))
                                                    downloadAudio(themeAnimationList, position);
                                                else {
                                                    categoryIcon.setImageAlpha(255);
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    notifyDataSetChanged();
                                                    themeAnimationList.setDownloadInProgress(false);
                                                    animationSelectListener.onAnimationSelected(position, themeAnimationList);
                                                    ApplicationUtilities.isAnimtionDownloadInProgress = false;
                                                }
                                            } else {
                                                // Other types go on to fetch the asset list after
                                                // this single asset.
                                                downloadAssetList(themeAnimationList, position, themeType);
                                            }
                                        }
                                    });
                                } else if (getDownloadStatus.equals("failed")) {
                                    myThreadRunning = false;
                                    // Failure clears the queue reference under the asset id.
                                    onDownloadFailed(themeAnimationList, avatarAsset.getAssetId());
                                }
                            }
                        }
                    });
                    mThread.start();
                }
            } else {
                themeAnimationList.setDownloadInProgress(false);
                ApplicationUtilities.isAnimtionDownloadInProgress = false;
            }
        }

        /**
         * Audio queue key is the animation id joined to the language code, so each language of an
         * animation is tracked separately. Example: id "12" with code "en" uses key "12en".
         * Nothing starts when there is no music path or that key is already queued.
         */
        private void downloadAudio(ThemeAnimationList themeAnimationList, int position) {
            if (!TextUtils.isEmpty(themeAnimationList.getMusicLanguagePath()) &&
                    TextUtils.isEmpty(appPreferenceStore.getAssetQueueId(themeAnimationList.getAnimationId() + themeAnimationList.getMusicLanguageCode())) == true) {
                progressBar.setVisibility(View.VISIBLE);
                final File aVatarFilePath = new File(mContext
                        .getExternalFilesDir(null) + "/brarano/avanimation/");
                final long queueId;
                if (!TextUtils.isEmpty(themeAnimationList.getMusicLanguagePath())) {

                    // Uses the manager's audio download with type code "7", passing the language
                    // code alongside the animation id.
                    queueId = DownloadAssetManager.getDownloadAssetInstance().downloadAudio("7", aVatarFilePath, "avanimation/", mContext, themeAnimationList.getMusicLanguagePath(), themeAnimationList.getAnimationId(), themeAnimationList.getUpdateDate(), position, themeAnimationList.getMusicLanguageCode());
                    Thread mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean myThreadRunning = true;
                            while (myThreadRunning) {
                                String getDownloadStatus = DownloadAssetManager.getDownloadAssetInstance().getDownloadStatus(mContext, queueId);
                                if (getDownloadStatus.equals("successfull")) {
                                    myThreadRunning = false;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Audio is the final step, so success clears the
                                            // spinner, reports the selection and reopens the gate.
                                            categoryIcon.setImageAlpha(255);
                                            progressBar.setVisibility(View.INVISIBLE);
                                            themeAnimationList.setDownloadInProgress(false);
                                            themeAnimationList.setUpdatedAnim(true);
                                            animationSelectListener.onAnimationSelected(position, themeAnimationList);
                                            ApplicationUtilities.isAnimtionDownloadInProgress = false;
                                            notifyItemChanged(position);
                                            notifyDataSetChanged();
                                        }
                                    });

                                } else if (getDownloadStatus.equals("failed")) {
                                    myThreadRunning = false;
                                    // The failure key matches the key used in the queue check at
                                    // the start of this method.
                                    onDownloadFailed(themeAnimationList, themeAnimationList.getAnimationId() + themeAnimationList.getMusicLanguageCode());
                                }
                            }
                        }
                    });
                    mThread.start();
                }
            }
        }
    }

    /**
     * Callbacks the host supplies: one for a tap, one for a priced entry that has not been
     * redeemed, and one when the chain has finished on the holder's thread.
     */
    public interface AnimationSelectListener {
        /**
         * Called on the holder's thread after every needed file for the entry is present, with the
         * position in the displayed list.
         */
        public void onAnimationSelected(int animPosition, ThemeAnimationList themeAnimationList);

        /**
         * Called on every tap before the download gate is checked.
         */
        void resetAudioOnAnimSelect();

        /**
         * Called for an entry whose point is positive and has no redeem id; no download starts and
         * the gate is not changed.
         */
        public void onRedeemAnimationSelected(int animPosition, ThemeAnimationList themeAnimationList);
    }

}
