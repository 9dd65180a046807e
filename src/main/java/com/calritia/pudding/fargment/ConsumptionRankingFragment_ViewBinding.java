/*
 * Connects the fragment's annotated view fields to views in the inflated layout and routes clicks
 * on the two date labels to the fragment's onClick; unbind undoes both.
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

public class ConsumptionRankingFragment_ViewBinding<T extends ConsumptionRankingFragment> implements Unbinder {
  protected T target;

  /**
   * The two date-label views are kept only so that unbind can remove their click listeners.
   */
  private View tvChooseDataView;

  private View tvNowDataView;

  @UiThread
  public ConsumptionRankingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.rvProductRanking = Utils.findRequiredViewAsType(source, R.id.rv_productRanking, "field 'rvProductRanking'", RecyclerView.class);
    target.avLoding = Utils.findRequiredViewAsType(source, R.id.av_loding, "field 'avLoding'", AVLoadingIndicatorView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_noData, "field 'tvNoData'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_reportFormProduct_chooseData, "field 'tvReportFormProductChooseData' and method 'onClick'");
    target.tvReportFormProductChooseData = Utils.castView(view, R.id.tv_reportFormProduct_chooseData, "field 'tvReportFormProductChooseData'", TextView.class);
    tvChooseDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reportFormProduct_nowData, "field 'tvReportFormProductNowData' and method 'onClick'");
    target.tvReportFormProductNowData = Utils.castView(view, R.id.tv_reportFormProduct_nowData, "field 'tvReportFormProductNowData'", TextView.class);
    tvNowDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llSelectDate = Utils.findRequiredViewAsType(source, R.id.ll_selectDate, "field 'llSelectDate'", LinearLayout.class);
    target.slRefresh = Utils.findRequiredViewAsType(source, R.id.sl_refresh, "field 'slRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvProductRanking = null;
    target.avLoding = null;
    target.tvNoData = null;
    target.tvReportFormProductChooseData = null;
    target.tvReportFormProductNowData = null;
    target.llSelectDate = null;
    target.slRefresh = null;

    tvChooseDataView.setOnClickListener(null);
    tvChooseDataView = null;
    tvNowDataView.setOnClickListener(null);
    tvNowDataView = null;

    this.target = null;
  }
}
