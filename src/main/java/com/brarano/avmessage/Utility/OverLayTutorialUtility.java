/*
 * Walks the user through a sequence of tooltips, one per target view, and shows the next one when
 * the current one hides. The shared overlayCounter indexes parallel arrays. Each step before the
 * last shows a tooltip whose hide listener calls the guide again, and the last step shows one with
 * no listener and resets the counter to 0. The custom variant also passes a custom view for each
 * step and a background choice, and it ignores IllegalStateException.
 */
package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.view.View;

import com.brarano.avmessage.R;
import com.brarano.avmessage.showcasecard.ViewTooltip;

public class OverLayTutorialUtility {

    /**
     * Index of the current step, shared by both guide methods on this instance and reset to 0
     * after the last step.
     */
    private int overlayCounter = 0;
    private ViewTooltip toolTip = null;

    private void showOverlayMessage(Activity context, View view, ViewTooltip.ListenerHide listener, String message, ViewTooltip.Position radiusFlag) {
        // autoHide(false, ...) keeps the tooltip up until it is hidden some other way, and
        // clickToHide lets a tap do that.
        toolTip = ViewTooltip
                .on(view)
                .autoHide(false, 1000L)
                .onHide(listener)
                .clickToHide(true)
                .color(context.getResources().getColor(R.color.medium_blue))
                .corner(30)
                .position(radiusFlag)
                .text(message);
        toolTip.show();
        toolTip.setOnclickListener();

    }


    private void showOverlayMessage(Activity context, View view, ViewTooltip.ListenerHide listener, String message, ViewTooltip.Position radiusFlag, View customViewLayout, boolean isBackgroundNeeded) {
        toolTip = ViewTooltip
                .on(view)
                .autoHide(false, 1000L)
                .onHide(listener)
                .clickToHide(true)
                .color(context.getResources().getColor(R.color.trans))
                .corner(30)
                .position(radiusFlag)
                .text(message);

        if (isBackgroundNeeded) {
            toolTip.color(context.getResources().getColor(R.color.medium_blue));
        }
        if (customViewLayout != null) {
            toolTip.customView(customViewLayout);
        }
        toolTip.show();
        toolTip.setOnclickListener();

    }

    public void showOverlayGuide(final Activity context, final View[] view, final String message[], final ViewTooltip.Position[] radiusFlag) {
        // With three views: counter 0 shows view 0 and becomes 1; that tooltip's hide shows view 1
        // and the counter becomes 2; 2 equals length - 1, so view 2 shows with no listener and the
        // counter returns to 0. Arrays must be non-empty, and message and radiusFlag must be at
        // least as long as view.
        if (overlayCounter != view.length - 1) {
            ViewTooltip.ListenerHide o = new ViewTooltip.ListenerHide() {
                @Override
                public void onHide(View hiddenView) {
                    showOverlayGuide(context, view, message, radiusFlag);
                }
            };
            showOverlayMessage(context, view[overlayCounter], o, message[overlayCounter], radiusFlag[overlayCounter]);
            // The counter is advanced after show, so the hide listener, which runs later, reads
            // the next index.
            ++overlayCounter;
        } else {
            showOverlayMessage(context, view[overlayCounter], null, message[overlayCounter], radiusFlag[overlayCounter]);
            overlayCounter = 0;
        }
    }

    public void showOverlayCustomGuide(final Activity context, final View[] view, final String message[], final ViewTooltip.Position[] radiusFlag, final View[] customViewLayout, final boolean isBackgroundNeeded) {
        // If IllegalStateException is thrown while showing, it is swallowed and the counter stays
        // where it was.
        try {
            if (overlayCounter != view.length - 1) {
                ViewTooltip.ListenerHide o = new ViewTooltip.ListenerHide() {
                    @Override
                    public void onHide(View hiddenView) {
                        showOverlayCustomGuide(context, view, message, radiusFlag, customViewLayout, isBackgroundNeeded);
                    }
                };
                // customViewLayout needs an entry for each step, but an entry may be null, which
                // keeps the plain text tooltip.
                showOverlayMessage(context, view[overlayCounter], o, message[overlayCounter], radiusFlag[overlayCounter], customViewLayout[overlayCounter], isBackgroundNeeded);
                ++overlayCounter;
            } else {
                showOverlayMessage(context, view[overlayCounter], null, message[overlayCounter], radiusFlag[overlayCounter], customViewLayout[overlayCounter], isBackgroundNeeded);
                overlayCounter = 0;
            }
        }catch (IllegalStateException ise){

        }
    }
}
