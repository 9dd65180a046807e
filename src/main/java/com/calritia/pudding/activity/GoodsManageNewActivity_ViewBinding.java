/*
 * Attaches GoodsManageNewActivity's annotated view fields to views found under a source view, and
 * sends clicks on the back layout, category text and add image to the activity's onClick. Each
 * lookup uses ButterKnife's required-view helpers, which throw if an id is absent or the view has
 * the wrong type. unbind reverses all of it: it nulls the fields, removes the three listeners and
 * clears target, so a second call throws.
 */
package com.calritia.pudding.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calritia.pudding.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

public class GoodsManageNewActivity_ViewBinding<T extends GoodsManageNewActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View view2131755453;

  private View view2131755583;

  private View view2131755587;

  @UiThread
  public GoodsManageNewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivGoodsmagBack = Utils.findRequiredViewAsType(source, R.id.iv_goodsmag_back, "field 'ivGoodsmagBack'", ImageView.class);
    // A clickable view is looked up once, then cast for the field and also given a listener; the
    // description string names both uses so an error identifies them.
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onClick'");
    target.rlBack = Utils.castView(view, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    view2131755453 = view;
    // ButterKnife's debouncing listener forwards a tap only when no other debounced click is
    // already pending, so a burst of quick taps reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvItemtodoTitle = Utils.findRequiredViewAsType(source, R.id.tv_itemtodo_title, "field 'tvItemtodoTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_goodsmag_category, "field 'tvGoodsmagCategory' and method 'onClick'");
    target.tvGoodsmagCategory = Utils.castView(view, R.id.tv_goodsmag_category, "field 'tvGoodsmagCategory'", TextView.class);
    view2131755583 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.edGoodsMsgSearch = Utils.findRequiredViewAsType(source, R.id.ed_goodsMsg_search, "field 'edGoodsMsgSearch'", EditText.class);
    target.tvGoodsmagSumstocks = Utils.findRequiredViewAsType(source, R.id.tv_goodsmag_sumstocks, "field 'tvGoodsmagSumstocks'", TextView.class);
    target.tvGooodsmagSumprice = Utils.findRequiredViewAsType(source, R.id.tv_gooodsmag_sumprice, "field 'tvGooodsmagSumprice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_goodsmag_addgoods, "field 'ivGoodsmagAddgoods' and method 'onClick'");
    target.ivGoodsmagAddgoods = Utils.castView(view, R.id.iv_goodsmag_addgoods, "field 'ivGoodsmagAddgoods'", ImageView.class);
    view2131755587 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.rvGoodsmag = Utils.findRequiredViewAsType(source, R.id.rv_goodsmag, "field 'rvGoodsmag'", ShimmerRecyclerView.class);
    target.slRefresh = Utils.findRequiredViewAsType(source, R.id.sl_refresh, "field 'slRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields means the activity no longer references views after unbinding.
    target.ivGoodsmagBack = null;
    target.rlBack = null;
    target.tvItemtodoTitle = null;
    target.tvGoodsmagCategory = null;
    target.edGoodsMsgSearch = null;
    target.tvGoodsmagSumstocks = null;
    target.tvGooodsmagSumprice = null;
    target.ivGoodsmagAddgoods = null;
    target.rvGoodsmag = null;
    target.slRefresh = null;

    view2131755453.setOnClickListener(null);
    view2131755453 = null;
    view2131755583.setOnClickListener(null);
    view2131755583 = null;
    view2131755587.setOnClickListener(null);
    view2131755587 = null;

    this.target = null;
  }
}
