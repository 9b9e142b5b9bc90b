/*
 * Lists chatbot conversation messages and chooses each row's layout from the message type and
 * status. getItemViewType returns a layout resource id, which onCreateViewHolder inflates and uses
 * to pick TextViewHolder or ImageListViewHolder. Both extend BaseViewHolder, whose bindItem stores
 * the message at the position and sets its avatar before the subclass fills its own views.
 * Image-list rows hold a horizontal nested RecyclerView with one card per messageArray entry, each
 * with an optional image and "see more" link. Taps on a card image go to the hosting Context,
 * which must implement ChatBotListItemListener.
 */
package com.brarano.avmessage.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.SpikaChat.models.Message;
import com.brarano.avmessage.SpikaChat.models.User;
import com.brarano.avmessage.UserProfile.ProfileEnlargeViewFragment;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatBotMsgListViewAdapter extends RecyclerView.Adapter<ChatBotMsgListViewAdapter.BaseViewHolder> {

    /**
     * Values of Message.type that select the plain text and image list layouts. Type 3 selects the
     * file layouts, and any other value selects the left text layout.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE_LIST = 2;
    private ServiceResultReceiver mReceiver;
    private String TAG = "MessageRecAdapter";
    private Context mContext;
    ProgressDialog progressDialog;
    private List<Message> data;
    private ChatBotListItemListener chatBotListItemListener;
    private User myUser;
    private PreferenceStore preferenceStore;

    public ChatBotMsgListViewAdapter(Context context, List<Message> data,
                                     User myUser) {
        this.mContext = context;
        // The context doubles as the listener for card image taps, so it must implement
        // ChatBotListItemListener or this cast throws ClassCastException.
        this.chatBotListItemListener = (ChatBotListItemListener) context;
        // The caller's list is kept, not copied, so addMessage and clearMessages change that same
        // list.
        this.data = data;
        this.myUser = myUser;
        this.preferenceStore = new PreferenceStore(mContext);
    }

    /**
     * Appends to the end, announces the insert, then rebinds the row before it, which was the
     * previous last message. With one message in the list, Math.max keeps the index at 0. For
     * example, growing from 4 to 5 messages inserts at 4 and refreshes 3.
     */
    public void addMessage(Message msg) {
        data.add(msg);
        notifyItemInserted(data.size() - 1);
        notifyItemChanged(Math.max(0, data.size() - 2));
    }

    public void clearMessages(){
        data.clear();
        notifyDataSetChanged();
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

    /**
     * The returned value is a layout resource id, not a small constant, so onCreateViewHolder
     * receives it as layoutResId and inflates it directly. Status 1 picks a right-side layout, and
     * any other status picks a left-side one.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        int layout = 0;

        switch (message.type) {
            /**
             * Plain Message
             */
            case TYPE_TEXT:
                layout = (message.status == 1) ? R.layout.item_message_text_right : R.layout.item_message_text_left;
                break;
            /**
             * Rich text Message
             */
            case TYPE_IMAGE_LIST:
                // An image list message with status 1 uses the plain right text layout, so
                // TextViewHolder binds it and only message.message is shown.
                layout = (message.status == 1) ? R.layout.item_message_text_right : R.layout.item_message_image_list_left;
                break;
            /**
             * File Message
             */
            case 3:
                layout = (message.status == 1) ? R.layout.item_message_file_right : R.layout.item_message_file_left;
                break;
            default:
                layout = R.layout.item_message_text_left;
                break;

        }
        return layout;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int layoutResId) {

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

        // The holder follows the layout id. The two text layouts, and any layout not listed below
        // such as the file layouts, get a TextViewHolder. Only the image layouts get an
        // ImageListViewHolder with a nested list.
        if (layoutResId == R.layout.item_message_text_left || layoutResId == R.layout.item_message_text_right) {
            return new TextViewHolder(view);
        } else if (layoutResId == R.layout.item_message_image_left || layoutResId == R.layout.item_message_image_list_left) {
            return new ImageListViewHolder(view);
        } else {
            return new TextViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each holder binds itself through the Binder interface, and BaseViewHolder sets the
        // shared parts first.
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
            messageTV.setText(message.message);
        }
    }

    public class ImageListViewHolder extends BaseViewHolder {
        RecyclerView imageItems;
        boolean isLongActivated;

        public ImageListViewHolder(View itemView) {
            super(itemView);
            imageItems = (RecyclerView) itemView.findViewById(R.id.imageListView);
            // The nested list is set up once per holder with a horizontal LinearLayoutManager;
            // only its adapter changes on each bind.
            imageItems.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            imageItems.setLayoutManager(layoutManager);
            isLongActivated = false;
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);
            // A new card adapter wrapping the bound message is created on every bind, so a
            // recycled holder never shows the previous message's cards.
            imageItems.setAdapter(new MyRecyclerViewAdapter(mContext, message));
        }

        public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

            private String[] mData;
            private LayoutInflater mInflater;

            MyRecyclerViewAdapter(Context context, Message message) {
                this.mInflater = LayoutInflater.from(context);
                // Card titles come from messageArray. imageUrls and hyperLinks are read from the
                // outer holder's current message at the same index, so when present they must be
                // at least as long as messageArray.
                this.mData = message.messageArray;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = mInflater.inflate(R.layout.item_imageview_simple, parent, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, final int position) {
                String animal = mData[position];
                holder.myTextView.setText(animal);

                // A card shows its image only when imageUrls exists and has a non-empty entry at
                // this index. The URL is also stored as a tag on the image view so the click
                // handler can pass it on.
                if (message.imageUrls != null && !TextUtils.isEmpty(message.imageUrls[position])) {
                    holder.myImageView.setTag(R.id.recycler_image_item, message.imageUrls[position]);
                    holder.myImageView.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(message.imageUrls[position])
                            .placeholder(R.drawable.img_place_holder)
                            .into(holder.myImageView);
                } else {
                    holder.myImageView.setVisibility(View.GONE);
                }

                // The link is wrapped as an HTML anchor with the text "see more", and
                // LinkMovementMethod makes it open when tapped. Without a link the text is cleared
                // and the view hidden, so a recycled card keeps no old link.
                if (message.hyperLinks != null && message.hyperLinks[position] != null) {
                    holder.myLinkTextView.setVisibility(View.VISIBLE);
                    holder.myLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    String link = "<a href='" + message.hyperLinks[position] + "'>see more</a>";
                    holder.myLinkTextView.setText(Html.fromHtml(link));
                    holder.myLinkTextView.setLinkTextColor(Color.RED);
                } else {
                    holder.myLinkTextView.setText(null);
                    holder.myLinkTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                // The count comes from the holder's current message, the same one the constructor
                // took messageArray from.
                return message.messageArray.length;
            }

            String getItem(int id) {
                return mData[id];
            }
            public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private ProfileEnlargeViewFragment profileViewFragment;
                ImageView myImageView;
                TextView myTextView;
                TextView myLinkTextView;

                ViewHolder(View itemView) {
                    super(itemView);
                    myImageView = (ImageView) itemView.findViewById(R.id.recycler_image_item);
                    myTextView = (TextView) itemView.findViewById(R.id.cardText);
                    myLinkTextView = (TextView) itemView.findViewById(R.id.cardLinkText);
                    // Both the card and its image listen for taps. Only a tap on the image view
                    // that carries a URL tag reaches the listener; taps elsewhere on the card do
                    // nothing.
                    itemView.setOnClickListener(this);
                    myImageView.setOnClickListener(this);
                }

                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.recycler_image_item) {
                        if (view.getTag(R.id.recycler_image_item) != null) {
                            chatBotListItemListener.onChatBotListItemListener(view.getTag(R.id.recycler_image_item).toString());
                        }
                    }
                }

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
            // Status 1 marks the user's own message, whose avatar is loaded from the sender's URL
            // with the profile placeholder while loading or on error. Other messages show the
            // fixed bot icon.
            if (message.status == 1) {
                // Me
                if (message.user.avatarURL != null) {
                    try {
                        Picasso.with(mContext).load(message.user.avatarURL)
                                .placeholder(R.drawable.feed_profile_ph)
                                .error(R.drawable.feed_profile_ph).into(avatar);
                    } catch (IllegalArgumentException ie) {
                        // If Picasso rejects the URL with IllegalArgumentException, the
                        // placeholder is set as the background instead.
                        avatar.setBackground(mContext.getResources().getDrawable(R.drawable.feed_profile_ph));
                    }
                } else {
                    avatar.setBackground(mContext.getResources().getDrawable(R.drawable.feed_profile_ph));
                }
            } else {
                avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bot_icon_filled));

            }

            if (message != null) {

                // Sender name and time are always hidden in this list.
                name.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
                if (position == 0) {
                    rlDateSeparator.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    // get formatted currentDate format
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    dateSeparator.setText(dateFormat.format(date));
                } else {
                    rlDateSeparator.setVisibility(View.GONE);
                }
                rlDateSeparator.setVisibility(View.GONE);
                dateSeparator.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Implemented by the hosting Context; receives the image URL of a tapped card.
     */
    public interface ChatBotListItemListener{
        void onChatBotListItemListener(String id);
    }
}
