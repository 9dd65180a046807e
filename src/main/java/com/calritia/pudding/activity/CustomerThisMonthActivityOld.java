/*
 * Shows one shop's orders for a single month, grouped by day, together with member and walk-in
 * customer counts for the same time range. On creation it loads the current month, from its first
 * day up to now. After that, a month picked in the TimePickerView is written into the date
 * TextView, and that view's text watcher rebuilds the start and end timestamps and reloads both
 * queries; a pull-to-refresh does the same for the shown month by sending message 0 to the
 * Handler. Order JSON is turned into OrderMsg objects by setDataFromJSon and shown through a fresh
 * OrderAdapter in an expandable sticky-header list. Tapping an order packs its products and member
 * into extras and opens MemberOrderActivity.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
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
import com.calritia.pudding.adapter.OrderAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.OrderMsg;
import com.calritia.pudding.dataBean.OrderProductsMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Both RemindDialog callbacks are implemented with empty bodies, so dialog confirm and cancel
 * cause no action here.
 */
public class CustomerThisMonthActivityOld extends Activity implements View.OnClickListener,
		RemindDialog.RemindDialogCallBack {
	private ImageView iv_customerthismonth_back;

	private LinearLayout ll_customerthismonth_date;
	private TextView tv_customerthismonth_date;
	private TimePickerView pvTime;
	/**
	 * List whose day headers can be collapsed and expanded; a header click toggles its group and
	 * swaps the arrow icon.
	 */
	private ExpandableStickyListHeadersListView expandsticky_customerthismonth;
	private RefreshableView refreshableView;
	/**
	 * Created at the end of onCreate and used only by Refresh; only messages whose what is 0 are
	 * acted on.
	 */
	private Handler handler;


	private TextView tv_customerthismonth_vip;

	private TextView tv_customerthismonth_sankenum;

	private RelativeLayout rl_customerthismonth_remind;

	/**
	 * Written only inside the Handler; the text watcher computes its own local copy of the current
	 * month instead.
	 */
	private String nowMonth;

	private AVLoadingIndicatorView av_customer_this_month;

	/**
	 * Replaced by a new list on each non-empty result and cleared in place on an empty one.
	 */
	private ArrayList<OrderMsg> orderMsgList = new ArrayList<OrderMsg>();

	/**
	 * Stays null until the first non-empty order result arrives, which is why the empty-result
	 * path checks the list size before notifying.
	 */
	private OrderAdapter orderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_this_month_old);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.white_background);
		}
		// initView sets the date text before initEvent attaches the text watcher, so that first
		// setText does not trigger a load; getData performs the initial load instead.
		initView();
		initEvent();
		getData();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {

					// Same "yyyy-MM" form that getTime writes into the date view, so the equality
					// check below compares like with like.
					nowMonth = DataUtils.getTime("yyyy-MM");

					String chooseTime = tv_customerthismonth_date.getText()
							.toString();
					// Takes the last day of the month shown in the date view and appends the end
					// of that day as its time.
					String dayOfLastMonth = DataUtils.getLastDayOfMonth(
							"yyyy年MM月dd日", chooseTime);
					dayOfLastMonth = dayOfLastMonth + " 23:59:59";
					// For the current month the end is capped at the present moment rather than
					// the month's last second.
					if (chooseTime.equals(nowMonth)) {
						dayOfLastMonth = DataUtils
								.getTime("yyyy年MM月dd日 HH:mm:ss");
					}

					// The month text plus "-1" gives the first day; for a month text "YYYY-MM"
					// this becomes "YYYY-MM-1 00:00:00", which the "yyyy-MM-dd HH:mm:ss" pattern
					// below parses.
					String dayofFirstMonth = chooseTime + "-1";
					dayofFirstMonth = dayofFirstMonth + " 00:00:00";

					// If a parse throws, the trace is printed and any string not yet converted is
					// passed on unchanged; the end is converted first, so a failure there leaves
					// both as date text.
					try {
						dayOfLastMonth = DataUtils.dateToStamp(
								"yyyy年MM月dd日 HH:mm:ss", dayOfLastMonth);
						dayofFirstMonth = DataUtils.dateToStamp(
								"yyyy-MM-dd HH:mm:ss", dayofFirstMonth);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					getOrderListGroupByDay(dayofFirstMonth, dayOfLastMonth);
					getCountMembersByDay(dayofFirstMonth, dayOfLastMonth);
				}
			};
		};
	}

	/**
	 * 获取数据
	 */
	private void getData() {

		// Range runs from the first day of this month at midnight to the current time, both
		// formatted with the same pattern and then converted to stamps.
		String startTime = DataUtils
				.getFirstdayofThisMonth("yyyy年MM月dd日");
		startTime = startTime + " 00:00:00";

		String endTime = DataUtils
				.getTime("yyyy年MM月dd日 HH:mm:ss");

		try {
			startTime = DataUtils.dateToStamp(
					"yyyy年MM月dd日 HH:mm:ss", startTime);
			endTime = DataUtils.dateToStamp(
					"yyyy年MM月dd日 HH:mm:ss", endTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		getOrderListGroupByDay(startTime, endTime);
		getCountMembersByDay(startTime, endTime);
	}

	/**
	 * 获取会员、散客人数
	 */
	private void getCountMembersByDay(String start, String end) {
		// Fills the member and walk-in labels from the response object; nothing is updated when
		// code is not 0.
		StatisticsHttp.getCountMembers(CustomApp.shopId, start, end,new ReListener(
				CustomerThisMonthActivityOld.this) {
			public void result(int code, Object result) {
				super.result(code, result);
				if (code == 0) {
					// The walk-in count is read from "otherMemberCount" and the member count from
					// "memberCount", each followed by the person unit.
					tv_customerthismonth_sankenum.setText(JsUtils
							.getValueByName("otherMemberCount", (JSONObject) result)
							+ "人");
					tv_customerthismonth_vip.setText(JsUtils.getValueByName(
							"memberCount", (JSONObject) result) + "人");
				}
			}
		});
	}

	/**
	 * 根据时间戳获取订单数据
	 */
	private void getOrderListGroupByDay(String start, String end) {
		// The loading indicator is hidden on every result path below.
		av_customer_this_month.smoothToShow();
		StatisticsHttp.getOrderListGroupByDay(CustomApp.shopId, start, end,new ReListener(
				CustomerThisMonthActivityOld.this) {
			@Override
			public void result(int code, Object result) {
				if (code == 0) {
					JSONArray objArray = (JSONArray) result;
					// An empty or missing array shows the no-data panel; the list is cleared only
					// if it already held orders, which also means the adapter exists.
					if (objArray == null || objArray.length() == 0) {
						rl_customerthismonth_remind.setVisibility(View.VISIBLE);
						av_customer_this_month.smoothToHide();
						if (orderMsgList == null || orderMsgList.size() == 0) {
							return;
						}
						orderMsgList.clear();
						orderAdapter.notifyDataSetChanged();
						return;
					}
					// A non-empty result hides the no-data panel and rebuilds the list and adapter
					// from scratch rather than merging with earlier data.
					rl_customerthismonth_remind.setVisibility(View.GONE);
					orderMsgList = new ArrayList<OrderMsg>();
					setDataFromJSon(orderMsgList, objArray);
					orderAdapter = new OrderAdapter(CustomerThisMonthActivityOld.this,
							orderMsgList);
					expandsticky_customerthismonth.setAdapter(orderAdapter);
					av_customer_this_month.smoothToHide();
					// The header and item listeners are attached again on every non-empty load,
					// each replacing the previous one.
					expandsticky_customerthismonth
							.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
								@Override
								public void onHeaderClick(StickyListHeadersListView l,
										View header, int itemPosition,
										long headerId, boolean currentlySticky) {
									ImageView iv_orderheader_arrow = (ImageView) header
											.findViewById(R.id.iv_orderheader_arrow);
									// Expanding shows the up arrow and collapsing shows the down
									// arrow, keeping the icon in step with the group state.
									if (expandsticky_customerthismonth
											.isHeaderCollapsed(headerId)) {
										expandsticky_customerthismonth.expand(headerId);
										iv_orderheader_arrow.setImageDrawable(getResources()
												.getDrawable(R.drawable.arrow_u));
									} else {
										expandsticky_customerthismonth.collapse(headerId);
										iv_orderheader_arrow.setImageDrawable(getResources()
												.getDrawable(R.drawable.arrow_d));
									}
								}
							});
					// Long clicks are ignored; a plain click passes the OrderMsg to buldeOrderObj,
					// and a JSON error there is only printed.
					orderAdapter.setOnMyItemClickListener(new OrderAdapter.OnMyItemClickListener() {

						@Override
						public void onMyItemLongClick(int position, Object object) {

						}
						@Override
						public void onMyItemClick(int position, Object object) {
							OrderMsg orderMsg = (OrderMsg) object;
							try {
								buldeOrderObj(orderMsg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				if (code != 0) {
					av_customer_this_month.smoothToHide();
				}
				// The parent listener runs after this handling for every code, whereas the member
				// count callback calls it first.
				super.result(code, result);
			}
		});
	}

	@Override
	public void cancelCallBack(String tag) {

	}

	@Override
	public void entryCallBack(String tag) {

	}

	/**
	 * 构建订单数据并打开订单详情
	 * 
	 * @param orderMsg
	 */
	private void buldeOrderObj(OrderMsg orderMsg) throws JSONException {
		// Products are copied field by field into a JSON array, which is passed to the next screen
		// as one string under "orderMsg".
		MemberMsg memberMsg = orderMsg.getMemberMsg();
		ArrayList<OrderProductsMsg> orderProductsMsgList = orderMsg
				.getOrderProductsMsgsList();
		JSONArray orderArray = new JSONArray();
		for (int i = 0; i < orderProductsMsgList.size(); i++) {
			JSONObject obj = new JSONObject();
			OrderProductsMsg orderProductsMsg = orderProductsMsgList.get(i);
			obj.put("name", orderProductsMsg.getName());
			obj.put("out_price", orderProductsMsg.getOut_price());
			obj.put("actual_price", orderProductsMsg.getActual_price());
			obj.put("category_name", orderProductsMsg.getCategory_name());
			obj.put("order_number", orderProductsMsg.getOrder_number());
			obj.put("is_refund", orderProductsMsg.getIs_refund());
			obj.put("product_id", orderProductsMsg.getProduct_id());
			obj.put("order_id", orderProductsMsg.getOrder_id());
			obj.put("url", orderProductsMsg.getUrl());
			orderArray.put(obj);
		}
		Intent intent = new Intent(CustomerThisMonthActivityOld.this,
				MemberOrderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderMsg", orderArray.toString());
		// Member id, name, phone and sex travel as separate extras next to the product array.
		bundle.putString("member_id", memberMsg.getMember_id());
		bundle.putString("name", memberMsg.getName());
		bundle.putString("phone", memberMsg.getPhone());
		bundle.putString("sex", memberMsg.getSex());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 根据json设置数据
	 * 
	 * @param orderMsgList
	 * @param objArray
	 */
	private void setDataFromJSon(ArrayList<OrderMsg> orderMsgList,
			JSONArray objArray) {
		// Each element of the top-level array is one day carrying "list", "day", "week" and
		// "memberCount"; each order in "list" becomes one OrderMsg.
		for (int j = 0; j < objArray.length(); j++) {
			JSONObject listObj = JsUtils.getJsobjectByPosition(objArray,
					j);
			JSONArray list = JsUtils.getjsonArrayByName(
					"list", listObj);
			// Day-level values are copied onto every order of that day, so a day with 3 orders
			// yields 3 entries that share the same day, week and member count.
			String day = JsUtils.getValueByName("day", listObj);
			String week = JsUtils.getValueByName("week", listObj);
			String memberCount = JsUtils.getValueByName(
					"memberCount", listObj);

			if (list != null) {
				for (int n = 0; n < list.length(); n++) {
					OrderMsg orderMsg = new OrderMsg();
					JSONObject order = JsUtils.getJsobjectByPosition(
							list, n);

					String actual_price = JsUtils.getValueByName(
							"actual_price", order);
					String price = JsUtils.getValueByName("price",
							order);
					String order_id = JsUtils.getValueByName(
							"order_id", order);
					String refund_price = JsUtils.getValueByName(
							"refund_price", order);

					String pay_way = JsUtils.getValueByName("pay_way",
							order);

					// 设置订单所需数据
					orderMsg.setDay(day);
					orderMsg.setWeek(week);
					// 设置当天会员数
					orderMsg.setMemberCount(memberCount);
					orderMsg.setActual_price(actual_price);
					orderMsg.setOrder_id(order_id);
					orderMsg.setRefund_price(refund_price);

					orderMsg.setPay_way(pay_way);
					orderMsg.setPrice(price);

					MemberMsg memberMsg = new MemberMsg();

					// The "member" key is read both as an array and as an object; member fields
					// are filled only when it is not an array, otherwise the OrderMsg keeps an
					// unfilled MemberMsg.
					JSONArray memberArray = JsUtils
							.getjsonArrayByName("member", order);
					JSONObject memberObj = JsUtils
							.getJsobjectByName("member", order);
					// 设置会员数据
					if (memberArray == null) {
						String member_name = JsUtils.getValueByName(
								"name", memberObj);
						String member_sex = JsUtils.getValueByName(
								"sex", memberObj);
						String member_phone = JsUtils.getValueByName(
								"phone", memberObj);
						String member_id = JsUtils.getValueByName(
								"member_id", memberObj);

						memberMsg.setName(member_name);
						memberMsg.setSex(member_sex);
						memberMsg.setPhone(member_phone);
						memberMsg.setMember_id(member_id);
					}
					orderMsg.setMemberMsg(memberMsg);

					// Each product is read into an OrderProductsMsg and also receives the
					// order-level pay_way.
					ArrayList<OrderProductsMsg> orderProductsMsgList = new ArrayList<OrderProductsMsg>();

					JSONArray productsArray = JsUtils
							.getjsonArrayByName("products", order);
					if (productsArray != null) {
						for (int i = 0; i < productsArray.length(); i++) {
							JSONObject products = JsUtils
									.getJsobjectByPosition(productsArray,
											i);
							OrderProductsMsg orderProductsMsg = new OrderProductsMsg();
							String order_name = JsUtils.getValueByName(
									"name", products);
							String order_category_name = JsUtils
									.getValueByName("category_name",
											products);
							String order_out_price = JsUtils
									.getValueByName("out_price",
											products);
							String order_order_number = JsUtils
									.getValueByName("order_number",
											products);
							String actualPrice = JsUtils.getValueByName(
									"actual_price", products);
							String is_refund = JsUtils.getValueByName(
									"is_refund", products);
							String orderId = JsUtils.getValueByName(
									"order_id", products);
							String productId = JsUtils.getValueByName(
									"product_id", products);

							JSONArray imageArray = JsUtils
									.getjsonArrayByName("images",
											products);
							String url = "";
							// Every image is visited but each one overwrites url, so the last
							// image's "image_url" is kept, and an empty string remains when there
							// are no images.
							if (imageArray != null) {
								for (int m = 0; m < imageArray.length(); m++) {
									JSONObject image = JsUtils
											.getJsobjectByPosition(
													imageArray, m);
									url = JsUtils.getValueByName(
											"image_url", image);
								}
							}
							orderProductsMsg.setName(order_name);
							orderProductsMsg
									.setCategory_name(order_category_name);
							orderProductsMsg
									.setOut_price(order_out_price);
							orderProductsMsg
									.setOrder_number(order_order_number);
							orderProductsMsg.setIs_refund(is_refund);
							orderProductsMsg.setOrder_id(orderId);
							orderProductsMsg.setProduct_id(productId);

							orderProductsMsg.setPay_way(pay_way);
							orderProductsMsg.setUrl(url);
							orderProductsMsg.setActual_price(actualPrice);

							orderProductsMsgList.add(orderProductsMsg);
						}

						// The staff name comes from the order's "user" object; a type of "1"
						// replaces it with the manager label.
						JSONObject userObj = JsUtils.getJsobjectByName(
								"user", order);

						if (userObj != null) {
							String truename = JsUtils.getValueByName(
									"truename", userObj);
							String type = JsUtils.getValueByName("type",
									userObj);// 1是店长
							if (type != null && type.equals("1")) {
								truename = "店长";
							}

							orderMsg.setTureName(truename);
						}
						// Adding the order sits inside the products check, so an order whose
						// "products" array is absent is not added to the list.
						orderMsg.setOrderProductsMsgsList(orderProductsMsgList);
						orderMsgList.add(orderMsg);
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent status bar bit and leaves the other window flags as
		// they are.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 初试化事件
	 */
	private void initEvent() {
		iv_customerthismonth_back.setOnClickListener(this);
		ll_customerthismonth_date.setOnClickListener(this);
		// Only afterTextChanged does work; each change of the month text, including a picker
		// selection, recomputes the range and reloads both queries.
		tv_customerthismonth_date.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String nowMonth = DataUtils.getTime("yyyy-MM");

				String chooseTime = tv_customerthismonth_date.getText()
						.toString();
				String dayOfLastMonth = DataUtils.getLastDayOfMonth(
						"yyyy年MM月dd日", chooseTime);
				dayOfLastMonth = dayOfLastMonth + " 23:59:59";
				if (chooseTime.equals(nowMonth)) {
					dayOfLastMonth = DataUtils
							.getTime("yyyy年MM月dd日 HH:mm:ss");
				}

				String dayofFirstMonth = chooseTime + "-1";
				dayofFirstMonth = dayofFirstMonth + " 00:00:00";

				try {
					dayOfLastMonth = DataUtils.dateToStamp(
							"yyyy年MM月dd日 HH:mm:ss", dayOfLastMonth);
					dayofFirstMonth = DataUtils.dateToStamp(
							"yyyy-MM-dd HH:mm:ss", dayofFirstMonth);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				getOrderListGroupByDay(dayofFirstMonth, dayOfLastMonth);
				getCountMembersByDay(dayofFirstMonth, dayOfLastMonth);

			}
		});
	}

	/**
	 * 初试化view
	 */
	private void initView() {
		av_customer_this_month = (AVLoadingIndicatorView) findViewById(R.id.av_customer_this_month);
		iv_customerthismonth_back = (ImageView) findViewById(R.id.iv_customerthismonth_back);
		ll_customerthismonth_date = (LinearLayout) findViewById(R.id.ll_customerthismonth_date);
		tv_customerthismonth_date = (TextView) findViewById(R.id.tv_customerthismonth_date);
		refreshableView = (RefreshableView) findViewById(R.id.refrelash_customerthismonth);

		tv_customerthismonth_vip = (TextView) findViewById(R.id.tv_customerthismonth_vip);
		tv_customerthismonth_sankenum = (TextView) findViewById(R.id.tv_customerthismonth_sankenum);

		rl_customerthismonth_remind = (RelativeLayout) findViewById(R.id.rl_customerthismonth_remind);
		expandsticky_customerthismonth = (ExpandableStickyListHeadersListView) findViewById(R.id.expandsticky_customerthismonth);

		// Year-month picker limited to the current year and the 20 before it, 21 years in all,
		// starting at today and not wrapping around.
		pvTime = new TimePickerView(CustomerThisMonthActivityOld.this,
				TimePickerView.Type.YEAR_MONTH);
		tv_customerthismonth_date.setText(DataUtils.getTime("yyyy-MM"));
		Calendar calendar = Calendar.getInstance();
		pvTime.setRange(calendar.get(Calendar.YEAR) - 20,
				calendar.get(Calendar.YEAR)); // 设置年份范围
		pvTime.setTime(Calendar.getInstance().getTime());
		pvTime.setCyclic(false);// 设置是否循环滚动
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Writing the chosen month into the TextView is what fires the text watcher and so
				// the reload.
				tv_customerthismonth_date.setText(getTime(date));
			}
		});
		// Pulling the list down calls Refresh, which reloads through the Handler.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				Refresh();
			}
		}, refreshableView.getId());
	}

	/**
	 * 刷新效果
	 */
	private void Refresh() {
		try {
			// Holds the refresh for 800 ms before posting the reload message and ending the
			// refresh animation.
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
		refreshableView.finishRefreshing();
	}

	/**
	 * Produces the "yyyy-MM" text that the date view holds and that the range code later splits
	 * into first and last day.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		return format.format(date);
	}

	@Override
	public void onClick(View v) {
		// The date row opens the month picker and the back icon closes the screen; other ids are
		// ignored.
		switch (v.getId()) {
		case R.id.ll_customerthismonth_date:
			pvTime.show();
			break;
		case R.id.iv_customerthismonth_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the activity and consumes the event; all other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts page and duration tracking; the page name must match the one ended in onPause.
		MobclickAgent.onPageStart("本月充值界面"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Ends the tracking begun in onResume under the same page name.
		MobclickAgent.onPageEnd("本月充值界面");
		MobclickAgent.onPause(this);

	}
}
