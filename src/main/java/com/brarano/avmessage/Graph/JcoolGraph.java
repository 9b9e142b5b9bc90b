/*
 * Draws a line chart of the Jchart points passed to feedData, giving each point an equal slot
 * across the width, or a fixed 64dp slot when scrolling is on. The vertical scale runs from the
 * smallest lower or upper value to the largest upper value. Each setter only stores its value and
 * calls invalidate, and onDraw rebuilds both paths and all paint shaders from that state on every
 * pass. With scrolling on, onTouchEvent turns horizontal drags into a clamped scrollOffset, and
 * onDraw subtracts it from every x position.
 */
package com.brarano.avmessage.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of a list of Jchart points: one slot per point across the width, the label of each
 * point under the x axis and its value above it. The line is straight between points (line style
 * 0) or a smooth curve (style 1); it is drawn in the normal colour or, once set, a left-to-right
 * gradient of the shader colours, and the area under it is filled with a top-to-bottom gradient
 * of the area colours. With scrolling on, each point gets a fixed width and the chart can be
 * dragged sideways.
 */
public class JcoolGraph extends View {

    /**
     * Only the value 1 selects the curve; any other lineStyle value draws straight segments.
     */
    private static final int LINE_STYLE_CURVE = 1;
    /**
     * Width of one point's slot in dp when scrolling is on, used both for layout in onDraw and for
     * the scroll limit in onTouchEvent.
     */
    private static final int SCROLL_STEP_DP = 64;

    private final List<Jchart> data = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both paths are kept and reused: onDraw resets linePath and overwrites areaPath on every
     * pass, so no shape survives from one frame to the next.
     */
    private final Path linePath = new Path();
    private final Path areaPath = new Path();
    private final float density;

    private int normalColor = Color.DKGRAY;
    private int linePointRadius;
    private int lineStyle = 0;
    private boolean scrollAble = false;
    private int[] lineShaderColors;
    private int[] areaShaderColors;
    /**
     * Pixels the content is shifted left. onTouchEvent keeps it between 0 and the content width
     * minus the visible width, and setScrollAble resets it to 0.
     */
    private float scrollOffset = 0;
    private float lastTouchX;

    public JcoolGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JcoolGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStyle(Paint.Style.FILL);
        areaPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        axisPaint.setColor(Color.LTGRAY);
        axisPaint.setStrokeWidth(density);
        // Default dot radius of 3dp, kept as whole pixels.
        linePointRadius = (int) (3 * density);
    }

    public float getLineWidth() {
        return linePaint.getStrokeWidth();
    }

    /**
     * The radius is in pixels. It also sets how far the top of the plot and the value labels sit
     * from the dots.
     */
    public void setLinePointRadio(int radius) {
        linePointRadius = radius;
        invalidate();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    /**
     * 0 joins the points with straight lines, 1 with a smooth curve.
     */
    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
        invalidate();
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
        scrollOffset = 0;
        invalidate();
    }

    public void setPaintShaderColors(int... colors) {
        lineShaderColors = colors;
        invalidate();
    }

    public void setShaderAreaColors(int... colors) {
        areaShaderColors = colors;
        invalidate();
    }

    /**
     * The points are copied into the view's own list, so later changes to the caller's list do not
     * show until feedData is called again.
     */
    public void feedData(List<Jchart> jcharts) {
        data.clear();
        data.addAll(jcharts);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        // The plot area leaves one text line plus the dot radius above for value labels, and one
        // text line plus a 4dp gap below for x labels.
        float textHeight = textPaint.getFontSpacing();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textHeight + linePointRadius;
        float bottom = getHeight() - getPaddingBottom() - textHeight - 4 * density;
        // Nothing is drawn until the view is large enough to hold a plot area after the label
        // space is taken.
        if (right <= left || bottom <= top) {
            return;
        }

        int count = data.size();
        // For example, 300px of usable width and 5 points give 60px slots with centres at 30, 90,
        // 150 and so on; when scrolling at density 2, every slot is 128px however many points
        // there are.
        float step = scrollAble ? SCROLL_STEP_DP * density : (right - left) / count;

        // The minimum takes both lower and upper values, but the maximum takes only upper values.
        // When every value is equal, such as all 5, the range becomes 5 to 6, so the division
        // below is never by zero and all points sit on the axis.
        float minValue = Float.MAX_VALUE;
        float maxValue = -Float.MAX_VALUE;
        for (Jchart jchart : data) {
            minValue = Math.min(minValue, Math.min(jchart.getLower(), jchart.getUpper()));
            maxValue = Math.max(maxValue, jchart.getUpper());
        }
        if (maxValue <= minValue) {
            maxValue = minValue + 1;
        }

        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = left + step * (i + 0.5f) - scrollOffset;
            // For example, with min 0, max 10, top 20 and bottom 120, an upper value of 5 maps to
            // y 70; larger values are higher on screen.
            ys[i] = bottom - (data.get(i).getUpper() - minValue) / (maxValue - minValue) * (bottom - top);
        }

        linePath.reset();
        linePath.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++) {
            if (lineStyle == LINE_STYLE_CURVE) {
                float midX = (xs[i - 1] + xs[i]) / 2;
                // Both control points sit at the midpoint x, one at each neighbour's height, so
                // the curve is flat at every point and stays between the two neighbours' heights.
                linePath.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
            } else {
                linePath.lineTo(xs[i], ys[i]);
            }
        }

        int save = canvas.save();
        // Clipping to the padded width hides points scrolled past either edge. The restoreToCount
        // at the end undoes it.
        canvas.clipRect(left, 0, right, getHeight());

        if (areaShaderColors != null && areaShaderColors.length > 0) {
            // The area is the line path closed down to the axis at the first and last point.
            areaPath.set(linePath);
            areaPath.lineTo(xs[count - 1], bottom);
            areaPath.lineTo(xs[0], bottom);
            areaPath.close();
            // The area gradient spans the fixed plot area from top to bottom, not the data's own
            // height.
            areaPaint.setShader(gradient(0, top, 0, bottom, areaShaderColors));
            canvas.drawPath(areaPath, areaPaint);
        }

        canvas.drawLine(left, bottom, right, bottom, axisPaint);

        if (lineShaderColors != null && lineShaderColors.length > 0) {
            // The line and the dots share one horizontal gradient from the first to the last
            // point. Because those x positions include scrollOffset, the colours move with the
            // content.
            Shader shader = gradient(xs[0], 0, xs[count - 1], 0, lineShaderColors);
            linePaint.setShader(shader);
            pointPaint.setShader(shader);
        } else {
            // The shaders are cleared here so that a gradient set on an earlier pass does not
            // override the plain colour.
            linePaint.setShader(null);
            pointPaint.setShader(null);
            linePaint.setColor(normalColor);
            pointPaint.setColor(normalColor);
        }
        canvas.drawPath(linePath, linePaint);

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(xs[i], ys[i], linePointRadius, pointPaint);
            // The value is drawn centred above its dot, with its baseline raised by the radius and
            // the font descent.
            canvas.drawText(formatValue(data.get(i).getUpper()), xs[i], ys[i] - linePointRadius - textPaint.descent(), textPaint);
            String label = data.get(i).getXmsg();
            if (label != null) {
                // The x label baseline is placed one text line below the axis gap, matching the
                // space reserved in bottom.
                canvas.drawText(label, xs[i], bottom + 4 * density + textHeight - textPaint.descent(), textPaint);
            }
        }
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollAble) {
            // With scrolling off, touches get the default View handling.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // The parent is stopped from taking over the gesture so that horizontal drags
                // reach this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float contentWidth = data.size() * SCROLL_STEP_DP * density;
                float visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                float maxOffset = Math.max(0, contentWidth - visibleWidth);
                // For example, 10 points at density 2 give 1280px of content; with 600px visible
                // the offset is clamped to 0..680. A finger moving 50px to the left adds 50 to the
                // offset.
                scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + lastTouchX - event.getX()));
                lastTouchX = event.getX();
                invalidate();
                return true;
            default:
                // All other actions are consumed while scrolling is on, so a gesture started here
                // stays here.
                return true;
        }
    }

    private static Shader gradient(float x0, float y0, float x1, float y1, int[] colors) {
        if (colors.length == 1) {
            // LinearGradient's colour-array form needs at least two colours, so a single colour is
            // doubled into a solid shader.
            return new LinearGradient(x0, y0, x1, y1, colors[0], colors[0], Shader.TileMode.CLAMP);
        }
        // Passing null positions spreads the colours evenly along the gradient.
        return new LinearGradient(x0, y0, x1, y1, colors, null, Shader.TileMode.CLAMP);
    }

    private static String formatValue(float value) {
        // Whole values print without a fraction, so 12.0 shows as "12" while 12.5 stays "12.5".
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
