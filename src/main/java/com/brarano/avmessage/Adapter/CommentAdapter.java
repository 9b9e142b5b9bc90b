/*
 * Feeds a RecyclerView of comments on a post, and turns taps on a row back into CommentListener
 * calls carrying that row's Comment. setCommentList copies entries into the adapter's own
 * commentArrayList and redraws every row. onBindViewHolder fills each row's text and avatar. It
 * shows the delete label only when the id passed as userId matches the comment's author or the
 * post owner. Rows are looked up by adapter position, so removals go through removeComment to keep
 * that list and the visible rows in step.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.Comment;
import com.brarano.avmessage.R;
import com.brarano.avmessage.callback.CommentListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentsViewHolder> {


    private static final String TAG = "CommentAdapter";
    private LayoutInflater inflater;
    private Context context;
    /**
     * A separate list: setCommentList copies the caller's entries in, so later changes to the
     * caller's list don't show until it is called again.
     */
    ArrayList<Comment> commentArrayList = new ArrayList<>();
    CommentListener commentListener;
    public String status;
    private final String userName;
    private final String profilePictureUrl;
    String strUserId;
    String postedByUserID;

    /**
     * userId must not be null, because onBindViewHolder calls equals on it for every row.
     */
    public CommentAdapter(Context context,String userId,String postedByUserID, CommentListener commentListener,String userName, String profilePictureUrl) {
        this.context = context;
        this.strUserId =userId;
        this.postedByUserID =postedByUserID;
        this.inflater = LayoutInflater.from(context);
        this.commentListener = commentListener;
        this.userName =userName;
        this.profilePictureUrl =profilePictureUrl;

    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_comment, parent, false);
        return new CommentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CommentsViewHolder holder, int position) {

        Comment comment = commentArrayList.get(position);
        holder.commentsTxt.setText(comment.getCommentTxt());
        holder.userNameTxt.setText(comment.getUserName());
        holder.commentTimeStamp.setText(comment.getLastUpdate());

        // Only the comment's author or the post's owner may delete it
        String userId = comment.getUserId();
        if (strUserId.equals(userId) || strUserId.equals(postedByUserID)) {
            holder.deleteTxt.setVisibility(View.VISIBLE);
        } else {
            holder.deleteTxt.setVisibility(View.INVISIBLE);
        }

        // getProfilePictureUrl must not return null here. An empty URL clears any pending Glide
        // load and the image, so a recycled row doesn't keep the previous commenter's picture.
        if (!comment.getProfilePictureUrl().isEmpty()) {
            setCommentThumImage(comment.getProfilePictureUrl(), holder);
        } else {
            Glide.clear(holder.profilePicImg);
            holder.profilePicImg.setImageDrawable(null);
        }
    }

    private void setCommentThumImage(String thumImageUrl, CommentsViewHolder holder) {
        if (!(thumImageUrl.equals("")) && thumImageUrl != null) {
            Glide.with(context).load(thumImageUrl).asBitmap().into(holder.profilePicImg);
        }
    }

    @Override
    public int getItemCount() {
        return commentArrayList.size();
    }


    /**
     * Clears first, then copies and redraws everything, so passing an empty list leaves zero rows.
     */
    public void setCommentList(ArrayList<Comment> commentsArray) {
        commentArrayList.clear();
        commentArrayList.addAll(commentsArray);
        notifyDataSetChanged();
    }

    /**
     * Adds nothing itself: the new Comment must already be in commentArrayList before this is
     * called, and then every row is rebound.
     */
    public void addComment() {
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index into commentArrayList, or remove throws
     * IndexOutOfBoundsException. Both the single-row removal notice and a full refresh are sent.
     */
    public void removeComment(int position) {
        notifyItemRemoved(position);
        commentArrayList.remove(position);
        notifyDataSetChanged();
    }


    public class CommentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView profilePicImg;
        AvatarTextView deleteTxt;
        AvatarTextView commentsTxt;
        AvatarTextView userNameTxt;
        AvatarTextView commentTimeStamp;


        public CommentsViewHolder(View itemView) {
            super(itemView);
            profilePicImg = (CircleImageView) itemView.findViewById(R.id.imgProfilePicture);
            deleteTxt = (AvatarTextView) itemView.findViewById(R.id.txtDelete);
            commentsTxt = (AvatarTextView) itemView.findViewById(R.id.txtComment);
            userNameTxt = (AvatarTextView) itemView.findViewById(R.id.txtUserName);
            commentTimeStamp = (AvatarTextView) itemView.findViewById(R.id.txtTimeStamp);
            // Hidden until onBindViewHolder decides whether this viewer may delete the bound
            // comment.
            deleteTxt.setVisibility(View.INVISIBLE);
            deleteTxt.setOnClickListener(this);
            profilePicImg.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // -1 is RecyclerView.NO_POSITION, which the holder reports while it isn't tied to a
            // current item, such as during a removal; such taps are dropped.
            int currentPosition = -1;
            try {
                currentPosition = getAdapterPosition();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (currentPosition == -1) {
                return;
            }
            Comment model = commentArrayList.get(currentPosition);
            if (view.getId() == R.id.txtDelete) {
                // The position sent is an index into commentArrayList, the same kind of index
                // removeComment takes.
                commentListener.deleteComment(getAdapterPosition(), model);
            } else if (view.getId() == R.id.imgProfilePicture) {
                commentListener.onProfileClicked(model.getUserName(), model.getProfilePictureUrl(), model.getUserId());
            }
        }
    }

}
