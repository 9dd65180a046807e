package com.calritia.pudding.utils.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Coloured gaps between the items of a grid: leftRight px between columns, topBottom px between
 * rows, in color. The work is done by GridEntrust, picked once the RecyclerView has its
 * GridLayoutManager; other layout managers get no gaps.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int leftRight;
    private int topBottom;
    private int color;
    private SpacesItemDecorationEntrust mEntrust;

    public SpacesItemDecoration(int leftRight, int topBottom, int color) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        this.color = color;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        SpacesItemDecorationEntrust entrust = getEntrust(parent.getLayoutManager());
        if (entrust != null) {
            entrust.onDraw(c, parent, state);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        SpacesItemDecorationEntrust entrust = getEntrust(parent.getLayoutManager());
        if (entrust != null) {
            entrust.getItemOffsets(outRect, view, parent, state);
        }
    }

    private SpacesItemDecorationEntrust getEntrust(RecyclerView.LayoutManager manager) {
        if (mEntrust == null && manager instanceof GridLayoutManager) {
            mEntrust = new GridEntrust(leftRight, topBottom, color);
        }
        return mEntrust;
    }
}
