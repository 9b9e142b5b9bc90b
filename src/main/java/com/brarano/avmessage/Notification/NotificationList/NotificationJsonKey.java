/*
 * Key names used in notification JSON, where each field's value matches its own name so code can
 * refer to a key through the field. The fields are public static but not final, so any code can
 * reassign one and change the key used everywhere that reads it.
 */
package com.brarano.avmessage.Notification.NotificationList;

public class NotificationJsonKey {
    public static String sender_id = "sender_id";
    public static String receiver_id = "receiver_id";
    public static String sender_name = "sender_name";
    public static String room_id = "room_id";
    public static String chat_id = "chat_id";
    public static String post_id = "post_id";
    public static String message_id = "message_id";
    public static String comment_id = "comment_id";
    public static String profile_picture = "profile_picture";
    public static String notification_title = "notification_title";
    public static String notification_date = "notification_date";
    public static String notification_type_id = "notification_type_id";
    public static String notification_id = "notification_id";
    public static String group_id = "group_id";
    public static String group_image = "group_image";
    public static String thumb_image = "thumb_image";
    public static String last_update = "last_update";
    public static String seen = "seen";


}
