/*
 * Walks the invite flow from the chat home's header button under Robolectric. It covers the list
 * of people who are not yet friends, its search, a friend request checked through the server, and
 * then the social invite rows for mail, Google and phone. For mail and SMS, matching handler apps
 * are registered in Robolectric's package manager before the rows are tapped. Each invite intent's
 * text or extra must yield a link through ShareTest.link, and the mail link's data must name the
 * signed-in user.
 */
package com.brarano.avmessage.Chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.SearchView;
import android.view.View;

import com.brarano.avmessage.R;
import com.brarano.avmessage.SocialManager.ShareTest;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserSettings.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite friends from the chat home: people who aren't friends yet, a friend request, and the invite by mail, SMS or Google, each with a link. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void inviteListsPeopleSendsARequestAndOffersSocialInvites() throws Exception {
        // Ends any friendship between users "1" and "5" first, so the request below starts from
        // non-friends however an earlier run ended.
        ChatTour.post("/api/unfriend", "{\"from_id\":\"1\",\"to_id\":\"5\"}");
        Activity home = ChatTour.openChatHome();
        home.findViewById(R.id.imgBtnHeaderAction).performClick();
        Activity invite = ChatTour.follow(Tour.waitForNextScreen(3000));
        assertEquals(InviteFriendsActivity.class, invite.getClass());
        Tour.waitForNextScreen(1500);
        List<String> texts = Tour.visibleTexts(invite);
        // The list shows the txtAddFriend label but not a name that is already a friend.
        assertTrue(texts.toString(), texts.contains(invite.getString(R.string.txtAddFriend)));
        assertFalse(texts.toString(), texts.contains("Leo"));

        SearchView search = (SearchView) invite.findViewById(R.id.searchView);
        // The first call types the query without submitting it; the second, after a wait, submits
        // it.
        search.setQuery("noo", false);
        Tour.waitForNextScreen(1500);
        search.setQuery("noo", true);
        Tour.waitForNextScreen(1500);
        texts = Tour.visibleTexts(invite);
        // After the search only the matching person may remain.
        assertTrue(texts.toString(), texts.contains("Noor") && !texts.contains("Sam"));

        ((View) ChatTour.text(invite, "Noor").getParent()).findViewById(R.id.txtBtnAddFriend).performClick();
        Tour.waitForNextScreen(1500);
        // The request must reach the server: user "5"'s chat list must now contain the quoted
        // name, and the quotes make it match a whole JSON string.
        assertTrue(ChatTour.post("/api/chat_list", "{\"user_id\":\"5\",\"limit\":\"0,50\"}").toString().contains("\"Maya\""));

        // The same header id on the invite screen leads to InviteSocialFriendsActivity.
        invite.findViewById(R.id.imgBtnHeaderAction).performClick();
        Intent social = Tour.waitForNextScreen(3000);
        assertEquals(InviteSocialFriendsActivity.class.getName(), social.getComponent().getClassName());
        Activity socialScreen = ChatTour.follow(social);
        texts = Tour.visibleTexts(socialScreen);
        assertTrue(texts.toString(), texts.contains(socialScreen.getString(R.string.txtEmail)));
        // Registers handler apps for SENDTO on mailto and VIEW on sms, so intents of those kinds
        // resolve in Robolectric's package manager.
        installApp("org.example.mail", Intent.ACTION_SENDTO, "mailto");
        installApp("org.example.sms", Intent.ACTION_VIEW, "sms");
        // ChatTour.tapRow sends a touch down and up at the row's centre, and waitForAnyActivity
        // returns the started intent even when it belongs to another app.
        ChatTour.tapRow(socialScreen, R.id.recyclerviewInviteSoicalFriends, socialScreen.getString(R.string.txtEmail));
        Intent mail = ChatTour.waitForAnyActivity(3000);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail body's link decodes to data whose userId equals the user ID kept in
        // PreferenceStore.
        String link = ShareTest.link(mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(new PreferenceStore(socialScreen).getUserID(), ShareTest.linkData(link).getString("userId"));
        ChatTour.tapRow(socialScreen, R.id.recyclerviewInviteSoicalFriends, socialScreen.getString(R.string.txtGoogle));
        Intent google = ChatTour.waitForAnyActivity(3000);
        // String.valueOf turns the deep-link extra into text, giving "null" when the extra is
        // missing, before the same link extraction is applied.
        ShareTest.link(String.valueOf(google.getParcelableExtra("com.google.android.gms.appinvite.DEEP_LINK")));
        ChatTour.tapRow(socialScreen, R.id.recyclerviewInviteSoicalFriends, socialScreen.getString(R.string.txtPhone));
        Intent sms = ChatTour.waitForAnyActivity(3000);
        // The SMS intent's data is just the bare scheme, so the link must come from the sms_body
        // extra.
        assertEquals("sms:", sms.getDataString());
        ShareTest.link(sms.getStringExtra("sms_body"));
    }

    /** An app on the device that handles the action for URIs of the scheme. */
    private static void installApp(String app, String action, String scheme) {
        // A component named after the package plus ".Main" is added only if absent; the filter
        // carries CATEGORY_DEFAULT because implicit activity intents resolve only to activities
        // whose filters include that category.
        ComponentName component = new ComponentName(app, app + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
