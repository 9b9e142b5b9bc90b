/*
 * Shows a growing list of redeemable rewards in a RecyclerView. setList appends incoming Redeem
 * items to the adapter's own list and announces only the new range. onBindViewHolder copies each
 * item's name, text, required points and expiry date into a RedeemHolder and loads its thumbnail
 * with Glide.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.Redeem;
import com.brarano.avmessage.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RedeemAdapter extends RecyclerView.Adapter{

    /**
     * Backing list for the rows; it only grows, because setList copies items into it rather than
     * replacing it.
     */
    private ArrayList<Redeem> redeemArraylist=new ArrayList<>();
    private ArrayList<Redeem> persisitentObjectList=new ArrayList<>();
    private Context context;

    public RedeemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's.
        LayoutInflater inflater=LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.item_redeem_reward,parent,false);
        return new RedeemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds RedeemHolder.
        RedeemHolder redeemholder=(RedeemHolder)holder;
        Redeem item=redeemArraylist.get(position);
        redeemholder.txtRedeemTittle.setText(item.getRewardName());
        redeemholder.txtRedeemDesc.setText(item.getRewardTxt());
        redeemholder.txtReddemPoints.setText(item.getReqPoint());
        redeemholder.txtRedeemExpDate.setText(item.getExpDate());
        // Glide is bound to the stored context, so the load follows that context's lifecycle.
        Glide.with(context).load(item.getThumbImage()).into(redeemholder.thumbImg);
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size; an empty list yields 0.
        if (redeemArraylist.size()!=0){
          return redeemArraylist.size();
        }
        else {
            return 0;
        }

    }
    public void setList(ArrayList<Redeem> list){
        // The old size is the index of the first new row: with 3 rows and 2 new items, positions 3
        // and 4 are reported as inserted.
        int strLenght=redeemArraylist.size();
        redeemArraylist.addAll(list);
        notifyItemRangeInserted(strLenght,list.size());

    }
    /**
     * Looks up the views of item_redeem_reward once, so binding only sets their content.
     */
    public class RedeemHolder extends RecyclerView.ViewHolder {
        AvatarTextView txtRedeemTittle,txtRedeemDesc,txtReddemPoints
                ,txtRedeemBtn,txtRedeemExpDate;
        ImageView thumbImg;
        public RedeemHolder(View itemView) {
            super(itemView);
            thumbImg=itemView.findViewById(R.id.thumb_image);
            txtRedeemTittle=itemView.findViewById(R.id.txtTittle);
            txtRedeemDesc=itemView.findViewById(R.id.txtDesc);
            txtReddemPoints=itemView.findViewById(R.id.txtPoints);
            txtRedeemBtn=itemView.findViewById(R.id.txtRedeemBtn);
            txtRedeemExpDate=itemView.findViewById(R.id.txtExpiryDate);
        }
    }
}
