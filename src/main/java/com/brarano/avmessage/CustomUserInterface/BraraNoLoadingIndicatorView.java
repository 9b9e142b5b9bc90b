/*
 * Draws three dots whose radii pulse, and runs the whole animation from onDraw: each frame
 * requests the next frame for as long as the view is VISIBLE, so no separate animator or timer is
 * kept. smoothToShow and smoothToHide only play a short alpha fade and switch the visibility, and
 * that visibility is what starts or stops the redraw loop. All dots share one Paint, so
 * setIndicatorColor recolours every dot on the next frame.
 */
package com.brarano.avmessage.CustomUserInterface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Loading indicator: three dots that pulse one after the other while the view is shown.
 * smoothToShow and smoothToHide fade the view in and out.
 */
public class BraraNoLoadingIndicatorView extends View {

    private static final int DOT_COUNT = 3;
    /**
     * One full pulse lasts 750 ms, so the three dots are offset by 250 ms each.
     */
    private static final long PULSE_PERIOD_MS = 750;
    private static final long FADE_DURATION_MS = 300;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int defaultSize;

    public BraraNoLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BraraNoLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        // The default size is 48 dp converted to pixels, for example 96 px at density 2.
        defaultSize = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setIndicatorColor(int color) {
        dotPaint.setColor(color);
        invalidate();
    }

    public void smoothToShow() {
        clearAnimation();
        if (getVisibility() != VISIBLE) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_DURATION_MS);
            startAnimation(fadeIn);
        }
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        clearAnimation();
        if (getVisibility() == VISIBLE) {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(FADE_DURATION_MS);
            startAnimation(fadeOut);
        }
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses defaultSize when the spec is UNSPECIFIED, caps it under AT_MOST and
        // replaces it under EXACTLY.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no content area this returns without posting a frame, so the pulse stops until
        // something else invalidates the view.
        if (width <= 0 || height <= 0) {
            return;
        }
        // For a 48 px wide area, spacing is 4 and the radius is min(40 / 6, height / 2), about
        // 6.67, so the row fills exactly 48 px.
        float spacing = width / (DOT_COUNT * 4f);
        float maxRadius = Math.min((width - spacing * (DOT_COUNT - 1)) / (DOT_COUNT * 2f), height / 2f);
        float totalWidth = maxRadius * 2 * DOT_COUNT + spacing * (DOT_COUNT - 1);
        float startX = getPaddingLeft() + (width - totalWidth) / 2f + maxRadius;
        float centerY = getPaddingTop() + height / 2f;

        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < DOT_COUNT; i++) {
            // Each dot runs the same pulse, a third of a period behind the one before it.
            float phase = ((now + i * PULSE_PERIOD_MS / DOT_COUNT) % PULSE_PERIOD_MS) / (float) PULSE_PERIOD_MS;
            // The scale is 1 at phase 0 and drops to 0.4 at phase 0.5, so each radius shrinks to
            // 40% and grows back once per period.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.cos(Math.PI * phase));
            canvas.drawCircle(startX + i * (maxRadius * 2 + spacing), centerY, maxRadius * scale, dotPaint);
        }
        // Once smoothToHide has set GONE, no more frames are requested.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
