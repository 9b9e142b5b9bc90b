/*
 * Walks from sign-in to the levels screen through the app's own navigation: Tour launches an
 * activity, the Home button leads to the avatar home, and clicking its levels layout opens
 * AvatarLevelsActivity. The expected figures are then fetched from /bi/avatar_levels for user_id 1
 * and compared with what the screen shows, so the test follows whatever the server holds rather
 * than fixed numbers.
 */
package com.brarano.avmessage.levels;

import android.app.Activity;
import android.widget.TextView;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.UserProfile.ProfileTest;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;
import com.brarano.avmessage.VideoFeed.SearchTest;
import com.brarano.avmessage.Home.DefaultAvatarActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The levels screen, from the avatar home's levels button. */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

    @Test
    public void levelsShowTheServersLevelAndPointsPerAttribute() throws Exception {
        Tour.signIn();
        Activity feed = new Tour().launch(4);
        assertEquals(AvatarVideoFeedActivity.class, feed.getClass());
        Activity home = SearchTest.next(SearchTest.click(feed, "Home"), DefaultAvatarActivity.class);
        home.findViewById(R.id.levelsLayout).performClick();
        Activity levels = ProfileTest.next(AvatarLevelsActivity.class);

        JSONObject points = ProfileTest.api("/bi/avatar_levels", "{\"user_id\":\"1\"}");
        // The header is "Level" joined to user_level with no space, so a user_level of "3" must
        // appear as "Level3".
        assertEquals("Level" + points.getString("user_level"), ((TextView) levels.findViewById(R.id.txtHeaderTittle)).getText().toString());
        List<String> texts = Tour.visibleTexts(levels);
        // Each point value is taken as the visible text straight after its label; the full text
        // list is the failure message so a mismatch shows the screen's order.
        assertEquals(texts.toString(), points.getString("post_point"), texts.get(texts.indexOf("Posts") + 1));
        assertEquals(points.getString("like_point"), texts.get(texts.indexOf("Likes") + 1));
        assertTrue(Integer.parseInt(points.getString("total_point")) > 0);
    }
}
