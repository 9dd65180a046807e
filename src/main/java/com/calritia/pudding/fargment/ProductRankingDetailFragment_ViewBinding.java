/*
 * Connects ProductRankingDetailFragment's @BindView fields to views in its layout and sends clicks
 * on the two date labels to its onClick. The constructor looks up each view under source and
 * stores it on the target, and it keeps the two clickable views so unbind can detach their
 * listeners. unbind nulls every bound field, removes those listeners and clears target, so it may
 * run only once.
 */
package com.calritia.pudding.fargment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calritia.pudding.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ProductRankingDetailFragment_ViewBinding<T extends ProductRankingDetailFragment> implements Unbinder {
  /**
   * Set until unbind; null means the bindings are already cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View view2131756430;

  private View view2131756431;

  @UiThread
  public ProductRankingDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails while binding.
    target.rvProductRanking = Utils.findRequiredViewAsType(source, R.id.rv_productRanking, "field 'rvProductRanking'", RecyclerView.class);
    target.avLoding = Utils.findRequiredViewAsType(source, R.id.av_loding, "field 'avLoding'", AVLoadingIndicatorView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_noData, "field 'tvNoData'", TextView.class);
    target.slRefresh = Utils.findRequiredViewAsType(source, R.id.sl_refresh, "field 'slRefresh'", SwipeRefreshLayout.class);
    View view;
    // The date label is looked up once, then cast for the field and given the click listener.
    view = Utils.findRequiredView(source, R.id.tv_reportFormProduct_chooseData, "field 'tvReportFormProductChooseData' and method 'onClick'");
    target.tvReportFormProductChooseData = Utils.castView(view, R.id.tv_reportFormProduct_chooseData, "field 'tvReportFormProductChooseData'", TextView.class);
    view2131756430 = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before calling the fragment's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reportFormProduct_nowData, "field 'tvReportFormProductNowData' and method 'onClick'");
    target.tvReportFormProductNowData = Utils.castView(view, R.id.tv_reportFormProduct_nowData, "field 'tvReportFormProductNowData'", TextView.class);
    view2131756431 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llSelectDate = Utils.findRequiredViewAsType(source, R.id.ll_selectDate, "field 'llSelectDate'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvProductRanking = null;
    target.avLoding = null;
    target.tvNoData = null;
    target.slRefresh = null;
    target.tvReportFormProductChooseData = null;
    target.tvReportFormProductNowData = null;
    target.llSelectDate = null;

    // Removing the listeners stops the views from keeping a reference to the fragment.
    view2131756430.setOnClickListener(null);
    view2131756430 = null;
    view2131756431.setOnClickListener(null);
    view2131756431 = null;

    this.target = null;
  }
}
