package com.brarano.avmessage;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (run.sh): opens the app as a signed-out user, or as a signed-in one
 * with -Duser=signed-in, prints each screen it goes through with its texts and saves a screenshot
 * of each under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {

    @Test
    public void tour() throws Exception {
        String user = System.getProperty("user", "signed-out");
        if ("signed-in".equals(user)) {
            Tour.signIn();
        }
        Tour tour = new Tour();
        tour.launch(6);
        int i = 1;
        for (Activity screen : tour.screens) {
            File png = new File("target/screens/" + user + "-" + i++ + "-" + screen.getClass().getSimpleName() + ".png");
            Tour.screenshot(screen, png);
            System.out.println("== " + screen.getClass().getName() + "  (" + png + ")");
            for (String text : Tour.visibleTexts(screen)) {
                System.out.println("   " + text.replace('\n', ' '));
            }
        }
    }
}
