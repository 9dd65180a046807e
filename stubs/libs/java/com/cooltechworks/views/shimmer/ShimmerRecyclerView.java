// Stand-in for ShimmerRecyclerView (com.cooltechworks.views.shimmer.ShimmerRecyclerView): a plain
// RecyclerView that always shows the adapter set on it; the shimmering placeholder rows of the
// library are left out, so showShimmerAdapter() changes nothing. hideShimmerAdapter() sets the
// list's adapter again, as the library does when it swaps its real adapter back, so every row is
// bound afresh.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ShimmerRecyclerView extends RecyclerView {

    public ShimmerRecyclerView(Context context) {
        super(context);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showShimmerAdapter() {
    }

    public void hideShimmerAdapter() {
        setAdapter(getAdapter());
    }
}
