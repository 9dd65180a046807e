/*
 * Connects WriteNoteNewActivity's view fields to views found by id under source, and routes clicks
 * on the back icon, date row and save row to target.onClick. Each click handler is a
 * DebouncingOnClickListener. The three clickable views are also kept in fields so that unbind can
 * detach their listeners. unbind clears every view field and the target, so it may run once; a
 * second call throws IllegalStateException.
 */
package com.calritia.pudding.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calritia.pudding.R;

public class WriteNoteNewActivity_ViewBinding<T extends WriteNoteNewActivity> implements Unbinder {
    /**
     * Activity whose fields are filled; it is set to null by unbind, and that null is what marks
     * the bindings as cleared.
     */
    protected T target;

    /**
     * Clickable back icon, held only so unbind can remove its listener.
     */
    private View view2131756244;
    /**
     * Clickable date row, kept for unbind.
     */
    private View view2131756251;
    /**
     * Clickable save row, kept for unbind.
     */
    private View view2131756253;

    /**
     * Must run on the UI thread. A missing id or a view of the wrong type makes the required
     * lookups throw, so the layout must contain every listed view.
     */
    @UiThread
    public WriteNoteNewActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description string only labels the error raised if the lookup fails.
        view = Utils.findRequiredView(source, R.id.iv_writeNoteBack, "field 'ivWriteNoteBack' and method 'onClick'");
        target.ivWriteNoteBack = Utils.castView(view, R.id.iv_writeNoteBack, "field 'ivWriteNoteBack'", ImageView.class);
        view2131756244 = view;
        // The debouncing listener filters rapid repeat clicks before they reach onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvWriteNoteTitle = Utils.findRequiredViewAsType(source, R.id.tv_writeNoteTitle, "field 'tvWriteNoteTitle'", TextView.class);
        target.tvWriteNoteContentType = Utils.findRequiredViewAsType(source, R.id.tv_writeNoteContentType, "field 'tvWriteNoteContentType'", TextView.class);
        target.tvWriteNoteType = Utils.findRequiredViewAsType(source, R.id.tv_writeNoteType, "field 'tvWriteNoteType'", TextView.class);
        target.edWriteNotePrice = Utils.findRequiredViewAsType(source, R.id.ed_writeNotePrice, "field 'edWriteNotePrice'", EditText.class);
        target.rvExpendType = Utils.findRequiredViewAsType(source, R.id.rv_expendType, "field 'rvExpendType'", RecyclerView.class);
        target.edWriteNoteMark = Utils.findRequiredViewAsType(source, R.id.ed_writeNoteMark, "field 'edWriteNoteMark'", EditText.class);
        target.tvWriteNoteTime = Utils.findRequiredViewAsType(source, R.id.tv_writeNoteTime, "field 'tvWriteNoteTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_writeNoteDate, "field 'rlWriteNoteDate' and method 'onClick'");
        target.rlWriteNoteDate = Utils.castView(view, R.id.rl_writeNoteDate, "field 'rlWriteNoteDate'", RelativeLayout.class);
        view2131756251 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvWriteNoteSave = Utils.findRequiredViewAsType(source, R.id.tv_writeNoteSave, "field 'tvWriteNoteSave'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_writeNoteSave, "field 'rlWriteNoteSave' and method 'onClick'");
        target.rlWriteNoteSave = Utils.castView(view, R.id.rl_writeNoteSave, "field 'rlWriteNoteSave'", RelativeLayout.class);
        view2131756253 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Subclasses overriding this must call super. It reads target first, so the cleared-state
     * check happens before any field is touched.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivWriteNoteBack = null;
        target.tvWriteNoteTitle = null;
        target.tvWriteNoteContentType = null;
        target.tvWriteNoteType = null;
        target.edWriteNotePrice = null;
        target.rvExpendType = null;
        target.edWriteNoteMark = null;
        target.tvWriteNoteTime = null;
        target.rlWriteNoteDate = null;
        target.tvWriteNoteSave = null;
        target.rlWriteNoteSave = null;

        // Listeners are removed so the views no longer hold a reference back to the activity.
        view2131756244.setOnClickListener(null);
        view2131756244 = null;
        view2131756251.setOnClickListener(null);
        view2131756251 = null;
        view2131756253.setOnClickListener(null);
        view2131756253 = null;

        this.target = null;
    }
}
