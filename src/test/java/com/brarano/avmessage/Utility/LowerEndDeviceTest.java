/*
 * Sets total memory to 2000 MB (2000 × 1024 × 1024 bytes), below the 2500 MB limit, then signs in
 * and launches the app twice through Tour. The first launch must land on LowerEndDevicesAlertPage,
 * and its OK button finishes that page. The second launch goes straight to the feed, which shows
 * the notice is not repeated.
 */
package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.VideoFeed.AvatarVideoFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The low-memory notice: a device under 2500 MB sees it once, on the first feed after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LowerEndDeviceTest {

    @Test
    public void aSmallDeviceIsWarnedOnceOnTheFeedAndGoesOnWithItsOk() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2000L * 1024 * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Tour.signIn();
        Activity notice = new Tour().launch(5);
        assertEquals(LowerEndDevicesAlertPage.class, notice.getClass());
        notice.findViewById(R.id.itsOk).performClick();
        assertTrue(notice.isFinishing());

        Activity again = new Tour().launch(5);
        assertEquals(AvatarVideoFeedActivity.class, again.getClass());
    }
}
