/*
 * Collects a new staff member's name, phone, sex and a set of numbered permissions, then submits
 * them for the current shop. onCreate must run initView before initEvent, because the listeners
 * are attached to the views that initView looks up. Each permission toggle flips one slot of
 * powers through setPower, and addStaff joins the filled slots into a comma list for
 * ShopHttp.addStaff. The import icon opens ImportSingleActivity for a result whose name and phone
 * extras fill in the form. A successful add returns to ClerkSetingActivity and clears the screens
 * above it.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

/**
 * @describe 添加店员
 */

public class AddClerkActivity extends Activity implements View.OnClickListener {

	private ImageView iv_addclerk_back;//返回按钮
	/**
	 * The seven toggles map to powers slots 1 through 7 in order, so power2 writes slot 1 with the
	 * value "2".
	 */
	private ToggleButton tb_addclerk_power2,
			tb_addclerk_power3, tb_addclerk_power4, tb_addclerk_power5,
			tb_addclerk_power6, tb_addclerk_power7, tb_addclerk_power8;
	private EditText ed_addclerk_name;//姓名
	private EditText ed_addclerk_phone;//电话
	private RelativeLayout rl_addcler_add;//添加
	private LinearLayout ll_addclerk_boy;
	private LinearLayout ll_addclerk_girl;
	private ImageView iv_addclerk_boy;
	private ImageView iv_addclerk_girl;
	private TextView tv_addclerk_boy;
	private TextView tv_addclerk_girl;
	/**
	 * Sex code sent to the server: "1" matches the boy option and is the default, and the girl
	 * option sets "2".
	 */
	private String sex = "1";
	/**
	 * Permission slots indexed from 0; a non-null slot holds its index plus one as text. The
	 * toggles only write slots 1 to 7, so slot 0 stays null and is skipped when joining.
	 */
	private String[] powers = new String[8];
	private RelativeLayout rl_addclerk_back;
	private ImageView iv_addclerk_import;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clerk);
		// Keeps the soft keyboard hidden when the screen opens, even though the form starts with
		// text fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The translucent status bar and tinting need API 19, so setTranslucentStatus carries
		// @TargetApi(19) and is only called inside this check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.backgurangde);// 通知栏所需颜色
		}

		// initView must come first, because initEvent dereferences the view fields it fills.
		initView();
		initEvent();
	}



	private void initEvent() {
		iv_addclerk_back.setOnClickListener(this);
		iv_addclerk_import.setOnClickListener(this);
		ed_addclerk_name.setOnClickListener(this);
		ed_addclerk_phone.setOnClickListener(this);
		rl_addcler_add.setOnClickListener(this);
		ll_addclerk_boy.setOnClickListener(this);
		ll_addclerk_girl.setOnClickListener(this);
		rl_addclerk_back.setOnClickListener(this);
		// Each toggle callback records its state in a have flag and then flips its powers slot.
		// setPower ignores the on value and simply inverts the slot, so the slot and the switch
		// agree only while every change fires exactly one callback.
		tb_addclerk_power2
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						if (on) {
							haveTwo = false;
						} else {
							haveTwo = true;
						}
						setPower(1);
					}
				});
		tb_addclerk_power3
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						if (on) {
							haveThree = false;
						} else {
							haveThree = true;
						}
						setPower(2);
					}
				});
		tb_addclerk_power4
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						if (on) {
							haveFour = false;
						} else {
							haveFour = true;
						}
						setPower(3);
					}
				});
		tb_addclerk_power5
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						if (on) {
							haveFive = false;
						} else {
							haveFive = true;
						}
						setPower(4);
					}
				});
		tb_addclerk_power6
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						if (on) {
							haveSix = false;
						} else {
							haveSix = true;
						}
						setPower(5);
					}
				});
		tb_addclerk_power7
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						if (on) {
							haveSeven = false;
						} else {
							haveSeven = true;
						}
						setPower(6);
					}
				});
		tb_addclerk_power8
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						if (on) {
							haveEigth = false;
						} else {
							haveEigth = true;
						}
						setPower(7);
					}
				});

	}

	private void initView() {
		iv_addclerk_back = (ImageView) findViewById(R.id.iv_addclerk_back);
		tb_addclerk_power2 = (ToggleButton) findViewById(R.id.tb_addclerk_power2);
		tb_addclerk_power3 = (ToggleButton) findViewById(R.id.tb_addclerk_power3);
		tb_addclerk_power4 = (ToggleButton) findViewById(R.id.tb_addclerk_power4);
		tb_addclerk_power5 = (ToggleButton) findViewById(R.id.tb_addclerk_power5);
		tb_addclerk_power6 = (ToggleButton) findViewById(R.id.tb_addclerk_power6);
		tb_addclerk_power7 = (ToggleButton) findViewById(R.id.tb_addclerk_power7);
		tb_addclerk_power8 = (ToggleButton) findViewById(R.id.tb_addclerk_power8);
		ed_addclerk_name = (EditText) findViewById(R.id.ed_addclerk_name);
		ed_addclerk_phone = (EditText) findViewById(R.id.ed_addclerk_phone);
		rl_addcler_add = (RelativeLayout) findViewById(R.id.rl_addcler_add);
		ll_addclerk_boy = (LinearLayout) findViewById(R.id.ll_addclerk_boy);
		ll_addclerk_girl = (LinearLayout) findViewById(R.id.ll_addclerk_girl);
		iv_addclerk_boy = (ImageView) findViewById(R.id.iv_addclerk_boy);
		iv_addclerk_girl = (ImageView) findViewById(R.id.iv_addclerk_girl);
		tv_addclerk_boy = (TextView) findViewById(R.id.tv_addclerk_boy);
		tv_addclerk_girl = (TextView) findViewById(R.id.tv_addclerk_girl);
		rl_addclerk_back = (RelativeLayout) findViewById(R.id.rl_addclerk_back);
		iv_addclerk_import = (ImageView) findViewById(R.id.iv_addclerk_import);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;// 添加透明
		} else {
			winParams.flags &= ~bits;// 去掉透明
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			// Both the back layout and the back icon close the screen without saving.
			case R.id.rl_addclerk_back:
				finish();
				break;
			case R.id.iv_addclerk_back:
				finish();
				break;
			case R.id.iv_addclerk_import:
				// The request code is the resultCode constant (1), and onActivityResult does not
				// check it.
				intent = new Intent(this, ImportSingleActivity.class);
				startActivityForResult(intent, resultCode);
				break;
			case R.id.ll_addclerk_boy:
				// Choosing boy shows its active drawable and dark text and greys out girl; the
				// girl case mirrors this. Only sex is sent, and the drawables are for display
				// only.
				iv_addclerk_boy.setImageDrawable(getResources().getDrawable(
						R.drawable.clerk_boy));
				tv_addclerk_boy.setTextColor(getResources().getColor(
						R.color.blackText));
				iv_addclerk_girl.setImageDrawable(getResources().getDrawable(
						R.drawable.clerk_ugirl));
				tv_addclerk_girl.setTextColor(getResources().getColor(
						R.color.light_gray));
				sex = "1";
				break;
			case R.id.ll_addclerk_girl:
				iv_addclerk_boy.setImageDrawable(getResources().getDrawable(
						R.drawable.clerk_uboy));
				tv_addclerk_boy.setTextColor(getResources().getColor(
						R.color.light_gray));
				iv_addclerk_girl.setImageDrawable(getResources().getDrawable(
						R.drawable.clerk_girl));
				tv_addclerk_girl.setTextColor(getResources().getColor(
						R.color.blackText));
				sex = "2";
				break;
			case R.id.rl_addcler_add:
				addStaff();
				break;
			default:
				break;
		}
	}

	/**
	 * Toggles one permission slot. An empty slot (null, "" or "0") is filled with its index plus
	 * one. Java evaluates the left-hand array index before ++index runs, so setPower(3) stores "4"
	 * in powers[3]. A filled slot is cleared back to null.
	 */
	public void setPower(int index) {
		if (powers[index] == null || powers[index].isEmpty() || powers[index].equals("0")) {
			powers[index] = String.valueOf(++index);
		} else {
			powers[index] = null;
		}
	}

	/**
	 * Validates the form, builds the permission string and posts the staff record for
	 * CustomApp.shopId.
	 */
	private void addStaff() {
		String name = ed_addclerk_name.getText().toString();
		String phone = ed_addclerk_phone.getText().toString();
		// Only an exactly empty string fails, so input made only of spaces is accepted.
		if (name.equals("") || phone.equals("")) {
			ToasUtils.toastShort(this, "请检查输入是否完整");
			return;
		}
		// Joins the non-null slots in index order: with slots 1 and 3 filled the result is "2,4".
		// With no toggle on, power stays empty and is still sent.
		String power = "";
		for (int i = 0; i < powers.length; i++) {
			if (powers[i] != null) {
				if (power.length() == 0) {
					power += powers[i];
				} else {
					power += "," + powers[i];
				}

			}
		}

		ShopHttp.addStaff(CustomApp.shopId, name, phone, power, sex, new ReListener(this){
			@Override
			public void result(int code, Object result) {
				// On code 0 the clerk list screen is brought to the front with
				// FLAG_ACTIVITY_CLEAR_TOP and this screen finishes. For other codes this callback
				// does not finish, so the form stays open.
				if (code == 0) {
					ToasUtils.toastLong(AddClerkActivity.this, "添加成功！");
					startActivity(new Intent(AddClerkActivity.this, ClerkSetingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
				// The base ReListener handling runs for every code, success included, after the
				// branch above.
				super.result(code, result);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String name = data.getStringExtra("name");
			String phone = data.getStringExtra("phone");
			ed_addclerk_name.setText(name);
			ed_addclerk_phone.setText(phone);
		}

	}

	/**
	 * Request code for the import screen; inside onActivityResult, the parameter of the same name
	 * shadows it.
	 */
	private static final int resultCode = 1;
	private Boolean haveOne = false;
	private Boolean haveTwo = false;
	private Boolean haveThree = false;
	private Boolean haveFour = false;
	private Boolean haveFive = false;
	private Boolean haveSix = false;
	private Boolean haveSeven = false;
	private Boolean haveEigth = false;

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen and consumes the key; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击手机Back键事件

			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the onPageEnd call in onPause so that the analytics library can
		// pair the start and the end.
		MobclickAgent.onPageStart("添加店员");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加店员");
		MobclickAgent.onPause(this);

	}
}
