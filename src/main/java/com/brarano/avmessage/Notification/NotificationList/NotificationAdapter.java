/*
 * Binds a list of Notification objects to RecyclerView rows and sends row taps back to a
 * NotificationListener. onBindViewHolder picks which action area is visible, first from the
 * notification type and then from the thumbnail URL, and loads images through Glide via
 * setCommentThumImage. The adapter holds the caller's list by reference, so setNotificationList,
 * clearNotificationList and removeComment all act on that shared list. Taps go through the view
 * holder, which checks for a network, looks up the current row and reports a code or a callback
 * for the tapped view.
 */
package com.brarano.avmessage.Notification.NotificationList;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Notification.Notification;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.network.VolleySingleton;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private static final String PROFILE_PIC = "profile-img";
    private static final String THUMB_PIC = "thumb_img";
    private static final String TAG = NotificationAdapter.class.getSimpleName();
    public String status;
    NotificationListener notificationListener;
    ImageLoader imageLoader;
    /**
     * Stays null until a list is given; getItemCount reports 0 while it is null, but
     * onBindViewHolder and the click handler index it directly.
     */
    ArrayList<Notification> notificationArrayList = null;
    private LayoutInflater inflater;
    private Context context;
    String strUserId;
    String postedByUserID;

    public NotificationAdapter(Context context, String strUserId,
                               String postedByUserID,
                               NotificationListener notificationListener,
                               final ArrayList<Notification> notificationArrayList) {
        this.context = context;
        this.strUserId = strUserId;
        this.postedByUserID = postedByUserID;

        inflater = LayoutInflater.from(context);
        this.notificationListener = notificationListener;
        imageLoader = VolleySingleton.getsInstance().getmImageLoader();
        // Keeps the caller's list itself, not a copy, so clearNotificationList later empties the
        // caller's list too.
        this.notificationArrayList = notificationArrayList;

    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // applies the layout params from item_notification.
        View view = inflater.inflate(R.layout.item_notification, parent, false);
        NotificationAdapter.NotificationViewHolder viewHolder = new NotificationAdapter.NotificationViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, int position) {
        Notification notification = notificationArrayList.get(position);
        holder.descriptionTxt.setText(ApplicationUtilities.unescapeJava(notification.getNotificationTitle()) );
        holder.txtDateTime.setText(notification.getnDate());
        holder.itemView.setTag(notification);

        // Type "1" shows the friend-request add/deny area, "2" and "3" show the say-hi area, "8"
        // hides all three views, and any other type shows the description image. Each branch sets
        // all three views because a recycled row keeps the previous row's visibility, and
        // INVISIBLE keeps the hidden view's space in the row.
        if(notification.getNotificationType().equals("1")){
            holder.friendRequestLayout.setVisibility(View.VISIBLE);
            holder.sayHILayout.setVisibility(View.INVISIBLE);
            holder.notificationDescImage.setVisibility(View.INVISIBLE);
        }else if(notification.getNotificationType().equals("2")){
            holder.friendRequestLayout.setVisibility(View.INVISIBLE);
            holder.sayHILayout.setVisibility(View.VISIBLE);
            holder.notificationDescImage.setVisibility(View.INVISIBLE);
        }else if(notification.getNotificationType().equals("3")){
            holder.friendRequestLayout.setVisibility(View.INVISIBLE);
            holder.sayHILayout.setVisibility(View.VISIBLE);
            holder.notificationDescImage.setVisibility(View.INVISIBLE);
        }else if(notification.getNotificationType().equals("8")){
            holder.friendRequestLayout.setVisibility(View.INVISIBLE);
            holder.notificationDescImage.setVisibility(View.INVISIBLE);

            holder.sayHILayout.setVisibility(View.INVISIBLE);
        }else {
            holder.sayHILayout.setVisibility(View.INVISIBLE);
            holder.friendRequestLayout.setVisibility(View.INVISIBLE);
            holder.notificationDescImage.setVisibility(View.VISIBLE);

        }

        // "0" means no picture; clearing Glide's pending load and the drawable stops a recycled
        // row from showing the previous notification's picture.
        if (!notification.getProfilePic().equals("0")) {
            setCommentThumImage(PROFILE_PIC, notification.getProfilePic(), holder.profilePicImg);
        } else {
            Glide.clear(holder.profilePicImg);
            holder.profilePicImg.setImageDrawable(null);
        }
        // A real thumbnail overrides the type-based choice above, e.g. type "1" with thumbnail
        // "a.jpg" ends with the friend-request buttons hidden and the image shown; with "0" the
        // type-based visibility stands but the image is emptied.
        if (!notification.getThumbImageUrl().equals("0")) {
            holder.friendRequestLayout.setVisibility(View.INVISIBLE);
            holder.notificationDescImage.setVisibility(View.VISIBLE);
            holder.sayHILayout.setVisibility(View.INVISIBLE);
            setCommentThumImage(THUMB_PIC, notification.getThumbImageUrl(), holder.notificationDescImage);
        } else {
            Glide.clear(holder.notificationDescImage);
            holder.notificationDescImage.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        if (notificationArrayList != null) {
            return notificationArrayList.size();
        } else {
            return 0;
        }
    }

    /**
     * Only swaps the reference and sends no notification, so the caller must call a notify method
     * before the rows change.
     */
    public void setNotificationList(ArrayList<Notification> notificationArrayList) {
        this.notificationArrayList = notificationArrayList;

    }

    /**
     * Empties the shared list in place without notifying the RecyclerView.
     */
    public void clearNotificationList() {
        if (notificationArrayList != null && notificationArrayList.size() > 0) {
            notificationArrayList.clear();
        }
    }

    /**
     * An empty URL does nothing, leaving whatever image the view already had. Profile pictures
     * load with no placeholder, while thumbnails show img_place_holder until loaded; fitCenter
     * scales the image to fit inside the view.
     */
    private void setCommentThumImage(String from, String imageUrl, ImageView imageViewPic) {
        if (!imageUrl.equals("") && imageUrl != null) {
            imageViewPic.setBackgroundColor(Color.WHITE);
            if (from.equals(PROFILE_PIC)) {
                Glide.with(context).load(imageUrl).fitCenter().into(imageViewPic);
            }else {
                Glide.with(context).load(imageUrl).fitCenter().placeholder(R.drawable.img_place_holder).into(imageViewPic);
            }

        }
    }

    /**
     * Removes the entry at position from the shared list; notifyDataSetChanged then rebinds every
     * row, so rows after the removed one are read again from the shorter list.
     */
    public void removeComment(int position) {
        notifyItemRemoved(position);
        notificationArrayList.remove(position);
        notifyDataSetChanged();

    }

    /**
     * Looks up the row's views once and registers itself as click listener on the profile picture,
     * add, deny, say-hi, description image and the whole row layout; the two action layouts get no
     * listener, only the buttons inside them.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView profilePicImg;
        TextView descriptionTxt;
        TextView txtDateTime;
        ImageView notificationDescImage;
        TextView addText;
        TextView denyText;
        TextView sayHi;
        LinearLayout friendRequestLayout;
        LinearLayout sayHILayout;
        RelativeLayout homeLayout;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            profilePicImg = (CircleImageView) itemView.findViewById(R.id.imgProfilePicture);
            profilePicImg.setOnClickListener(this);
            descriptionTxt = (TextView) itemView.findViewById(R.id.txtDesc);
            txtDateTime = (TextView) itemView.findViewById(R.id.txtDateTime);
            addText = (TextView)itemView.findViewById(R.id.txtAdd);
            addText.setOnClickListener(this);

            denyText = (TextView)itemView.findViewById(R.id.txtDeny);
            denyText.setOnClickListener(this);

            sayHi = (TextView)itemView.findViewById(R.id.sayhi);
            sayHi.setOnClickListener(this);
            notificationDescImage =(ImageView) itemView.findViewById(R.id.notificationDescImage);
            notificationDescImage.setOnClickListener(this);
            homeLayout = (RelativeLayout) itemView.findViewById(R.id.home_layout);
            homeLayout.setOnClickListener(this);
            friendRequestLayout =(LinearLayout)itemView.findViewById(R.id.freindRequestLayout);
            sayHILayout = (LinearLayout) itemView.findViewById(R.id.sayhiLayout);


        }

        @Override
        public void onClick(View v) {
            // Without a network the tap only shows a toast and no listener callback fires.
            if (ApplicationUtilities.isNetworkAvailable(context)){
                // A row being removed or not yet laid out reports NO_POSITION, and returning here
                // avoids indexing the list with -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Notification notification = notificationArrayList.get(getAdapterPosition());
                // Add reports code 0, say-hi 1 and deny 2; the profile picture goes to
                // onProfileClickNotification, and the description image and row layout fall
                // through to onListClickNotification.
                if (v.getId() == R.id.txtAdd){
                    notificationListener.onElementClickNotification(notification,0);
                }else if (v.getId() == R.id.sayhi){
                   notificationListener.onElementClickNotification(notification,1);

                }else if (v.getId() == R.id.txtDeny){
                    notificationListener.onElementClickNotification(notification,2);
                }else  if (v.getId() == R.id.imgProfilePicture){
                    notificationListener.onProfileClickNotification(notification);
                }else {
                    notificationListener.onListClickNotification(notification);
                }

            }else {
                Toast.makeText(context, context.getResources().getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
            }



        }
    }

}
