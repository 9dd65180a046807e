package com.calritia.pudding.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of the ButterKnife screens: sets the layout given by getContentId, binds the annotated
 * views, then hands over to init. Subclasses put their setup in init, not in onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentId());
        // Bound before init, so init may already use the @BindView fields.
        ButterKnife.bind(this);
        init(savedInstanceState);
    }

    /**
     * @return the layout of the screen, e.g. R.layout.activity_contact_us
     */
    protected abstract int getContentId();

    /**
     * Runs once the layout is set and bound. Subclasses call super first.
     */
    protected void init(Bundle savedInstanceState) {
    }
}
