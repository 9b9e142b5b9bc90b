/*
 * Lists phone contacts for inviting, each row with a name and a checkbox. Invite taps and checkbox
 * changes go to InviteContactListener as phone numbers. Items are held as Parcelable and cast to
 * ContactInfo, so every entry must be a ContactInfo or binding throws ClassCastException. Checkbox
 * changes are written back with setUserSelected and read again in onBindViewHolder, so selections
 * carry over when rows scroll away and are reused.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.CustomUserInterface.CircleImageView;
import com.brarano.avmessage.Model.ContactInfo;
import com.brarano.avmessage.R;

import java.util.ArrayList;

public class InviteContactAdpter extends RecyclerView.Adapter<InviteContactAdpter.InviteViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept by reference; selection flags are written into these same ContactInfo objects.
     */
    private ArrayList<Parcelable> contactInfoList;
    private InviteContactListener inviteContactListener;
    public InviteContactAdpter(Context context, ArrayList<Parcelable> contactInfoList, InviteContactListener inviteContactListener){
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.contactInfoList=contactInfoList;
        this.inviteContactListener=inviteContactListener;
    }
    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_invite_contacts,parent,false);
        return new InviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InviteViewHolder holder, final int position) {
        ContactInfo contactInfo=(ContactInfo)contactInfoList.get(position);
        holder.userNameTxt.setText(contactInfo.getName());
        // isUserSelected may return null, which is shown as unchecked.
        if(contactInfo.isUserSelected()!=null){
            // setChecked runs this holder's OnCheckedChangeListener whenever the checked state
            // actually changes.
            holder.checkBoxView.setChecked(contactInfo.isUserSelected());
        }else {
            holder.checkBoxView.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        // Returns the list size, so an empty list gives 0 rows.
        if(contactInfoList.size()!=0) {
            return contactInfoList.size();
        }else {
            return 0;
        }
    }

    public class InviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
        AvatarTextView userNameTxt;
        TextView addFreindTxtBtn;
        CircleImageView profilePicImageView;
        private CheckBox checkBoxView;

        InviteViewHolder(View itemView) {
            super(itemView);
            userNameTxt=(AvatarTextView)itemView.findViewById(R.id.txtUserName);
            addFreindTxtBtn=(TextView)itemView.findViewById(R.id.txtBtnAddFriend);
            // Both the invite label and the avatar send taps to onClick, but only the invite
            // label's id leads to an action there.
            addFreindTxtBtn.setOnClickListener(this);
            profilePicImageView=(CircleImageView)itemView.findViewById(R.id.imageviewChatIcon);
            profilePicImageView.setOnClickListener(this);
            checkBoxView=(CheckBox)itemView.findViewById(R.id.checkboxAddFriends);

            checkBoxView.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            int position=-1;
            try {
                position = getAdapterPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // -1 is RecyclerView.NO_POSITION: the row has no current item, so the tap is ignored.
            if (position == -1) {
                return;
            }
            ContactInfo contactInfo;
            // A failed lookup or cast is logged and the tap dropped.
            try {
                contactInfo = (ContactInfo) contactInfoList.get(position);
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
            if (view.getId() == R.id.txtBtnAddFriend){
                // Only contacts with a non-empty phone number are passed on; taps on other
                // contacts do nothing.
                if(contactInfo.getPhoneNo()!=null && !contactInfo.getPhoneNo().equals("")){
                    inviteContactListener.onInviteContactClicked(contactInfo.getPhoneNo());
                }

            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            int position=-1;
            try {
                position = getAdapterPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (position == -1) {
                return;
            }
            ContactInfo contactInfo =null;
            try {
                contactInfo = (ContactInfo) contactInfoList.get(position);
            }catch (Exception e){
                e.printStackTrace();
                return;
            }

            // The flag is stored in the ContactInfo first, then the phone number is reported.
            // Unlike onClick, no phone-number check is made here, so the listener may receive null
            // or an empty string.
            if(b){
                contactInfo.setUserSelected(true);
                inviteContactListener.onContactSelected(contactInfo.getPhoneNo());
            }else{
                contactInfo.setUserSelected(false);
                inviteContactListener.onContactDeSelected(contactInfo.getPhoneNo());
            }
        }
    }

    /**
     * Each method receives the affected contact's phone number.
     */
    public interface InviteContactListener{
        void onInviteContactClicked(String phoneNumber);
        void onContactSelected(String phoneNumber);
        void onContactDeSelected(String phoneNumber);
    }
}
