/*
 * Connects a RechargeSmsActivity's view fields to views found by id in a source view, and sends
 * clicks on seven of those views to the activity's one onClick method. The constructor fills the
 * target's fields and keeps its own references to the clickable views. unbind undoes both steps:
 * it nulls the target's fields, removes each click listener and drops the target, so it can
 * succeed only once per binding.
 */
package com.calritia.pudding.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calritia.pudding.R;

public class RechargeSmsActivity_ViewBinding<T extends RechargeSmsActivity> implements Unbinder {
  /**
   * Held until unbind. A null value marks the binding as already cleared, and unbind checks for
   * that first.
   */
  protected T target;

  /**
   * Each of the seven private View fields keeps one clickable view, so unbind can detach its
   * listener after the target's matching field has been nulled.
   */
  private View rlBackView;

  private View rechargeHistoryView;

  private View iv200SmsView;

  private View iv1000SmsView;

  private View iv2500SmsView;

  private View zhfubaoPayView;

  private View weixinPayView;

  @UiThread
  public RechargeSmsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, and the description string
    // names the field and method in the error. Every id bound here must therefore exist in the
    // activity's layout.
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onClick'");
    // castView checks that the found view is the declared class, and uses the description in the
    // error if it is not.
    target.rlBack = Utils.castView(view, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    rlBackView = view;
    // The debouncing listener drops a click that comes while an earlier click is still pending in
    // the same frame. It passes the clicked view to onClick, so the activity tells the seven views
    // apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // A view bound with findRequiredViewAsType gets no listener and no private reference, because
    // unbind only has to null the target's field.
    target.tvMessageSetingTitle = Utils.findRequiredViewAsType(source, R.id.tv_messageSeting_title, "field 'tvMessageSetingTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_rechargeHistory, "field 'tvRechargeHistory' and method 'onClick'");
    target.tvRechargeHistory = Utils.castView(view, R.id.tv_rechargeHistory, "field 'tvRechargeHistory'", TextView.class);
    rechargeHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvResidualSms = Utils.findRequiredViewAsType(source, R.id.tv_residualSms, "field 'tvResidualSms'", TextView.class);
    target.tvTotalSms = Utils.findRequiredViewAsType(source, R.id.tv_totalSms, "field 'tvTotalSms'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_200Sms, "field 'iv200Sms' and method 'onClick'");
    target.iv200Sms = Utils.castView(view, R.id.iv_200Sms, "field 'iv200Sms'", ImageView.class);
    iv200SmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_1000Sms, "field 'iv1000Sms' and method 'onClick'");
    target.iv1000Sms = Utils.castView(view, R.id.iv_1000Sms, "field 'iv1000Sms'", ImageView.class);
    iv1000SmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_2500Sms, "field 'iv2500Sms' and method 'onClick'");
    target.iv2500Sms = Utils.castView(view, R.id.iv_2500Sms, "field 'iv2500Sms'", ImageView.class);
    iv2500SmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvOriginalPrice = Utils.findRequiredViewAsType(source, R.id.tv_originalPrice, "field 'tvOriginalPrice'", TextView.class);
    target.tvPreferentialPrice = Utils.findRequiredViewAsType(source, R.id.tv_preferentialPrice, "field 'tvPreferentialPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_zhfubaoPay, "field 'ivZhfubaoPay' and method 'onClick'");
    target.ivZhfubaoPay = Utils.castView(view, R.id.iv_zhfubaoPay, "field 'ivZhfubaoPay'", ImageView.class);
    zhfubaoPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_weixinPay, "field 'ivWeixinPay' and method 'onClick'");
    target.ivWeixinPay = Utils.castView(view, R.id.iv_weixinPay, "field 'ivWeixinPay'", ImageView.class);
    weixinPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fields are nulled so the activity keeps no references to these views after unbinding.
    target.rlBack = null;
    target.tvMessageSetingTitle = null;
    target.tvRechargeHistory = null;
    target.tvResidualSms = null;
    target.tvTotalSms = null;
    target.iv200Sms = null;
    target.iv1000Sms = null;
    target.iv2500Sms = null;
    target.tvOriginalPrice = null;
    target.tvPreferentialPrice = null;
    target.ivZhfubaoPay = null;
    target.ivWeixinPay = null;

    // Listeners are removed through the saved views, because the target's fields that held the
    // same views were cleared just above.
    rlBackView.setOnClickListener(null);
    rlBackView = null;
    rechargeHistoryView.setOnClickListener(null);
    rechargeHistoryView = null;
    iv200SmsView.setOnClickListener(null);
    iv200SmsView = null;
    iv1000SmsView.setOnClickListener(null);
    iv1000SmsView = null;
    iv2500SmsView.setOnClickListener(null);
    iv2500SmsView = null;
    zhfubaoPayView.setOnClickListener(null);
    zhfubaoPayView = null;
    weixinPayView.setOnClickListener(null);
    weixinPayView = null;

    this.target = null;
  }
}
