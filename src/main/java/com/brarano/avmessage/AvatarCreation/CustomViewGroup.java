/*
 * LinearLayout whose onInterceptTouchEvent always returns true, so every touch goes to the layout
 * itself and never reaches its children.
 */
package com.brarano.avmessage.AvatarCreation;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

class CustomViewGroup extends LinearLayout {
    public CustomViewGroup(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
