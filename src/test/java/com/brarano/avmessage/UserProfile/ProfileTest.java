/*
 * Checks profile screens against the server: one's own profile reached from the feed footer, and
 * another user's reached from the search. Tests set up state by calling the server's API directly
 * through api, for example signing up users, sending friend requests, blocking or adding
 * favourites, and then compare the screens with fresh API answers. Users named with a clock-based
 * suffix keep repeated runs on the shared server apart. The helpers here, among them api, newUser,
 * ownProfile and next, are also used by PhoneTest. Screens are started one by one with Tour, and
 * next asserts which screen each tap opened before starting it.
 */
package com.brarano.avmessage.UserProfile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brarano.avmessage.Chat.CreateNewGroupActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Signup.SplashActivity;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.VideoFeed.ARVideoViewActivity;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.brarano.avmessage.VideoFeed.SearchTest;
import com.brarano.avmessage.VideoFeed.VideoSearchByCategory;
import com.brarano.avmessage.rewards.RedeemActivity;
import com.brarano.avmessage.rewards.RewardDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Profiles, one's own from the footer and other users' from the search, with their lists and rewards. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Asks the stand-in server directly, as another user's phone would. */
    public static JSONObject api(String path, String json) throws Exception {
        // The base address comes from the brarano.server system property and falls back to a local
        // port when it is unset.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("brarano.server", "http://127.0.0.1:8765") + path).openConnection();
        // Enabling output makes the connection send the JSON as a POST body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        // getInputStream throws for an HTTP error status, so a failing server call fails the test
        // with that exception.
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the whole response a single token; an empty body would make
            // next() throw NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Signs up a new user on the server and returns its id; the name and e-mail carry the tag. */
    public static String newUser(String tag) throws Exception {
        // For the tag Pat12345 the user name is Pat12345 and the e-mail's local part is the
        // lowercased pat12345, with the fixed password that callers later pass to ownProfile.
        return api("/api/user_signup", "{\"user_name\":\"" + tag + "\",\"user_email\":\"" + tag.toLowerCase()
                + "@example.com\",\"password\":\"pass1234\",\"user_gender\":\"F\"}").getString("user_id");
    }

    /** Opens the app signed in and taps the footer's profile button. */
    public static Activity ownProfile(String email, String password) {
        Tour.signIn(email, password);
        // Four screens are allowed for the launch, and the assertion below requires the last one
        // to be the feed.
        Activity feed = new Tour().launch(4);
        assertEquals(AvatarVideoFeedActivity.class, feed.getClass());
        feed.findViewById(R.id.myavatar_footer).performClick();
        return next(UserProfileActivity.class);
    }

    /**
     * Waits up to 5 s for a started screen. A null intent makes the assertion compare against null
     * and fail, so Tour.start is never reached with null. The new screen then gets 1.5 s of looper
     * time to finish loading.
     */
    public static Activity next(Class<? extends Activity> expected) {
        Intent next = Tour.waitForNextScreen(5000);
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        Activity shown = Tour.start(next);
        Tour.waitForNextScreen(1500);
        return shown;
    }

    /**
     * Taps the positive button of the most recent dialog, which must be an AlertDialog or the cast
     * throws, then lets the resulting request finish.
     */
    static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Tour.waitForNextScreen(1500);
    }

    /**
     * Reads the friend action's label, which these tests see change among Add Friend, UnFriend and
     * Request sent.
     */
    static String label(Activity profile) {
        return ((TextView) profile.findViewById(R.id.textProfileUnfriend)).getText().toString();
    }

    @Test
    public void ownProfileShowsTheServersCountsAndOpensItsListsAndPicture() throws Exception {
        Activity profile = ownProfile(Tour.EMAIL, Tour.PASSWORD);
        // User id 1 is the account the default Tour credentials sign into, so its counts should
        // match the profile shown.
        JSONObject counts = api("/api/profile_counts", "{\"user_id\":\"1\"}");
        List<String> texts = Tour.visibleTexts(profile);
        // Each count is read as the text just after its label in layout order, as visibleTexts
        // lists them.
        assertEquals(texts.toString(), counts.getString("post"), texts.get(texts.indexOf("Post") + 1));
        assertEquals(counts.getString("fav"), texts.get(texts.indexOf("Favorites") + 1));

        RecyclerView rows = profile.findViewById(R.id.userProfileRecyclerView);
        // The first row opens the user's posts.
        rows.getChildAt(0).performClick();
        Activity posts = next(UserAttributeActivity.class);
        // The first entry of the server's post list is the title expected on the posts screen.
        String latest = api("/api/user_posts", "{\"user_id\":\"1\",\"limit\":\"0,1000\"}").getJSONObject("response")
                .getJSONArray("list").getJSONObject(0).getString("post_title");
        assertTrue(Tour.visibleTexts(posts).toString(), Tour.visibleTexts(posts).contains(latest));
        RecyclerView grid = posts.findViewById(R.id.user_content_recyclerview);
        grid.getChildAt(0).findViewById(R.id.imgViewPost).performClick();
        // Only the player's start intent is checked; the player itself is not built.
        assertEquals(ARVideoViewActivity.class.getName(), Tour.waitForNextScreen(2000).getComponent().getClassName());

        // Scrolling and then running the looper lets the row at position 2 get bound, because
        // findViewHolderForAdapterPosition returns null for a row without a bound view.
        rows.scrollToPosition(2);
        Tour.waitForNextScreen(300);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity groups = next(UserAttributeActivity.class);
        // the groups that the server lists now (other tests may leave one)
        String first = api("/api/user_groups", "{\"user_id\":\"1\",\"limit\":\"0,100\"}").getJSONObject("response")
                .getJSONArray("userslist").getJSONObject(0).getString("group_name");
        assertTrue(Tour.visibleTexts(groups).contains(first));
        // list() lays the list out first, so getChildAt(0) has a child view to click.
        list(groups).getChildAt(0).performClick();
        Intent group = Tour.waitForNextScreen(2000);
        assertEquals(CreateNewGroupActivity.class.getName(), group.getComponent().getClassName());
        // The group screen receives the tapped group's name in the GroupName extra.
        assertEquals(first, group.getStringExtra("GroupName"));

        profile.findViewById(R.id.profile_picture).performClick();
        Tour.waitForNextScreen(500);
        // The enlarged picture is shown as a fragment, found by its tag, not as a new activity.
        assertNotNull(((AppCompatActivity) profile).getSupportFragmentManager().findFragmentByTag("ProfileEnlargeViewFragment"));

        SearchTest.click(profile, "Log out");
        // Logging out lands on the splash screen.
        assertEquals(SplashActivity.class.getName(), Tour.waitForNextScreen(2000).getComponent().getClassName());
    }

    @Test
    public void anotherUsersProfileAcceptsUnfriendsBlocksAndOpensAChat() throws Exception {
        // Millis mod 100000 gives a suffix of up to five digits, such as Pat42817.
        String name = "Pat" + System.currentTimeMillis() % 100000;
        String pat = newUser(name);
        // A pending request from the new user to user 1 makes the profile's friend action accept
        // it.
        api("/api/invite_add_friends", "{\"from_id\":\"" + pat + "\",\"to_id\":\"1\",\"action\":\"R\"}");

        Activity search = SearchTest.next(SearchTest.click(SearchTest.searchLanding(), "Search videos"), VideoSearchByCategory.class);
        ((android.support.design.widget.TabLayout) search.findViewById(R.id.tabs)).getTabAt(2).select();
        ((android.support.v7.widget.SearchView) search.findViewById(R.id.searchView)).setQuery(name, false);
        Tour.waitForNextScreen(1500);
        ((RecyclerView) ((android.support.v4.view.ViewPager) search.findViewById(R.id.container)).getChildAt(2)
                .findViewById(R.id.recyclerViewSearchFeed)).getChildAt(0).performClick();
        Activity profile = next(UserProfileActivity.class);
        // The result row opened must be the user just created, by name.
        assertEquals(name, ((TextView) profile.findViewById(R.id.textProfileTittle)).getText().toString());
        // Log out is one's own: another user's profile doesn't offer it
        assertTrue(Tour.visibleTexts(profile).toString(), !Tour.visibleTexts(profile).contains("Log out"));

        // The same query serves every check below, with counts seen from user 1's side.
        String other = "{\"user_id\":\"" + pat + "\",\"curuser_id\":\"1\"}";
        // With a request pending, one tap accepts it, so the label becomes UnFriend and the server
        // counts one friend.
        profile.findViewById(R.id.profileUnfriendLayout).performClick();
        Tour.waitForNextScreen(1500);
        assertEquals("UnFriend", label(profile));
        assertEquals("1", api("/api/other_profile_counts", other).getString("friend"));
        profile.findViewById(R.id.imgBtnHeaderAction).performClick();
        // The header action on another user's profile starts a chat; only its intent is checked.
        assertEquals(ChatActivity.class.getName(), Tour.waitForNextScreen(3000).getComponent().getClassName());

        // unfriending sends no new friend request
        profile.findViewById(R.id.profileUnfriendLayout).performClick();
        // Unfriending asks for confirmation first.
        confirm();
        assertEquals("Add Friend", label(profile));
        assertEquals("0", api("/api/other_profile_counts", other).getString("friend"));

        profile.findViewById(R.id.layoutProfileBlock).performClick();
        confirm();
        // Blocking is confirmed too, after which the label offers unblocking and the server
        // reports a block.
        assertEquals("UnBlock", ((TextView) profile.findViewById(R.id.textProfileBlock)).getText().toString());
        assertEquals("1", api("/api/other_profile_counts", other).getString("block"));
        // Unblocking opens no dialog, so only the looper is run before checking the server.
        profile.findViewById(R.id.layoutProfileBlock).performClick();
        Tour.waitForNextScreen(1500);
        assertEquals("0", api("/api/other_profile_counts", other).getString("block"));

        // Tapping the friend action again now sends a request, which the server reports as friend
        // value 2.
        profile.findViewById(R.id.profileUnfriendLayout).performClick();
        Tour.waitForNextScreen(1500);
        assertEquals("Request sent", label(profile));
        assertEquals("2", api("/api/other_profile_counts", other).getString("friend"));
    }

    @Test
    public void rewardsOfACampaignEntrantListWhatTheCampaignOffers() {
        // This account is expected to have entered a campaign with exactly one reward row.
        Activity profile = ownProfile("sam@example.com", "sam12345");
        profile.findViewById(R.id.imgBtnHeaderReward).performClick();
        Activity rewards = next(RewardDetailActivity.class);
        RecyclerView list = rewards.findViewById(R.id.rewardDetailRecyclerView);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        Activity redeem = next(RedeemActivity.class);
        List<String> texts = Tour.visibleTexts(redeem);
        // The redeem screen must list both items, each as its own text.
        assertTrue(texts.toString(), texts.contains("Golden Sunglasses") && texts.contains("Beach Background"));
    }

    /**
     * Makes a friend of b for a: a sends a request (action R), then the invite_friends call with
     * action A accepts it.
     */
    static void befriend(String a, String b) throws Exception {
        api("/api/invite_add_friends", "{\"from_id\":\"" + a + "\",\"to_id\":\"" + b + "\",\"action\":\"R\"}");
        api("/api/invite_friends", "{\"from_id\":\"" + a + "\",\"to_id\":\"" + b + "\",\"action\":\"A\"}");
    }

    static RecyclerView list(Activity attributes) {
        RecyclerView list = attributes.findViewById(R.id.user_content_recyclerview);
        // Measuring and laying out at an exact 1080x1920 makes the RecyclerView create and place
        // its rows, and doing it on each call picks up adapter changes.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void friendsAndBlockedListsFilterUnfriendAndUnblock() throws Exception {
        long n = System.currentTimeMillis() % 100000;
        // The four users share one suffix, so their names and e-mails stay tied together within a
        // run.
        String sol = newUser("Sol" + n), max = newUser("Max" + n), ned = newUser("Ned" + n), zed = newUser("Zed" + n);
        befriend(sol, max);
        befriend(sol, ned);
        // Type B records a block from the first user against the fourth.
        api("/api/block_user", "{\"from_user\":\"" + sol + "\",\"to_user\":\"" + zed + "\",\"type\":\"B\"}");

        Activity profile = ownProfile("sol" + n + "@example.com", "pass1234");
        RecyclerView rows = profile.findViewById(R.id.userProfileRecyclerView);
        rows.scrollToPosition(3);
        Tour.waitForNextScreen(300);
        // Row 3 of the profile list opens the friends list, after the same scroll and wait as
        // above so its view holder exists.
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity friends = next(UserAttributeActivity.class);
        // The two befriended users are listed; the blocked one is not.
        assertEquals(2, list(friends).getAdapter().getItemCount());
        ((android.widget.EditText) friends.findViewById(R.id.search_box)).setText("Max");
        Tour.waitForNextScreen(1500);
        // The search box filters the list as typed, leaving only the matching friend.
        assertEquals(1, list(friends).getAdapter().getItemCount());
        list(friends).getChildAt(0).findViewById(R.id.layoutUserAction).performClick();
        Tour.waitForNextScreen(1500);
        // The row's action unfriends the user, and the filtered list becomes empty.
        assertEquals(0, list(friends).getAdapter().getItemCount());
        assertEquals("0", api("/api/other_profile_counts", "{\"user_id\":\"" + max + "\",\"curuser_id\":\"" + sol + "\"}").getString("friend"));

        profile.findViewById(R.id.imgBtnHeaderAction).performClick();
        Activity settings = next(UserProfileSettingsActivity.class);
        // The blocked list is opened from the settings screen, not from the profile list.
        SearchTest.click(settings, "Blocked users");
        Activity blocked = next(UserAttributeActivity.class);
        assertTrue(Tour.visibleTexts(blocked).toString(), Tour.visibleTexts(blocked).contains("Zed" + n));
        list(blocked).getChildAt(0).findViewById(R.id.layoutUserAction).performClick();
        Tour.waitForNextScreen(1500);
        // The row's action unblocks, emptying the list and clearing the server's block count.
        assertEquals(0, list(blocked).getAdapter().getItemCount());
        assertEquals("0", api("/api/other_profile_counts", "{\"user_id\":\"" + zed + "\",\"curuser_id\":\"" + sol + "\"}").getString("block"));
    }

    @Test
    public void aFavouriteUndoneInThePlayerLeavesTheFavouritesList() throws Exception {
        long n = System.currentTimeMillis() % 100000;
        String ann = newUser("Ann" + n);
        // Type A adds a favourite, here posts 1 and 2 for the new user.
        api("/api/post_favourite", "{\"user_id\":\"" + ann + "\",\"post_id\":\"1\",\"type\":\"A\"}");
        api("/api/post_favourite", "{\"user_id\":\"" + ann + "\",\"post_id\":\"2\",\"type\":\"A\"}");

        Activity profile = ownProfile("ann" + n + "@example.com", "pass1234");
        ((RecyclerView) profile.findViewById(R.id.userProfileRecyclerView)).getChildAt(1).performClick();
        Activity favourites = next(UserAttributeActivity.class);
        assertEquals(2, list(favourites).getAdapter().getItemCount());
        list(favourites).getChildAt(0).findViewById(R.id.imgViewPost).performClick();
        Intent open = Tour.waitForNextScreen(2000);
        // The player is built from the same intent, so the result delivered later matches the
        // request.
        Activity player = Tour.start(open);
        Tour.waitForNextScreen(1000);
        // Tapping the favourite icon in the player takes back the favourite for the opened post.
        player.findViewById(R.id.favaourite_image).performClick();
        Tour.waitForNextScreen(1000);
        player.findViewById(R.id.imgBtnHeaderBack).performClick();
        // Activities built one at a time are not linked, so the player's result intent is handed
        // to the favourites screen by hand, as the system would return it.
        org.robolectric.Shadows.shadowOf(favourites).receiveResult(open, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(player).getResultIntent());
        Tour.waitForNextScreen(500);
        // The favourites list drops the post after the result, and the server also lists a single
        // favourite.
        assertEquals(1, list(favourites).getAdapter().getItemCount());
        assertEquals("1", api("/api/user_favorites", "{\"user_id\":\"" + ann + "\",\"limit\":\"0,100\"}").getString("status"));
        assertEquals(1, api("/api/user_favorites", "{\"user_id\":\"" + ann + "\",\"limit\":\"0,100\"}").getJSONObject("response").getJSONArray("list").length());
    }
}
