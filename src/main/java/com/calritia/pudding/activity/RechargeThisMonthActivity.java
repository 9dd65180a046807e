/*
 * Shows a shop's recharge records and its recharge and spending totals for one month, which the
 * user picks by year and month. Each load calls getShopLoadedLogs and monthAmountAndSpending
 * together with the same start and end timestamps, built from the month shown in the date text
 * view. getTime loads the current month at startup. After that, a month chosen in the picker is
 * written into the date text, whose TextWatcher rebuilds the range and reloads, and a
 * pull-to-refresh posts message 0 to the handler, which does the same rebuild. Each day's records
 * are flattened into a list of AmountSpendingMsg shown under collapsible sticky headers.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.AmountAndSpendingAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.dataBean.AmountSpendingMsg;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 本月充值界面
 */
public class RechargeThisMonthActivity extends Activity implements View.OnClickListener {

	private ImageView					iv_rechargethismonth_back;
	private LinearLayout				ll_rechargethismonth_date;					// 选择日期
	private TextView					tv_rechargethismonth_date;					// 当前时间
	private RefreshableView				refrelash_rechargethismonth;				// 下拉刷新
	private TextView					tv_rechargethismonth_amount;				// 本月充值
	private TextView					tv_rechargethismonth_spending;				// 本月消费
	private TimePickerView				pvTime;										// 时间选择器
	/**
	 * Created at the end of onCreate. Only Refresh sends to it, always with what set to 0.
	 */
	private Handler						handler;
	/**
	 * Replaced by a new list on each non-empty result. On an empty or failed result it is cleared
	 * in place, so the current adapter shows no rows.
	 */
	private ArrayList<AmountSpendingMsg> amountSpendingMsgList;						// 数据
	/**
	 * Rebuilt with each new list. notifyDataSetChanged runs only after a clear of a non-null,
	 * non-empty list, and such a list already has an adapter built for it.
	 */
	private AmountAndSpendingAdapter	amountAndSpendingAdapter;
	/**
	 * Current month as yyyy-MM. It is read again before each comparison with the chosen month, so
	 * the current month's range ends at the present moment.
	 */
	private String						nowMonth;									// 现在月份
	private RelativeLayout				rl_rechargethismonth_remind;				// 无数据提示
	private ExpandableStickyListHeadersListView	expandsticky_rechargethismonth;
	private AVLoadingIndicatorView		av_recharge_this_month;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_this_month);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			setTranslucentStatus(true);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);

			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintResource(R.color.white_background);

		}

		// initView sets the date text before initEvent attaches the TextWatcher, so that first
		// setText does not start a load; getTime does the first load instead.
		initView();
		initEvent();
		getTime();
		// Built after the first load. Only pull-to-refresh uses it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					nowMonth = DataUtils.getTime("yyyy-MM");
					String chooseTime = tv_rechargethismonth_date.getText().toString();
					// End of the range: the last day of the chosen month in the given pattern,
					// plus 23:59:59. For the current month this is replaced by the present time,
					// so no future time is requested.
					String dayOfLastMonth = DataUtils.getLastDayOfMonth("yyyy年MM月dd日", chooseTime);
					dayOfLastMonth += " 23:59:59";
					if (chooseTime.equals(nowMonth)) {
						dayOfLastMonth = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
					}
					// Start of the range: the month text plus "-1 00:00:00", which parses under
					// yyyy-MM-dd HH:mm:ss as midnight on day 1 of that month.
					String dayofFirstMonth = chooseTime;
					dayofFirstMonth += "-1";
					dayofFirstMonth += " 00:00:00";
					// If either parse fails, the stack trace is printed and the unconverted text
					// of that bound is still passed to both requests.
					try {
						dayOfLastMonth = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", dayOfLastMonth);
						dayofFirstMonth = DataUtils.dateToStamp("yyyy-MM-dd HH:mm:ss", dayofFirstMonth);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					getShopLoadedLogs(dayofFirstMonth, dayOfLastMonth);
					monthAmountAndSpending(dayofFirstMonth, dayOfLastMonth);

				}
			}
		};
	}
	/**
	 * First load, for the current month: from the first day at 00:00:00 to now. Both bounds use a
	 * two-digit-year pattern and are converted to timestamps with that same pattern.
	 */
	public void getTime(){
		String startTime=DataUtils.getFirstdayofThisMonth("yy年MM月dd日");
		startTime+=" 00:00:00";
		String endTime=DataUtils.getTime("yy年MM月dd日 HH:mm:ss");
		try {
			startTime=DataUtils.dateToStamp("yy年MM月dd日 HH:mm:ss", startTime);
			endTime=DataUtils.dateToStamp("yy年MM月dd日 HH:mm:ss", endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		getShopLoadedLogs(startTime, endTime);
		monthAmountAndSpending(startTime, endTime);
	}

	// 本月充值消费
	private void monthAmountAndSpending(String startTime, String endTime) {
		// On code 0 the result is a JSON object whose spending and amount strings are parsed as
		// doubles. Each is formatted by NumberUtils.saveOne and shown with a ¥ prefix. A missing
		// or non-numeric value makes parseDouble throw.
		StatisticsHttp.monthAmountAndSpending(CustomApp.shopId, startTime, endTime, new ReListener(this) {
			@Override
			public void result(int code, Object result) {
				// The base ReListener.result runs first, for every code.
				super.result(code, result);
				if (code == 0) {
					JSONObject obj = (JSONObject) result;
					double spending = Double.parseDouble(JsUtils.getValueByName("spending", obj));
					double amount = Double.parseDouble(JsUtils.getValueByName("amount", obj));
					tv_rechargethismonth_spending.setText("¥ " + NumberUtils.saveOne(spending));
					tv_rechargethismonth_amount.setText("¥ " + NumberUtils.saveOne(amount));
				}
			}
		});
	}

	// 本月充值记录
	private void getShopLoadedLogs(String startTime, String endTime) {
		// The indicator is shown for every request. Every result branch below hides it.
		av_recharge_this_month.smoothToShow();
		StatisticsHttp.getShopLoadedLogs(CustomApp.shopId, startTime, endTime, new ReListener(this) {
			@Override
			public void result(int code, Object result) {
				
				// On code 0 the result is an array with one object per day. A null or empty array
				// shows the no-data hint, hides the indicator and clears any earlier rows.
				if (code == 0) {
					JSONArray objArray = (JSONArray) result;
					if (objArray == null || objArray.length() == 0) {
						rl_rechargethismonth_remind.setVisibility(View.VISIBLE);
						av_recharge_this_month.smoothToHide();
						if (amountSpendingMsgList != null && amountSpendingMsgList.size() != 0) {
							amountSpendingMsgList.clear();
							amountAndSpendingAdapter.notifyDataSetChanged();
						}
						return;
					}
					rl_rechargethismonth_remind.setVisibility(View.GONE);
					// Each non-empty result gets a fresh list and adapter, and the header click
					// listener is set again on the same list view.
					amountSpendingMsgList = new ArrayList<AmountSpendingMsg>();
					setDataFromJSon(amountSpendingMsgList, objArray);
					// Here the indicator is hidden at once, not animated as in the other branches.
					av_recharge_this_month.hide();
					amountAndSpendingAdapter = new AmountAndSpendingAdapter(RechargeThisMonthActivity.this, amountSpendingMsgList);
					expandsticky_rechargethismonth.setAdapter(amountAndSpendingAdapter);
					expandsticky_rechargethismonth.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
						@Override
						public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
							// The arrow is inside the clicked header. arrow_u is set after
							// expanding and arrow_d after collapsing, so the icon follows the
							// group's state.
							ImageView iv_orderheader_arrow = (ImageView) header.findViewById(R.id.iv_orderheader_arrow);
							if (expandsticky_rechargethismonth.isHeaderCollapsed(headerId)) {
								expandsticky_rechargethismonth.expand(headerId);
								iv_orderheader_arrow.setImageDrawable(RechargeThisMonthActivity.this.getResources().getDrawable(R.drawable.arrow_u));

							} else {
								expandsticky_rechargethismonth.collapse(headerId);
								iv_orderheader_arrow.setImageDrawable(RechargeThisMonthActivity.this.getResources().getDrawable(R.drawable.arrow_d));
							}
						}
					});
				} else {
					// Any other code hides the indicator and clears the shown rows, so the
					// previous month's rows do not stay on screen. The no-data hint keeps its last
					// visibility.
					av_recharge_this_month.smoothToHide();
					if (amountSpendingMsgList != null && amountSpendingMsgList.size() != 0) {
						amountSpendingMsgList.clear();
						amountAndSpendingAdapter.notifyDataSetChanged();
					}
				}
				// Here the base handling runs last, after the view updates, unlike in
				// monthAmountAndSpending.
				super.result(code, result);
			}
		});
	}

	// json解析
	private void setDataFromJSon(ArrayList<AmountSpendingMsg> amountSpendingMsgs, JSONArray objArray) {
		// Flattens the day objects into one entry per order. Each entry copies its day's day, week
		// and memberCount values, so all entries from one day share them.
		for (int j = 0; j < objArray.length(); j++) {
			JSONObject listObj = JsUtils.getJsobjectByPosition(objArray, j);
			JSONArray list = JsUtils.getjsonArrayByName("list", listObj);
			String day = JsUtils.getValueByName("day", listObj);
			String week = JsUtils.getValueByName("week", listObj);
			String memberCount = JsUtils.getValueByName("memberCount", listObj);

			// A day object with no list array adds no entries.
			if (list != null) {
				for (int n = 0; n < list.length(); n++) {
					AmountSpendingMsg amountSpendingMsg = new AmountSpendingMsg();
					JSONObject order = JsUtils.getJsobjectByPosition(list, n);
					String amount = JsUtils.getValueByName("amount", order);
					String pay_way = JsUtils.getValueByName("pay_way", order);
					String current_number = JsUtils.getValueByName("current_number", order);
					String number = JsUtils.getValueByName("number", order);
					String give_number = JsUtils.getValueByName("give_number", order);
					String id = JsUtils.getValueByName("id", order);
					amountSpendingMsg.setDay(day);
					amountSpendingMsg.setWeek(week);
					amountSpendingMsg.setMemberCount(memberCount);
					amountSpendingMsg.setAmount(amount);
					amountSpendingMsg.setPay_way(pay_way);
					amountSpendingMsg.setNumber(number);
					amountSpendingMsg.setCurrent_number(current_number);
					amountSpendingMsg.setGive_number(give_number);
					amountSpendingMsg.setId(id);
					MemberMsg memberMsg = new MemberMsg();
					// The member key is read both as an array and as an object. Name and sex are
					// copied only when it is not an array; otherwise the entry gets an empty
					// MemberMsg.
					JSONArray memberArray = JsUtils.getjsonArrayByName("member", order);
					JSONObject memberObj = JsUtils.getJsobjectByName("member", order);
					if (memberArray == null) {
						String member_name = JsUtils.getValueByName("name", memberObj);
						String member_sex = JsUtils.getValueByName("sex", memberObj);
						memberMsg.setName(member_name);
						memberMsg.setSex(member_sex);
					}
					amountSpendingMsg.setMemberMsg(memberMsg);
					amountSpendingMsgs.add(amountSpendingMsg);
				}
			}
		}
	}

	/**
	 * Sets or clears only the translucent-status flag and leaves the window's other flags as they
	 * are. It needs API 19, and onCreate checks for that before calling it.
	 */
	@TargetApi(19)

	private void setTranslucentStatus(boolean on) {

		Window win = getWindow();

		WindowManager.LayoutParams winParams = win.getAttributes();

		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		if (on) {

			winParams.flags |= bits;

		} else {

			winParams.flags &= ~bits;

		}

		win.setAttributes(winParams);

	}
	private void initEvent() {
		iv_rechargethismonth_back.setOnClickListener(this);
		ll_rechargethismonth_date.setOnClickListener(this);
		// Each change to the date text, normally from the picker callback, reloads both requests
		// for the month in the text. The range is built here exactly as in the handler, so a
		// change to one needs the same change in the other.
		tv_rechargethismonth_date.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				nowMonth = DataUtils.getTime("yyyy-MM");
				String chooseTime = tv_rechargethismonth_date.getText().toString();
				String dayOfLastMonth = DataUtils.getLastDayOfMonth("yyyy年MM月dd日", chooseTime);
				dayOfLastMonth += " 23:59:59";
				if (chooseTime.equals(nowMonth)) {
					dayOfLastMonth = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
				}
				String dayofFirstMonth = chooseTime;
				dayofFirstMonth += "-1";
				dayofFirstMonth += " 00:00:00";
				try {
					dayOfLastMonth = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", dayOfLastMonth);
					dayofFirstMonth = DataUtils.dateToStamp("yyyy-MM-dd HH:mm:ss", dayofFirstMonth);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				getShopLoadedLogs(dayofFirstMonth, dayOfLastMonth);
				monthAmountAndSpending(dayofFirstMonth, dayOfLastMonth);
			}
		});

	}
	private void initView() {
		av_recharge_this_month=(AVLoadingIndicatorView) findViewById(R.id.av_recharge_this_month);
		iv_rechargethismonth_back = (ImageView) findViewById(R.id.iv_rechargethismonth_back);
		ll_rechargethismonth_date = (LinearLayout) findViewById(R.id.ll_rechargethismonth_date);
		tv_rechargethismonth_date = (TextView) findViewById(R.id.tv_rechargethismonth_date);
		refrelash_rechargethismonth = (RefreshableView) findViewById(R.id.refrelash_rechargethismonth);
		tv_rechargethismonth_amount = (TextView) findViewById(R.id.tv_rechargethismonth_amount);
		tv_rechargethismonth_spending = (TextView) findViewById(R.id.tv_rechargethismonth_spending);
		rl_rechargethismonth_remind = (RelativeLayout) findViewById(R.id.rl_rechargethismonth_remind);
		expandsticky_rechargethismonth = (ExpandableStickyListHeadersListView) findViewById(R.id.expandsticky_rechargethismonth);

		// 时间选择器
		pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
		// The text starts as the current month in yyyy-MM, the same form the picker writes and the
		// range code expects.
		tv_rechargethismonth_date.setText(DataUtils.getTime("yyyy-MM"));
		// 控制时间范围
		Calendar calendar = Calendar.getInstance();
		// The picker allows the twenty years before the current year, up to and including the
		// current year.
		pvTime.setRange(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.YEAR));
		pvTime.setTime(Calendar.getInstance().getTime());
		// 设置是否循环滚动
		pvTime.setCyclic(false);
		// 是否点击屏幕消失
		pvTime.setCancelable(true);
		// 设置回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Writing the text fires the TextWatcher set in initEvent, which does the reload.
				tv_rechargethismonth_date.setText(RechargeThisMonthActivity.getTime(date));
			}
		});

		// 下拉刷新
		refrelash_rechargethismonth.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				Refresh();
			}
		}, refrelash_rechargethismonth.getId());
	}
	/**
	 * Waits 800 ms, then posts message 0 so the handler reloads the month shown. finishRefreshing
	 * runs right after the post, not after the requests return.
	 */
	private void Refresh() {
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
		refrelash_rechargethismonth.finishRefreshing();
	}

	/**
	 * yyyy-MM matches the first date text and the form the range code parses. A new
	 * SimpleDateFormat is made on each call.
	 */
	public static String getTime(Date date) {// 将日期格式化为年月
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		return format.format(date);
	}
	@Override
	public void onClick(View v) {
		// Only the back image and the date row are handled; any other id does nothing.
		switch (v.getId()) {
			case R.id.iv_rechargethismonth_back:
				finish();
				break;
			case R.id.ll_rechargethismonth_date:
				pvTime.show();
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity directly and reports the event as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the analytics start
		// and end of this page pair up.
		MobclickAgent.onPageStart("本月充值界面");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("本月充值界面");
		MobclickAgent.onPause(this);

	}
}
