package com.brarano.avmessage.Model;

import java.io.Serializable;

/**
 * One row of the chat, group or friend-request list. chat_type is "C" (one-to-one chat), "G"
 * (group) or "R" (friend request). Public fields start null, except user_online, which starts "0"
 * (offline) so that "C" rows built without it can be bound, and isUserSelected starts false, until
 * they are assigned directly. The msg_ fields hold the last message shown under the name.
 */
public class ChatListItem implements Serializable {
    public String user_id = null;
    public String sender_id = null;
    public String chat_id = null;
    public String chat_room_id = null;
    public String group_id = null;
    public String chat_icon = null;
    public String chat_name = null;
    public String chat_type = null;
    public String user_online = "0";
    public String msg_text = null;
    public String msg_type = null;
    public String msg_time = null;
    public String msg_sender_name = null;
    public String msg_unread_count = null;
    public boolean isUserSelected = false;
    private ChatUser chatUser = null;

    public ChatUser getChatUser() {
        return chatUser;
    }

    public void setChatUser(ChatUser chatUser) {
        this.chatUser = chatUser;
    }
}
