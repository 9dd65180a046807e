/*
 * Bottom action sheet whose delete, edit and rl_popup_one, two and three rows all report to the
 * single listener passed in, so the caller tells them apart by view id. The cancel row just
 * dismisses; showing dims the activity to 0.9 alpha and the dismiss listener restores it. The
 * setter methods hide row groups and return this, so they can be chained before showing.
 */
package com.calritia.pudding.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calritia.pudding.R;

/**
 * 底部弹出框
 * 可通过setPopupXXXX() 方法自动隐藏 参数有：PopupEdit  分别为 修改，删除
 *                                        Level level为 顾客星级
 *                                        Button 顾客前三次导航按钮
 */
public class BottomPopup extends PopupWindow {
	private View mView;
	private RelativeLayout rl_popup_delete,rl_popup_edit,rl_popup_cancel;
	private LinearLayout ll_popupbottom_level,ll_popupbottom_content;
	private RelativeLayout rl_popup_three,rl_popup_two,rl_popup_one;
	public BottomPopup(final Activity context, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater =(LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_bottom, null);
		// Must run before the listeners are attached, since it fills in every row field.
		initView();
		// These rows do not dismiss the popup on their own; the listener has to call dismiss if
		// the sheet should close.
		rl_popup_delete.setOnClickListener(itemsOnClick);
		rl_popup_edit.setOnClickListener(itemsOnClick);
		rl_popup_two.setOnClickListener(itemsOnClick);
		rl_popup_one.setOnClickListener(itemsOnClick);
		rl_popup_three.setOnClickListener(itemsOnClick);
		// Cancel is handled here and never reaches itemsOnClick.
		rl_popup_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// Full display width; the height wraps the rows, so hiding groups shortens the sheet.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// A background drawable is set so that taps outside close the popup; being transparent, it
		// leaves only the layout visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 背景设为全透明
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether from cancel, an outside tap or the toggle in
				// showPopupWindow.
				WindowManager.LayoutParams lp = context.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
			}
		});

	}

	private void initView() {
		rl_popup_delete = (RelativeLayout) mView.findViewById(R.id.rl_popup_delete);
		rl_popup_edit = (RelativeLayout) mView.findViewById(R.id.rl_popup_edit);
		rl_popup_cancel = (RelativeLayout) mView.findViewById(R.id.rl_popup_cancel);
		ll_popupbottom_level = (LinearLayout) mView.findViewById(R.id.ll_popupbottom_level);
		ll_popupbottom_content = (LinearLayout) mView.findViewById(R.id.ll_popupbottom_content);
		rl_popup_three = (RelativeLayout) mView.findViewById(R.id.rl_popup_three);
		rl_popup_two = (RelativeLayout) mView.findViewById(R.id.rl_popup_two);
		rl_popup_one = (RelativeLayout) mView.findViewById(R.id.rl_popup_one);

	}

	// 显示窗口
	@SuppressWarnings("deprecation")
	public void showPopupWindow(View parent, final Activity context) {
		// 切换弹窗显示状态
		if (!this.isShowing()) {			
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// Dims the host window only when the popup is shown.
			WindowManager.LayoutParams lp = context.getWindow().getAttributes();
			lp.alpha = 0.9f;
			context.getWindow().setAttributes(lp);
		} else {
			// A second call while showing closes the sheet, so one button can open and close it.
			this.dismiss();
		}
	}
	//隐藏修改删除
	public BottomPopup setPopupEdit(){
		// Hides both the edit and delete rows. Returns this so calls chain,
		// e.g. new BottomPopup(a, l).setPopupEdit().setLevel().
		rl_popup_edit.setVisibility(rl_popup_edit.GONE);
		rl_popup_delete.setVisibility(rl_popup_delete.GONE);
		return this;
	}
	//隐藏顾客评分
	public BottomPopup setLevel(){
		// GONE frees the space, unlike INVISIBLE, so the wrap-content sheet gets shorter.
		ll_popupbottom_level.setVisibility(ll_popupbottom_level.GONE);
		return this;
	}
	//隐藏导航按钮
	public BottomPopup setButton(){
		ll_popupbottom_content.setVisibility(ll_popupbottom_content.GONE);
		return this;
	}
	
}
