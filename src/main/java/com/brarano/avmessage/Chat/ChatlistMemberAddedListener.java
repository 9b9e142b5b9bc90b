package com.brarano.avmessage.Chat;

/**
 * Notifies changes after adding members to a chat
 */
public interface ChatlistMemberAddedListener {
    /**
     * Called after members are added to a group chat.
     */
    void onChatListMemberAddedToGroup();
}
