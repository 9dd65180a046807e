/*
 * Lets the user pick a start and an end date with one shared picker, then loads a sale report for
 * that range into a list with a totals header. Both dates start as today. timePos records which
 * label opened the picker, so the callback knows which date to change. The callback checks the
 * order of the two dates, keeps the old value if they are reversed, and otherwise updates the
 * label and calls reportSale. reportSale widens the range to whole days, converts it to stamps and
 * sends the request. On success it fills the header totals and builds one list row per day.
 * Nothing is requested until a date has been picked.
 */
package com.calritia.pudding.fargment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ReportFormAdapter;
import com.calritia.pudding.dataBean.ReportFormSaleMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.ToasUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleCustomFragment extends Fragment implements View.OnClickListener {
	private TextView tv_fragmentSale_chooseData, tv_formSale_price,
			tv_formSale_cost, tv_formSale_profit, tv_formSale_amount,
			tv_formSale_volume, tv_fragmentSale_nowData,tv_formSale_actual;
	private ListView lv_form_sale;
	private View headerView;
	private ReportFormAdapter reportFormAdapter;
	private TimePickerView pvTime;
	/**
	 * Set to 1 when the start label opens the picker and 2 for the end label. It is 0 until the
	 * first tap, and the callback's default case ignores that.
	 */
	private int timePos;
	/**
	 * Both times are held as display strings in the "yyyy年MM月dd日" pattern. The checks and
	 * reportSale parse them back with that same pattern.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Replaced with a new list on each successful response.
	 */
	private ArrayList<ReportFormSaleMsg> ReportFormSaleMsgList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_custom, container,
				false);
		initView(view);
		initEvent();
		return view;
	}

	private void initEvent() {
		tv_fragmentSale_chooseData.setOnClickListener(this);
		tv_fragmentSale_nowData.setOnClickListener(this);
	}

	/**
	 *  findViewById
	 */
	private void initView(View view) {
		tv_fragmentSale_chooseData = (TextView) view
				.findViewById(R.id.tv_fragmentSale_chooseData);
		tv_fragmentSale_nowData = (TextView) view
				.findViewById(R.id.tv_fragmentSale_nowData);
		lv_form_sale = (ListView) view.findViewById(R.id.lv_form_sale);
		headerView = LayoutInflater.from(getActivity())
				.inflate(R.layout.header_report_form_sale, null);
		tv_formSale_price = (TextView) headerView
				.findViewById(R.id.tv_formSale_price);
		tv_formSale_actual = (TextView) headerView
				.findViewById(R.id.tv_formSale_actual);
		tv_formSale_cost = (TextView) headerView
				.findViewById(R.id.tv_formSale_cost);
		tv_formSale_profit = (TextView) headerView
				.findViewById(R.id.tv_formSale_profit);
		tv_formSale_amount = (TextView) headerView
				.findViewById(R.id.tv_formSale_amount);
		tv_formSale_volume = (TextView) headerView
				.findViewById(R.id.tv_formSale_volume);
		// The header is added as not selectable, so it scrolls with the list but cannot be
		// clicked. It is added before any adapter is set.
		lv_form_sale.addHeaderView(headerView, null, false);
		// Start and end both begin as today, so the first choice of either date is checked against
		// today.
		startTime = DataUtils.getTime("yyyy年MM月dd日");
		endTime = DataUtils.getTime("yyyy年MM月dd日");
		tv_fragmentSale_nowData.setText(endTime);
		tv_fragmentSale_chooseData.setText(startTime);
		// 时间选择器
		pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
		// 控制时间范围
		Calendar c = Calendar.getInstance();
		// The picker allows years from ten before to ten after the current year.
		pvTime.setRange(c.get(Calendar.YEAR) - 10, c.get(Calendar.YEAR) + 10);
		pvTime.setTime(Calendar.getInstance().getTime());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		// 时间选择后回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Example: if the end is today and the user picks tomorrow as the start, st > et.
				// startTime reverts, a toast is shown, the label keeps its text and no request is
				// sent.
				switch (timePos) {
				case 1:
					String previousStart = startTime;
					startTime = getTime(date);
					try {
						// Both strings are turned back into stamps and compared as integers. Equal
						// dates pass, so a one-day range is allowed.
						int st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日",
								startTime));
						int et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日",
								endTime));
						if (st > et) {
							// 选择无效，保留原开始时间
							startTime = previousStart;
							ToasUtils.toastShort(getActivity(),
									"开始时间不能大于结束时间！");
							return;
						}
					} catch (ParseException e) {
						// If parsing fails, the order check is skipped and the new date is kept.
						e.printStackTrace();
					}
					// The label changes only after the check passes, so it always shows the stored
					// start time.
					tv_fragmentSale_chooseData.setText(getTime(date));
					tv_fragmentSale_chooseData.setTextColor(getResources()
							.getColor(R.color.blackText));
					// Each accepted date reloads the report for the whole current range.
					reportSale();
					break;
				case 2:
					String previousEnd = endTime;
					endTime = getTime(date);
					try {
						int st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日",
								startTime));
						int et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日",
								endTime));
						// This mirrors the start case: the end may equal the start but not come
						// before it.
						if (et < st) {
							// 选择无效，保留原结束时间
							endTime = previousEnd;
							ToasUtils.toastShort(getActivity(),
									"结束时间不能小于开始时间！");
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					tv_fragmentSale_nowData.setText(getTime(date));
					tv_fragmentSale_nowData.setTextColor(getResources()
							.getColor(R.color.blackText));
					// An accepted end date reloads the report for the whole range.
					reportSale();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 报表列表
	 */
	private void reportSale() {
		// The start is padded to the first second of its day and the end to the last second of its
		// day, so both end days are included. If start equals end, exactly one full day is
		// covered.
		String sTime = startTime + " 00:00:00";
		String eTime = endTime + " 23:59:59";
		try {
			sTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", sTime);
			eTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", eTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		StatisticsHttp.reportSale(CustomApp.shopId, sTime, eTime,
				new ReListener(getActivity()) {
					@Override
					public void result(int code, Object result) {
						// Only code 0 fills the header and the list. Other codes leave the
						// previous figures on screen.
						if (code == 0) {
							double price = Double.parseDouble(JsUtils
									.getValueByName("price",
											(JSONObject) result));
							double actualPrice = Double.parseDouble(JsUtils
									.getValueByName("actualPrice",
											(JSONObject) result));
							double inPrice = Double.parseDouble(JsUtils
									.getValueByName("inPrice",
											(JSONObject) result));
							// Profit is the actual amount received minus cost, not the list price
							// minus cost. Example: actualPrice 100 and inPrice 60 show a profit of
							// 40.
							double profit = actualPrice - inPrice;
							double loadedAmount = Double.parseDouble(JsUtils
									.getValueByName("loadedAmount",
											(JSONObject) result));
							int orderCount = JsUtils.getIntByName("orderCount",
									(JSONObject) result);
							tv_formSale_price.setText("¥"
									+ NumberUtils.saveOne(price));
							tv_formSale_actual.setText("¥"
									+ NumberUtils.saveOne(actualPrice));
							tv_formSale_cost.setText("¥"
									+ NumberUtils.saveOne(inPrice));
							tv_formSale_profit.setText("¥"
									+ NumberUtils.saveOne(profit));
							tv_formSale_amount.setText("¥"
									+ NumberUtils.saveOne(loadedAmount));
							tv_formSale_volume.setText(orderCount + "笔");
							// A new list is built per response, so a new range replaces the
							// earlier rows instead of adding to them.
							ReportFormSaleMsgList = new ArrayList<ReportFormSaleMsg>();
							JSONArray dayListArray = JsUtils
									.getjsonArrayByName("dayList",
											(JSONObject) result);
							for (int i = 0; i < dayListArray.length(); i++) {
								ReportFormSaleMsg reportFormSaleMsg = new ReportFormSaleMsg();
								JSONObject dayListObj = JsUtils
										.getJsobjectByPosition(dayListArray, i);
								reportFormSaleMsg.setPrice(JsUtils
										.getValueByName("price", dayListObj));
								reportFormSaleMsg.setActual_price(JsUtils
										.getValueByName("actual_price",
												dayListObj));
								reportFormSaleMsg.setIn_price(JsUtils
										.getValueByName("in_price", dayListObj));
								reportFormSaleMsg.setCard_price(JsUtils
										.getValueByName("card_price",
												dayListObj));
								reportFormSaleMsg.setRefund_price(JsUtils
										.getValueByName("refund_price",
												dayListObj));
								reportFormSaleMsg.setDay(JsUtils.getValueByName(
										"day", dayListObj));
								// Every row gets the same range-wide actualPrice total. The day's
								// own figure is stored separately through setActual_price.
								reportFormSaleMsg.setActualPrice(String.valueOf(actualPrice));
								ReportFormSaleMsgList.add(reportFormSaleMsg);
							}
							// A new adapter is set on every response rather than the existing one
							// being updated.
							reportFormAdapter = new ReportFormAdapter(
									getActivity(), ReportFormSaleMsgList);
							lv_form_sale.setAdapter(reportFormAdapter);
						}
						// The superclass handler runs for every code, after the success handling.
						super.result(code, result);
					}
				});
	}

	/**
	 * 格式化时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getTime(Date date) {
		// This is the same pattern the date checks pass to dateToStamp, so strings from getTime
		// can be parsed back.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fragmentSale_chooseData:
			timePos = 1;
			// The picker is reset to the current moment on each open, not to the date chosen last.
			pvTime.setTime(Calendar.getInstance().getTime());
			pvTime.show();
			break;
		case R.id.tv_fragmentSale_nowData:
			timePos = 2;
			pvTime.setTime(Calendar.getInstance().getTime());
			pvTime.show();
			break;
		}
	}
}
