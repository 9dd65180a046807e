// Stand-in for MatchTextView (com.roger.match.library): the app only declares a field of this
// type, so it is a plain View.
package com.roger.match.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MatchTextView extends View {

    public MatchTextView(Context context) {
        super(context);
    }

    public MatchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
