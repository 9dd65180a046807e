// Stand-in for the loading indicator bundled with LRecyclerView
// (com.github.jdsjlzx.progressindicator): the same small View as the com.wang.avi stand-in.
package com.github.jdsjlzx.progressindicator;

import android.content.Context;
import android.util.AttributeSet;

public class AVLoadingIndicatorView extends com.wang.avi.AVLoadingIndicatorView {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
