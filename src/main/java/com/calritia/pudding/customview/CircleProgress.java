/*
 * setProgress clamps the value and requests a redraw, and onDraw derives every size from the
 * smaller padded side. The stroke is a twelfth of that side, the ring is drawn inset so the stroke
 * stays inside, and the label is a quarter of it.
 */
package com.calritia.pudding.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator for 0..100: a grey ring, an orange arc for the progress and the
 * percentage in the middle.
 */
public class CircleProgress extends View {
    /**
     * Always 0..100 once set through setProgress; it drives both the arc sweep and the label.
     */
    private int progress;
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on each draw instead of being allocated in onDraw.
     */
    private RectF oval = new RectF();

    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#FF8A3D"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress 0..100; values outside are clamped
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn until there is room inside the padding, e.g. before layout.
        if (size <= 0) {
            return;
        }
        float stroke = size / 12;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is reduced by half a stroke so the ring stays inside the square; a size of
        // 120 gives a stroke of 10, a radius of 55 and an outer edge at 60.
        float radius = (size - stroke) / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#FF8A3D"));
        // Starts at -90 degrees, twelve o'clock, and sweeps clockwise; a progress of 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);

        textPaint.setTextSize(size / 4);
        // Moves the baseline by half of ascent plus descent, so the glyphs are centred on cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", cx, textY, textPaint);
    }
}
