package com.brarano.avmessage.CustomUserInterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layout with a side menu under its content. The first child is the menu, placed at the left
 * edge with its own width; the second child is the content, which covers it. toggleMenu slides
 * the content right by the menu's width to reveal the menu, and back to cover it again.
 */
public class SlidingMenuLayout extends FrameLayout {

    private static final long SLIDE_DURATION_MS = 250;

    private boolean menuOpen = false;

    public SlidingMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(INVISIBLE);
    }

    public void toggleMenu() {
        final View menu = getChildAt(0);
        View content = getChildAt(1);
        content.animate().cancel();
        if (menuOpen) {
            menuOpen = false;
            content.animate().translationX(0).setDuration(SLIDE_DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!menuOpen) {
                        menu.setVisibility(INVISIBLE);
                    }
                }
            });
        } else {
            menuOpen = true;
            menu.setVisibility(VISIBLE);
            content.animate().translationX(menu.getWidth()).setDuration(SLIDE_DURATION_MS);
        }
    }
}
