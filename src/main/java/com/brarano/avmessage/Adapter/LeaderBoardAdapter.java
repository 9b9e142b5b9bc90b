/*
 * Shows leaderboard rows with a name, a country, a like count, a rank and a picture. addList
 * replaces the whole contents and redraws every row. Rank is not read from the data: it comes from
 * the row's position, so the list passed in must already be in ranking order.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.LeaderBoard;
import com.brarano.avmessage.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.LeaderBoardViewHolder>
{
    private Context context;
    /**
     * Filled only by addList. Starts empty, so the list shows nothing until the first call.
     */
    ArrayList<LeaderBoard> leaderBoards=new ArrayList<>();
    private LayoutInflater inflater;

    public LeaderBoardAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public LeaderBoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_leaderboard_content,parent,false);
        LeaderBoardViewHolder myViewHolder = new LeaderBoardViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(LeaderBoardViewHolder holder, int position) {
        LeaderBoard leaderBoard = leaderBoards.get(position);
        holder.txtUserName.setText(leaderBoard.getUserName());
        // Country text is set only when a country code exists. Otherwise the view's text is
        // cleared.
        if(leaderBoard.getCountryCode()!=null) {
            holder.txtCoutryName.setText(leaderBoard.getCountry());
        } else {
            holder.txtCoutryName.setText("");
        }
        holder.txtleaderBoardLikeCount.setText(leaderBoard.getLikeCount());
        // Position 0 becomes "#1", position 1 becomes "#2", and so on.
        String rank = "#"+(position+1);
        holder.txtRank.setText(rank);
        // Loads the picture with Glide with no placeholder, so a recycled view may briefly show
        // the previous row's picture.
        Glide.with(context).load(leaderBoard.getProfilePicture()).into(holder.profilePicture);

    }

    @Override
    public int getItemCount() {
        int count=0;
        // Returns 0 for an empty list and the size otherwise, which gives the same result as
        // size().
        if(leaderBoards.size()!=0){
            count = leaderBoards.size();
        }
        return count;
    }

    class LeaderBoardViewHolder extends RecyclerView.ViewHolder{
        ImageView profilePicture;
        private AvatarTextView txtUserName,txtCoutryName,txtRank,txtleaderBoardLikeCount;

        LeaderBoardViewHolder(View itemView) {
            super(itemView);
            profilePicture = (ImageView)itemView.findViewById(R.id.imgViewProfilePicture);

            txtUserName = (AvatarTextView)itemView.findViewById(R.id.txtUserName);
            txtCoutryName = (AvatarTextView)itemView.findViewById(R.id.txtUserCountryName);
            txtRank = (AvatarTextView)itemView.findViewById(R.id.txtRank);
            txtleaderBoardLikeCount = (AvatarTextView)itemView.findViewById(R.id.txtleaderBoardLikeCount);
        }
    }

    /**
     * Clears the old entries, copies in the new ones, then asks for a full redraw.
     */
    public void addList(ArrayList<LeaderBoard> leaderBoardList){
        if(leaderBoards.size()>0){
            leaderBoards.clear();
        }
        leaderBoards.addAll(leaderBoardList);
        notifyDataSetChanged();

    }
}
