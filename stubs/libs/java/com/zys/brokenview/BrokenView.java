// Stand-in for the BrokenView effect (com.zys.brokenview): the broken-glass art is left out, so
// nothing is drawn.
package com.zys.brokenview;

import android.app.Activity;

public class BrokenView {

    private BrokenView() {
    }

    public static BrokenView add2Window(Activity activity) {
        return new BrokenView();
    }
}
