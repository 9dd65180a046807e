/*
 * Draws divider lines in the gaps between grid cells. The span count comes from a
 * GridLayoutManager, or is 1 for any other layout manager. getItemOffsets reserves mSize px to the
 * right of and below each cell that gets a line, and onDraw paints the divider into those same
 * gaps, so both must use the same isLastRow and isLastColumn tests. mDivider and mSize are set
 * once in the constructor and shared by every draw.
 */
package com.calritia.pudding.utils.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines between the cells of a vertical grid: one below every row but the last and one
 * right of every cell but the last of its row. The line is the theme's list divider, or a 1 px
 * light grey line when the theme has none.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read through obtainStyledAttributes, so the divider follows the theme of the context passed
     * in.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable mDivider;
    private int mSize;

    public DividerGridItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        // The thickness is the larger intrinsic side. A missing drawable gives -1, and a drawable
        // with no intrinsic size gives a value of zero or less; the fallback below catches both.
        mSize = mDivider == null ? -1 : Math.max(mDivider.getIntrinsicHeight(), mDivider.getIntrinsicWidth());
        if (mDivider == null || mSize <= 0) {
            mDivider = new ColorDrawable(Color.parseColor("#DDDDDD"));
            mSize = 1;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        // With no adapter the count is zero, which makes isLastRow true for every position, so no
        // horizontal lines are drawn.
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children that are being removed or are not yet bound have no adapter position, so
            // they are skipped rather than drawn in a guessed place.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (!isLastRow(position, spanCount, itemCount)) {
                int left = child.getLeft() - params.leftMargin;
                // The extra mSize runs the horizontal line under the vertical gap to its right,
                // filling the corner where the two lines cross.
                int right = child.getRight() + params.rightMargin + mSize;
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(left, top, right, top + mSize);
                mDivider.draw(c);
            }
            if (!isLastColumn(position, spanCount, itemCount)) {
                int top = child.getTop() - params.topMargin;
                int bottom = child.getBottom() + params.bottomMargin;
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, top, left + mSize, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = getSpanCount(parent);
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // These offsets must match the tests in onDraw, or lines would be painted over item
        // content or gaps would be left bare.
        int right = isLastColumn(position, spanCount, itemCount) ? 0 : mSize;
        int bottom = isLastRow(position, spanCount, itemCount) ? 0 : mSize;
        outRect.set(0, 0, right, bottom);
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // Any other layout manager counts as one column, so every item is the last of its row and
        // gets no right gap.
        return 1;
    }

    private boolean isLastColumn(int position, int spanCount, int itemCount) {
        // With 3 spans, position 2 ends a row because (2+1)%3 is 0. The very last item also
        // counts, so a short final row gets no trailing line.
        return (position + 1) % spanCount == 0 || position == itemCount - 1;
    }

    private boolean isLastRow(int position, int spanCount, int itemCount) {
        // With 7 items in 3 spans, 7%3 is 1, so the last row starts at 6. With 6 items the
        // remainder is 0, so it starts at 3.
        int lastRowStart = itemCount - (itemCount % spanCount == 0 ? spanCount : itemCount % spanCount);
        return position >= lastRowStart;
    }
}
