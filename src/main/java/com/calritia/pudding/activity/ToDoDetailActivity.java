/*
 * Shows one to-do task, fetched by its id, and lets the user mark it done or delete it. onCreate
 * binds the views and click handlers, then calls getTask. When the reply comes back with code 0,
 * setDataFromJSon fills the shared taskMsg and clerkMsgList fields and sets the time fields, and
 * initData copies them into the views. Completing or deleting goes through updateStatus. On
 * success it posts a NewTotoEvent carrying mActionTime and finishes; that field is only set once
 * the task reply has been parsed.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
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
import com.calritia.pudding.Event.NewTotoEvent;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.TaskMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.TaskHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the one click listener for the back, delete and complete views, and onClick tells them
 * apart by view id.
 */
public class ToDoDetailActivity extends Activity implements View.OnClickListener{
    /* 会员信息窗体*/
    private RelativeLayout rl_tododetail_show;
    /**
     * 待办内容
     */
    private RelativeLayout rl_tododetail_content;
    /**
     * 完成待办
     */
    private LinearLayout ll_tododetail_compelet;
    /**
     * 删除待办
     */
    private LinearLayout ll_tododetail_delete;
    /**
     * 会员信息
     */
    private LinearLayout ll_tododetail_member;
    /**
     * 返回按钮
     */
    private ImageView iv_tododetail_back;
    /**
     * 头像
     */
    private ImageView iv_tododetail_heade;
    /**
     * Set from the task type in initData; only the type values 1 to 4 change the image.
     */
    private ImageView iv_tododetail_type;
    /**
     * 名字
     */
    private TextView tv_tododetail_name;
    /**
     * 电话
     */
    private TextView tv_tododetail_phone;
    /**
     * 待办类型
     */
    private TextView tv_tododetail_type;
    /**
     * 服务时间
     */
    private TextView tv_tododetail_time;
    /**
     * 待办备注
     */
    private TextView tv_tododetail_mark;
    /**
     * 执行人
     */
    private TextView tv_tododetail_clerk;
    /**
     * 加载对话框
     */
    private AVLoadingIndicatorView av_todo_detail;
    /**
     * Hidden after a successful status update, just before the activity finishes.
     */
    private RelativeLayout rl_tododetail_Status;
    /**
     * Raw action_time value from the task JSON, given to DataUtils.stampToDate and sent in the
     * NewTotoEvent; it stays null until setDataFromJSon runs.
     */
    private String mActionTime;
    /**
     * Taken from the launching intent, then replaced by the task_id in the reply; updateStatus
     * sends whichever value it holds.
     */
    private String taskId;
    /**
     * Filled in place by setDataFromJSon, then read by initData.
     */
    private TaskMsg taskMsg = new TaskMsg();
    /**
     * setDataFromJSon appends the assignees here; this class never clears the list.
     */
    private ArrayList<ClerkMsg> clerkMsgList = new ArrayList<ClerkMsg>();
    /**
     * Text for the time view: the intent's actionTime, or, when that is missing, the text built in
     * setDataFromJSon.
     */
    private String mCompleteActionTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 4.4以上修改状态栏
        if (Build.VERSION.SDK_INT >= 19) {
//            ##### 透明状态栏
            setTranslucentStatus(true);
//            ##### 创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
//            ##### 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
//            ##### 使用颜色资源
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        // The layout has to be set before initView looks up its views.
        setContentView(R.layout.activity_to_do_detail);
        initView();
        initEvent();
        // The launching intent must supply "task_id". "actionTime" is the time line shown; the
        // reminder's notification leaves it out, and then the time is built from the task.
        Bundle bundle = getIntent().getExtras();
        /* 获取taskid*/
        taskId = bundle.getString("task_id");
        /* 获取服务时间*/
        mCompleteActionTime = bundle.getString("actionTime");
        // The views are filled only when the reply reaches the ReListener callback, not here.
        getTask(taskId);

    }

    /**
     * 初始化待办详情
     */
    private void initData(TaskMsg taskMsg, ArrayList<ClerkMsg> clerkMsgList) {
        // setDataFromJSon sets the member only when the JSON has no non-empty member array, so
        // these reads depend on that branch having run.
        tv_tododetail_name.setText(taskMsg.getMember().getName());
        tv_tododetail_phone.setText(taskMsg.getMember().getPhone());
        // A null type, or any value other than 1 to 4, leaves the image as the layout defines it.
        if (taskMsg.getType() != null) {
            switch (taskMsg.getType()) {
                case "1":
                    iv_tododetail_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type));
                    break;
                case "2":
                    iv_tododetail_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type));
                    break;
                case "3":
                    iv_tododetail_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type));
                    break;
                case "4":
                    iv_tododetail_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type));
                    break;
            }
        }
        tv_tododetail_time.setText(mCompleteActionTime);
        // Joins the assignee names with 、. One clerk gives just its name, and A, B, C gives
        // "A、B、C". An empty list leaves the string empty, so the view shows only the 执行 suffix.
        String name = "";
        for (int i = 0; i < clerkMsgList.size(); i++) {
            if (clerkMsgList.size() == 1) {
                name += clerkMsgList.get(i).getTruename();
            } else {
                if (i == 0) {
                    name = clerkMsgList.get(i).getTruename();
                } else {
                    name += ("、" + clerkMsgList.get(i).getTruename());
                }
            }

        }
        tv_tododetail_clerk.setText(name + "   " + "执行");
        // A null or empty mark leaves the layout's text unchanged.
        if (taskMsg.getMark() != null && !taskMsg.getMark().equals("")) {
            tv_tododetail_mark.setText(taskMsg.getMark());
        }


    }

    /**
     * 获取单个待办
     */
    private void getTask(String taskId) {
        // Asks for the task under the shop id held in CustomApp.
        TaskHttp.getTask(CustomApp.shopId, taskId, new ReListener(ToDoDetailActivity.this) {
            @Override
            public void result(int code, Object result) {
                // The base ReListener handling runs before the code check, and only code 0 counts
                // as success.
                super.result(code, result);
                if (code == 0) {
                    String typeName = null;
                    JSONObject taskObj = (JSONObject) result;
                    // Keeps the id from the reply, which updateStatus sends later.
                    ToDoDetailActivity.this.taskId = JsUtils.getValueByName("task_id", taskObj);
                    // Parsing has to come before initData, because initData reads the fields it
                    // fills.
                    setDataFromJSon(taskMsg, clerkMsgList, taskObj);
                    initData(taskMsg, clerkMsgList);

                    typeName = JsUtils.getValueByName("type", taskObj);
                    // A null type is mapped to an empty string, because a switch on a null String
                    // throws. With an empty string, and with any value outside 1 to 4, the label
                    // stays as it was.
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

    /**
     * Copies the task JSON into the two containers passed in. It also sets mActionTime, and sets
     * mCompleteActionTime when the intent gave none.
     */
    private void setDataFromJSon(TaskMsg taskMsg, ArrayList<ClerkMsg> clerkMsgList, JSONObject taskObj) {
        // "member" is read both as an object and as an array. A MemberMsg is built only when the
        // array form is null or empty, using the object form.
        JSONObject memberObj = JsUtils.getJsobjectByName("member", taskObj);
        JSONArray memberArray = JsUtils.getjsonArrayByName("member", taskObj);
        JSONArray userArray;
        JSONObject user;
        // Name and phone come from top-level customer fields, while sex and pets come from the
        // member object.
        String member_name = JsUtils.getValueByName("customer_name", taskObj);
        String member_phone = JsUtils.getValueByName("customer_phone", taskObj);
        String mark = JsUtils.getValueByName("mark",taskObj);
        if (memberArray == null || memberArray.length() == 0) {
            MemberMsg memberMsg = new MemberMsg();
            String member_sex = JsUtils.getValueByName("sex", memberObj);
            memberMsg.setSex(member_sex);
            memberMsg.setName(member_name);
            memberMsg.setPhone(member_phone);
            JSONArray petArray = JsUtils.getjsonArrayByName("pets", memberObj);
            JSONObject pet;
            ArrayList<PetsMsg> petsMsgList = new ArrayList<>();
            // A missing pets array gives the member an empty pet list rather than null.
            if (petArray != null) {
                for (int i = 0; i < petArray.length(); i++) {
                    PetsMsg petsMsg = new PetsMsg(1);
                    pet = JsUtils.getJsobjectByPosition(petArray, i);
                    petsMsg.setName(JsUtils.getValueByName("name", pet));
                    petsMsg.setSex(JsUtils.getValueByName("sex", pet));
                    petsMsgList.add(petsMsg);
                }
            }
            memberMsg.setPetsMsgList(petsMsgList);
            taskMsg.setMember(memberMsg);
        }

        String type = JsUtils.getValueByName("type", taskObj);
        mActionTime = JsUtils.getValueByName("action_time", taskObj);
        // Only used when the intent carried no actionTime. The "H" pattern is 24-hour and
        // unpadded, so hour 9 gives "9 : 00 am" and hour 14 gives "14 : 00 pm".
        if (mCompleteActionTime == null) {
            // As the board's rows show it: the day, then the hour as "10 : 00 am".
            String hour = DataUtils.stampToDate("H", mActionTime);
            mCompleteActionTime = DataUtils.stampToDate("yyyy年MM月dd日 ", mActionTime) + hour
                    + (Integer.parseInt(hour) < 12 ? " : 00 am" : " : 00 pm");
        }
        taskMsg.setMark(mark);
        taskMsg.setType(type);
        taskMsg.setAction_time(mActionTime);
        // A missing users array adds no clerks, so the clerk line shows only its suffix.
        userArray = JsUtils.getjsonArrayByName("users", taskObj);
        if (userArray != null) {
            for (int j = 0; j < userArray.length(); j++) {
                ClerkMsg clerkMsg = new ClerkMsg();
                user = JsUtils.getJsobjectByPosition(userArray, j);
                String user_name = JsUtils.getValueByName("truename", user);
                clerkMsg.setTruename(user_name);
                clerkMsgList.add(clerkMsg);
            }
        }

    }

    /**
     * Sends taps on delete, complete and back to onClick.
     */
    private void initEvent() {
        ll_tododetail_delete.setOnClickListener(this);
        ll_tododetail_compelet.setOnClickListener(this);
        iv_tododetail_back.setOnClickListener(this);
        ll_tododetail_delete.setOnClickListener(this);
        ll_tododetail_compelet.setOnClickListener(this);


    }

    /**
     * Must run after setContentView, because every lookup goes through the current layout.
     */
    private void initView() {
        rl_tododetail_content = (RelativeLayout) findViewById(R.id.rl_tododetail_content);
        ll_tododetail_delete = (LinearLayout) findViewById(R.id.ll_tododetail_delete);
        ll_tododetail_compelet = (LinearLayout) findViewById(R.id.ll_tododetail_compelet);
        iv_tododetail_heade = (ImageView) findViewById(R.id.iv_tododetail_heade);
        iv_tododetail_type = (ImageView) findViewById(R.id.iv_tododetail_type);
        tv_tododetail_name = (TextView) findViewById(R.id.tv_tododetail_name);
        tv_tododetail_phone = (TextView) findViewById(R.id.tv_tododetail_phone);
        tv_tododetail_type = (TextView) findViewById(R.id.tv_tododetail_type);
        tv_tododetail_time = (TextView) findViewById(R.id.tv_tododetail_time);
        tv_tododetail_mark = (TextView) findViewById(R.id.tv_tododetail_mark);
        iv_tododetail_back = (ImageView) findViewById(R.id.iv_tododetail_back);
        ll_tododetail_member = (LinearLayout) findViewById(R.id.ll_tododetail_member);
        tv_tododetail_clerk = (TextView) findViewById(R.id.tv_tododetail_clerk);
        rl_tododetail_show = (RelativeLayout) findViewById(R.id.rl_tododetail_show);
        rl_tododetail_Status = (RelativeLayout) findViewById(R.id.rl_tododetail_Status);
        av_todo_detail = (AVLoadingIndicatorView) findViewById(R.id.av_todo_detail);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Turns FLAG_TRANSLUCENT_STATUS on or off in the window attributes; the change takes
        // effect through setAttributes.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tododetail_back:
                finish();
                break;
            // Delete sends status "3" and complete sends "2". The loading indicator stays up until
            // the reply hides it.
            case R.id.ll_tododetail_delete:
                av_todo_detail.smoothToShow();
                updateStatus("3");
                break;
            case R.id.ll_tododetail_compelet:
                av_todo_detail.smoothToShow();
                updateStatus("2");
                break;
        }
    }

    private void updateStatus(String status) {

        TaskHttp.updateStatus(CustomApp.shopId, status, taskId, new ReListener(ToDoDetailActivity.this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    NewTotoEvent event = new NewTotoEvent();
                    // Receivers use the raw time to find the day's page; it is null if the task
                    // reply was not parsed yet.
                    event.actionTime = mActionTime;
                    EventBus.getDefault().post(event);
                    av_todo_detail.smoothToHide();
                    rl_tododetail_Status.setVisibility(RelativeLayout.GONE);
                    finish();

                } else {
                    av_todo_detail.smoothToHide();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once and reports the key as handled; every other key goes to the
        // default handling.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * 界面埋点统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause, under the same page name.
        MobclickAgent.onPageStart("待办详情界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page session opened in onResume.
        MobclickAgent.onPageEnd("待办详情界面");
        MobclickAgent.onPause(this);
    }

}
