/*
 * Holds one notification as eighteen Strings, set together by a single constructor and then only
 * read through getters; no method changes a field after construction.
 */
package com.brarano.avmessage.Notification;

/**
 * One entry of the notification list. Every value is a String as the server sends it; "0" in an id
 * or picture field means none.
 */
public class Notification {
    /**
     * Fields are not final, but with no setters only the constructor writes them.
     */
    private String notificationId;
    private String notificationType;
    private String notificationTitle;
    private String receiverId;
    private String senderId;
    private String postId;
    private String messageId;
    private String chatId;
    private String roomId;
    private String thumbImageUrl;
    private String groupId;
    private String groupImage;
    private String seen;
    private String lastUpdate;
    private String profilePic;
    private String senderName;
    private String nDate;
    private String commentId;

    /**
     * All eighteen parameters are Strings matched by position, so swapping two arguments still
     * compiles and silently stores each value in the other's field; keep call sites in this exact
     * order.
     */
    public Notification(String notificationId, String notificationType, String notificationTitle,
                        String receiverId, String senderId, String postId, String messageId,
                        String chatId, String roomId, String thumbImageUrl, String groupId,
                        String groupImage, String seen, String lastUpdate, String profilePic,
                        String senderName, String nDate, String commentId) {
        this.notificationId = notificationId;
        this.notificationType = notificationType;
        this.notificationTitle = notificationTitle;
        this.receiverId = receiverId;
        this.senderId = senderId;
        this.postId = postId;
        this.messageId = messageId;
        this.chatId = chatId;
        this.roomId = roomId;
        this.thumbImageUrl = thumbImageUrl;
        this.groupId = groupId;
        this.groupImage = groupImage;
        // seen is kept as a String as given, not turned into a boolean.
        this.seen = seen;
        // lastUpdate and nDate are two separate Strings; the constructor sets each from its own
        // argument, and neither is parsed.
        this.lastUpdate = lastUpdate;
        this.profilePic = profilePic;
        this.senderName = senderName;
        this.nDate = nDate;
        this.commentId = commentId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    /**
     * The notification type id, e.g. "1" for a friend request.
     */
    public String getNotificationType() {
        return notificationType;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getPostId() {
        return postId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Returns the thumbnail URL String unchanged; nothing here builds or checks a URL.
     */
    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public String getSeen() {
        return seen;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getSenderName() {
        return senderName;
    }

    /**
     * The getter starts with a lowercase n, matching the field nDate rather than the usual
     * getNDate form.
     */
    public String getnDate() {
        return nDate;
    }

    public String getCommentId() {
        return commentId;
    }
}
