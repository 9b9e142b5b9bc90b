/*
 * Drives the chat home's groups page under Robolectric against the server that ChatTour.post
 * reaches. It checks three things: creating a group through the form, a group chat's info screen
 * and leaving it, and that a group row tapped just before its home screen is destroyed opens
 * nothing. Each group name gets a numeric suffix from System.nanoTime, and the first and last
 * tests post /api/leave_group for user "1" at the end. Screens are reached by a click,
 * Tour.waitForNextScreen for the started intent, and ChatTour.follow to start it, which pauses the
 * screen shown before.
 */
package com.brarano.avmessage.Chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.brarano.avmessage.R;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.Tour;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The groups tab: a new group with friends picked from the list, a group chat, its members and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Switches the chat home's ViewPager to index 1 with smooth scrolling off, so that page is
     * current at once; the wait then gives its list time to load.
     */
    private static Activity openGroupsTab() {
        Activity home = ChatTour.openChatHome();
        ((ViewPager) home.findViewById(R.id.chatViewPager)).setCurrentItem(1, false);
        Tour.waitForNextScreen(1500);
        return home;
    }

    @Test
    public void newGroupNeedsANameAndFriendsAndIsCreatedOnTheServer() throws Exception {
        Activity home = openGroupsTab();
        home.findViewById(R.id.createNewGroup).performClick();
        // The intent started by the create button must turn into a CreateNewGroupActivity once
        // ChatTour.follow sets it up.
        Activity form = ChatTour.follow(Tour.waitForNextScreen(3000));
        assertEquals(CreateNewGroupActivity.class, form.getClass());

        // With the name box still empty, the create button must leave an error on that box.
        form.findViewById(R.id.txtCreateGroup).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.edtGroupName)).getError());
        // The remainder keeps the suffix below 100000, e.g. a nanoTime of 123456789 gives "Picnic
        // 56789", so this run's group can be told apart from groups left on the server by earlier
        // runs.
        String name = "Picnic " + System.nanoTime() % 100000;
        ((EditText) form.findViewById(R.id.edtGroupName)).setText(name);
        form.findViewById(R.id.txtCreateGroup).performClick();
        // A name with no members picked yet must raise the error_group_members toast rather than
        // create anything.
        assertEquals(form.getString(R.string.error_group_members), ShadowToast.getTextOfLatestToast());

        // The picker opens inside the same form, so no intent is followed; the wait lets its rows
        // appear.
        form.findViewById(R.id.txtAddGroupMembers).performClick();
        Tour.waitForNextScreen(1500);
        // ChatTour.around climbs from the name's TextView to its chatItemLayout ancestor, and that
        // row is what gets clicked.
        ChatTour.around(ChatTour.text(form, "Aiko"), R.id.chatItemLayout).performClick();
        ChatTour.around(ChatTour.text(form, "Leo"), R.id.chatItemLayout).performClick();
        form.findViewById(R.id.addFriends).performClick();
        Tour.waitForNextScreen(500);
        // group_member_count formatted with 2 must be among the visible texts; on failure the
        // message prints all of them.
        assertTrue(Tour.visibleTexts(form).toString(), Tour.visibleTexts(form).contains(form.getString(R.string.group_member_count, 2)));
        form.findViewById(R.id.txtCreateGroup).performClick();
        Tour.waitForNextScreen(2000);
        // A successful create finishes the form.
        assertTrue(form.isFinishing());

        // The server's group list for user "1" must now hold the new name.
        JSONObject groups = ChatTour.post("/api/group_list", "{\"user_id\":\"1\",\"limit\":\"0,100\"}");
        assertTrue(groups.toString(), groups.toString().contains(name));
        String groupId = null;
        // Keeps the group_id of the entry whose user_name equals the name; if no entry matches,
        // groupId stays null and the leave request below carries the text null.
        for (int i = 0; i < groups.getJSONObject("response").getJSONArray("list").length(); i++) {
            JSONObject group = groups.getJSONObject("response").getJSONArray("list").getJSONObject(i);
            if (name.equals(group.getString("user_name"))) {
                groupId = group.getString("group_id");
            }
        }
        // Takes user "1" out of the new group on the server.
        ChatTour.post("/api/leave_group", "{\"user_id\":\"1\",\"group_id\":\"" + groupId + "\"}");
    }

    @Test
    public void groupChatShowsItsMembersAndLeavingTakesTheUserOut() throws Exception {
        String name = "Skate " + System.nanoTime() % 100000;
        // The group is made straight on the server with user "1" and members "2,3"; its group_id
        // in the response is used for the member check below.
        JSONObject group = ChatTour.post("/api/create_group", "{\"user_id\":\"1\",\"members\":\"2,3\",\"group_name\":\"" + name + "\"}");
        Activity home = openGroupsTab();
        ChatTour.around(ChatTour.text(home, name), R.id.chatItemLayout).performClick();
        // The intent is inspected before it is started: it must target ChatActivity and carry
        // GROUP_CHAT_KEY as true.
        Intent room = Tour.waitForNextScreen(3000);
        assertEquals(ChatActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(room.getBooleanExtra("GROUP_CHAT_KEY", false));
        Activity chat = ChatTour.follow(room);

        // Tapping the header title of the group chat opens EditGroupActivity.
        chat.findViewById(R.id.txtHeaderTittle).performClick();
        Activity info = ChatTour.follow(Tour.waitForNextScreen(3000));
        assertEquals(EditGroupActivity.class, info.getClass());
        Tour.waitForNextScreen(1500);
        List<String> texts = Tour.visibleTexts(info);
        // All three members' names must show on the info screen once it has loaded.
        assertTrue(texts.toString(), texts.contains("Aiko") && texts.contains("Leo") && texts.contains("Maya"));

        // The leave control is found by its visible text and must finish the info screen.
        ChatTour.text(info, "Leave group").performClick();
        Tour.waitForNextScreen(1500);
        assertTrue(info.isFinishing());
        // The member list is fetched as user "3", and the name checked must no longer appear in
        // it.
        String members = ChatTour.post("/api/group_members", "{\"user_id\":\"3\",\"group_id\":\"" + group.getString("group_id") + "\"}").toString();
        assertFalse(members, members.contains("Maya"));
    }

    @Test
    public void leavingBeforeTheGroupOpensDoesNotCrash() throws Exception {
        String name = "Hike " + System.nanoTime() % 100000;
        JSONObject group = ChatTour.post("/api/create_group", "{\"user_id\":\"1\",\"members\":\"2,3\",\"group_name\":\"" + name + "\"}");
        Tour.signIn();
        // Builds ChatHomeActivity directly rather than through the launcher, so the test holds the
        // controller and can destroy it.
        ActivityController<ChatHomeActivity> controller = Robolectric.buildActivity(ChatHomeActivity.class).setup();
        Activity home = controller.get();
        ((ViewPager) home.findViewById(R.id.chatViewPager)).setCurrentItem(1, false);
        Tour.waitForNextScreen(1500);
        ChatTour.around(ChatTour.text(home, name), R.id.chatItemLayout).performClick();
        // The home is paused, stopped and destroyed right after the tap with no wait in between,
        // so whatever the tap started runs on after the screen is gone; no screen may be started
        // within the next 1500 ms.
        controller.pause().stop().destroy();
        assertNull(Tour.waitForNextScreen(1500));
        ChatTour.post("/api/leave_group", "{\"user_id\":\"1\",\"group_id\":\"" + group.getString("group_id") + "\"}");
    }
}
