/*
 * Shows and edits the shop's SMS notification settings. On create, the views are bound, the
 * listeners are attached and one ShopHttp request for CustomApp.shopId is made; its reply fills
 * the template texts, the remaining message count and three toggles. Each toggle change is written
 * back with openOrCloseMessage, and its "1"/"0" value is stored in the matching field. A demo
 * account gets a toast and its toggle flips back, with no request. initView must run before
 * initEvent and getMessgeSeting, since both use the fields it sets.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

import java.util.Map;

import org.json.JSONObject;

public class MessageSeting extends Activity implements View.OnClickListener {

	private RelativeLayout rl_messageSeting_record;
	private RelativeLayout rl_messageSeting_back;
	private TextView tv_messageSeting_surplus;// 剩余条数
	private TextView tv_messageSeting_recharge;// 充值提醒
	private TextView tv_messageSeting_spending;// 消费提醒
	private TextView tv_messageSeting_onceCard;// 充次卡提醒
	private ToggleButton tb_messageSeting_spending;
	private ToggleButton tb_messageSeting_recharge;
	private ToggleButton tb_messageSeting_refund;
	private TextView tv_messageSeting_import;// 短信充值
	private TextView tv_messageSeting_repellent;// 驱虫短信提醒
	private TextView tv_messageSeting_vaccine;// 疫苗短信提醒
	private TextView tv_messageSeting_refund;// 退款短信提醒
	/**
	 * Like the next two fields, this holds the string last read from the server or last sent by
	 * its toggle: "1" means on, "0" means off.
	 */
	private String member_loadedVal;// 充值提醒
	private String member_spendingVal;// 消费提醒
	private String member_refundVal;// 退款提醒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_seting);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Translucent status bars exist only from API 19, so older devices keep the default bar
		// and no tint.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true); //打开透明状态栏
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true); //打开状态栏
			tintManager.setStatusBarTintResource(R.color.backgurangde);//设置状态栏颜色
		}

		initView();
		initEvent();

		// Runs after initView, because the reply callback writes straight into the bound views.
		getMessgeSeting();

	}

	private void getMessgeSeting() {
		ShopHttp.getMessgeSeting(CustomApp.shopId, new ReListener(this) {
			@Override
			public void result(int id, Object result) {
				// Only id 0 is handled as success; any other id skips parsing and goes straight to
				// super.result.
				if (id == 0) {
					// 分析template字段的数据
					JSONObject templateObj = JsUtils.getJsobjectByName(
							"template", (JSONObject) result);
					String member_card_spending = JsUtils.getValueByName(
							"member_card_spending", templateObj);
					String member_spending = JsUtils.getValueByName(
							"member_spending", templateObj);
					String member_loaded = JsUtils.getValueByName(
							"member_loaded", templateObj);
					String member_loaded_card = JsUtils.getValueByName("member_loaded_card", templateObj);
					tv_messageSeting_recharge.setText(member_loaded);
					tv_messageSeting_spending.setText(member_spending);
					tv_messageSeting_onceCard.setText(member_loaded_card);
					tv_messageSeting_repellent.setText(JsUtils.getValueByName(
							"pet_repellent", templateObj));
					tv_messageSeting_vaccine.setText(JsUtils.getValueByName(
							"pet_vaccine", templateObj));
					tv_messageSeting_refund.setText(JsUtils.getValueByName(
							"refund", templateObj));

					// 分析setting字段的数据
					JSONObject settingObj = JsUtils.getJsobjectByName(
							"setting", (JSONObject) result);

					// message_numbers
					JSONObject message_numbers = JsUtils.getJsobjectByName(
							"message_numbers", settingObj);
					// The remaining count is setting.message_numbers.val, shown as the raw string.
					String message_number = JsUtils.getValueByName("val",
							message_numbers);
					tv_messageSeting_surplus.setText(message_number);

					// member_loaded
					JSONObject member_loadedObj = JsUtils.getJsobjectByName(
							"member_loaded", settingObj);
					member_loadedVal = JsUtils.getValueByName("val",
							member_loadedObj);
					// Only the exact string "1" turns the toggle on; any other string, such as
					// "0", turns it off.
					if (member_loadedVal.equals("1")) {
						tb_messageSeting_recharge.setToggleOn();
					} else {
						tb_messageSeting_recharge.setToggleOff();
					}

					// member_spending
					JSONObject member_spendingobj = JsUtils.getJsobjectByName(
							"member_spending", settingObj);
					member_spendingVal = JsUtils.getValueByName("val",
							member_spendingobj);
					if (member_spendingVal.equals("1")) {
						tb_messageSeting_spending.setToggleOn();
					} else {
						tb_messageSeting_spending.setToggleOff();
					}

					// refund
					JSONObject refund = JsUtils.getJsobjectByName("refund",
							settingObj);
					member_refundVal = JsUtils.getValueByName("val", refund);
					if (member_refundVal.equals("1")) {
						tb_messageSeting_refund.setToggleOn();
					} else {
						tb_messageSeting_refund.setToggleOff();
					}
				}
				// The base ReListener handling runs after parsing, whatever the id.
				super.result(id, result);
			}
		});
	}

	private Map<String, String> spendingKeyMap;
	private Map<String, String> loadedKeyMap;

	private void initEvent() {

		rl_messageSeting_record.setOnClickListener(this);
		rl_messageSeting_back.setOnClickListener(this);
		tv_messageSeting_import.setOnClickListener(this);

		tb_messageSeting_spending
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {
						// For a demo account the visual change is undone: if the user switched it
						// off (on false), it is switched back on, and the reverse. The stored
						// value is left alone and nothing is sent.
						if (CustomApp.isDemo) {
							ToasUtils.toastShort(MessageSeting.this, "演示账号无法修改!");
							if (!on) {
								tb_messageSeting_spending.setToggleOn();

							} else {
								tb_messageSeting_spending.setToggleOff();
							}
						} else {
							// The field is updated before the request, so it matches the toggle's
							// new state; for example, switching on stores "1" and sends
							// ("member_spending", "1").
							if (on) {
								member_spendingVal = "1";
							} else {
								member_spendingVal = "0";
							}
							openOrCloseMessage("member_spending",
									member_spendingVal);
						}
					}
				});

		tb_messageSeting_recharge
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {
						if (CustomApp.isDemo) {
							ToasUtils.toastShort(MessageSeting.this, "演示账号无法修改!");
							if (!on) {
								tb_messageSeting_recharge.setToggleOn();

							} else {
								tb_messageSeting_recharge.setToggleOff();
							}
						} else {
							// Same mapping as the spending toggle, but sent under the key
							// "member_loaded".
							if (on) {
								member_loadedVal = "1";
							} else {
								member_loadedVal = "0";
							}
							openOrCloseMessage("member_loaded",
									member_loadedVal);
						}
					}
				});

		tb_messageSeting_refund
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {
						if (CustomApp.isDemo) {
							ToasUtils.toastShort(MessageSeting.this, "演示账号无法修改!");
							if (!on) {
								tb_messageSeting_refund.setToggleOn();

							} else {
								tb_messageSeting_refund.setToggleOff();
							}
						} else {

							// Sent under the key "refund", the same key used to read this toggle's
							// state from the setting object.
							if (on) {
								member_refundVal = "1";
							} else {
								member_refundVal = "0";
							}
							openOrCloseMessage("refund",
									member_refundVal);
						}
					}
				});

	}

	private void initView() {

		rl_messageSeting_record = (RelativeLayout) this
				.findViewById(R.id.rl_messageSeting_record);
		rl_messageSeting_back = (RelativeLayout) this
				.findViewById(R.id.rl_messageSeting_back);
		tv_messageSeting_surplus = (TextView) this
				.findViewById(R.id.tv_messageSeting_surplus);
		tv_messageSeting_recharge = (TextView) this
				.findViewById(R.id.tv_messageSeting_recharge);
		tv_messageSeting_spending = (TextView) this
				.findViewById(R.id.tv_messageSeting_spending);
		tv_messageSeting_onceCard = (TextView) this
				.findViewById(R.id.tv_messageSeting_onceCard);
		tb_messageSeting_spending = (ToggleButton) this
				.findViewById(R.id.tb_messageSeting_spending);
		tb_messageSeting_recharge = (ToggleButton) this
				.findViewById(R.id.tb_messageSeting_recharge);
		tb_messageSeting_refund = (ToggleButton) this
				.findViewById(R.id.tb_messageSeting_refund);

		tv_messageSeting_import = (TextView) this
				.findViewById(R.id.tv_messageSeting_import);
		tv_messageSeting_repellent = (TextView) this
				.findViewById(R.id.tv_messageSeting_repellent);
		tv_messageSeting_vaccine = (TextView) this
				.findViewById(R.id.tv_messageSeting_vaccine);
		tv_messageSeting_refund = (TextView) this
				.findViewById(R.id.tv_messageSeting_refund);

	}

	/**
	 * 设置透明状态栏
	 * @param on
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears just the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags as
		// they are; this screen only calls it with true.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the three views registered in initEvent; the toggles use their
		// own listeners.
		switch (v.getId()) {
		case R.id.rl_messageSeting_back:
			this.finish();
			break;
		case R.id.tv_messageSeting_import:
			ActivityJump.toActivity(this, RechargeSmsActivity.class);
			// Only the recharge screen gets the slide-in-from-right animation; the record screen
			// uses the default transition.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.rl_messageSeting_record:

			ActivityJump.toActivity(this, MessageRecordActivity.class);
			break;

		default:
			break;
		}
	}

	// 打开或关闭短信通知
	private void openOrCloseMessage(String key, String isOpen) {
		// The key is a setting name ("member_spending", "member_loaded" or "refund") and isOpen is
		// "1" or "0".
		ShopHttp.openOrCloseMessage(CustomApp.shopId, key, isOpen,
				new ReListener(this) {
					@Override
					public void result(int id, Object result) {
						// Here the base handling runs before the success check, unlike
						// getMessgeSeting, where it runs last.
						super.result(id, result);
						if (id == 0) {
							ToasUtils.toastShort(MessageSeting.this, "保存成功");
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one passed to onPageEnd in onPause
		// for Umeng to pair them.
		MobclickAgent.onPageStart("短信设置界面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("短信设置界面");
		MobclickAgent.onPause(this);
	}
}
