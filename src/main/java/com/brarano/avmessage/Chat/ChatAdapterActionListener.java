package com.brarano.avmessage.Chat;

/**
 * Row actions of ChatListAdapter, handled by the hosting list fragment.
 */
public interface ChatAdapterActionListener {

    void onListItemClicked(int position);

    void onListLongPressed(Boolean isSelected, int position);

    void onFriendRequestActionPerformed(int position, Boolean isAccepted, String fromUserId, String myUserId);

    void onListSelected();
}
