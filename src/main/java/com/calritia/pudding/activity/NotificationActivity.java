/*
 * Shows the details of one task and can appear over the lock screen, turning the screen on. It is
 * opened with a "task_id" extra. onCreate sets the window flags, binds the views and fetches the
 * task with TaskHttp. On success, setDataFromJSon fills the shared taskMsg and clerkMsgList
 * fields, initData writes them to the views, and the type label is chosen from the "type" value.
 * Tapping the notification layout disables the keyguard, and the back key closes the screen.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.TaskMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.TaskHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends Activity {

	/**
	 * Filled in place by setDataFromJSon and then read by initData; both receive this object as a
	 * parameter.
	 */
	private TaskMsg taskMsg = new TaskMsg();
	/**
	 * setDataFromJSon appends to this list without clearing it; getTask runs once per onCreate.
	 */
	private ArrayList<ClerkMsg> clerkMsgList = new ArrayList<ClerkMsg>();
	/**
	 * Starts as the intent extra and is replaced by the server's "task_id" on success;
	 * updateStatus sends this value.
	 */
	private String taskId;

	private AVLoadingIndicatorView av_todo_detail;
	private RelativeLayout rl_tododetail_content;
	private RelativeLayout rl_tododetail_pet1;
	private RelativeLayout rl_tododetail_pet2;
	private RelativeLayout rl_tododetail_pet3;
	private ImageView iv_tododetail_heade;
	private ImageView iv_tododetail_type;
	private ImageView iv_tododetail_pethead1;
	private ImageView iv_tododetail_pethead2;
	private ImageView iv_tododetail_pethead3;
	private TextView tv_tododetail_name;
	private TextView tv_tododetail_phone;
	private TextView tv_tododetail_petname1;
	private TextView tv_tododetail_petname2;
	private TextView tv_tododetail_petname3;
	private TextView tv_tododetail_type;
	private TextView tv_tododetail_time;
	private TextView tv_tododetail_mark;
	private LinearLayout ll_tododetail_member;
	private TextView tv_tododetail_clerk;
	private RelativeLayout rl_tododetail_show;
	private LinearLayout ll_tododetail_pet;
	private LinearLayout ll_notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置一些window的属性；
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true); //打开透明状态栏
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true); //打开状态栏
			tintManager.setStatusBarTintResource(R.color.backgurangde);//设置状态栏颜色

		}
		// The window flags and status bar tint are applied before the layout is inflated.
		setContentView(R.layout.activity_notification);
		initView();
		initEvent();
		// The launching intent must carry extras holding "task_id"; with no extras at all,
		// getExtras() returns null and this line throws.
		taskId = getIntent().getExtras().getString("task_id");
		getTask(taskId);
	}

	//刚开始先给数据
	private void initData(final TaskMsg taskMsg,
						  final ArrayList<ClerkMsg> clerkMsgList) {
		// The member is set by setDataFromJSon only when "member" gives no array or an empty one.
		tv_tododetail_name.setText(taskMsg.getMember().getName());
		tv_tododetail_phone.setText(taskMsg.getMember().getPhone());

		// All four known types show the same drawable; a null or other type leaves the image as
		// the layout set it.
		if (taskMsg.getType()!=null) {
			switch (taskMsg.getType()) {
				case "1":
					iv_tododetail_type.setImageDrawable(getResources().getDrawable(
							R.drawable.task_type));
					break;
				case "2":
					iv_tododetail_type.setImageDrawable(getResources().getDrawable(
							R.drawable.task_type));
					break;
				case "3":
					iv_tododetail_type.setImageDrawable(getResources().getDrawable(
							R.drawable.task_type));
					break;
				case "4":
					iv_tododetail_type.setImageDrawable(getResources().getDrawable(
							R.drawable.task_type));
					break;
			}
		}

		// action_time is formatted by DataUtils.stampToDate with the pattern shown, for example
		// "2020-01-05 14:30" style text.
		tv_tododetail_time.setText(DataUtils.stampToDate("yyyy-MM-dd HH:mm",
				taskMsg.getAction_time()));
		String name = "";
		// Joins the clerk names with "、": for A, B and C the loop gives "A、B、C"; for one clerk,
		// "A"; for none, "" so the label reads only "   执行".
		for (int i = 0; i < clerkMsgList.size(); i++) {
			if (clerkMsgList.size() == 1) {
				name += clerkMsgList.get(i).getTruename();
			} else {
				if (i == 0) {
					name = clerkMsgList.get(i).getTruename();
				} else {
					name += "、" + clerkMsgList.get(i).getTruename();
				}
			}
		}
		tv_tododetail_clerk.setText(name + "   执行");
		// A null or empty mark leaves whatever text the layout already has.
		if ((taskMsg.getMark() != null) && !taskMsg.getMark().equals("")) {
			tv_tododetail_mark.setText(taskMsg.getMark());
		}

	}

	private void getTask(String taskId) {
		TaskHttp.getTask(CustomApp.shopId, taskId, new ReListener(this) {
			@Override
			public void result(int id, Object result) {
				// The base handling runs first; parsing and display happen only when id is 0.
				super.result(id, result);
				if (id == 0) {
					JSONObject taskObj = (JSONObject) result;
					// The id from the reply replaces the intent extra before the data is parsed.
					NotificationActivity.this.taskId = JsUtils.getValueByName("task_id", taskObj);
					setDataFromJSon(taskMsg, clerkMsgList, taskObj);
					initData(taskMsg, clerkMsgList);

					String typeName = JsUtils.getValueByName("type", taskObj);

					// A null type is mapped to "" because a switch on a null String throws;
					// unknown values leave the type label unchanged.
					switch (typeName == null ? "" : typeName) {
						case "1":
							tv_tododetail_type.setText("面部护理");
							break;
						case "2":
							tv_tododetail_type.setText("身体护理");
							break;
						case "3":
							tv_tododetail_type.setText("预约咨询");
							break;
						case "4":
							tv_tododetail_type.setText("预约提醒");
							break;
					}
				}

			}
		});
	}

	private void setDataFromJSon(TaskMsg taskMsg,
								 ArrayList<ClerkMsg> clerkMsgList, JSONObject taskObj) {
		// The same "member" key is read both as an object and as an array, and the array result
		// decides whether a member is built from the object.
		JSONObject memberObj = JsUtils.getJsobjectByName("member", taskObj);
		JSONArray memberArray = JsUtils.getjsonArrayByName("member", taskObj);
		// The name and phone come from top-level "customer_name" and "customer_phone", not from
		// the member object.
		String member_name = JsUtils.getValueByName("customer_name", taskObj);
		String member_phone = JsUtils.getValueByName("customer_phone", taskObj);
		String mark = JsUtils.getValueByName("mark", taskObj);

		if ((memberArray == null) || (memberArray.length() == 0)) {
			MemberMsg memberMsg = new MemberMsg();
			String member_sex = JsUtils.getValueByName("sex", memberObj);
			memberMsg.setSex(member_sex);
			memberMsg.setName(member_name);
			memberMsg.setPhone(member_phone);

			// Each pet entry gives only a name and sex; a missing "pets" array leaves the member
			// with an empty list.
			JSONArray petArray = JsUtils.getjsonArrayByName("pets", memberObj);
			ArrayList<PetsMsg> petsMsgList = new ArrayList<PetsMsg>();
			if (petArray != null) {
				for (int i = 0; i < petArray.length(); i++) {
					PetsMsg petsMsg = new PetsMsg(1);
					JSONObject pet = JsUtils.getJsobjectByPosition(petArray, i);
					petsMsg.setName(JsUtils.getValueByName("name", pet));
					petsMsg.setSex(JsUtils.getValueByName("sex", pet));
					petsMsgList.add(petsMsg);
				}
			}

			memberMsg.setPetsMsgList(petsMsgList);
			taskMsg.setMember(memberMsg);
		}
		String type = JsUtils.getValueByName("type", taskObj);
		String action_time = JsUtils.getValueByName("action_time", taskObj);

		// Mark, type and action time are set whether or not a member was built.
		taskMsg.setMark(mark);
		taskMsg.setType(type);
		taskMsg.setAction_time(action_time);

		// Each "users" entry becomes a ClerkMsg holding only its "truename", in array order, which
		// is the order initData joins them.
		JSONArray userArray = JsUtils.getjsonArrayByName("users", taskObj);
		if (userArray != null) {
			for (int j = 0; j < userArray.length(); j++) {
				ClerkMsg clerkMsg = new ClerkMsg();
				JSONObject user = JsUtils.getJsobjectByPosition(userArray, j);
				String user_name = JsUtils.getValueByName("truename", user);
				clerkMsg.setTruename(user_name);
				clerkMsgList.add(clerkMsg);
			}
		}
	}

	private void initEvent() {
		ll_notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyguard lock is created with an empty tag; disableKeyguard removes a
				// non-secure lock screen while this screen is shown.
				KeyguardManager.KeyguardLock mKeyguardLock = ((KeyguardManager) getSystemService
						(KEYGUARD_SERVICE)).newKeyguardLock("");
				mKeyguardLock.disableKeyguard();
			}
		});
	}

	private void initView() {
		ll_notification = (LinearLayout) findViewById(R.id.ll_notification);
		rl_tododetail_content = (RelativeLayout) findViewById(R.id.rl_tododetail_content);
		rl_tododetail_pet1 = (RelativeLayout) findViewById(R.id.rl_tododetail_pet1);
		rl_tododetail_pet2 = (RelativeLayout) findViewById(R.id.rl_tododetail_pet2);
		rl_tododetail_pet3 = (RelativeLayout) findViewById(R.id.rl_tododetail_pet3);
		iv_tododetail_heade = (ImageView) findViewById(R.id.iv_tododetail_heade);
		iv_tododetail_type = (ImageView) findViewById(R.id.iv_tododetail_type);
		iv_tododetail_pethead1 = (ImageView) findViewById(R.id.iv_tododetail_pethead1);
		iv_tododetail_pethead2 = (ImageView) findViewById(R.id.iv_tododetail_pethead2);
		iv_tododetail_pethead3 = (ImageView) findViewById(R.id.iv_tododetail_pethead3);
		tv_tododetail_name = (TextView) findViewById(R.id.tv_tododetail_name);
		tv_tododetail_phone = (TextView) findViewById(R.id.tv_tododetail_phone);
		tv_tododetail_petname1 = (TextView) findViewById(R.id.tv_tododetail_petname1);
		tv_tododetail_petname2 = (TextView) findViewById(R.id.tv_tododetail_petname2);
		tv_tododetail_petname3 = (TextView) findViewById(R.id.tv_tododetail_petname3);
		tv_tododetail_type = (TextView) findViewById(R.id.tv_tododetail_type);
		tv_tododetail_time = (TextView) findViewById(R.id.tv_tododetail_time);
		tv_tododetail_mark = (TextView) findViewById(R.id.tv_tododetail_mark);
		ll_tododetail_member = (LinearLayout) findViewById(R.id.ll_tododetail_member);
		tv_tododetail_clerk = (TextView) findViewById(R.id.tv_tododetail_clerk);
		rl_tododetail_show = (RelativeLayout) findViewById(R.id.rl_tododetail_show);
		ll_tododetail_pet = (LinearLayout) findViewById(R.id.ll_tododetail_pet);
		av_todo_detail = (AVLoadingIndicatorView) findViewById(R.id.av_todo_detail);
	}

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

	private void updateStatus(String type) {
		TaskHttp.updateStatus(CustomApp.shopId, type, taskId,
				new ReListener(this) {
					@Override
					public void result(int id, Object result) {
						super.result(id, result);
						if (id == 0) {
							av_todo_detail.smoothToHide();
							ActivityJump.toActivity(NotificationActivity.this,
									ToDoActivity.class);
							NotificationActivity.this.finish();
						}
					}
				});
	}

	/**
	 * 监听返回键，直接销毁本页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the event; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These Umeng calls use the same page name as onPause so that the start and end of the
		// page are paired.
		MobclickAgent.onPageStart("待办详情界面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("待办详情界面");
		MobclickAgent.onPause(this);
	}
}
