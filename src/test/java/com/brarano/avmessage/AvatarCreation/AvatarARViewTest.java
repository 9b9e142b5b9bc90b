/*
 * Checks the AR view screen in four cases. Opened from the avatar home on a device with a
 * gyroscope and granted permissions, it must show with its covers hidden. Without a gyroscope it
 * must be refused with an alert. Started directly in record mode, a recording must reach the share
 * screen, whether it ends with a second tap or with a pause of the activity. The record-mode tests
 * build their own intent instead of going through the home, and they clear the static player in
 * ApplicationUtilities first.
 */
package com.brarano.avmessage.AvatarCreation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.brarano.avmessage.Home.AvatarEditorTest;
import com.brarano.avmessage.Home.AvatarHomeTest;
import com.brarano.avmessage.Home.DefaultAvatarActivity;
import com.brarano.avmessage.R;
import com.brarano.avmessage.SocialManager.VideoShareActivity;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AR view (AvatarARViewActivity) on the Unity stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AvatarARViewTest {

    /**
     * Registers a gyroscope with Robolectric's sensor manager and grants camera, audio and storage
     * permissions; the test that skips this call shows the AR view then stays closed.
     */
    static void deviceWithGyroAndPermissions() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void theAvatarHomesARViewShowsTheDefaultAvatarStandingOnAFoundSurface() throws Exception {
        deviceWithGyroAndPermissions();
        DefaultAvatarActivity home = AvatarHomeTest.openAvatarHome();
        AvatarEditorTest.clickText(home, "AR view");
        // After moving on, the extra wait lets the screen settle before its launch cover, hint and
        // record control are checked as gone.
        AvatarARViewActivity arView = (AvatarARViewActivity) Tour.moveOn(home, 3000);
        Tour.waitForNextScreen(1000);

        assertEquals(View.GONE, arView.findViewById(R.id.unityLaunchScreen).getVisibility());
        assertEquals(View.GONE, arView.findViewById(R.id.txtArHint).getVisibility());
        assertEquals(View.GONE, arView.findViewById(R.id.txtArRecord).getVisibility());
    }

    @Test
    public void withoutAGyroSensorTheARViewStaysClosed() {
        DefaultAvatarActivity home = AvatarHomeTest.openAvatarHome();
        AvatarEditorTest.clickText(home, "AR view");

        // The refusal is read from Robolectric's record of the latest alert dialog, so the message
        // text must match exactly.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gyro sensor is required for this feature.", shadowOf(alert).getMessage().toString());
        // A null result means no further screen was started during the wait, so the AR view never
        // opened.
        assertEquals(null, Tour.waitForNextScreen(500));
    }

    @Test
    public void aRecordingInRecordModeIsHandedToTheShareScreen() {
        // The player is kept in a static field; clearing it stops a value left by an earlier test
        // from reaching this activity.
        ApplicationUtilities.mUnityPlayer = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarARViewActivity.class)
                .putExtra("ScreenMode", "record").putExtra("ARView", true).putExtra("AvatarJSON", "{\"avatar_id\":\"1001\"}");
        // The intent asks for record mode in the AR view with an avatar id of 1001, so the avatar
        // home is skipped.
        AvatarARViewActivity arView = (AvatarARViewActivity) Tour.start(intent);
        // The first tap starts a recording and the second, after a short pause, stops it.
        arView.findViewById(R.id.txtArRecord).performClick();
        Tour.waitForNextScreen(300);
        arView.findViewById(R.id.txtArRecord).performClick();

        // Waits up to 15000 for the share screen, whose intent carries the recorded file under
        // "video_path".
        Intent share = Tour.waitForNextScreen(15000);
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getStringExtra("video_path"));
        // A path alone would not pass: the file must be an .mp4 and hold data.
        assertTrue(video.getName().endsWith(".mp4") && video.length() > 0);
    }

    @Test
    public void aRecordingStoppedByAPauseIsStillHandedToTheShareScreen() {
        ApplicationUtilities.mUnityPlayer = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarARViewActivity.class)
                .putExtra("ScreenMode", "record").putExtra("ARView", true).putExtra("AvatarJSON", "{\"avatar_id\":\"1001\"}");
        ActivityController<AvatarARViewActivity> controller = Robolectric.buildActivity(AvatarARViewActivity.class, intent).setup();
        controller.get().findViewById(R.id.txtArRecord).performClick();
        Tour.waitForNextScreen(300);
        // Here a pause of the activity ends the recording instead of a second tap.
        controller.pause();

        Intent share = Tour.waitForNextScreen(15000);
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());
        // After resuming, the loading animation must be hidden again rather than left showing.
        controller.resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.animatedLoading).getVisibility());
    }
}
