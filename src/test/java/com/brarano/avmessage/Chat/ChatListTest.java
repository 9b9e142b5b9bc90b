/*
 * Checks the chat home reached through ChatTour: its chat, request and group tabs, the server-side
 * search, opening rooms and the bot, declining a friend request, archiving by long press, and a
 * tap on a row that went stale after a reload. Some tests post to the server through ChatTour.post
 * before or after acting, so that the rows they look for exist. Tour.waitForNextScreen is used as
 * a pause after each action.
 */
package com.brarano.avmessage.Chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.brarano.avmessage.R;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.Tour;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chat home from the feed's footer: chats, friend requests, groups, search, opening and archiving. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Test
    public void footerOpensChatHomeWithBotChatsRequestsAndGroups() {
        Activity home = ChatTour.openChatHome();
        assertEquals(ChatHomeActivity.class, home.getClass());
        List<String> texts = Tour.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("TaDa Bot") && texts.contains("Sam"));
        // At least three rows are expected, counting the bot row, the chats and the request.
        assertTrue(((RecyclerView) home.findViewById(R.id.chat_history_recycler_view)).getAdapter().getItemCount() >= 3);
        assertTrue(texts.toString(), texts.contains("Friend Request"));

        ((ViewPager) home.findViewById(R.id.chatViewPager)).setCurrentItem(1, false);
        // The pager moves to the second page without animation; the pause lets the groups load.
        Tour.waitForNextScreen(1500);
        assertTrue(Tour.visibleTexts(home).toString(), Tour.visibleTexts(home).contains("Dance crew"));
    }

    @Test
    public void searchBoxFiltersTheChatTabOnTheServer() {
        Activity home = ChatTour.openChatHome();
        SearchView search = (SearchView) home.findViewById(R.id.chatSearchView);
        // Submitting the query runs the search on the server; "le" must keep Leo and drop both Sam
        // and the bot row.
        search.setQuery("le", true);
        Tour.waitForNextScreen(1500);
        List<String> texts = Tour.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("Leo"));
        assertFalse(texts.toString(), texts.contains("Sam") || texts.contains("TaDa Bot"));

        // A query that matches nobody must show the empty-state frame.
        search.setQuery("nobody here", true);
        Tour.waitForNextScreen(1500);
        assertTrue(home.findViewById(R.id.noDataFrame).isShown());
    }

    @Test
    public void switchingTabsDropsTheChatSearch() {
        Activity home = ChatTour.openChatHome();
        ((SearchView) home.findViewById(R.id.chatSearchView)).setQuery("le", true);
        Tour.waitForNextScreen(1500);
        assertFalse(Tour.visibleTexts(home).toString(), Tour.visibleTexts(home).contains("TaDa Bot"));

        ViewPager pager = (ViewPager) home.findViewById(R.id.chatViewPager);
        // Moving to the groups tab and back must drop the search, which brings the bot row back.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        Tour.waitForNextScreen(1500);
        assertTrue(Tour.visibleTexts(home).toString(), Tour.visibleTexts(home).contains("TaDa Bot"));
    }

    @Test
    public void tappingAChatOpensItsRoomAndTheBotRowOpensTheBot() {
        // Opens the home with Leo's row on screen so that it can be tapped.
        Activity home = ChatTour.openChatHomeAt("Leo");
        // The click goes to the row layout around the name, found from its text view, not to the
        // text itself.
        ChatTour.around(ChatTour.text(home, "Leo"), R.id.chatItemLayout).performClick();
        Intent room = Tour.waitForNextScreen(3000);
        assertEquals(ChatActivity.class.getName(), room.getComponent().getClassName());
        // Follows the room's intent to start it, then pauses so that at least two messages can
        // load.
        Activity chat = ChatTour.follow(room);
        Tour.waitForNextScreen(1500);
        assertTrue(((RecyclerView) chat.findViewById(R.id.rvChatMessages)).getAdapter().getItemCount() >= 2);

        ((SearchView) home.findViewById(R.id.chatSearchView)).setQuery("bot", true);
        Tour.waitForNextScreen(1500);
        // The bot row is brought up by searching "bot", and it must open the bot screen rather
        // than a room.
        ChatTour.around(ChatTour.text(home, "TaDa Bot"), R.id.chatItemLayout).performClick();
        assertEquals(TaDaChatBotActivity.class.getName(), Tour.waitForNextScreen(3000).getComponent().getClassName());
    }

    @Test
    public void aUserWithoutAnAvatarOpensAChatRoom() {
        // Signs in as Leo, who has no avatar, and builds the chat home directly.
        Tour.signIn("leo@example.com", "leo12345");
        Activity home = Robolectric.buildActivity(ChatHomeActivity.class).setup().get();
        Tour.waitForNextScreen(1500);
        ChatTour.around(ChatTour.text(home, "Maya"), R.id.chatItemLayout).performClick();
        assertEquals(ChatActivity.class.getName(), Tour.waitForNextScreen(3000).getComponent().getClassName());
    }

    @Test
    public void declinedFriendRequestLeavesTheListAndTheServer() throws Exception {
        // The same request is posted here and again in finally, so Sam's request row is there to
        // decline, and it is sent again afterwards whatever the test did.
        ChatTour.post("/api/invite_add_friends", "{\"from_id\":\"4\",\"to_id\":\"1\",\"action\":\"R\"}");
        Activity home = ChatTour.openChatHome();
        try {
            ChatTour.inRow(home, "Sam", R.id.chatItemLayout, R.id.txtBtnRequestDeny).performClick();
            Tour.waitForNextScreen(2000);
            assertFalse(Tour.visibleTexts(home).toString(), Tour.visibleTexts(home).contains("Sam"));
            JSONObject list = ChatTour.post("/api/chat_list", "{\"user_id\":\"1\",\"limit\":\"0,50\"}");
            // The server's request list for this user must be empty after declining.
            assertEquals(0, list.getJSONObject("response").getJSONArray("reqlist").length());
        } finally {
            ChatTour.post("/api/invite_add_friends", "{\"from_id\":\"4\",\"to_id\":\"1\",\"action\":\"R\"}");
        }
    }

    @Test
    public void longPressAndArchiveTakesTheChatOffTheList() throws Exception {
        // Makes sure a chat with Aiko exists before the list is opened.
        ChatTour.post("/api/add_new_chat", "{\"user_id\":\"3\",\"touser_id\":\"1\"}");
        Activity home = ChatTour.openChatHomeAt("Aiko");
        ChatTour.around(ChatTour.text(home, "Aiko"), R.id.chatItemLayout).performLongClick();
        // A long press shows the option bar, and archiving must hide it again.
        assertTrue(home.findViewById(R.id.layoutLongClickOptions).isShown());
        home.findViewById(R.id.txtArchiveChats).performClick();
        Tour.waitForNextScreen(2000);
        assertFalse(home.findViewById(R.id.layoutLongClickOptions).isShown());
        assertFalse(Tour.visibleTexts(home).toString(), Tour.visibleTexts(home).contains("Aiko"));
        // The name is searched with its quotes, so only a chat named exactly Aiko counts.
        assertFalse(ChatTour.post("/api/chat_list", "{\"user_id\":\"1\",\"limit\":\"0,50\"}").toString().contains("\"Aiko\""));
    }

    @Test
    public void aRowTappedWhileTheListReloadsOnResumeIsIgnored() {
        Tour.signIn();
        ActivityController<ChatHomeActivity> controller = Robolectric.buildActivity(ChatHomeActivity.class).setup();
        Activity home = controller.get();
        Tour.waitForNextScreen(1500);
        // The deny button is taken from Sam's row as it was before the pause and resume reload the
        // list.
        View deny = ChatTour.inRow(home, "Sam", R.id.chatItemLayout, R.id.txtBtnRequestDeny);
        controller.pause().resume();
        // Tapping that stale button must do nothing, so Sam's request stays listed.
        deny.performClick();
        Tour.waitForNextScreen(1500);
        assertTrue(Tour.visibleTexts(home).toString(), Tour.visibleTexts(home).contains("Sam"));
    }
}
