/*
 * Shows chat animations as round thumbnails, keeps one selected row, and on a tap either passes
 * the animation straight to a ChatAnimationClickListener or downloads its file first.
 * setChatAnimations fills the list, and onBindViewHolder draws each row from that list and the
 * static selected position. The holder's click handler drives the download. A download is tracked
 * by a queue id stored in AppPreferenceStore and by polling DownloadAssetManager on a background
 * thread. Results are posted to the holder's Handler, which updates the row and calls the
 * listener. Taps are ignored while the global
 * ApplicationUtilities.isChatAnimationDownloadInProgress flag is true.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import java.io.File;
import java.util.ArrayList;

public class ChatAnimationAdapter extends RecyclerView.Adapter<ChatAnimationAdapter.ChatAnimViewHolder> {
    /**
     * Static, so one selected index is shared by every adapter instance. Each constructor resets
     * it to -1, which matches no row, so a new adapter starts with all borders blue.
     */
    private static int CHAT_ANIMATION_SELECTED_POSITION = -1;
    private Context context;

    private ArrayList<ChatAnimation> chatAnimations = new ArrayList<>();
    private final ChatAnimationClickListener chatAnimClickListenr;
    private AppPreferenceStore appPreferenceStore;

    public ChatAnimationAdapter(Context context, ChatAnimationClickListener chatAnimClickListenr) {
        this.context = context;
        CHAT_ANIMATION_SELECTED_POSITION = -1;
        appPreferenceStore = new AppPreferenceStore(context);
        this.chatAnimClickListenr = chatAnimClickListenr;
    }

    @Override
    public ChatAnimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_chat_anim, parent, false);
        return new ChatAnimViewHolder(view);
    }

    /**
     * Copies the given items into the adapter's own list rather than keeping the caller's list,
     * then redraws every row. The ChatAnimation objects themselves are shared, so a flag set on
     * one is seen through both lists.
     */
    public void setChatAnimations(ArrayList<ChatAnimation> chatAnimations) {
        this.chatAnimations.clear();
        this.chatAnimations.addAll(chatAnimations);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ChatAnimViewHolder holder, int position) {

        ChatAnimation chatAnimation = chatAnimations.get(position);
        // The position is stored as a string tag so the click handler can tell which row was
        // tapped. It is set again on every bind, so a recycled view carries its current position.
        holder.itemView.setTag("" + position);
        Glide.with(context)
                .load(chatAnimation.getThumbImage())
                .into(holder.animImg);

        // Items whose isUpdatedAnim flag is false are drawn at half opacity. After a successful
        // download the flag is set and the row is redrawn at full opacity.
        if (chatAnimation.isUpdatedAnim()) {
            holder.animImg.setAlpha(1f);
        } else {
            holder.animImg.setAlpha(0.5f);
        }

        // Only the row at the shared selected index gets the red border. Every other row gets the
        // blue one, and so do all rows while the index is -1.
        if (CHAT_ANIMATION_SELECTED_POSITION == position) {
            holder.layoutAnim.setBackgroundResource(R.drawable.circular_border_red_anim);
        } else {
            holder.layoutAnim.setBackgroundResource(R.drawable.circular_border_blue_anim);
        }
    }

    @Override
    public int getItemCount() {
        if (chatAnimations.size() != 0) {
            return chatAnimations.size();
        }
        return 0;
    }

    public class ChatAnimViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout layoutAnim;
        private CircleImageView animImg;
        private ProgressBar progressBar;
        private Handler handler = new Handler();

        public ChatAnimViewHolder(View itemView) {
            super(itemView);

            layoutAnim = (LinearLayout) itemView.findViewById(R.id.layoutChatAnim);
            animImg = (CircleImageView) itemView.findViewById(R.id.imgAnimItem);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressAvatarLoad);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped entirely, without changing the selection, while the global download
            // flag is set.
            if (ApplicationUtilities.isChatAnimationDownloadInProgress) {
                return;
            }

            int position = Integer.parseInt("" + v.getTag());
            progressBar.setVisibility(View.VISIBLE);
            // Both rows are only marked changed here. When they rebind, the static index already
            // holds the new position, so moving from row 2 to row 5 redraws row 2 blue and row 5
            // red.
            notifyItemChanged(CHAT_ANIMATION_SELECTED_POSITION);
            CHAT_ANIMATION_SELECTED_POSITION = position;
            notifyItemChanged(CHAT_ANIMATION_SELECTED_POSITION);
            ChatAnimation chatAnimation = chatAnimations.get(position);
            downloadAndApplyAnimationToAvatar(chatAnimation, position);
        }

        /**
         * Already-updated animations skip the download: the spinner is hidden and the listener
         * gets the animation object with the mode string "normal_animation". Others go through
         * downloadAnimation, which calls the listener only after the file arrives.
         */
        private void downloadAndApplyAnimationToAvatar(ChatAnimation chatAnimation, int position) {
            if (!ApplicationUtilities.isChatAnimationDownloadInProgress) {
                if (!chatAnimation.isUpdatedAnim()) {
                    downloadAnimation(chatAnimation, position);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    chatAnimClickListenr.onChatAnimationClicked(chatAnimation.getChatAnimObj(), "normal_animation");
                }
            }
        }

        private void downloadAnimation(final ChatAnimation chatAnimation, final int position) {
            // Target directory for animation files, under the app's external files directory.
            File f = new File(context.getExternalFilesDir(null) + "/brarano/avchatanimation/");
            // If a queue id is already stored for this animation, a download was queued before.
            // While that download is still pending, running or paused no new one is started;
            // otherwise (e.g. it was interrupted) the stored reference is cleared and a new
            // download is started.
            String assetRefId = appPreferenceStore.getAssetQueueId(chatAnimation.getChatAnimationId());
            if (!TextUtils.isEmpty(assetRefId)) {
                // The stored queue id must parse as a long, because Long.parseLong throws
                // otherwise.
                String status = DownloadAssetManager.getDownloadAssetInstance().getDownloadStatus(context, Long.parseLong(assetRefId));
                if (!status.equals("pending") && !status.equals("running") && !status.equals("paused")) {
                    appPreferenceStore.clearAssetQueueReference(chatAnimation.getChatAnimationId());
                    assetRefId = null;
                }
            }
            if (TextUtils.isEmpty(assetRefId)) {
                final long queueId = DownloadAssetManager.getDownloadAssetInstance().downloadAsset("10", f, "avchatanimation/", context, chatAnimation.getFilePathAndroid(), chatAnimation.getChatAnimationId(), chatAnimation.getUpdateDate(), position);
                // A background thread polls the download status until it reads "successfull", or
                // "failed", which only hides the spinner. The result is posted through the holder's Handler, which is created on
                // the thread that built the holder, so the UI work runs there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isDownloadinProgress = true;
                        while (isDownloadinProgress) {
                            // Any status other than "failed" or "successfull" keeps the loop
                            // polling, so the thread runs until one of those two is reported.
                            String status = DownloadAssetManager.getDownloadAssetInstance().getDownloadStatus(context, queueId);
                            if (status.equals("failed")) {
                                isDownloadinProgress = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                            } else if (status.equals("successfull")) {
                                isDownloadinProgress = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the stored queue id is cleared and the
                                        // listener gets the animation. The item is then marked
                                        // updated, so later taps apply it without downloading.
                                        appPreferenceStore.clearAssetQueueReference(chatAnimation.getChatAnimationId());
                                        chatAnimClickListenr.onChatAnimationClicked(chatAnimation.getChatAnimObj(), "normal_animation");
                                        chatAnimation.setUpdatedAnim(true);
                                        // indexOf finds the item by equals in the current list. If
                                        // setChatAnimations replaced the list after the tap and it
                                        // holds no equal item, index is -1 and no list entry is
                                        // marked or row redrawn.
                                        int index = chatAnimations.indexOf(chatAnimation);
                                        if (index >= 0) {
                                            chatAnimations.get(index).setUpdatedAnim(true);
                                        }
                                        // Clears the global flag that onClick checks, so taps are
                                        // accepted again.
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
                }).start();
            }
        }
    }
}
