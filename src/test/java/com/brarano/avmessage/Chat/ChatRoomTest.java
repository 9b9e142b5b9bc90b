package com.brarano.avmessage.Chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.brarano.avmessage.AvatarCreation.AvatarARViewActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.SpikaChat.ChatMessageVideoPreviewActivity;
import com.brarano.avmessage.Tour;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A chat room opened from the chat list: its messages, sending, and what the other side writes while it is open. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    static Activity openRoomWithLeo() {
        Activity home = ChatTour.openChatHome();
        ChatTour.around(ChatTour.text(home, "Leo"), R.id.chatItemLayout).performClick();
        Activity room = ChatTour.follow(Tour.waitForNextScreen(3000));
        assertEquals(ChatActivity.class, room.getClass());
        Tour.waitForNextScreen(1500);
        return room;
    }

    static String messagesOfLeo() throws Exception {
        return ChatTour.post("/api/chat_message_list", "{\"user_id\":\"2\",\"chat_id\":\"1\",\"room_id\":\"room_1_2\",\"limit\":\"0,500\"}").toString();
    }

    @Test
    public void roomShowsItsMessagesSendsTextAndReceivesTheOtherSide() throws Exception {
        Activity room = openRoomWithLeo();
        RecyclerView messages = (RecyclerView) room.findViewById(R.id.rvChatMessages);
        assertTrue(messages.getAdapter().getItemCount() >= 2);

        String mine = "See you at eight " + System.nanoTime() % 100000;
        EditText input = (EditText) room.findViewById(R.id.etChatMessage);
        input.setText("   ");
        room.findViewById(R.id.btnChatSend).performClick();
        input.setText(mine);
        room.findViewById(R.id.btnChatSend).performClick();
        Tour.waitForNextScreen(1500);
        assertTrue(Tour.visibleTexts(room).contains(mine));
        assertTrue(messagesOfLeo().contains(mine));
        assertFalse(messagesOfLeo().contains("\"msg_text\": \"   \""));

        String his = "Sure, eight it is " + System.nanoTime() % 100000;
        ChatTour.post("/api/send_chat_message", "{\"user_id\":\"2\",\"chat_id\":\"1\",\"room_id\":\"room_1_2\",\"msg_type\":\"1\",\"msg_text\":\"" + his + "\"}");
        Tour.waitForNextScreen(4500);
        assertTrue(Tour.visibleTexts(room).toString(), Tour.visibleTexts(room).contains(his));
    }

    @Test
    public void arVideoRecordedInTheARViewIsSentToTheRoomAndPlays() throws Exception {
        Activity room = openRoomWithLeo();
        room.findViewById(R.id.txtChatARVideo).performClick();
        Activity arView = ChatTour.follow(Tour.waitForNextScreen(3000));
        assertEquals(AvatarARViewActivity.class, arView.getClass());
        arView.findViewById(R.id.txtArRecord).performClick();
        Tour.waitForNextScreen(500);
        arView.findViewById(R.id.txtArRecord).performClick();
        Tour.waitForNextScreen(6000);
        assertTrue(arView.isFinishing());
        assertTrue(messagesOfLeo(), messagesOfLeo().contains(".mp4"));

        ChatTour.tapRow(room, R.id.rvChatMessages, room.getString(R.string.chat_msg_ar_video));
        Intent player = Tour.waitForNextScreen(3000);
        assertEquals(ChatMessageVideoPreviewActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("MessageVideoURL").endsWith(".mp4"));
        ChatTour.follow(player);
    }
}
