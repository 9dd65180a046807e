/*
 * Spaces and draws dividers between cells of a RecyclerView that uses a GridLayoutManager, with
 * leftRight and topBottom as gap sizes and mDivider as the painted drawable. getItemOffsets
 * reserves each gap around a cell, and onDraw paints mDivider into the gaps it can locate from
 * those reserved decoration sizes. Both methods branch on orientation, and the horizontal branch
 * mirrors the vertical one with rows and columns swapped. Cells are classed as first row (or
 * column) and last span from adapter position, span size and span index.
 */
package com.calritia.pudding.utils.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * GridLayout
 */
public class GridEntrust extends SpacesItemDecorationEntrust {

    public GridEntrust(int leftRight, int topBottom, int mColor) {
        super(leftRight, topBottom, mColor);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The cast throws ClassCastException if the RecyclerView is given any other kind of layout
        // manager.
        GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup sizeLookup = lm.getSpanSizeLookup();

        // With no drawable or no laid-out children there is nothing to paint.
        if (mDivider == null || lm.getChildCount() == 0) {
            return;
        }

        final int spanCount = lm.getSpanCount();
        final int childCount = parent.getChildCount();

        // Vertical grid: spans run across, so a full-width line goes above each later row and a
        // vertical line goes right of every cell except the last in its row.
        if (lm.getOrientation() == GridLayoutManager.VERTICAL) {
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int childPosition = parent.getChildAdapterPosition(child);

                int itemSpanSize = sizeLookup.getSpanSize(childPosition);

                int spanIndex = sizeLookup.getSpanIndex(childPosition, lm.getSpanCount());

                // The operands are all int, so the halving truncates before the float conversion;
                // a decoration width of 10 with leftRight 10 gives (10+1-10)/2 = 0.
                float dxCenter = (lm.getLeftDecorationWidth(child) + 1 - this.leftRight) / 2;
                float dyCenter = (lm.getBottomDecorationHeight(child) + 1 - this.topBottom) / 2;

                // Example with 3 spans: position 1 with span size 1 gives 2 <= 3, so it is in the
                // first row; position 3 gives 4 > 3, so it is not.
                final boolean firstSpans = (childPosition + itemSpanSize <= lm.getSpanCount());
                // Only the first cell of each row after the first draws the row separator, so it
                // is painted once per row, ending topBottom above the child's top less dyCenter.
                if (!firstSpans && spanIndex == 0) {
                    int left = lm.getLeftDecorationWidth(child);
                    int right = parent.getWidth() - lm.getLeftDecorationWidth(child);
                    int top = (int) (child.getTop() - dyCenter) - topBottom;
                    int bottom = top + topBottom;
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
                // The last cell in a row gets no right divider, because its right gap is the grid
                // edge.
                final boolean lastSpanRight = (spanIndex + itemSpanSize == spanCount);
                if (!lastSpanRight) {
                    int left = (int) (child.getRight() + dxCenter);
                    int right = (left + leftRight);
                    int top = child.getTop();
                    // Below the first row, the vertical line extends up by dyCenter so it meets
                    // the row separator above.
                    if ((childPosition + itemSpanSize - 1) >= spanCount) {
                        top = (int) (top - dyCenter);
                    }
                    int bottom = (int) (child.getBottom() + dyCenter);
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        } else {
            // Horizontal grid: spans run down, so a full-height line goes left of each later
            // column and a horizontal line goes below every cell except the last in its column.
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int childPosition = parent.getChildAdapterPosition(child);

                int itemSpanSize = sizeLookup.getSpanSize(childPosition);

                int spanIndex = sizeLookup.getSpanIndex(childPosition, lm.getSpanCount());

                float dxCenter = (lm.getRightDecorationWidth(child) + 1 - this.leftRight) / 2;
                float dyCenter = (lm.getTopDecorationHeight(child) + 1 - this.topBottom) / 2;

                final boolean firstSpans = (childPosition + itemSpanSize <= lm.getSpanCount());
                // Only the first cell of each later column draws the column separator, which
                // covers the parent's height minus the top decoration at each end.
                if (!firstSpans && spanIndex == 0) {
                    int left = (int) (child.getLeft() - dxCenter) - leftRight;
                    int right = left + leftRight;
                    int top = lm.getTopDecorationHeight(child);
                    int bottom = parent.getHeight() - lm.getTopDecorationHeight(child);
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
                final boolean lastSpanRight = (spanIndex + itemSpanSize == spanCount);
                if (!lastSpanRight) {
                    int left = child.getLeft();
                    if ((childPosition + itemSpanSize - 1) >= spanCount) {
                        left = (int) (left - dxCenter);
                    }
                    int right = (int) (child.getRight() + dxCenter);
                    int top = (int) (child.getBottom() + dyCenter);
                    int bottom = (top + topBottom);
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }
    }

    /**
     * Vertically, every cell gets a left and bottom gap, first-row cells also a top gap and
     * last-span cells a right gap, so the outer border matches the inner gaps; the horizontal case
     * swaps the axes.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        int childPosition = parent.getChildAdapterPosition(view);
        int spanCount = layoutManager.getSpanCount();

        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {

            // Same first-row test as in onDraw, written as spanSize + position - 1 < spanCount.
            if (((lp.getSpanSize() + childPosition - 1) < spanCount)) {
                outRect.top = topBottom;
            }

            // Span index and size here come from the view's layout params, not from the
            // SpanSizeLookup used in onDraw.
            if ((lp.getSpanIndex() + lp.getSpanSize() == spanCount)) {
                outRect.right = leftRight;
            }

            outRect.bottom = topBottom;
            outRect.left = leftRight;
        } else {

            if (((lp.getSpanSize() + childPosition - 1) < spanCount)) {
                outRect.left = leftRight;
            }

            if ((lp.getSpanIndex() + lp.getSpanSize() == spanCount)) {
                outRect.bottom = topBottom;
            }

            outRect.right = leftRight;
            outRect.top = topBottom;
        }
    }
}
