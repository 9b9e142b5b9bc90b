/*
 * Checks the cold start from the launcher entry, once signed out and once signed in, by letting
 * Tour follow the screens the app opens. The signed-out run expects the splash first and
 * onboarding last, with avatar data loaded into the BraranoAvatar singleton. The signed-in run
 * expects the feed and polls its visible texts until one post title from the server's data file
 * appears.
 */
package com.brarano.avmessage;

import android.app.Activity;

import com.brarano.avmessage.OnBoarding.StartOnBoardingActivity;
import com.brarano.avmessage.Signup.SplashActivity;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start through the launcher, against the stand-in server (stubs/server, started by .ci/run). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutStartShowsOnboardingWithTheServersAvatars() {
        Tour tour = new Tour();
        // Tour stops after three started screens or when no further screen opens, so the returned
        // activity is the last one reached.
        Activity last = tour.launch(3);

        assertEquals(SplashActivity.class, tour.screens.get(0).getClass());
        assertEquals(StartOnBoardingActivity.class, last.getClass());
        assertTrue(BraranoAvatar.getInstance().onBoardingAvatarList.length() > 0);
        assertTrue(BraranoAvatar.getInstance().onBoardingAnimationListMap.size() > 0);
    }

    @Test
    public void signedInStartShowsTheFeedWithTheServersPosts() throws Exception {
        // Signing in first means the launch that follows starts with a signed-in session;
        // Tour.signIn drains the screens the sign-in itself started.
        Tour.signIn();
        Tour tour = new Tour();
        tour.launch(4);

        Activity feed = tour.screens.get(tour.screens.size() - 1);
        assertEquals(AvatarVideoFeedActivity.class, feed.getClass());
        // The expected titles come from the posts array of the same data file, read as UTF-8.
        JSONArray posts = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getJSONArray("posts");
        boolean shown = false;
        List<String> texts = null;
        // Up to 20 rounds of about 500 ms each, roughly ten seconds, stopping at the first round
        // in which a title shows.
        for (int wait = 0; wait < 20 && !shown; wait++) {
            Tour.waitForNextScreen(500);
            texts = Tour.visibleTexts(feed);
            for (int i = 0; i < posts.length(); i++) {
                // The |= keeps shown true once set, so a single matching title from any post is
                // enough.
                shown |= texts.contains(posts.getJSONObject(i).getString("post_title"));
            }
        }
        // The message is the last list of texts gathered, so a failure shows what the feed
        // displayed.
        assertTrue(texts.toString(), shown);
    }
}
