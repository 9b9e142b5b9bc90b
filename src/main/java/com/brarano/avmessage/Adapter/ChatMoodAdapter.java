/*
 * Lists mood animations as thumbnails, marks the selected one, and on a tap either applies an
 * animation that is already downloaded or downloads it first. Thumbnails load through Glide at
 * full opacity when isUpdatedAnim is true and at half opacity otherwise, and the selected position
 * gets a red border instead of a blue one. A tap goes through downloadAndApplyAnimationToAvatar.
 * When a download is needed, downloadAnimation queues it with DownloadAssetManager and polls its
 * status on a new thread; on success it hands the animation to the ChatAnimationClickListener,
 * marks it downloaded and redraws the row on the UI thread. Taps are ignored while the shared
 * ApplicationUtilities.isChatAnimationDownloadInProgress flag is set.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.ChatAnimation;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadAssetManager;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.callback.ChatAnimationClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class ChatMoodAdapter extends RecyclerView.Adapter<ChatMoodAdapter.ChatMoodViewHolder> {

    /**
     * Static, so it is shared by every instance; -1 means no mood is selected, and the constructor
     * resets it.
     */
    private static int CHAT_MOOD_SELECTED_POSITION = -1;
    private ArrayList<ChatAnimation> chatAnimations;
    private Context context;
    private ChatAnimationClickListener chatAnimClickListener;
    private AppPreferenceStore appPreferenceStore;

    public ChatMoodAdapter(Context context, ChatAnimationClickListener chatAnimClickListener) {
        // The adapter keeps its own list, filled by setChatAnimations; until then it shows no
        // rows.
        chatAnimations = new ArrayList<>();
        this.context = context;
        this.chatAnimClickListener = chatAnimClickListener;
        CHAT_MOOD_SELECTED_POSITION = -1;
        appPreferenceStore = new AppPreferenceStore(context);
    }

    @Override
    public ChatMoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_anim, parent, false);
        return new ChatMoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatMoodViewHolder holder, int position) {
        ChatAnimation chatAnim = chatAnimations.get(position);

        // The bound position is stored as a string tag so onClick can read it back.
        holder.itemView.setTag("" + position);

        // DiskCacheStrategy.NONE keeps the thumbnails out of Glide's disk cache.
        Glide.with(context).load(chatAnim.getThumbImage()).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.animImg);

        // Full opacity marks an animation that is already downloaded, and half opacity one that
        // still needs a download.
        if (chatAnim.isUpdatedAnim()) {
            Log.d("MOOD 250", "" + position);
            holder.animImg.setAlpha(1.0f);
        } else {
            Log.d("MOOD 50", "" + position);
            holder.animImg.setAlpha(0.5f);
        }

        if (CHAT_MOOD_SELECTED_POSITION == position) {
            holder.layoutMood.setBackgroundResource(R.drawable.circular_border_red_anim);
        } else {
            holder.layoutMood.setBackgroundResource(R.drawable.circular_border_blue_anim);
        }
    }

    public void setChatAnimations(ArrayList<ChatAnimation> chatAnimations) {
        this.chatAnimations.clear();
        // Items are copied into this adapter's list, so later changes to the caller's list don't
        // show until this is called again.
        this.chatAnimations.addAll(chatAnimations);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return chatAnimations.size() != 0 ? chatAnimations.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class ChatMoodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout layoutMood;
        private CircleImageView animImg;
        private ProgressBar progressBar;
        private Handler handler = new Handler();

        public ChatMoodViewHolder(View itemView) {
            super(itemView);

            layoutMood = (LinearLayout) itemView.findViewById(R.id.layoutChatAnim);
            animImg = (CircleImageView) itemView.findViewById(R.id.imgAnimItem);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressAvatarLoad);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (ApplicationUtilities.isChatAnimationDownloadInProgress) {
                return;
            }

            // The tag set in onBindViewHolder gives the position; the old and new positions are
            // both redrawn, so the old row turns blue and the new one red.
            int position = Integer.parseInt(String.valueOf(v.getTag()));
            Log.d("MOOD ", "" + position);
            notifyItemChanged(CHAT_MOOD_SELECTED_POSITION);
            CHAT_MOOD_SELECTED_POSITION = position;
            notifyItemChanged(CHAT_MOOD_SELECTED_POSITION);

            // The spinner stays visible until the animation is applied or its download ends.
            progressBar.setVisibility(View.VISIBLE);
            Log.d("MOOD ", position + " " + CHAT_MOOD_SELECTED_POSITION);
            downloadAndApplyAnimationToAvatar(chatAnimations.get(position), position);
        }

        private void downloadAndApplyAnimationToAvatar(final ChatAnimation chatAnimation, final int position) {
            if (ApplicationUtilities.isChatAnimationDownloadInProgress) {
                return;
            }

            // Animations not yet downloaded go to downloadAnimation; otherwise the animation
            // object is passed to the listener at once with the type mood_animation.
            if (!chatAnimation.isUpdatedAnim()) {
                downloadAnimation(chatAnimation, position);
                return;
            }

            progressBar.setVisibility(View.INVISIBLE);
            chatAnimClickListener.onChatAnimationClicked(chatAnimation.getChatAnimObj(), "mood_animation");
        }

        private void downloadAnimation(final ChatAnimation chatAnimation, final int position) {
            // Downloads go into a fixed folder under the app's external files directory.
            File chatAnimationFileDir = new File(context.getExternalFilesDir(null) + "/brarano/avchatanimation/");
            // A stored queue id means this animation already had a download queued. While it is
            // still pending, running or paused no second one is started; otherwise (e.g. it was
            // interrupted) the stored reference is cleared and a new download is started.
            String assetRefId = appPreferenceStore.getAssetQueueId(chatAnimation.getChatAnimationId());
            if (!TextUtils.isEmpty(assetRefId)) {
                // The stored id is parsed as a long download id; a non-numeric value would throw.
                String status = DownloadAssetManager.getDownloadAssetInstance().getDownloadStatus(context, Long.parseLong(assetRefId));
                if (status.equals("pending") || status.equals("running") || status.equals("paused")) {
                    return;
                }
                appPreferenceStore.clearAssetQueueReference(chatAnimation.getChatAnimationId());
            }

            // The returned queue id is what the polling thread checks; the animation's id, update
            // date and list position go with the request.
            final long animDownloadQueueId = DownloadAssetManager.getDownloadAssetInstance()
                    .downloadAsset("10",
                            chatAnimationFileDir,
                            "avchatanimation/",
                            context,
                            chatAnimation.getFilePathAndroid(),
                            chatAnimation.getChatAnimationId(),
                            chatAnimation.getUpdateDate(), position);


            // Polls the download status until it completes, then applies the animation on the UI thread
            final Runnable runnable = new Runnable() {
                // This busy loop polls on a background thread and ends when the status is exactly
                // "successfull", or "failed", which only hides the spinner.
                @Override
                public void run() {
                    boolean animationDownloading = true;
                    while (animationDownloading) {
                        // Any status other than failed or successfull keeps the loop running and
                        // queries the status again at once.
                        String status = DownloadAssetManager.getDownloadAssetInstance().getDownloadStatus(context, animDownloadQueueId);
                        if (status.equals("failed")) {
                            animationDownloading = false;
                            // handler was created with the holder on the UI thread, where
                            // RecyclerView builds holders, so these posts run the view changes
                            // there.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });
                        } else if (status.equals("successfull")) {
                            animationDownloading = false;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears the stored queue id so a later tap does not find this
                                    // finished download.
                                    appPreferenceStore.clearAssetQueueReference(chatAnimation.getChatAnimationId());
                                    chatAnimClickListener.onChatAnimationClicked(chatAnimation.getChatAnimObj(), "mood_animation");
                                    // Both the passed object and its entry in the current list are
                                    // marked, since setChatAnimations may have refilled the list.
                                    // indexOf uses equals, and when it returns -1 the row is
                                    // neither updated nor redrawn.
                                    chatAnimation.setUpdatedAnim(true);
                                    int index = chatAnimations.indexOf(chatAnimation);
                                    if (index >= 0) {
                                        chatAnimations.get(index).setUpdatedAnim(true);
                                    }
                                    // Clears the shared flag so that taps on any mood are accepted
                                    // again.
                                    ApplicationUtilities.isChatAnimationDownloadInProgress = false;
                                    progressBar.setVisibility(View.INVISIBLE);
                                    if (index >= 0) {
                                        notifyItemChanged(index);
                                    }
                                }
                            });
                        }
                    }
                }
            };

            // Each download gets its own thread, which ends once the loop sees failed or
            // successfull.
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

}
