/*
 * Clips the image Volley draws to the largest circle centred in the view. The circle path is
 * rebuilt on each size change and applied around the parent's drawing.
 */
package com.brarano.avmessage.CustomUserInterface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView that shows its image clipped to the largest circle that fits the view.
 */
public class CircularNetworkImageView extends NetworkImageView {

    private final Path circlePath = new Path();

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circlePath.reset();
        // A 200 by 100 view gets a circle centred at (100, 50) with radius 50.
        circlePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps the clip from reaching later drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
