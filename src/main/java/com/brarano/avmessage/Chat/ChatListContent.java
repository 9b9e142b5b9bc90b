/*
 * Holds the lists behind the chat and group screens: chat items and selected chat items, or group
 * items, along with the friends list and selected friends, which every instance has. The
 * constructor decides which of the chat or group lists exist, and the other kind stays null.
 * Calling a chat method on a group instance, or a group method on a chat instance, throws
 * NullPointerException. Getters hand back the stored lists themselves, so changes made through
 * them change this object.
 */
package com.brarano.avmessage.Chat;

import com.brarano.avmessage.Model.ChatListItem;
import com.brarano.avmessage.Model.ChatUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatListContent implements Serializable {

    private List<ChatListItem> CHAT_ITEMS = null;
    private List<ChatUser> FRIENDS_LIST = null;
    private List<ChatListItem> GROUP_ITEMS = null;
    private List<ChatListItem> CHAT_SELECTED_ITEMS = null;
    private List<ChatUser> FRIENDS_SELECTED_ITEMS = null;

    /**
     * For example, new ChatListContent(true) creates only the group list and the two friends
     * lists, so getChatItems() returns null.
     */
    ChatListContent(Boolean isGroupList) {
        if (isGroupList) {
            GROUP_ITEMS = new ArrayList<ChatListItem>();
        } else {
            CHAT_ITEMS = new ArrayList<ChatListItem>();
            CHAT_SELECTED_ITEMS = new ArrayList<ChatListItem>();
        }
        FRIENDS_LIST = new ArrayList<ChatUser>();
        FRIENDS_SELECTED_ITEMS = new ArrayList<ChatUser>();
    }

    /*
    * Chat Items getter and setter
    */
    public List<ChatListItem> getChatItems() {
        // Returns the live list; adding to it has the same effect as addChatItem.
        return CHAT_ITEMS;
    }

    public List<ChatListItem> getSelectedChatItems() {
        return CHAT_SELECTED_ITEMS;
    }

    public List<ChatUser> getSelectedFriendsItems() {
        return FRIENDS_SELECTED_ITEMS;
    }

    public List<ChatUser> getFriendsList() {
        return FRIENDS_LIST;
    }

    /**
     * Throws IndexOutOfBoundsException when the position is outside the list.
     */
    public ChatListItem getChatItemByPosition(int position) {
        return CHAT_ITEMS.get(position);
    }

    public ChatUser getFriendsItemByPosition(int position) {
        return FRIENDS_LIST.get(position);
    }

    public void addChatItem(ChatListItem item) {
        CHAT_ITEMS.add(item);
    }

    public void addFriendsItem(ChatUser item) {
        FRIENDS_LIST.add(item);
    }

    /**
     * The get call runs before contains, so a position out of range throws
     * IndexOutOfBoundsException rather than being skipped.
     */
    public void removeChatItem(int position) {
        if (CHAT_ITEMS != null && CHAT_ITEMS.contains(CHAT_ITEMS.get(position))) {
            CHAT_ITEMS.remove(position);
        }
    }

    /*
     * Group Items getter and setter
     */

    public List<ChatListItem> getGroupItems() {
        return GROUP_ITEMS;
    }

    public ChatListItem getGRoupItemByPosition(int position) {
        return GROUP_ITEMS.get(position);
    }

    public void addGroupItem(ChatListItem item) {
        GROUP_ITEMS.add(item);
    }


    /*
    * To reset Chat List Contents
    */
    public void resetData() {
        // Clears the contents but keeps the same list object, so adapters holding a reference to
        // it see the empty list.
        CHAT_ITEMS.clear();
    }

    /*
    * To reset Group List Contents
    */
    public void resetGroupData() {
        // Works like resetData for the group list, and throws NullPointerException on a chat-only
        // instance.
        GROUP_ITEMS.clear();
    }

}
