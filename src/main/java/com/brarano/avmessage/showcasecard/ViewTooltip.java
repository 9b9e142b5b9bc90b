/*
 * Shows a speech-bubble tooltip in a popup window beside an anchor view. The chained setters keep
 * the side, timing and hiding options here and pass look and content on to the inner TooltipView.
 * show() defers to the anchor's message queue, and showPopup() then measures the bubble within the
 * room on that side, places and clamps it on screen, aims the arrow at the anchor and opens the
 * popup. Closing by timer, by tap or by outside touch all end in the popup's dismiss listener.
 */
package com.brarano.avmessage.showcasecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Speech-bubble tooltip pointing at a view, shown in a popup window on the given side of it.
 * Built with on(view), set up through the chained setters, then show(). The hide listener hears
 * every way the tooltip goes away.
 */
public class ViewTooltip {

    public enum Position {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    public interface ListenerHide {
        void onHide(View view);
    }

    private final View anchor;
    private final TooltipView tooltipView;
    private PopupWindow popupWindow;
    private Position position = Position.TOP;
    private boolean autoHide = true;
    /**
     * Milliseconds, counted from when showPopup() opens the popup; used only while autoHide is on.
     */
    private long duration = 4000L;
    /**
     * Read when showPopup() builds the popup, so it must be set before the task posted by show()
     * runs.
     */
    private boolean clickToHide = false;
    private boolean hideOnOutsideTouch = false;
    private ListenerHide listenerHide;

    private ViewTooltip(View anchor) {
        this.anchor = anchor;
        this.tooltipView = new TooltipView(anchor.getContext());
    }

    /**
     * Each call makes a new tooltip; nothing appears until show().
     */
    public static ViewTooltip on(View view) {
        return new ViewTooltip(view);
    }

    /**
     * With autoHide on, the tooltip closes by itself duration milliseconds after it appears.
     */
    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip onHide(ListenerHide listenerHide) {
        this.listenerHide = listenerHide;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip color(int color) {
        tooltipView.setBubbleColor(color);
        return this;
    }

    /**
     * The radius is taken in pixels, not dp, and replaces the 6dp default.
     */
    public ViewTooltip corner(int corner) {
        tooltipView.setCorner(corner);
        return this;
    }

    /**
     * Kept here for placement and passed to the bubble, which moves its padding and arrow to the
     * matching side.
     */
    public ViewTooltip position(Position position) {
        this.position = position;
        tooltipView.setPosition(position);
        return this;
    }

    /**
     * Has no visible effect once customView() has replaced the text view.
     */
    public ViewTooltip text(String text) {
        tooltipView.setText(text);
        return this;
    }

    /**
     * Shows the given view in the bubble instead of the text. The view must not have a parent
     * yet, or IllegalStateException is thrown.
     */
    public ViewTooltip customView(View customView) {
        tooltipView.setCustomView(customView);
        return this;
    }

    /**
     * Makes a tap anywhere outside the tooltip close it; the tap still reaches the screen below.
     */
    public void setOnclickListener() {
        hideOnOutsideTouch = true;
        // After the popup exists the live popup is updated too; before that, the flag is applied
        // when showPopup() builds it.
        if (popupWindow != null) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    public void show() {
        // Posted so it runs after the anchor's pending layout, when its size and screen location
        // are known; an anchor with no window token shows nothing.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() == null) {
                    return;
                }
                showPopup();
            }
        });
    }

    private void close() {
        // The isShowing check makes a second close(), say from the timer after a tap, do nothing,
        // so the hide listener fires once.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void showPopup() {
        DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // 8dp in pixels, e.g. 24 at a density of 3.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorLeft = location[0];
        int anchorTop = location[1];
        int anchorRight = anchorLeft + anchor.getWidth();
        int anchorBottom = anchorTop + anchor.getHeight();
        int anchorCenterX = anchorLeft + anchor.getWidth() / 2;
        int anchorCenterY = anchorTop + anchor.getHeight() / 2;

        int maxWidth;
        switch (position) {
            case LEFT:
                // Left and right bubbles must fit between the anchor and the screen edge, while
                // top and bottom ones get the full width less both margins. Example: screen 1080,
                // anchor left at 300, margin 24 gives 276 for LEFT.
                maxWidth = anchorLeft - margin;
                break;
            case RIGHT:
                maxWidth = screenWidth - anchorRight - margin;
                break;
            default:
                maxWidth = screenWidth - 2 * margin;
                break;
        }
        // AT_MOST lets the bubble shrink to its content; if the anchor leaves no room on that
        // side, the negative width is floored at 0.
        tooltipView.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int width = tooltipView.getMeasuredWidth();
        int height = tooltipView.getMeasuredHeight();

        int x;
        int y;
        switch (position) {
            case LEFT:
                x = anchorLeft - width;
                y = anchorCenterY - height / 2;
                break;
            case RIGHT:
                x = anchorRight;
                y = anchorCenterY - height / 2;
                break;
            case BOTTOM:
                x = anchorCenterX - width / 2;
                y = anchorBottom;
                break;
            default:
                x = anchorCenterX - width / 2;
                y = anchorTop - height;
                break;
        }
        // Keeps the bubble a margin from the side edges and inside the screen vertically; clamping
        // can make it overlap the anchor. Example: width 400, anchor centre 100, screen 1080,
        // margin 24: x starts at -100 and becomes 24.
        x = Math.max(margin, Math.min(x, screenWidth - width - margin));
        y = Math.max(0, Math.min(y, screenHeight - height));
        // The arrow points at the anchor's centre even when the bubble was pushed back on screen.
        if (position == Position.TOP || position == Position.BOTTOM) {
            // The offset is measured from the bubble's left edge; in the example above, 100 - 24 =
            // 76.
            tooltipView.setArrowCenter(anchorCenterX - x);
        } else {
            tooltipView.setArrowCenter(anchorCenterY - y);
        }

        // Not focusable, so the popup does not take key input from the screen below.
        popupWindow = new PopupWindow(tooltipView, width, height, false);
        // Transparent, so only the shape the bubble draws is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(hideOnOutsideTouch);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listenerHide != null) {
                    listenerHide.onHide(tooltipView);
                }
            }
        });
        if (clickToHide) {
            tooltipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        // Coordinates are absolute screen pixels, the same frame as getLocationOnScreen above.
        popupWindow.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);

        if (autoHide) {
            // Posted on the bubble, so the timer fires on the UI thread; close() ignores it if the
            // tooltip is already gone.
            tooltipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }, duration);
        }
    }

    /**
     * The bubble: a rounded rectangle with a triangle on the side facing the anchor, around a
     * text or a custom view.
     */
    private static class TooltipView extends FrameLayout {

        private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path bubblePath = new Path();
        private final RectF bubbleRect = new RectF();
        private final int arrowSize;
        private final int contentPadding;
        private final TextView textView;
        private Position position = Position.TOP;
        private float corner;
        /**
         * -1 means no arrow centre yet; onDraw then puts the arrow in the middle of its edge.
         */
        private float arrowCenter = -1;

        TooltipView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; this turns drawing on so the bubble gets
            // painted.
            setWillNotDraw(false);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            arrowSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
            contentPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
            // 6dp by default; corner() overrides it in raw pixels.
            corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
            bubblePaint.setColor(Color.parseColor("#1F7C82"));
            bubblePaint.setStyle(Paint.Style.FILL);

            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            updatePadding();
        }

        void setBubbleColor(int color) {
            bubblePaint.setColor(color);
            invalidate();
        }

        void setCorner(int corner) {
            this.corner = corner;
            invalidate();
        }

        void setPosition(Position position) {
            this.position = position;
            updatePadding();
        }

        void setText(String text) {
            textView.setText(text);
        }

        void setCustomView(View customView) {
            // Removes the text view, so text set before or after this call is not shown.
            removeAllViews();
            addView(customView);
        }

        void setArrowCenter(float arrowCenter) {
            this.arrowCenter = arrowCenter;
            invalidate();
        }

        private void updatePadding() {
            // The arrow sits outside the bubble on the side facing the anchor, so that side gets
            // room for it.
            setPadding(contentPadding + (position == Position.RIGHT ? arrowSize : 0),
                    contentPadding + (position == Position.BOTTOM ? arrowSize : 0),
                    contentPadding + (position == Position.LEFT ? arrowSize : 0),
                    contentPadding + (position == Position.TOP ? arrowSize : 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = getWidth();
            float height = getHeight();
            // The rounded rectangle leaves an arrowSize strip on the anchor side, matching the
            // padding, and the arrow is drawn in that strip.
            bubbleRect.set(position == Position.RIGHT ? arrowSize : 0,
                    position == Position.BOTTOM ? arrowSize : 0,
                    width - (position == Position.LEFT ? arrowSize : 0),
                    height - (position == Position.TOP ? arrowSize : 0));

            bubblePath.reset();
            bubblePath.addRoundRect(bubbleRect, corner, corner, Path.Direction.CW);

            boolean horizontalEdge = position == Position.TOP || position == Position.BOTTOM;
            float along = arrowCenter >= 0 ? arrowCenter : (horizontalEdge ? width : height) / 2f;
            float min = corner + arrowSize;
            float max = (horizontalEdge ? width : height) - corner - arrowSize;
            // Keeps the arrow's base clear of the rounded corners, and if the edge is too short
            // for that, puts the arrow in the middle. Example: width 300, corner 18, arrow 24 give
            // a range of 42 to 258, so an arrow centre of 20 becomes 42.
            along = max > min ? Math.max(min, Math.min(along, max)) : (horizontalEdge ? width : height) / 2f;

            Path arrow = new Path();
            switch (position) {
                case TOP:
                    // Each case draws a triangle whose base lies on the bubble's edge and whose
                    // tip reaches the view's edge facing the anchor.
                    arrow.moveTo(along - arrowSize, bubbleRect.bottom);
                    arrow.lineTo(along, height);
                    arrow.lineTo(along + arrowSize, bubbleRect.bottom);
                    break;
                case BOTTOM:
                    arrow.moveTo(along - arrowSize, bubbleRect.top);
                    arrow.lineTo(along, 0);
                    arrow.lineTo(along + arrowSize, bubbleRect.top);
                    break;
                case LEFT:
                    arrow.moveTo(bubbleRect.right, along - arrowSize);
                    arrow.lineTo(width, along);
                    arrow.lineTo(bubbleRect.right, along + arrowSize);
                    break;
                case RIGHT:
                    arrow.moveTo(bubbleRect.left, along - arrowSize);
                    arrow.lineTo(0, along);
                    arrow.lineTo(bubbleRect.left, along + arrowSize);
                    break;
            }
            arrow.close();
            // Merged into one path so bubble and arrow are filled in one draw with the same paint.
            bubblePath.addPath(arrow);
            canvas.drawPath(bubblePath, bubblePaint);
        }
    }
}
