/*
 * Checks the new-chat screen reached from the chat home's createNewChat button under Robolectric.
 * The first test loads the friend list, filters it with the search box, and taps one row, which
 * must start exactly one ChatActivity intent. The second checks that the new-group entry starts a
 * CreateNewGroupActivity intent, without following it.
 */
package com.brarano.avmessage.Chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brarano.avmessage.R;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.Tour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A new chat from the chat tab's button: the friends, their search, a chat with one, and a group. */
@RunWith(RobolectricTestRunner.class)
public class NewChatTest {

    @Test
    public void newChatListsFriendsSearchesAndOpensOneRoomPerTap() {
        Activity home = ChatTour.openChatHome();
        home.findViewById(R.id.createNewChat).performClick();
        Activity newChat = ChatTour.follow(Tour.waitForNextScreen(3000));
        assertEquals(CreateNewChatActivity.class, newChat.getClass());
        Tour.waitForNextScreen(1500);
        List<String> texts = Tour.visibleTexts(newChat);
        assertTrue(texts.toString(), texts.contains("Aiko") && texts.contains("Leo"));

        newChat.findViewById(R.id.imgBtnSearch).performClick();
        // Pressing search with the box still empty must not start a screen.
        assertNull(Tour.waitForNextScreen(500));
        ((EditText) newChat.findViewById(R.id.search_box_new_chat)).setText("ai");
        newChat.findViewById(R.id.imgBtnSearch).performClick();
        Tour.waitForNextScreen(1500);
        texts = Tour.visibleTexts(newChat);
        // The text "ai" keeps the first friend listed above and drops the second.
        assertTrue(texts.toString(), texts.contains("Aiko") && !texts.contains("Leo"));

        // tapRow sends real touch events; after the room's intent, no second intent may follow
        // within a second.
        ChatTour.tapRow(newChat, R.id.recyclerviewUsers, "Aiko");
        Intent room = Tour.waitForNextScreen(3000);
        assertEquals(ChatActivity.class.getName(), room.getComponent().getClassName());
        assertNull("a second room was opened", Tour.waitForNextScreen(1000));
    }

    @Test
    public void newGroupFromTheNewChatScreen() {
        Activity home = ChatTour.openChatHome();
        home.findViewById(R.id.createNewChat).performClick();
        Activity newChat = ChatTour.follow(Tour.waitForNextScreen(3000));
        newChat.findViewById(R.id.txtNewGroup).performClick();
        assertEquals(CreateNewGroupActivity.class.getName(), Tour.waitForNextScreen(3000).getComponent().getClassName());
    }
}
