/*
 * Tests Parser's JSON readers against replies built by hand. reply wraps the given objects as
 * response.list, next to a status, a message and a total, which is the shape both readers take.
 * The feed test checks that each field of a full entry reaches its getter, and that missing or
 * null fields read "NA". The notification test checks that an entry missing one key ends the list.
 */
package com.brarano.avmessage.Model;

import com.brarano.avmessage.Notification.Notification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * total is the item count as a string, so two items give "2".
     */
    private static String reply(JSONObject... items) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            list.put(item);
        }
        return new JSONObject().put("status", "1").put("message", "Success")
                .put("response", new JSONObject().put("list", list).put("total", String.valueOf(items.length)))
                .toString();
    }

    @Test
    public void videoFeedReplyBecomesOnePostPerListEntry() throws Exception {
        JSONObject first = new JSONObject()
                .put("post_id", "1").put("user_id", "2").put("user_name", "maya")
                .put("profile_picture", "media/u2.png").put("post_title", "Morning wave #hello")
                .put("post_date", "2019-06-10 09:15:00").put("comment_date", "2019-06-10 09:15:00")
                .put("is_public", "1").put("is_hls", "0").put("video_path", "media/post1.mp4")
                .put("thumb_image", "media/post1.png").put("audio_path", "").put("music_path", "media/m1.mp3")
                .put("assets_color", "#2196F3,#4CAF50").put("json_char", "{\"char_id\":\"1\"}")
                .put("likes_count", "3").put("fav_count", "4").put("comments_count", "5").put("rebound_count", "6")
                .put("my_likes", "1").put("my_fav", "0");
        // The sparse entry has only a post id and a JSON null bg_id.
        JSONObject second = new JSONObject().put("post_id", "9").put("bg_id", JSONObject.NULL);

        ArrayList<VideoFeedObject> posts = Parser.parseVideoFeedJson(reply(first, second));

        assertEquals(2, posts.size());
        VideoFeedObject post = posts.get(0);
        assertEquals("1", post.getPostId());
        assertEquals("2", post.getUserId());
        assertEquals("maya", post.getUserName());
        assertEquals("media/u2.png", post.getProfilePictureUrl());
        assertEquals("Morning wave #hello", post.getPostTittle());
        assertEquals("2019-06-10 09:15:00", post.getPostDate());
        // The last update is derived from the date fields and reformatted as day, short month name
        // and year.
        assertEquals("10 Jun 2019", post.getLastUpdate());
        assertEquals("media/post1.mp4", post.getVideoPath());
        assertEquals("", post.getAudioPath());
        assertEquals("media/m1.mp3", post.getMusicPath());
        assertEquals("#2196F3,#4CAF50", post.getAssetColor());
        assertEquals("{\"char_id\":\"1\"}", post.getJsonChar());
        assertEquals("3", post.getLikesCount());
        assertEquals("4", post.getFavouriteCount());
        assertEquals("5", post.getCommentsCount());
        assertEquals("6", post.getReboundCount());
        assertEquals("1", post.getMyLike());
        assertEquals("0", post.getMyFavourite());
        assertEquals("0", post.getIs_Hls());

        VideoFeedObject sparse = posts.get(1);
        assertEquals("9", sparse.getPostId());
        // Missing keys and an explicit JSON null both come back as "NA".
        assertEquals("NA", sparse.getMyLike());
        assertEquals("NA", sparse.getBgId());
        assertEquals("NA", sparse.getUserName());
        assertEquals("NA", sparse.getLastUpdate());
    }

    @Test
    public void videoFeedReplyWithoutListGivesNoPosts() {
        // Text that is not JSON and a failure reply with no list both give an empty list, not an
        // exception.
        assertTrue(Parser.parseVideoFeedJson("not json").isEmpty());
        assertTrue(Parser.parseVideoFeedJson(
                "{\"status\":\"0\",\"error\":\"post not found\",\"message\":\"post not found\"}").isEmpty());
    }

    @Test
    public void notificationFieldsLandInTheirPlacesAndABrokenEntryEndsTheList() throws Exception {
        // The keys follow the same order as the getters in got, so the checks can pair them by
        // index.
        String[] keys = {"notification_id", "notification_type_id", "notification_title", "receiver_id",
                "sender_id", "post_id", "message_id", "chat_id", "room_id", "thumb_image", "group_id",
                "group_image", "seen", "last_update", "profile_picture", "sender_name", "notification_date",
                "comment_id"};
        JSONObject complete = new JSONObject();
        for (String key : keys) {
            // Each value is "v_" plus its key, so a value landing in the wrong getter shows up by
            // name. Example: notification_id holds "v_notification_id".
            complete.put(key, "v_" + key);
        }
        JSONObject broken = new JSONObject(complete.toString());
        // The broken copy lacks only comment_id.
        broken.remove("comment_id");

        ArrayList<Notification> list = Parser.parseNotificationJsonObject(reply(complete, broken, complete));

        // With complete, broken, complete, only the first entry is returned. Parsing stops at the
        // broken entry and never reaches the third.
        assertEquals(1, list.size());
        Notification n = list.get(0);
        String[] got = {n.getNotificationId(), n.getNotificationType(), n.getNotificationTitle(),
                n.getReceiverId(), n.getSenderId(), n.getPostId(), n.getMessageId(), n.getChatId(),
                n.getRoomId(), n.getThumbImageUrl(), n.getGroupId(), n.getGroupImage(), n.getSeen(),
                n.getLastUpdate(), n.getProfilePic(), n.getSenderName(), n.getnDate(), n.getCommentId()};
        for (int i = 0; i < keys.length; i++) {
            // The key doubles as the failure message, naming the field that went wrong.
            assertEquals(keys[i], "v_" + keys[i], got[i]);
        }
    }
}
