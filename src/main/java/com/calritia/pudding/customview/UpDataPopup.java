/*
 * Full-screen, non-focusable PopupWindow that shows update download progress from the
 * dialog_updata layout. setProgress drives a circular progress view and an animated downloading
 * view together. The caller supplies the click listener for the cancel area. showPopupWindow
 * toggles the popup and dims the host activity's window to half opacity while it shows; the
 * dismiss listener restores full opacity on every dismiss.
 */
package com.calritia.pudding.customview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.utils.ScreenUtils;
import com.gastudio.downloadloadding.library.GADownloadingView;

/**
 * 
 * 显示更新进度的PopupWindow
 * 
 */
public class UpDataPopup extends PopupWindow {
	private View mView;
	private Context context;
	private CircleProgress progress_update;
	private GADownloadingView ga_downloading;
	private TextView tv_update_title;
	private RelativeLayout rl_update_cancel;

	public UpDataPopup(final Activity context, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.dialog_updata, null);
		this.context = context;
		initView();
		// initView must run first, since it looks up the rl_update_cancel view that receives the
		// listener.
		rl_update_cancel.setOnClickListener(itemsOnClick);
		

		// 获取屏幕的高宽
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		w = (int) (ScreenUtils.getScreen_w(this.context) - ScreenUtils
				.getDensity(this.context) * 40);
		/* 设置PopupWindow的view */
		this.setContentView(mView);
		/* 设置PopupWindow弹出窗体的宽 */
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		/* 设置PopupWindow弹出窗体的高 */
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		/* 设置PopupWindow弹出窗体不可获取焦点 */
		this.setFocusable(false);
		// With no focus and outside touches disabled, outside taps do not dismiss the popup.
		this.setOutsideTouchable(false);
		/* 刷新状态 */
		this.update();
		this.setAnimationStyle(R.style.AnimationPreview);
		this.setAnimationStyle(R.style.AnimationPreview);

		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = context.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
			}

		});
		/* 拦截触摸事件，不消费 */
		this.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/* 点击窗口外部时不做处理 */
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				}
				// Returning false leaves every touch to the popup's normal handling.
				return false;
			}
		});
	}

	public void setTitle(String str) {
		tv_update_title.setText(str);
	}

	public void setProgress(int progress) {
		// Forwards the same value to both progress views; the accepted range is whatever those
		// views accept.
		progress_update.setProgress(progress);
		ga_downloading.updateProgress(progress);
	}

	private void initView() {
		ga_downloading=(GADownloadingView)mView.findViewById(R.id.ga_downloading);
		// Stops any running animation before starting it again.
		ga_downloading.releaseAnimation();
		ga_downloading.performAnimation();
		progress_update = (CircleProgress) mView
				.findViewById(R.id.progress_update);
		tv_update_title = (TextView) mView.findViewById(R.id.tv_update_title);
		rl_update_cancel = (RelativeLayout) mView
				.findViewById(R.id.rl_update_cancel);
	}

	public void showPopupWindow(View parent, Activity context) {
		// A call while showing dismisses instead and returns before the dimming code; the dismiss
		// listener then restores alpha.
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
			return;
		}
		// Dims the whole activity window to 0.5 alpha behind the popup.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.5f;
		context.getWindow().setAttributes(lp);
	}

}
