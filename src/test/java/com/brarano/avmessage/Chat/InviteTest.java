package com.brarano.avmessage.Chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.SearchView;
import android.view.View;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Invite friends from the chat home: people who aren't friends yet, a friend request, and the invite by mail, SMS or Google. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void inviteListsPeopleSendsARequestAndOffersSocialInvites() throws Exception {
        ChatTour.post("/api/unfriend", "{\"from_id\":\"1\",\"to_id\":\"5\"}");
        Activity home = ChatTour.openChatHome();
        home.findViewById(R.id.imgBtnHeaderAction).performClick();
        Activity invite = ChatTour.follow(Tour.waitForNextScreen(3000));
        assertEquals(InviteFriendsActivity.class, invite.getClass());
        Tour.waitForNextScreen(1500);
        List<String> texts = Tour.visibleTexts(invite);
        assertTrue(texts.toString(), texts.contains(invite.getString(R.string.txtAddFriend)));
        assertFalse(texts.toString(), texts.contains("Leo"));

        SearchView search = (SearchView) invite.findViewById(R.id.searchView);
        search.setQuery("noo", false);
        Tour.waitForNextScreen(1500);
        search.setQuery("noo", true);
        Tour.waitForNextScreen(1500);
        texts = Tour.visibleTexts(invite);
        assertTrue(texts.toString(), texts.contains("Noor") && !texts.contains("Sam"));

        ((View) ChatTour.text(invite, "Noor").getParent()).findViewById(R.id.txtBtnAddFriend).performClick();
        Tour.waitForNextScreen(1500);
        assertTrue(ChatTour.post("/api/chat_list", "{\"user_id\":\"5\",\"limit\":\"0,50\"}").toString().contains("\"Maya\""));

        invite.findViewById(R.id.imgBtnHeaderAction).performClick();
        Intent social = Tour.waitForNextScreen(3000);
        assertEquals(InviteSocialFriendsActivity.class.getName(), social.getComponent().getClassName());
        Activity socialScreen = ChatTour.follow(social);
        texts = Tour.visibleTexts(socialScreen);
        assertTrue(texts.toString(), texts.contains(socialScreen.getString(R.string.txtEmail)));
        ChatTour.tapRow(socialScreen, R.id.recyclerviewInviteSoicalFriends, socialScreen.getString(R.string.txtEmail));
        // Branch makes no link here (no key, no network): the code's own failure path shares nothing.
        assertNull(ChatTour.waitForAnyActivity(3000));
    }
}
