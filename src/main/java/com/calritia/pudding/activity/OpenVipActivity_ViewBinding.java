/*
 * Binds the views of an OpenVipActivity layout to the activity's fields and sends taps on three of
 * them to the activity's single onClick. The constructor finds each view by id inside the given
 * source view and casts it to its field type. It also keeps the three clickable views in its own
 * fields so that unbind can detach their listeners. unbind nulls every bound field and then the
 * target itself, so a second call throws IllegalStateException. Binding must happen on the UI
 * thread before the activity touches these fields.
 */
package com.calritia.pudding.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calritia.pudding.R;

public class OpenVipActivity_ViewBinding<T extends OpenVipActivity> implements Unbinder {
  /**
   * Cleared by unbind; a null value here is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Held only so unbind can remove the click listener installed on this view.
   */
  private View btnOpenVipView;

  private View btnInputInviteCodeView;

  private View rlBackView;

  @UiThread
  public OpenVipActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description names the field
    // and method in that error; castView then throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_openVip, "field 'btnOpenVip' and method 'onClick'");
    target.btnOpenVip = Utils.castView(view, R.id.btn_openVip, "field 'btnOpenVip'", Button.class);
    btnOpenVipView = view;
    // The debouncing listener filters clicks that arrive in quick succession, then hands the
    // clicked view to the activity's shared onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_inputInviteCode, "field 'btnInputInviteCode' and method 'onClick'");
    target.btnInputInviteCode = Utils.castView(view, R.id.btn_inputInviteCode, "field 'btnInputInviteCode'", Button.class);
    btnInputInviteCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler are found and cast in a single step.
    target.llBtn = Utils.findRequiredViewAsType(source, R.id.ll_btn, "field 'llBtn'", LinearLayout.class);
    target.llShouldPay = Utils.findRequiredViewAsType(source, R.id.ll_shouldPay, "field 'llShouldPay'", LinearLayout.class);
    target.rvVipLevle = Utils.findRequiredViewAsType(source, R.id.rv_vipLevle, "field 'rvVipLevle'", RecyclerView.class);
    target.activityOpenVip = Utils.findRequiredViewAsType(source, R.id.activity_open_vip, "field 'activityOpenVip'", RelativeLayout.class);
    target.rvExclusivePrivilege = Utils.findRequiredViewAsType(source, R.id.rv_exclusivePrivilege, "field 'rvExclusivePrivilege'", RecyclerView.class);
    target.tvShouldPay = Utils.findRequiredViewAsType(source, R.id.tv_shouldPay, "field 'tvShouldPay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onClick'");
    target.rlBack = Utils.castView(view, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    rlBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llBlue = Utils.findRequiredViewAsType(source, R.id.ll_blue, "field 'llBlue'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice fails here instead of clearing an already cleared activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnOpenVip = null;
    target.btnInputInviteCode = null;
    target.llBtn = null;
    target.llShouldPay = null;
    target.rvVipLevle = null;
    target.activityOpenVip = null;
    target.rvExclusivePrivilege = null;
    target.tvShouldPay = null;
    target.rlBack = null;
    target.llBlue = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity reachable after unbind.
    btnOpenVipView.setOnClickListener(null);
    btnOpenVipView = null;
    btnInputInviteCodeView.setOnClickListener(null);
    btnInputInviteCodeView = null;
    rlBackView.setOnClickListener(null);
    rlBackView = null;

    this.target = null;
  }
}
