/*
 * Shows server-supplied contacts in invite rows whose checkbox, label and selection behave
 * according to each contact's status string. Ticked contacts are held in a list that survives view
 * recycling, and a select-all flag overrides it when rows are bound. Checkbox changes, including
 * those caused by setChecked while binding, update the list and report to the
 * AddFriendContactListener. A tap on the request-sent label forwards the contact's user id and row
 * position to onAddFriendClicked. Status changes come back through refreshListItem, which edits
 * the status and redraws one row.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.brarano.avmessage.callback.AddFriendContactListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class AddPopularContactAdapter extends RecyclerView.Adapter<AddPopularContactAdapter.AddPopularContactHolder> {

    private final ArrayList<ContactInfo> contactInfoList;
    private final AddFriendContactListener addFriendContactListener;
    private LayoutInflater inflater;

    private Context context;
    /**
     * When true, binding forces every status "0" row to checked.
     */
    private boolean isSelectAllEnabled = false;
    /**
     * An ordered list rather than a set, so the checkbox listener itself prevents duplicates;
     * equality follows ContactInfo's equals.
     */
    private final List<ContactInfo> selectedContacts = new ArrayList<ContactInfo>();

    public AddPopularContactAdapter(Context context, ArrayList<ContactInfo> serverContactInfoList,
                                    AddFriendContactListener addFriendContactListener) {
        this.context = context;

        inflater = LayoutInflater.from(context);

        this.contactInfoList = serverContactInfoList;

        this.addFriendContactListener = addFriendContactListener;
    }

    @Override
    public AddPopularContactHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_invite_contacts, parent, false);
        return new AddPopularContactHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddPopularContactHolder holder, int position) {
        ContactInfo contactInfo = contactInfoList.get(position);

        // Binding rewrites the selection of status "0" rows from the select-all flag, or else from
        // the row's earlier checkbox choice. setChecked
        // fires the checkbox listener on a state change, so a bind can call onContactSelected or
        // onContactDeSelected.
        if (contactInfo.getUserStatus().equals("0")) {
            if (isSelectAllEnabled) {
                contactInfoList.get(position).setUserSelected(true);
                holder.checkBoxView.setChecked(true);
            } else {
                boolean isSelected = selectedContacts.contains(contactInfo);
                contactInfoList.get(position).setUserSelected(isSelected);
                holder.checkBoxView.setChecked(isSelected);
            }
        }
        holder.userNameTxt.setText(contactInfo.getName());
        // Statuses "1" and "2" hide the checkbox and tag the label with the status, which onClick
        // later reads; other statuses show the checkbox and make the label invisible.
        if (contactInfo.getUserStatus().equals("1")) {
            holder.addFreindTxtBtn.setVisibility(View.VISIBLE);
            holder.addFreindTxtBtn.setText(context.getResources().getString(R.string.txtReqSent));
            holder.addFreindTxtBtn.setTag("1");
            holder.checkBoxView.setVisibility(View.GONE);
        } else if (contactInfo.getUserStatus().equals("2")) {
            holder.addFreindTxtBtn.setVisibility(View.VISIBLE);
            holder.addFreindTxtBtn.setText(context.getResources().getString(R.string.txtFollowing));
            holder.addFreindTxtBtn.setTag("2");
            holder.checkBoxView.setVisibility(View.GONE);
        } else {
            holder.checkBoxView.setVisibility(View.VISIBLE);
            holder.addFreindTxtBtn.setVisibility(View.INVISIBLE);
        }

        // A row with an empty or null picture URL makes no Glide request.
        if (!TextUtils.isEmpty(contactInfo.getProfilePicUrl())) {
            Glide.with(context)
                    .load(contactInfo.getProfilePicUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.profilePicImageView);
        }

    }

    /**
     * "Request Sent" sets status "1", which shows the request-sent label; any other text sets "2".
     * Either way only row pos is redrawn.
     */
    public void refreshListItem(String status, int pos) {
        if (status.equals("Request Sent")) {
            contactInfoList.get(pos).setUserStatus("1");
        } else {
            contactInfoList.get(pos).setUserStatus("2");
        }
        notifyItemChanged(pos);
    }

    /**
     * Only redraws rows at each contact's stored list position; nothing in the data changes. Those
     * positions must index this adapter's own list, which the parameter name hides.
     */
    public void refreshListItem(List<ContactInfo> contactInfoList) {

        for (ContactInfo contactInfo : contactInfoList) {
            notifyItemChanged(contactInfo.getListPosition());
        }
    }

    @Override
    public int getItemCount() {
        // Returns the size directly; an empty list yields 0 on either path.
        if (contactInfoList.size() != 0) {
            return contactInfoList.size();
        }
        return 0;
    }

    /**
     * Changes only the flag, and clears selectedContacts when turning it off. Nothing is redrawn
     * here, so ticks change on the next bind, where setChecked(false) reports each formerly ticked
     * row through onContactDeSelected.
     */
    public void setAllListSelected(boolean isAllSelected) {
        isSelectAllEnabled = isAllSelected;
        if (!isAllSelected) {
            selectedContacts.clear();
        }
    }

    /**
     * Row views for one contact; the label and the picture share onClick, and the checkbox keeps
     * selectedContacts and the listener in step.
     */
    public class AddPopularContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AvatarTextView userNameTxt;

        TextView addFreindTxtBtn;

        CircleImageView profilePicImageView;
        private CheckBox checkBoxView;

        AddPopularContactHolder(View itemView) {
            super(itemView);

            this.userNameTxt = (AvatarTextView) itemView.findViewById(R.id.txtUserName);
            this.addFreindTxtBtn = (TextView) itemView.findViewById(R.id.txtBtnAddFriend);

            this.addFreindTxtBtn.setOnClickListener(this);
            this.profilePicImageView = (CircleImageView) itemView.findViewById(R.id.imageviewChatIcon);
            this.checkBoxView = (CheckBox) itemView.findViewById(R.id.checkboxAddFriends);

            checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // A holder with no current adapter position gets -1
                    // (RecyclerView.NO_POSITION), and the event is ignored.
                    int position = -1;
                    try {
                        position = getAdapterPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (position == -1) {
                        return;
                    }

                    ContactInfo currentContact;
                    try {
                        currentContact = contactInfoList.get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (isChecked) {
                        // The contains check keeps one entry per contact, but the callback still
                        // fires even when the contact was already in the list.
                        if (!selectedContacts.contains(currentContact)) {
                            selectedContacts.add(currentContact);
                        }
                        addFriendContactListener.onContactSelected(currentContact);
                    } else {
                        // remove drops the first equal entry; the guard above keeps that the only
                        // one.
                        selectedContacts.remove(currentContact);
                        addFriendContactListener.onContactDeSelected(currentContact);
                    }

                }
            });

            profilePicImageView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Same guards as the checkbox listener: no position, or an index the list no longer
            // has, ends the click.
            int position = -1;
            try {
                position = getAdapterPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (position == -1) {
                return;
            }

            ContactInfo currentContact;
            try {
                currentContact = contactInfoList.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            switch (v.getId()) {

                case R.id.txtBtnAddFriend:
                    // Binding tags the label "1" for request sent and "2" for following. Only the
                    // "1" label forwards the contact's user id and adapter position, so a tap on
                    // the following label does nothing.
                    if (addFreindTxtBtn.getTag().equals("1")) {
                        addFriendContactListener.onAddFriendClicked(currentContact.getUserId(), position);
                    }
                    break;

                case R.id.imageviewChatIcon:
                    break;
            }
        }

    }
}
