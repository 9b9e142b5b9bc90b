/*
 * Reports the soft keyboard's height to one KeyboardHeightObserver by watching a zero-width,
 * full-height popup window that shrinks when the keyboard opens. The constructor builds the popup
 * and hooks a global-layout listener on its content. start() shows the popup over the activity's
 * content view, and from then on each layout pass of the popup computes the height and passes it
 * on with the current orientation. close() drops the observer before dismissing, so later layout
 * passes reach nobody.
 */
package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard with an invisible full-height popup window that is resized when the
 * keyboard opens: the height is the screen height minus the bottom of the popup's visible frame.
 * start() once the activity's views are laid out, close() when the activity ends.
 */
public class KeyboardHeightProvider extends PopupWindow {

    private final Activity activity;
    private final View popupView;
    private final View parentView;
    private KeyboardHeightObserver observer;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;

        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        popupView = layout;
        setContentView(popupView);

        // ADJUST_RESIZE is what makes the popup's window shrink for the keyboard and so moves the
        // bottom of its visible frame; INPUT_METHOD_NEEDED keeps the popup working with the input
        // method even though it is not focusable.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Looked up once, so the constructor must run after the activity's content is set; if it
        // is null, start() never shows the popup.
        parentView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup from covering or catching any of the activity's touches,
        // while full height lets its frame follow the keyboard.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleOnGlobalLayout();
            }
        });
    }

    public void start() {
        // A window token exists only once the content view is attached, so a call before that, or
        // a second call while showing, does nothing.
        if (!isShowing() && parentView != null && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        this.observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void handleOnGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        // Example: a screen height of 1920 and a frame bottom of 1100 give a keyboard height of
        // 820.
        int keyboardHeight = screenSize.y - rect.bottom;
        if (observer != null) {
            observer.onKeyboardHeightChanged(keyboardHeight, activity.getResources().getConfiguration().orientation);
        }
    }
}
