/*
 * Builds and shows a reusable confirm-style AlertDialog whose content comes from the dialog_remind
 * layout. Callers chain the setters to store a title, up to three middle texts, button texts and
 * colours, then call showDialog. On its first call, showDialog inflates the layout and copies the
 * stored values into the views. Views whose text is empty are hidden, so one layout serves
 * one-button, two-button and text-only dialogs. A click on a button area hides the dialog and
 * reports cancel or entry to RemindDialogCallBack, passing the tag so one callback can tell
 * several dialogs apart.
 */
package com.calritia.pudding.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.utils.ScreenUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ViewUtils;

public class RemindDialog implements View.OnClickListener {

	private Context context;

	private String tv_cancel_dialog_text;
	private String tv_entry_dialog_text;

	private String tag;
	private RemindDialogCallBack callBack;
	private AlertDialog alertDialog;
	private View view;
	private CharSequence tv_msg_dialog_text;
	private String mid;
	private String mid1;
	private String mid2;
	private String title;
	private RelativeLayout rl_remind_enter,rl_dialog_entry,rl_dialog_cancel;
	/**
	 * When true, the single rl_remind_enter button replaces the cancel/entry row; the default
	 * false keeps the two-button row.
	 */
	private boolean rl_remind_enterIsShow;
	/**
	 * Both colours are colour resource ids, resolved through getResources().getColor when the view
	 * is built, not raw ARGB values.
	 */
	private int cancelColor;
	private int entryColor;

	public RemindDialog(Context context, String tag) {
		super();
		this.context = context;
		this.tag = tag;
		tv_cancel_dialog_text = null;
		tv_entry_dialog_text = null;
		callBack = null;
		tv_msg_dialog_text = null;
		mid = null;
		mid1 = null;
		mid2 = null;
		rl_remind_enterIsShow=false;
	}
	/**
	 * Requires showDialog to have run at least once, since alertDialog stays null until then.
	 */
	public boolean isShow(){
		return alertDialog.isShowing();
	}
	public void closeDialog() {
		alertDialog.dismiss();
	}

	public RemindDialog setTag(String tag) {
		this.tag = tag;
		return this;
	}

	/**
	 * 设置确定颜色
	 * */
	public RemindDialog setEntryColor(int entryColor) {
		this.entryColor=entryColor;
		return this;
	}
	public RemindDialog setCancelColor(int cancelColor) {
		this.cancelColor=cancelColor;
		return this;
	}
	/**
	 * 设置取消文本
	 */
	public RemindDialog setTv_cancel_dialog_text(String str) {
		this.tv_cancel_dialog_text = str;
		return this;
	}

	/**
	 * 设置确认文本
	 */
	public RemindDialog setTv_entry_dialog_text(String str) {
		this.tv_entry_dialog_text = str;
		return this;
	}
	public RemindDialog setRl_remind_enterShow(boolean str){
		rl_remind_enterIsShow=str;
		return this;
	}
	/**
	 * 显示dialog，需要时先创建
	 */
	public RemindDialog showDialog() {

		// The dialog and its view are built once and then reused; later calls only show the
		// existing instance again.
		if (alertDialog == null || view == null) {
			alertDialog = creatAlertDialog();
		}
		if (!alertDialog.isShowing()) {
			alertDialog.show();
			// Window width and content are set after show() so they apply to the window the
			// AlertDialog has just set up, and the inflated view replaces the dialog's own
			// content. Width is screen width minus 40 dp, 20 dp per side: a 1080 px screen at
			// density 3 gives 1080 - 3*40 = 960 px.
			int w = (int)(ScreenUtils.getScreen_w(context)-ScreenUtils.getDensity(context)*40);
			WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
	        params.width = w;
			alertDialog.getWindow().setAttributes(params);
			alertDialog.getWindow().setContentView(view);
		}
		return this;
	}

	@SuppressWarnings("deprecation")
	private AlertDialog creatAlertDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Inflated with a null parent because the view is installed later through setContentView
		// on the dialog window.
		view = LayoutInflater.from(context).inflate(R.layout.dialog_remind,
				null);

		tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		tv_dialog_entry = (TextView) view.findViewById(R.id.tv_dialog_entry);
		tv_dialog_mid = (TextView) view.findViewById(R.id.tv_dialog_mid);
		rl_dialog_cancel = (RelativeLayout)view.findViewById(R.id.rl_dialog_cancel);
		rl_dialog_entry = (RelativeLayout)view.findViewById(R.id.rl_dialog_entry);
		tv_dialog_mid1 = (TextView)view.findViewById(R.id.tv_dialog_mid1);
		tv_dialog_mid2 = (TextView)view.findViewById(R.id.tv_dialog_mid2);
		rl_remind_enter = (RelativeLayout) view.findViewById(R.id.rl_remind_enter);
		ll_remind_CancelAndEnter = (LinearLayout) view.findViewById(R.id.ll_remind_CancelAndEnter);
		tv_remind_enter = (TextView) view.findViewById(R.id.tv_remind_enter);
		// Must follow the findViewById calls above, since every filler it runs writes into those
		// fields.
		data_viewInit();

		// Taps outside the dialog do not dismiss it.
		alertDialog.setCanceledOnTouchOutside(false);

		return alertDialog;
	}

	/**
	 * Runs only from creatAlertDialog, so setters called after the first showDialog do not change
	 * the views already built.
	 */
	private void data_viewInit() {
		setTitleText();
		setTv_cancel_dialogText();
		setTv_entry_dialogText();
		// Runs after both button setters, which hide tv_dialog_mid when their own text is empty,
		// so the visibility chosen here for tv_dialog_mid is the one that stays.
		setTv_dialog_mid();
		setTv_dialog_mid2();
		setTv_dialog_mid1();
		setRl_remind_enter();
	}
	/**
	 * The click listener is attached here only in single-button mode; in two-button mode the
	 * cancel and entry setters attach their own.
	 */
	private void setRl_remind_enter() {
		if(rl_remind_enterIsShow){
			ViewUtils.setViewVisable(rl_remind_enter, View.VISIBLE);
			ViewUtils.setViewVisable(ll_remind_CancelAndEnter, View.GONE);
			rl_remind_enter.setOnClickListener(this);
		}else{
			ViewUtils.setViewVisable(rl_remind_enter, View.GONE);
			ViewUtils.setViewVisable(ll_remind_CancelAndEnter, View.VISIBLE);
		}
	}
	private void setTv_dialog_mid() {
		if (StringUtils.strIsNull(mid)) {
			ViewUtils.setViewVisable(tv_dialog_mid, View.GONE);
		} else {
			ViewUtils.setTextViewText(tv_dialog_mid, mid);
			ViewUtils.setViewVisable(tv_dialog_mid, View.VISIBLE);
		}
	}
	private void setTv_dialog_mid1() {
		if (StringUtils.strIsNull(mid1)) {
			ViewUtils.setViewVisable(tv_dialog_mid1, View.GONE);
		} else {
			ViewUtils.setTextViewText(tv_dialog_mid1, mid1);
			ViewUtils.setViewVisable(tv_dialog_mid1, View.VISIBLE);
		}
	}
	private void setTv_dialog_mid2() {
		if (StringUtils.strIsNull(mid2)) {
			ViewUtils.setViewVisable(tv_dialog_mid2, View.GONE);
		} else {
			ViewUtils.setTextViewText(tv_dialog_mid2, mid2);
			ViewUtils.setViewVisable(tv_dialog_mid2, View.VISIBLE);
		}
	}
	private void setTitleText() {
		if (StringUtils.strIsNull(title)) {
			ViewUtils.setViewVisable(tv_dialog_title, View.GONE);
		} else {
			ViewUtils.setTextViewText(tv_dialog_title, title, "提示框");
			ViewUtils.setViewVisable(tv_dialog_title, View.VISIBLE);
		}
	}

	private void setTv_cancel_dialogText() {
		// An empty label leaves its area hidden and with no click listener, so that button cannot
		// fire a callback.
		if (StringUtils.strIsNull(tv_cancel_dialog_text)) {
			ViewUtils.setViewVisable(rl_dialog_cancel, View.GONE);
			ViewUtils.setViewVisable(tv_dialog_mid, View.GONE);
		} else {
			ViewUtils.setTextViewText(tv_dialog_cancel,
					tv_cancel_dialog_text);
			// cancelColor must hold a valid colour resource id by this point, because it is
			// resolved here rather than used directly.
			ViewUtils.setTextViewColor(tv_dialog_cancel, context.getResources().getColor(cancelColor));
			rl_dialog_cancel.setOnClickListener(this);
			ViewUtils.setViewVisable(rl_dialog_cancel,
					View.VISIBLE);
		}
	}

	private void setTv_entry_dialogText() {
		// Same rule as the cancel button: an empty label means no visible entry area and no
		// listener.
		if (StringUtils.strIsNull(tv_entry_dialog_text)) {
			ViewUtils.setViewVisable(rl_dialog_entry, View.GONE);
			
			ViewUtils.setViewVisable(tv_dialog_mid, View.GONE);
		} else {
			ViewUtils.setTextViewText(tv_dialog_entry,
					tv_entry_dialog_text);
			ViewUtils.setTextViewColor(tv_dialog_entry, context.getResources().getColor(entryColor));
			rl_dialog_entry.setOnClickListener(this);
			ViewUtils.setViewVisable(rl_dialog_entry,
					View.VISIBLE);
		}
	}

	private void layoutParms() {
		Resources resources = context.getResources();
		float ts;
		float dy = ScreenUtils.getDensity(context);

		ts = resources.getDimensionPixelOffset(R.dimen.tv_title_dialog_ts);
		ts = ts * dy;
		int mt = (int) (resources.getDimensionPixelOffset(R.dimen.custom_dialog_pt) * dy);
		int tv_msg_dialog_mt = (int) (resources.getDimensionPixelOffset(R.dimen.tv_msg_dialog_mt) * dy);
		tv_dialog_title.setTextSize(ts);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_dialog_title
				.getLayoutParams();
		params.setMargins(0, mt, 0, tv_msg_dialog_mt);

		ts = resources.getDimensionPixelOffset(R.dimen.tv_msg_dialog_s);
		ts = ts * dy;
		tv_dialog_mid.setTextSize(ts);

		ts = resources.getDimensionPixelOffset(R.dimen.tv_cancel_dialog_ts);
		ts = ts * dy;
		mt = (int) (resources.getDimensionPixelOffset(R.dimen.tv_cancel_dialog_mt) * dy);

		RelativeLayout.LayoutParams tv_cancel_dialogParams;
        tv_cancel_dialogParams = (RelativeLayout.LayoutParams) tv_dialog_cancel
				.getLayoutParams();
		tv_cancel_dialogParams.setMargins(0, mt, 0, mt);
		tv_dialog_cancel.setTextSize(ts);

		RelativeLayout.LayoutParams tv_entry_dialogParams;
        tv_entry_dialogParams = (RelativeLayout.LayoutParams) tv_dialog_entry
				.getLayoutParams();
		tv_entry_dialogParams.setMargins(0, mt, 0, mt);
		tv_dialog_entry.setTextSize(ts);

	}

	public RemindDialog setCallBack(RemindDialogCallBack CallBack) {
		this.callBack = CallBack;
		return this;
	}

	public RemindDialog setTitle(String tv_msg_dialog_text) {
		this.title = tv_msg_dialog_text;
		return this;
	}

	public RemindDialog setMid(String mid) {
		this.mid = mid;
		return this;
	}

	public RemindDialog setMid1(String mid) {
		this.mid1 = mid;
		return this;
	}
	public RemindDialog setMid2(String mid) {
		this.mid2 = mid;
		return this;
	}
	/**
	 * Unlike closeDialog, does nothing when the dialog was never built or is already hidden.
	 */
	public void hidDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	private TextView tv_dialog_cancel, tv_dialog_entry, tv_dialog_title,
			tv_dialog_mid,tv_dialog_mid1,tv_dialog_mid2,tv_remind_enter;
	private LinearLayout ll_remind_CancelAndEnter;

	@Override
	public void onClick(View arg0) {
		// With no callback set, clicks do nothing, not even dismiss; otherwise the dialog is
		// hidden before the callback runs.
		if (callBack != null) {
			hidDialog();
			switch (arg0.getId()) {
			case R.id.rl_dialog_cancel:
				callBack.cancelCallBack(tag);
				break;
			case R.id.rl_dialog_entry:
				callBack.entryCallBack(tag);
				break;
			// The single-button mode reports as entry, the same as the entry button.
			case R.id.rl_remind_enter:
				callBack.entryCallBack(tag);
				break;
			}
		}
	}

	public interface RemindDialogCallBack {
		public void cancelCallBack(String tag);

		public void entryCallBack(String tag);
	}
}
