package com.calritia.pudding.fargment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calritia.pudding.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TodoCompleteFragment_ViewBinding<T extends TodoCompleteFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  @UiThread
  public TodoCompleteFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Fails with an exception naming the field when the id is missing or the view has the wrong
    // type.
    target.rvToDo = Utils.findRequiredViewAsType(source, R.id.rv_toDo, "field 'rvToDo'", RecyclerView.class);
    target.avLoding = Utils.findRequiredViewAsType(source, R.id.av_loding, "field 'avLoding'", AVLoadingIndicatorView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_noData, "field 'tvNoData'", TextView.class);
    target.slRefresh = Utils.findRequiredViewAsType(source, R.id.sl_refresh, "field 'slRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvToDo = null;
    target.avLoding = null;
    target.tvNoData = null;
    target.slRefresh = null;

    this.target = null;
  }
}
