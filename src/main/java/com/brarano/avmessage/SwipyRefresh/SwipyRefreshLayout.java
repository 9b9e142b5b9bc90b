/*
 * Measures the one content child to fill the padded box and lays a fixed-size circle over it,
 * centred at the top and moved only through translationY. Touches pass through
 * onInterceptTouchEvent until startDragging sees a vertical move beyond the touch slop toward an
 * edge the child cannot scroll past. From then on onTouchEvent turns finger travel into
 * pullDistance and draws it with moveIndicator. On release, finishDrag either starts the refresh
 * or animates the circle away. The refreshing, isBeingDragged and dragDirection fields are shared
 * by all these steps and by setRefreshing, the only place refreshing turns false again.
 */
package com.brarano.avmessage.SwipyRefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pull-to-refresh layout around one scrolling child that can be pulled from both ends: down when
 * the child is at its top, up when it is at its bottom. A pull past the trigger distance leaves
 * a spinning circle at that edge and calls the listener with the edge it came from, until
 * setRefreshing(false).
 */
public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /**
     * Finger travel is halved: 200 px of movement past the start point gives a pull distance of
     * 100 px.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int INVALID_POINTER = -1;
    private static final long ANIMATION_DURATION_MS = 200;

    private final ImageView indicator;
    private final CircularProgressDrawable progress;
    private final int touchSlop;
    private final int circleDiameter;
    private final float triggerDistance;
    private final float maxDragDistance;
    private final float restingDistance;

    /**
     * The content view, found by ensureTarget on first need and kept from then on.
     */
    private View target;
    private OnRefreshListener listener;
    private boolean refreshing = false;
    private boolean isBeingDragged = false;
    private SwipyRefreshLayoutDirection dragDirection = SwipyRefreshLayoutDirection.TOP;
    private int activePointerId = INVALID_POINTER;
    /**
     * initialDownY is where the finger went down; initialMotionY is one touch slop further along,
     * and the pull is measured from there.
     */
    private float initialDownY;
    private float initialMotionY;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Sizes are dp scaled by density. At density 2 the circle is 80 px, a refresh needs a pull
        // above 128 px (256 px of finger travel), the circle stops following at 192 px and rests
        // 128 px in from the edge.
        circleDiameter = (int) (40 * density);
        triggerDistance = 64 * density;
        maxDragDistance = 96 * density;
        restingDistance = 64 * density;

        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        progress.setColorSchemeColors(Color.DKGRAY);

        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.WHITE);

        indicator = new ImageView(context);
        indicator.setBackground(circle);
        indicator.setImageDrawable(progress);
        // Stays hidden until a drag or setRefreshing(true) shows it; ensureTarget has to skip it
        // when looking for the content child.
        indicator.setVisibility(GONE);
        ViewCompat.setElevation(indicator, 4 * density);
        addView(indicator);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows (at the edge of the last pull, the top at first) or hides the spinner without
     * calling the listener.
     */
    public void setRefreshing(boolean refreshing) {
        // Repeated calls with the same value do nothing, so a running spinner is not restarted.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            // Stops a running hide animation so it cannot slide the circle back off screen;
            // refreshing is already true, so moveIndicator skips the arrow drawing.
            indicator.animate().cancel();
            indicator.setVisibility(VISIBLE);
            moveIndicator(restingDistance);
            progress.setArrowEnabled(false);
            progress.setAlpha(255);
            progress.start();
        } else {
            progress.stop();
            hideIndicator();
        }
    }

    private void ensureTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != indicator) {
                    target = child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        indicator.measure(MeasureSpec.makeMeasureSpec(circleDiameter, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(circleDiameter, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        ensureTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        }
        // Centred horizontally: width 1080 and diameter 80 give left 500. The vertical place comes
        // only from translationY.
        int left = (width - circleDiameter) / 2;
        indicator.layout(left, 0, left + circleDiameter, circleDiameter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // While refreshing, gestures go straight to the child, so a second pull cannot start until
        // setRefreshing(false).
        if (!isEnabled() || refreshing || target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                isBeingDragged = false;
                initialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                startDragging(ev.getY(index));
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = INVALID_POINTER;
                break;
        }
        // Returning true once a drag has started takes the rest of the gesture from the child and
        // sends it to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                isBeingDragged = false;
                initialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                float y = ev.getY(index);
                startDragging(y);
                if (isBeingDragged) {
                    // Clamped at 0, so pulling back past the start keeps the circle just off
                    // screen instead of moving it the other way.
                    moveIndicator(Math.max(0f, pullDistance(y)));
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP: {
                int index = ev.findPointerIndex(activePointerId);
                if (index >= 0 && isBeingDragged) {
                    isBeingDragged = false;
                    finishDrag(pullDistance(ev.getY(index)));
                }
                activePointerId = INVALID_POINTER;
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A cancelled drag never refreshes, whatever its distance.
                    hideIndicator();
                }
                activePointerId = INVALID_POINTER;
                return false;
        }
        return true;
    }

    private void startDragging(float y) {
        if (isBeingDragged) {
            return;
        }
        float dy = y - initialDownY;
        // canScrollVertically(-1) false means the child is at its top, and (1) false means at its
        // bottom. With slop 16, a finger down at y 500 that moves to 520 gives dy 20, so a TOP
        // drag starts with initialMotionY 516 and the pull counts from 0.
        if (dy > touchSlop && !target.canScrollVertically(-1)) {
            dragDirection = SwipyRefreshLayoutDirection.TOP;
            initialMotionY = initialDownY + touchSlop;
        } else if (dy < -touchSlop && !target.canScrollVertically(1)) {
            dragDirection = SwipyRefreshLayoutDirection.BOTTOM;
            initialMotionY = initialDownY - touchSlop;
        } else {
            return;
        }
        isBeingDragged = true;
        indicator.animate().cancel();
        indicator.setVisibility(VISIBLE);
        progress.setArrowEnabled(true);
    }

    private float pullDistance(float y) {
        float distance = (y - initialMotionY) * DRAG_RATE;
        // The sign is flipped for BOTTOM so an upward pull is positive: initialMotionY 484 and y
        // 284 give (284 - 484) * 0.5 = -100, returned as 100.
        return dragDirection == SwipyRefreshLayoutDirection.TOP ? distance : -distance;
    }

    /**
     * Places the circle distance pixels in from the edge being pulled. While the user drags, the
     * arrow grows with the pull until the trigger distance is reached.
     */
    private void moveIndicator(float distance) {
        // For TOP the translation is clamped minus the diameter, so 0 keeps the circle fully above
        // the edge and 100 with diameter 80 shows it from 20 to 100 px. BOTTOM mirrors this from
        // the bottom edge.
        float clamped = Math.min(distance, maxDragDistance);
        if (dragDirection == SwipyRefreshLayoutDirection.TOP) {
            indicator.setTranslationY(clamped - circleDiameter);
        } else {
            indicator.setTranslationY(getHeight() - clamped);
        }
        if (!refreshing) {
            // At half the trigger distance the fraction is 0.5, the arc is trimmed to 0.4 and
            // alpha is (int)(76 + 89.5) = 165. From the trigger on, alpha is 255 while the
            // rotation keeps growing.
            float fraction = Math.min(1f, distance / triggerDistance);
            progress.setStartEndTrim(0f, 0.8f * fraction);
            progress.setArrowScale(fraction);
            progress.setProgressRotation(0.5f * distance / triggerDistance);
            progress.setAlpha((int) (76 + 179 * fraction));
        }
    }

    private void finishDrag(float distance) {
        // The test is strictly greater, so a pull of exactly the trigger distance only hides the
        // circle. The listener is called once per completed pull.
        if (distance > triggerDistance) {
            refreshing = true;
            progress.setArrowEnabled(false);
            progress.setAlpha(255);
            progress.start();
            float restingY = dragDirection == SwipyRefreshLayoutDirection.TOP
                    ? restingDistance - circleDiameter : getHeight() - restingDistance;
            indicator.animate().translationY(restingY).setDuration(ANIMATION_DURATION_MS);
            if (listener != null) {
                listener.onRefresh(dragDirection);
            }
        } else {
            hideIndicator();
        }
    }

    private void hideIndicator() {
        float hiddenY = dragDirection == SwipyRefreshLayoutDirection.TOP ? -circleDiameter : getHeight();
        indicator.animate().translationY(hiddenY).setDuration(ANIMATION_DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Checked when the animation ends, so a refresh or a new drag begun in the
                // meantime keeps the circle visible.
                if (!refreshing && !isBeingDragged) {
                    indicator.setVisibility(GONE);
                }
            }
        });
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        // When the tracked finger lifts, tracking moves to the other of the first two pointers.
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            activePointerId = ev.getPointerId(pointerIndex == 0 ? 1 : 0);
        }
    }
}
