/*
 * Binds a list of ContactInfo records into invite-contact rows and tracks which rows the user has
 * ticked. Status "0" rows show a checkbox, status "1" rows show a request-sent label and status
 * "2" rows show a following label. Ticked contacts are kept in a set that outlives view recycling,
 * and the select-all flag can override it on each bind. Each checkbox change, whether from a tap
 * or from setChecked during binding, updates the set and calls onContactSelected or
 * onContactDeSelected on the listener. setAllListSelected does not redraw anything, so its effect
 * shows only when rows are bound again.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import java.util.HashSet;
import java.util.List;

public class AddContactAdapter extends RecyclerView.Adapter<AddContactAdapter.AddContactHolder> {

    private static final String TAG = "ADDCON";
    private final LayoutInflater inflater;
    private String userId;
    private ArrayList<ContactInfo> contactInfoList;
    private AddFriendContactListener addFriendContactListener;
    private Context context;
    /**
     * When true, every status "0" row is forced to checked each time it is bound, whatever
     * checkedContacts holds.
     */
    private boolean isSelectAllEnabled = false;
    /**
     * Contacts whose checkbox was last turned on, kept outside the views so a recycled holder can
     * restore the right state; membership follows ContactInfo's equals and hashCode.
     */
    private final HashSet<ContactInfo> checkedContacts = new HashSet<>();

    public AddContactAdapter(Context context, ArrayList<ContactInfo> contactInfoList, AddFriendContactListener addFriendContactListener,
                             String userId) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.contactInfoList = contactInfoList;
        this.addFriendContactListener = addFriendContactListener;
        this.userId = userId;
    }

    /**
     * Only sets the flag, and clears checkedContacts when turning it off; rows change on their
     * next bind. For example, after turning select-all off, a row that was ticked rebinds with
     * setChecked(false), and the holder listener then reports onContactDeSelected for it.
     */
    public void setAllListSelected(boolean isAllSelected) {
        isSelectAllEnabled = isAllSelected;
        if (!isAllSelected) {
            checkedContacts.clear();
        }
    }

    @Override
    public AddContactHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_invite_contacts, parent, false);
        return new AddContactHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddContactHolder holder, int position) {
        ContactInfo contactInfo = contactInfoList.get(position);

        // Only status "0" rows have their selection rewritten on every bind: the select-all flag
        // overrides any manual toggle, otherwise the row keeps its checked state. setChecked calls the checkbox
        // listener when the state changes, so binding can itself report selections.
        if (contactInfo.getUserStatus().equals("0")) {
            if (isSelectAllEnabled) {
                contactInfoList.get(position).setUserSelected(true);
                holder.checkBoxView.setChecked(true);
            } else {
                boolean checked = checkedContacts.contains(contactInfo);
                contactInfoList.get(position).setUserSelected(checked);
                holder.checkBoxView.setChecked(checked);
            }
        }
        holder.userNameTxt.setText(contactInfo.getName());
        // Statuses "1" and "2" hide the checkbox and show a label tagged with the status; any
        // other status, including "0", shows the checkbox and makes the label invisible while
        // keeping its space.
        if (contactInfo.getUserStatus().equals("1")) {
            holder.addFreindTxtBtn.setVisibility(View.VISIBLE);
            holder.addFreindTxtBtn.setText(context.getResources().getString(R.string.txtReqSent));
            holder.addFreindTxtBtn.setTag("1");
            Log.d(TAG, "UA " + contactInfo.getName() + " RS");
            holder.checkBoxView.setVisibility(View.GONE);
        } else if (contactInfo.getUserStatus().equals("2")) {
            holder.addFreindTxtBtn.setVisibility(View.VISIBLE);
            holder.addFreindTxtBtn.setText(context.getResources().getString(R.string.txtFollowing));
            holder.addFreindTxtBtn.setTag("2");
            Log.d(TAG, "UA " + contactInfo.getName() + " F");
            holder.checkBoxView.setVisibility(View.GONE);
        } else {
            holder.checkBoxView.setVisibility(View.VISIBLE);
            holder.addFreindTxtBtn.setVisibility(View.INVISIBLE);
        }

        // A null or empty picture URL starts no Glide load, so only rows with a URL request an
        // image.
        if (!TextUtils.isEmpty(contactInfo.getProfilePicUrl())) {
            Glide.with(context)
                    .load(contactInfo.getProfilePicUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.profilePicImageView);
        }

    }

    @Override
    public int getItemCount() {
        // Returns the list size; an empty list gives 0 on either path.
        if (contactInfoList.size() != 0) {
            return contactInfoList.size();
        }
        return 0;
    }

    /**
     * Only the exact text "Request Sent" gives status "1"; any other text gives "2". For example,
     * ("Following", 4) makes row 4 show the following label with no checkbox. A pos outside the
     * list throws.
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
     * Redraws each contact's row at its stored list position without changing any data. The
     * parameter hides the field, so those positions must still be valid indices in the adapter's
     * own list.
     */
    public void refreshListItem(List<ContactInfo> contactInfoList) {

        for (ContactInfo contactInfo : contactInfoList) {
            notifyItemChanged(contactInfo.getListPosition());
        }
    }

    /**
     * Holds one row's views; the label and the picture send clicks to onClick, and the checkbox
     * has its own listener that keeps checkedContacts and the callback in step.
     */
    public class AddContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AvatarTextView userNameTxt;

        TextView addFreindTxtBtn;

        CircleImageView profilePicImageView;
        private CheckBox checkBoxView;

        AddContactHolder(View itemView) {
            super(itemView);
            this.userNameTxt = (AvatarTextView) itemView.findViewById(R.id.txtUserName);
            this.addFreindTxtBtn = (TextView) itemView.findViewById(R.id.txtBtnAddFriend);

            this.addFreindTxtBtn.setOnClickListener(this);
            this.profilePicImageView = (CircleImageView) itemView.findViewById(R.id.imageviewChatIcon);
            this.checkBoxView = (CheckBox) itemView.findViewById(R.id.checkboxAddFriends);

            checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the holder is
                    // not bound or a layout is pending, and such events are dropped.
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

                    // Taps and setChecked calls made during binding both land here, so select-all
                    // selections also reach the listener one contact at a time.
                    if (isChecked) {
                        checkedContacts.add(currentContact);
                        addFriendContactListener.onContactSelected(currentContact);
                    } else {
                        checkedContacts.remove(currentContact);
                        addFriendContactListener.onContactDeSelected(currentContact);
                    }
                }
            });

            profilePicImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Uses the same position and lookup guards as the checkbox listener, so a stale or
            // out-of-range position ends the click early.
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

                case R.id.txtBtnAddFriend://Follow
                    break;

                case R.id.imageviewChatIcon:
                    break;
            }
        }

    }
}
