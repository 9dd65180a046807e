/*
 * The size from the layout is read once, at construction, as the ceiling. Whenever the text or the
 * width changes, refitText measures the text on a scratch paint and steps the size down 1px at a
 * time until it fits or reaches an 8sp floor, then applies that size in pixels.
 */
package com.calritia.pudding.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size, down to a floor, until the text fits its width.
 * The size from the layout is the largest it uses.
 */
public class AutoFitTextView extends TextView {
    private float maxTextSize;
    private float minTextSize;
    /**
     * Scratch paint, so trial sizes are measured without changing the view's own paint.
     */
    private Paint testPaint = new Paint();

    public AutoFitTextView(Context context) {
        super(context);
        init();
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        // 8sp turned into pixels for this display; no fitted size goes below it.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        setMaxLines(1);
    }

    private void refitText(String text, int textWidth) {
        // Before layout the width is 0, so the first real fit happens in onSizeChanged.
        if (textWidth <= 0 || maxTextSize == 0) {
            return;
        }
        int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
        float trySize = maxTextSize;
        testPaint.set(getPaint());
        testPaint.setTextSize(trySize);
        while (trySize > minTextSize && testPaint.measureText(text) > availableWidth) {
            trySize -= 1;
            testPaint.setTextSize(trySize);
        }
        // The loop can step just below a fractional floor, so Math.max clamps it; e.g. a floor of
        // 21.5px stops the loop at 21.0px, and 21.5px is applied.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(trySize, minTextSize));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
