/*
 * Shows avatar characters as selectable thumbnails and, on a tap, downloads a character's files
 * before handing it to the CharacterSelectListener. An already updated character goes straight to
 * the listener. Any other starts a chain in the view holder. The character file is queued through
 * DownloadAssetManager and polled on a background thread. getAssets then parses and queues each
 * asset, and downloadAnimation queues the animation; when the animation succeeds, the character is
 * marked updated and passed to the listener. Poll results return to the UI through the holder's
 * Handler, and the selected row lives in the static ApplicationUtilities.CHOICE_SELECTED_POSITION.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.AvatarAsset;
import com.brarano.avmessage.Model.AvatarCharacter;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadAssetManager;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarChoiceAdapter extends RecyclerView.Adapter<AvatarChoiceAdapter.AvatarViewHolder> {

    private Context mContext;
    private List<AvatarCharacter> mCharacterList;
    private int lastPosition = -1;
    private static final int FADE_DURATION = 300;
    /**
     * Overwritten on every bind, so it holds the thumbnail URL of whichever row was bound last.
     */
    String choiceThumbUrl = null;
    private ImageLoader imageLoader;
    /**
     * Holds the saved character type id and character id that binding compares against to
     * preselect a row.
     */
    public PreferenceStore preferenceStore;
    CharacterSelectListener characterSelectListener;
    /**
     * Chooses which saved id binding matches: false compares the character type id, true compares
     * the character id.
     */
    boolean isAvatarEditFlag = false;
    /**
     * One list shared by all holders of this adapter; getAssets clears and refills it on each
     * call.
     */
    ArrayList<AvatarAsset> characterAssetList = new ArrayList<>();
    /**
     * Maps character and asset ids to download queue ids; an empty queue id means no download is
     * recorded for that id, which is what allows a new one to start.
     */
    AppPreferenceStore appPreferenceStore;

    private String TAG = "AvatarChoiceAdapter";

    public AvatarChoiceAdapter(Context mContext, List<AvatarCharacter> charList, boolean isAvatarEdit, CharacterSelectListener listener) {
        this.mContext = mContext;
        this.mCharacterList = charList;
        isAvatarEditFlag = isAvatarEdit;
        preferenceStore = new PreferenceStore(mContext);
        this.characterSelectListener = listener;
        appPreferenceStore = new AppPreferenceStore(mContext);
    }

    /**
     * Leaves mCharacterList null until setAvatarCharacterList is called; getItemCount reports 0 in
     * the meantime.
     */
    public AvatarChoiceAdapter(Context mContext, boolean isAvatarEdit, CharacterSelectListener listener) {
        this.mContext = mContext;
        isAvatarEditFlag = isAvatarEdit;
        preferenceStore = new PreferenceStore(mContext);
        this.characterSelectListener = listener;
        appPreferenceStore = new AppPreferenceStore(mContext);
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_avatar_customize_card, parent, false);
        return new AvatarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        AvatarCharacter charModel = mCharacterList.get(position);
        choiceThumbUrl = charModel.charac_thumb_image;
        // Both branches set the spinner state explicitly because a recycled holder keeps whatever
        // visibility its previous row left behind.
        if (charModel.isUpdatedCharacter()) {
            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
            Picasso.with(mContext).load(choiceThumbUrl).placeholder(R.drawable.img_place_holder).into(holder.choiceIcon);
            holder.choiceIcon.setImageAlpha(255);
        } else {
            Picasso.with(mContext).load(choiceThumbUrl).placeholder(R.drawable.img_place_holder).into(holder.choiceIcon);
            // A character not yet updated is drawn at alpha 50 out of 255, about a fifth of full
            // opacity, so it reads as not yet available.
            holder.choiceIcon.setImageAlpha(50);
            // The model's in-progress flag, set when a tap starts a download, keeps the spinner
            // showing when the row is rebound after scrolling.
            if (charModel.isDownloadInProgress()) {
                if (holder.progressBar.getVisibility() == View.INVISIBLE) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.progressBar.getVisibility() == View.VISIBLE) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Preselection only runs while the shared position is still -1: the first bound row whose
        // id equals the saved one claims it. For example, with a saved type id matching the row at
        // position 3, binding row 3 sets the position to 3, and later binds leave it alone.
        if (!isAvatarEditFlag) {
            if (ApplicationUtilities.CHOICE_SELECTED_POSITION == -1) {
                if (preferenceStore.getAvatarCharTypeID().equals(charModel.charac_char_type_id)) {
                    ApplicationUtilities.CHOICE_SELECTED_POSITION = position;
                }
            }
        } else {
            if (ApplicationUtilities.CHOICE_SELECTED_POSITION == -1) {
                if (preferenceStore.getAvatarCharID().equals(charModel.charac_char_id)) {
                    ApplicationUtilities.CHOICE_SELECTED_POSITION = position;
                }
            }
        }

        // Evaluated after the preselection above, so a row that has just claimed the position is
        // drawn selected in the same bind.
        if (ApplicationUtilities.CHOICE_SELECTED_POSITION == position) {
            holder.imgCustomizeItemLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border_selected));
        } else {
            holder.imgCustomizeItemLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border));
        }
    }

    @Override
    public int getItemCount() {
        // The list is null after the constructor without a list, until setAvatarCharacterList
        // runs.
        if (mCharacterList != null) {
            return mCharacterList.size();
        } else {
            return 0;
        }
    }

    /**
     * Sends no change notification, so the RecyclerView shows the new list only after a notify
     * call or a new layout pass.
     */
    public void setAvatarCharacterList(ArrayList<AvatarCharacter> mCharacterList) {
        this.mCharacterList = mCharacterList;
    }

    public class AvatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView choiceIcon;
        public LinearLayout imgCustomizeItemLayout;
        ProgressBar progressBar;
        AvatarTextView txtReqPoint;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            choiceIcon = (ImageView) itemView.findViewById(R.id.imgCustomizeItem);
            imgCustomizeItemLayout = (LinearLayout) itemView.findViewById(R.id.imgCustomizeItemLayout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressAvatarLoad);
            txtReqPoint = (AvatarTextView) itemView.findViewById(R.id.txtReqPoint);
            // The required-points label is always hidden in this list.
            txtReqPoint.setVisibility(View.GONE);
            imgCustomizeItemLayout.setOnClickListener(this);
        }

        /**
         * Created when the holder is built, so it posts to the thread that ran onCreateViewHolder;
         * the polling threads use it to touch views.
         */
        private Handler handler = new Handler();

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.imgCustomizeItemLayout:
                    // Notifying the old position before changing it makes that row rebind with the
                    // plain border. For example, if row 2 was selected and row 5 is tapped, rows 2
                    // and 5 both rebind and only row 5 gets the selected border.
                    notifyItemChanged(ApplicationUtilities.CHOICE_SELECTED_POSITION);
                    ApplicationUtilities.CHOICE_SELECTED_POSITION = position;
                    notifyItemChanged(ApplicationUtilities.CHOICE_SELECTED_POSITION);
                    final AvatarCharacter avatarCharacter = mCharacterList.get(position);

                    // Records the tapped character's type id in shared static state before any
                    // download happens.
                    ApplicationUtilities.AVATAR_CHAR_TYPE_SELECTED = avatarCharacter.charac_char_type_id;

                    // The queue id is looked up by character id; downloadCharacter starts a new
                    // download only when it is empty.
                    downloadCharacter(appPreferenceStore.getAssetQueueId(avatarCharacter.charac_char_id), avatarCharacter, position);
                    break;
            }
        }

        /**
         * Handles three cases. An updated character is passed straight to the listener. A
         * character that is not updated and has no recorded queue id starts the download chain. A
         * character that is not updated but already has a queue id does nothing on this tap.
         */
        private void downloadCharacter(String assetQueueId, final AvatarCharacter avatarCharacter, final int position) {
            ApplicationUtilities.monitor("CharacterList On Click " + assetQueueId + " " + (TextUtils.isEmpty(assetQueueId)) + " " + avatarCharacter.isUpdatedCharacter);
            if (!avatarCharacter.isUpdatedCharacter) {
                if (TextUtils.isEmpty(assetQueueId)) {
                    // Marks the model, not only the view, so a rebind of this row keeps the
                    // spinner visible.
                    mCharacterList.get(position).setDownloadInProgress(true);

                    progressBar.setVisibility(View.VISIBLE);
                    // Character files are stored under the app's external files directory in
                    // brarano/avchar/.
                    final File dirFile = new File(mContext.getExternalFilesDir(null) + "/brarano/avchar/");

                    // The character file is queued with its Android path, character id, update
                    // date and row position; the returned queue id is what the thread below polls.
                    final long queueId = DownloadAssetManager
                            .getDownloadAssetInstance()
                            .downloadAsset(
                                    "5",
                                    dirFile,
                                    "avchar/",
                                    mContext,
                                    avatarCharacter.charac_file_path_android,
                                    avatarCharacter.charac_char_id,
                                    avatarCharacter.charac_update_date,
                                    position
                            );
                    // Poll the download until it finishes, then fetch the character's assets on the main thread
                    Thread t1 = new Thread(new Runnable() {
                        // Runs off the UI thread and calls getDownloadStatus repeatedly; any
                        // status other than the two matched below keeps the loop going.
                        public void run() {
                            boolean isProgress = true;
                            while (isProgress) {
                                String mStatus = DownloadAssetManager
                                        .getDownloadAssetInstance()
                                        .getDownloadStatus(mContext, queueId);
                                // The loop exits when the status equals exactly "successfull",
                                // spelled as here, or "failed". A failure hides the spinner and
                                // forgets the queue id, so a later tap downloads the character
                                // again.
                                if (mStatus.equals("failed")) {
                                    isProgress = false;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            appPreferenceStore.clearAssetQueueReference(avatarCharacter.charac_char_id);
                                            mCharacterList.get(position).setDownloadInProgress(false);
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                } else if (mStatus.equals("successfull")) {
                                    isProgress = false;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the handler's thread; asset and animation
                                            // downloads start only after the character file has
                                            // succeeded.
                                            getAssets(avatarCharacter.charac_json_assets, avatarCharacter.charac_json_anim, position, avatarCharacter);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    t1.start();
                }

            } else {
                ApplicationUtilities.monitor("CharacterList On Click updatedCharacter " + avatarCharacter.charac_char_id);
                characterSelectListener.onCharacterItemSelected(position, avatarCharacter);
            }
        }

        /**
         * Rewrites the loosely formatted asset list text into objects separated by '&', queues a
         * download for each asset, then parses the animation JSON and hands it to
         * downloadAnimation.
         */
        private void getAssets(String assets_array, String json_anim, final int position, final AvatarCharacter avatarCharacter) {

            // Turn the loosely formatted asset list into JSON objects separated by '&'
            assets_array = assets_array.replace("\r\n", "");
            assets_array = assets_array.replace("[{", "{");
            assets_array = assets_array.replace("}]", "}");
            assets_array = assets_array.replace("},{", "} & {");
            // A '|' between two objects is treated the same as a comma.
            assets_array = assets_array.replace("}|{", "} & {");
            // These three replacements strip the quote before an object's opening brace and after
            // its closing brace, so objects stored as quoted strings become bare objects.
            assets_array = assets_array.replace("\"{,", "{");
            assets_array = assets_array.replace("\"{", "{");
            assets_array = assets_array.replace("}\",", "},");

            try {
                // Clearing first means a later tap replaces the previous character's assets in the
                // shared list.
                characterAssetList.clear();
                // Example: [{"a":1},{"b":2}] has become {"a":1} & {"b":2}. Splitting on '&' yields
                // two strings that are each parsed alone. Only an '&' between a closing and an
                // opening brace splits, so an '&' inside a value stays in its piece.
                String[] arrAssets = assets_array.split("(?<=\\})\\s*&\\s*(?=\\{)");
                for (int i = 0; i < arrAssets.length; i++) {
                    // Every piece must parse as an object with all five keys. A missing key throws
                    // JSONException before the download loop below, so no asset is queued.
                    JSONObject colorObject = new JSONObject(arrAssets[i]);
                    AvatarAsset asset = new AvatarAsset();
                    asset.jsonItem = colorObject;
                    asset.assetId = colorObject.getString("asset_id");
                    asset.assetName = colorObject.getString("asset_name");
                    asset.filePathAndroid = colorObject.getString("file_path_android");
                    asset.metadata = colorObject.getString("metadata");
                    asset.updateDate = colorObject.getString("update_date");
                    characterAssetList.add(asset);
                }

                for (int j = 0; j < characterAssetList.size(); j++) {
                    // The asset's index j is passed along as assetCount.
                    downloadAsset(characterAssetList.get(j), position, j, avatarCharacter);
                }

                // Strips the quotes around an embedded animation object. For example, "{"a":"x"}"
                // loses its leading quote to give {"a":"x"}", then "}" followed by a quote becomes
                // " }" to give {"a":"x" }. The last replacement covers an object whose final value
                // is not a string, such as {"a":1}".
                json_anim = json_anim.replace("\r\n", "");
                json_anim = json_anim.replace("\"{", "{");
                json_anim = json_anim.replace("\"}\"", "\" }");
                json_anim = json_anim.replace("}\"", "}");

                JSONObject jsonAnim = new JSONObject(json_anim);
                downloadAnimation(jsonAnim, position, avatarCharacter);
            } catch (JSONException e) {
                // On a parse failure the character's in-progress flag is cleared and the spinner
                // hidden, so the row no longer shows loading.
                Log.e("ChoiceAda", "JSONException:" + e.getMessage());
                avatarCharacter.setDownloadInProgress(false);
                progressBar.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Queues one asset unless a queue id is already recorded for its asset id; an asset with a
         * null Android path is not queued.
         */
        private void downloadAsset(final AvatarAsset avatarAsset, final int mPosition, final int assetCount, final AvatarCharacter avatarCharacter) {
            if (TextUtils.isEmpty(appPreferenceStore.getAssetQueueId(avatarAsset.getAssetId()))) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(20);
                progressBar.setMax(100);
                // Assets are stored under brarano/avasset/ in the app's external files directory.
                final File dirFile = new File(mContext.getExternalFilesDir(null) + "/brarano/avasset/");
                ApplicationUtilities.monitor("Downloading Asset assetId: path " + avatarAsset.filePathAndroid + " id " + avatarAsset.assetId);

                if (avatarAsset.getFilePathAndroid() != null) {
                    final long queueId = DownloadAssetManager
                            .getDownloadAssetInstance()
                            .downloadAsset(
                                    "4",
                                    dirFile,
                                    "avasset/",
                                    mContext,
                                    avatarAsset.filePathAndroid,
                                    avatarAsset.assetId,
                                    avatarAsset.updateDate,
                                    mPosition
                            );
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            boolean isProgress = true;
                            while (isProgress) {
                                String mStatus = DownloadAssetManager
                                        .getDownloadAssetInstance()
                                        .getDownloadStatus(mContext, queueId);
                                // A failed download only ends the loop
                                if (mStatus.equals("failed")) {
                                    isProgress = false;
                                } else if (mStatus.equals("successfull")) {
                                    isProgress = false;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A successful asset download only logs, and only for
                                            // index 3, the fourth asset; whether the character
                                            // counts as updated depends on the animation download
                                            // alone.
                                            if (assetCount == 3) {
                                                Log.d(TAG, "Character assets download: STATUS_SUCCESSFUL");
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                    thread.start();
                }
            }
        }

        /**
         * Reads the animation id, Android path and update date, queues the animation file, and
         * polls it. A missing key throws before anything is queued and is only logged.
         */
        private void downloadAnimation(final JSONObject jsonObject, final int position, final AvatarCharacter mAvatarCharacter) {
            try {
                String animationId = jsonObject.getString("animation_id");
                String filePathAndroid = jsonObject.getString("file_path_android");
                String updateDate = jsonObject.getString("update_date");
                progressBar.setVisibility(View.VISIBLE);
                // Animation files are stored under brarano/avanimation/.
                final File dirFile = new File(mContext.getExternalFilesDir(null) + "/brarano/avanimation/");
                ApplicationUtilities.monitor("AnimList downloading animation:" + animationId);
                final long queueId = DownloadAssetManager
                        .getDownloadAssetInstance()
                        .downloadAsset(
                                "1",
                                dirFile,
                                "avanimation/",
                                mContext,
                                filePathAndroid,
                                animationId,
                                updateDate,
                                position
                        );
                progressBar.setProgress(0);
                progressBar.setMax(100);

                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        boolean isProgress = true;
                        while (isProgress) {
                            String mStatus = DownloadAssetManager
                                    .getDownloadAssetInstance()
                                    .getDownloadStatus(mContext, queueId);
                            // A failed download ends the loop and hides the spinner; the
                            // character stays not updated.
                            if (mStatus.equals("failed")) {
                                isProgress = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCharacterList.get(position).setDownloadInProgress(false);
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                            } else if (mStatus.equals("successfull")) {
                                isProgress = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success shows the row at full opacity, marks the model
                                        // updated so later binds and taps treat it as ready,
                                        // rebinds every row, and then passes the character to the
                                        // listener, the same call an updated character gets on a
                                        // tap.
                                        choiceIcon.setImageAlpha(255);
                                        progressBar.setVisibility(View.INVISIBLE);
                                        mCharacterList.get(position).isUpdatedCharacter = true;
                                        notifyDataSetChanged();

                                        characterSelectListener.onCharacterItemSelected(position, mCharacterList.get(position));
                                    }
                                });
                            }
                        }
                    }
                });
                thread.start();

            } catch (JSONException e) {
                Log.e(TAG, "Exception:" + e.getMessage());
            }
        }
    }


    /**
     * Receives the row position and its character once that character is ready, either on a tap or
     * after its animation download succeeds.
     */
    public interface CharacterSelectListener {
        void onCharacterItemSelected(int index, AvatarCharacter avatarCharacter);
    }

}
