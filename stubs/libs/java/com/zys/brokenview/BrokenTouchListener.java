// Stand-in for the BrokenView effect (com.zys.brokenview.BrokenTouchListener): it lets every touch
// through to the view, as no effect is drawn.
package com.zys.brokenview;

import android.view.MotionEvent;
import android.view.View;

public class BrokenTouchListener implements View.OnTouchListener {

    private BrokenTouchListener() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public static class Builder {

        public Builder(BrokenView brokenView) {
        }

        public BrokenTouchListener build() {
            return new BrokenTouchListener();
        }
    }
}
