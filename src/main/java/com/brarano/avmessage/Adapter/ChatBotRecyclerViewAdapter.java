/*
 * Shows chat messages as left or right text rows. getItemViewType picks the layout resource id
 * from the message status, and onCreateViewHolder always inflates it into a TextViewHolder. Its
 * bindItem first runs BaseViewHolder's binding of the avatar, sender name, time and date
 * separator, then picks the message text. The message list is shared with the caller and grows
 * through addMessage.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarano.avmessage.R;
import com.brarano.avmessage.SpikaChat.models.Message;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.SpikaChat.utils.Tools;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatBotRecyclerViewAdapter extends RecyclerView.Adapter<ChatBotRecyclerViewAdapter.BaseViewHolder> {

    private Context mContext;
    private String TAG = "MessageRecAdapter";

    private List<Message> data;
    private PreferenceStore preferenceStore;

    private User myUser;


    public ChatBotRecyclerViewAdapter(Context context, List<Message> data,
                                      User myUser) {
        this.mContext = context;
        // The caller's list is used directly, not copied, so messages added outside addMessage
        // need their own notify call before they appear.
        this.data = data;
        this.myUser = myUser;
        this.preferenceStore = new PreferenceStore(mContext);
    }

    /**
     * Inserts at the end and rebinds the previous row; Math.max keeps the index at 0 for the first
     * message. Adding a fifth message inserts at 4 and refreshes 3.
     */
    public void addMessage(Message msg) {
        data.add(msg);
        notifyItemInserted(data.size() - 1);
        notifyItemChanged(Math.max(0, data.size() - 2));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public Message getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);

        // The layout resource id is itself the view type. Status 1 gives the right-side layout,
        // and any other status gives the left-side one.
        return (message.status == 1) ? R.layout.item_message_text_right : R.layout.item_message_text_left;

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int layoutResId) {

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

        // Both layouts are bound the same way, so every row gets a TextViewHolder.
        return new TextViewHolder(view);

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindItem(position);
    }

    public interface Binder {
        void bindItem(int position);
    }

    public class TextViewHolder extends BaseViewHolder {
        TextView messageTV;
        boolean isLongActivated;

        public TextViewHolder(View itemView) {
            super(itemView);
            messageTV = (TextView) itemView.findViewById(R.id.message);
            isLongActivated = false;
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);
            // A deleted value other than -1 and 0 is taken as the deletion time. It is shown after
            // the localized label, formatted as year/month/day with kk, an hour from 1 to 24.
            if (message.deleted != -1L && message.deleted != 0) {
                String text = messageTV.getContext().getString(R.string.message_deleted_at) + " " + Tools.generateDate("yyyy/MM/dd kk:mm:ss", message.deleted);
                messageTV.setText(text);
            } else if (message.type == 1000) {
                String text = message.user.name + " " + messageTV.getContext().getString(R.string.joined_to_conversation);
                messageTV.setText(text);
            } else if (message.type == 1001) {
                String text = message.user.name + " " + messageTV.getContext().getString(R.string.left_from_conversation);
                messageTV.setText(text);
            } else {
                messageTV.setText(message.message);
            }
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder implements Binder {

        Message message;
        ImageView avatar;
        TextView name;
        View parentView;
        TextView time;
        TextView dateSeparator;
        RelativeLayout rlDateSeparator;

        public BaseViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            parentView = itemView.findViewById(R.id.parentView);
            time = (TextView) itemView.findViewById(R.id.time);
            dateSeparator = (TextView) itemView.findViewById(R.id.dateSeparatorTV);
            rlDateSeparator = (RelativeLayout) itemView.findViewById(R.id.rlDateSeparator);
        }

        @Override
        public void bindItem(int position) {
            message = data.get(position);
            // Status 1 marks the user's own message, whose avatar is loaded from the sender's URL.
            // The profile placeholder is used while loading and on error, and is set as the
            // background when the URL is null or rejected. Other messages show the app icon.
            if (message.status == 1) {
                // Me
                if (message.user.avatarURL != null) {
                    try {
                        Picasso.with(mContext).load(message.user.avatarURL)
                                .placeholder(R.drawable.feed_profile_ph)
                                .error(R.drawable.feed_profile_ph).into(avatar);
                    } catch (IllegalArgumentException ie) {
                        avatar.setBackground(mContext.getResources().getDrawable(R.drawable.feed_profile_ph));
                    }
                } else {
                    avatar.setBackground(mContext.getResources().getDrawable(R.drawable.feed_profile_ph));
                }
            } else {
                avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_icon));
            }

            if (message != null) {
                // Unlike the chatbot list, every row shows the sender name and time.
                name.setVisibility(View.VISIBLE);
                name.setText(message.user.name);

                // The time shown is the message's time. "hh:mm a" gives a 12-hour hour with an
                // AM/PM marker, for example "02:05 PM".
                long timeMilSec = message.created;
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                Date actualTime = new Date(timeMilSec);
                time.setText(format.format(actualTime));

                // Only the first row shows the date separator, and it holds that message's date.
                if (position == 0) {
                    rlDateSeparator.setVisibility(View.VISIBLE);
                    Date date = new Date(message.created);
                    // get formatted date
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    dateSeparator.setText(dateFormat.format(date));
                } else {
                    rlDateSeparator.setVisibility(View.GONE);
                }
            }
        }
    }
}
