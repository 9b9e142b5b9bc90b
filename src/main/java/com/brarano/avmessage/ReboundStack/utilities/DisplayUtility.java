/*
 * Converts density-independent sizes to pixels and reads the screen width, both from the default
 * display.
 */
package com.brarano.avmessage.ReboundStack.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtility {
    public static int dp2px(Context context,int dp) {
        // Get the screen's density scale
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics=new DisplayMetrics();
        display.getMetrics(metrics);
        // E.g. at density 2.75, 10 dp gives 27.5, and adding 0.5 before truncation yields 28, so
        // positive values round half up.
        final float scale = metrics.density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity. The width is in pixels.
     */
    public static int getScreenWidth(Context context){
        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

}
