/*
 * Collects the details of a new to-do task and submits it to the server. The customer is either a
 * member picked in ChoosVipActivity or a walk-in whose name and phone are typed in. Staff come
 * from a horizontal list loaded from the server, the type from four icons, the time from a picker
 * and an optional remark from a dialog. The flags haveMember, haveClerk and haveTime are set by
 * text watchers and callbacks, and setButton turns the complete button orange and clickable once
 * all three are true. On success the task is announced over EventBus, a wake-up alarm is set one
 * hour before the chosen time and the task is fetched again to store a local reminder record.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.Event.NewTotoEvent;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ChooseClerkHorizontalAdapter;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dadabase.AlarmHandler;
import com.calritia.pudding.dadabase.bean.AlarmBean;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.TaskMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.http.TaskHttp;
import com.calritia.pudding.receiver.AlarmReceiver;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新建待办事项
 *
 */
public class NewToDoActivity extends Activity implements View.OnClickListener,
        CustomDialog.CustomDialogCallBack {
    private ImageView iv_newtodo_back;
    private ImageView iv_newtodo_heade;
    private EditText et_newtodo_name;
    private EditText et_newtodo_phoe;
    private TextView tv_newtodo_time;
    private TextView tv_newtodo_inputmark;
    private RelativeLayout rl_newtodo_compelet;
    /**
     * Date-and-time picker built in initView; its callback writes the text that commitTask later
     * parses back.
     */
    private TimePickerView pvTime;

    private RecyclerView recyclerview_newtodo_clerk;
    /**
     * Staff built from the getStaff response and handed to the adapter; it is rebuilt on every
     * successful response.
     */
    private ArrayList<ClerkMsg> clerkMsgList;
    private ChooseClerkHorizontalAdapter chooseClerkHorizontalAdapter;
    private Calendar mCalendar;
    /**
     * Screen width in pixels, passed to the staff adapter.
     */
    private int width;
    /**
     * Task type sent to createTask: "1" to "4" from the four icons, matching the cases in
     * initData, or "" until an icon is tapped.
     */
    private String choosed_type = "";
    /**
     * 判断有无选择会员（包括散客）
     */
    private boolean haveMember = false;
    /**
     * 判断有无选择员工
     */
    private boolean haveClerk = false;
    /**
     * 判断有无选择时间
     */
    private boolean haveTime = false;
    /**
     * Member id returned by ChoosVipActivity, or the literal "散客" for a walk-in; sent as is to
     * createTask.
     */
    private String memberId = "";
    /**
     * Comma-joined ids of the checked staff, rebuilt from empty on each commitTask.
     */
    private String user_id = "";
    //列表
    private LinearLayout ll_select;
    private ImageView iv_comfirmOrder_sanKeHeader;
    private TextView tv_comfirmOrder_sanKe;
    private TextView tv_newtodo_choosevip;
    private LinearLayout ll_confirmOrder_vip, ll_confirmOrder_sanKe;
    private RelativeLayout rl_newtodo_content;
    private ImageView iv_newToDo_body, iv_newToDo_face, iv_newToDo_advise, iv_newToDo_remind;
    /**
     * hasName and hasPhone track whether each input is non-empty; haveMember is recomputed from
     * both in the text watchers.
     */
    private boolean hasName = false;
    private boolean hasPhone = false;
    /**
     * Holds the same formatted string that the picker callback writes into tv_newtodo_time.
     */
    private String mSelectDateStr;
    /**
     * Filled by setDataFromJSon from the fetched task, then read by initData.
     */
    private TaskMsg taskMsg = new TaskMsg();
    public static int mAlarmAccount = 0;
    /**
     * Static counter used as the PendingIntent request code, so it persists across instances of
     * this screen. Each alarm gets a distinct code, so an earlier pending alarm with a different
     * task_id is not matched and reused.
     */
    public static int mAccount = 0;
    /**
     * taskId
     */
    private String mTaskId;
    /**
     * 提醒通知的内容
     */
    private String mContent;
    /**
     * Names of the task's executors, appended in setDataFromJSon and joined in initData.
     */
    private ArrayList<ClerkMsg> clerkMsgList2 = new ArrayList<>();
    /**
     * Timestamp string from DataUtils.dateToStamp, sent to the server and carried in NewTotoEvent.
     */
    private String mActionTime;
    /**
     * 执行人
     */
    private String mActionPeople;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= 19) {//系统版本4.4及以上才能修改顶部菜单颜色
            setTranslucentStatus(true);//设置透明式的状态栏
            SystemBarTintManager tintManager = new SystemBarTintManager(this);//声明“状态栏管理器”
            tintManager.setStatusBarTintEnabled(true);//让“状态栏管理器”彻底生效
            tintManager.setStatusBarTintResource(R.color.backgurangde);//设置状态栏的颜色

        }
        setContentView(R.layout.activity_new_todo);
        mCalendar = Calendar.getInstance();
        //得到窗口管理器
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        //得到屏幕的宽度
        width = wm.getDefaultDisplay().getWidth();
        // initView must run before initEvent because the listeners are attached to the views it
        // looks up. getStaff only starts an asynchronous request, so the staff adapter does not
        // exist until its response arrives.
        initView();
        initEvent();
        getStaff();
        // Clearing the name only resets hasName; haveMember and the button are left as they were.
        // Typing recomputes haveMember and calls setButton. For example, with a name but no phone
        // haveMember stays false, and the phone watcher sets it to true once the phone is typed.
        et_newtodo_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (String.valueOf(s).equals("")) {
                    hasName = false;
                } else {
                    hasName = true;
                    if (hasName == true && hasPhone == true) {
                        haveMember = true;
                    } else {
                        haveMember = false;

                    }
                    setButton();
                }
            }
        });
        // Mirrors the name watcher for the phone field.
        et_newtodo_phoe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (String.valueOf(s).equals("")) {
                    hasPhone = false;
                } else {
                    hasPhone = true;
                    if (hasName == true && hasPhone == true) {
                        haveMember = true;
                    } else {
                        haveMember = false;
                    }
                    setButton();

                }
            }
        });
    }

    private void initEvent() {
        iv_newtodo_back.setOnClickListener(this);
        tv_newtodo_time.setOnClickListener(this);
        tv_newtodo_inputmark.setOnClickListener(this);
        rl_newtodo_content.setOnClickListener(this);
        rl_newtodo_compelet.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable; setButton is the
        // only place that re-enables it.
        rl_newtodo_compelet.setClickable(false);
        iv_newToDo_body.setOnClickListener(this);
        iv_newToDo_face.setOnClickListener(this);
        iv_newToDo_advise.setOnClickListener(this);
        iv_newToDo_remind.setOnClickListener(this);
        ll_confirmOrder_vip.setOnClickListener(this);
        ll_confirmOrder_sanKe.setOnClickListener(this);
    }

    private void initView() {
        ll_select = (LinearLayout) findViewById(R.id.ll_select);
        iv_comfirmOrder_sanKeHeader = (ImageView) findViewById(R.id.iv_comfirmOrder_sanKeHeader);
        tv_comfirmOrder_sanKe = (TextView) findViewById(R.id.tv_comfirmOrder_sanKe);
        ll_confirmOrder_vip = (LinearLayout) findViewById(R.id.ll_confirmOrder_vip);
        ll_confirmOrder_sanKe = (LinearLayout) findViewById(R.id.ll_confirmOrder_sanKe);
        iv_newtodo_back = (ImageView) findViewById(R.id.iv_newtodo_back);
        iv_newToDo_body = (ImageView) findViewById(R.id.iv_newToDo_body);
        iv_newToDo_face = (ImageView) findViewById(R.id.iv_newToDo_face);
        iv_newToDo_advise = (ImageView) findViewById(R.id.iv_newToDo_advise);
        iv_newToDo_remind = (ImageView) findViewById(R.id.iv_newToDo_remind);


        rl_newtodo_content = (RelativeLayout) findViewById(R.id.rl_newtodo_content);
        iv_newtodo_heade = (ImageView) findViewById(R.id.iv_newtodo_heade);
        et_newtodo_name = (EditText) findViewById(R.id.et_newtodo_name);
        et_newtodo_phoe = (EditText) findViewById(R.id.et_newtodo_phoe);
        tv_newtodo_time = (TextView) findViewById(R.id.tv_newtodo_time);
        tv_newtodo_inputmark = (TextView) findViewById(R.id.tv_newtodo_inputmark);
        rl_newtodo_compelet = (RelativeLayout) findViewById(R.id.rl_newtodo_compelet);
        // Type ALL picks both date and time. The year range runs from the current year to ten
        // years ahead, the picker starts at now and the wheels do not wrap around.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        Calendar calendar = Calendar.getInstance();
        int Year = calendar.get(Calendar.YEAR);
        pvTime.setRange(Year, Year + 10);
        pvTime.setTime(Calendar.getInstance().getTime());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            // The text set here is the only source of the chosen time for commitTask, so it must
            // keep the "yyyy-MM-dd HH:mm" pattern that commitTask parses.
            @Override
            public void onTimeSelect(Date date) {
                tv_newtodo_time.setText(getTime(date));
                mSelectDateStr = getTime(date);
                tv_newtodo_time.setTextColor(getResources().getColor(R.color.blackText));
                haveTime = true;
                setButton();
            }


        });
    }

    /**
     * Formats to minute precision and drops seconds. The pattern must stay equal to the one used
     * in commitTask's parse and its DataUtils.dateToStamp call.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");


        return format.format(date);
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit, with OR and AND-NOT, and leaves the
     * other window flags as they were.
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

    /**
     * 网络获取staff
     */
    private void getStaff() {
        // On code 0, makes one ClerkMsg per array element. An entry whose type is "1" gets the
        // fixed label 店长 instead of its truename. The RecyclerView is set up only here, so it
        // stays empty until a successful response arrives. super.result is called for every code,
        // after this handling.
        ShopHttp.getStaff(CustomApp.shopId, new ReListener(NewToDoActivity.this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    ClerkMsg clerkMsg;
                    JSONArray clerkArray = (JSONArray) result;
                    clerkMsgList = new ArrayList<>();
                    for (int i = 0; i < clerkArray.length(); i++) {
                        JSONObject clerkobj = JsUtils.getJsobjectByPosition(clerkArray, i);
                        clerkMsg = new ClerkMsg();
                        if (JsUtils.getValueByName("type", clerkobj).equals("1")) {
                            clerkMsg.setTruename("店长");
                        } else {
                            clerkMsg.setTruename(JsUtils.getValueByName("truename", clerkobj));
                        }
                        clerkMsg.setUser_id(JsUtils.getValueByName("user_id", clerkobj));
                        clerkMsgList.add(clerkMsg);
                    }
                    recyclerview_newtodo_clerk = (RecyclerView) findViewById(R.id.recyclerview_newtodo_clerk);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    //设置布局管理器
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerview_newtodo_clerk.setLayoutManager(linearLayoutManager);
                    //设置Adapter
                    chooseClerkHorizontalAdapter = new ChooseClerkHorizontalAdapter(context, clerkMsgList, width);
                    recyclerview_newtodo_clerk.setAdapter(chooseClerkHorizontalAdapter);
                    // 设置recyclerView的 Item中按钮的监听
                    chooseClerkHorizontalAdapter.setOnItemClickListener(new ChooseClerkHorizontalAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, String data) {
                            // data carries the item position as a string and is parsed to an int,
                            // so a non-numeric value throws NumberFormatException. Any tap sets
                            // haveClerk.
                            chooseClerkHorizontalAdapter.setChoicePos(Integer.parseInt(data));
                            chooseClerkHorizontalAdapter.notifyDataSetChanged();
                            haveClerk = true;
                            setButton();
                        }
                    });
                }
                super.result(code, result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_newtodo_back:
                NewToDoActivity.this.finish();
                break;
            // Opens the member chooser with request code 1, which onActivityResult matches. The
            // "activity" extra names this screen to the chooser.
            case R.id.ll_confirmOrder_vip:
                Intent intent = new Intent(NewToDoActivity.this, ChoosVipActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("activity", "NewToDoActivity");
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            // Walk-in path: memberId becomes the literal 散客, the walk-in tile is highlighted and
            // the choice list is swapped for the input form. haveMember still waits until both
            // name and phone are typed.
            case R.id.ll_confirmOrder_sanKe:
                memberId = "散客";
                iv_comfirmOrder_sanKeHeader.setImageDrawable(getResources().getDrawable(R.drawable.sanke_on));
                tv_comfirmOrder_sanKe.setTextColor(getResources().getColor(R.color.Orange));
                ll_confirmOrder_sanKe.setBackground(getResources().getDrawable(R.drawable.textboder_comfirm_on));

                ll_select.setVisibility(View.GONE);
                rl_newtodo_content.setVisibility(View.VISIBLE);


                break;
            // Each of the four type icons sets choosed_type and resets all four drawables, so only
            // the tapped icon shows its _on image.
            case R.id.iv_newToDo_face:
                choosed_type = "1";
                iv_newToDo_remind.setImageDrawable(getResources().getDrawable(R.drawable.reservation_remind));
                iv_newToDo_advise.setImageDrawable(getResources().getDrawable(R.drawable.reservation_advise));
                iv_newToDo_body.setImageDrawable(getResources().getDrawable(R.drawable.reservation_body));
                iv_newToDo_face.setImageDrawable(getResources().getDrawable(R.drawable.reservation_face_on));
                break;
            case R.id.iv_newToDo_body:
                choosed_type = "2";
                iv_newToDo_remind.setImageDrawable(getResources().getDrawable(R.drawable.reservation_remind));
                iv_newToDo_advise.setImageDrawable(getResources().getDrawable(R.drawable.reservation_advise));
                iv_newToDo_body.setImageDrawable(getResources().getDrawable(R.drawable.reservation_body_on));
                iv_newToDo_face.setImageDrawable(getResources().getDrawable(R.drawable.reservation_face));
                break;
            case R.id.iv_newToDo_advise:
                choosed_type = "3";
                iv_newToDo_remind.setImageDrawable(getResources().getDrawable(R.drawable.reservation_remind));
                iv_newToDo_advise.setImageDrawable(getResources().getDrawable(R.drawable.reservation_advise_on));
                iv_newToDo_body.setImageDrawable(getResources().getDrawable(R.drawable.reservation_body));
                iv_newToDo_face.setImageDrawable(getResources().getDrawable(R.drawable.reservation_face));
                break;
            case R.id.iv_newToDo_remind:
                choosed_type = "4";
                iv_newToDo_remind.setImageDrawable(getResources().getDrawable(R.drawable.reservation_remind_on));
                iv_newToDo_advise.setImageDrawable(getResources().getDrawable(R.drawable.reservation_advise));
                iv_newToDo_body.setImageDrawable(getResources().getDrawable(R.drawable.reservation_body));
                iv_newToDo_face.setImageDrawable(getResources().getDrawable(R.drawable.reservation_face));
                break;
            case R.id.tv_newtodo_time:
                pvTime.show();
                break;

            // The dialog is tagged "备注"; entryCallBack routes that tag to setMarks.
            case R.id.tv_newtodo_inputmark:
                CustomDialog case2 = new CustomDialog(NewToDoActivity.this, "备注");
                case2.setTitle("输入备注")
                        .setEd_input_dialog_show(true)//显示输入框
                        .setTv_cancel_dialog_text("取消")//取消
                        .setCancelColor(R.color.dialog_light_green)//设置取消按钮文字颜色
                        .setTv_entry_dialog_text("确定")//确认
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(this)
                        .showDialog();
                break;
            case R.id.rl_newtodo_compelet:
                //demo
                if (!(CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53")))) {
                    commitTask();
                } else {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                }
                break;
        }

    }

    private void commitTask() {
        // If the time text cannot be parsed, the ParseException is caught below, only a stack
        // trace is printed and nothing is sent.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            final Date selectDate = simpleDateFormat.parse(tv_newtodo_time.getText().toString());
            Date date = new Date();
            // Seconds until the chosen time, minus one hour. A time 90 minutes ahead gives 5400 -
            // 3600 = 1800 and is accepted. A time 30 minutes ahead gives 1800 - 3600 = -1800 and
            // is rejected with a toast.
            long interval = (selectDate.getTime() - date.getTime()) / 1000 - 3600;
            if (interval < 0) {
                Toast.makeText(this, "请选择当前时间一小时以后的时间", Toast.LENGTH_LONG).show();
            } else {
                mActionTime = "";
                mActionTime = DataUtils.dateToStamp("yyyy-MM-dd HH:mm", tv_newtodo_time.getText().toString());
                String mark;
                // The placeholder text "点击输入" means no remark was entered, so an empty mark is
                // sent.
                if (tv_newtodo_inputmark.getText().equals("点击输入")) {
                    mark = "";
                } else {
                    mark = tv_newtodo_inputmark.getText().toString();


                }
                // Reads the checked flags from the adapter created in getStaff, so the staff list
                // must have loaded first. For example, checked ids 7 and 12 join to "7,12".
                ArrayList<ClerkMsg> clerkMsgs = chooseClerkHorizontalAdapter.getList();

                user_id = "";
                for (int i = 0; i < clerkMsgs.size(); i++) {
                    if (clerkMsgs.get(i).isCarryOut()) {
                        if (user_id.length() == 0) {
                            user_id = clerkMsgs.get(i).getUser_id();
                        } else {
                            user_id = user_id + "," + clerkMsgs.get(i).getUser_id();
                        }
                    }
                }
                TaskHttp.createTask(CustomApp.shopId, et_newtodo_name.getText().toString(), et_newtodo_phoe.getText().toString(), memberId,
                        choosed_type, mActionTime, mark, user_id, new ReListener(NewToDoActivity.this) {
                            @Override
                            public void result(int code, Object result) {
                                super.result(code, result);
                                // On success the steps run in order: post the event with the
                                // action time, take the result as the new task id, schedule the
                                // alarm, show a toast and close the screen.
                                if (code == 0) {
                                    NewTotoEvent event = new NewTotoEvent();
                                    event.actionTime = mActionTime;
                                    EventBus.getDefault().post(event);
                                    String taskId = (String) result;
                                    mTaskId = taskId;
                                    createAlarm(selectDate, taskId);
                                    NewToDoActivity.this.finish();
                                    ToasUtils.toastLong(NewToDoActivity.this, "添加成功！");
                                    NewToDoActivity.this.finish();
                                }
                            }
                        });
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络获取 Task详细信息 用于生成本地提醒记录
     *
     * @param taskId
     */
    private void getTask(String taskId) {
        // On success fills taskMsg and clerkMsgList2 from the returned JSON, then initData writes
        // the local reminder record.
        TaskHttp.getTask(CustomApp.shopId, taskId, new ReListener(NewToDoActivity.this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    JSONObject taskObj = (JSONObject) result;
                    setDataFromJSon(taskMsg, clerkMsgList, taskObj);
                    initData(taskMsg, clerkMsgList);

                }
            }
        });
    }

    /**
     * 数据初始化
     *
     * @param taskMsg
     * @param clerkMsgList
     */
    private void initData(TaskMsg taskMsg, ArrayList<ClerkMsg> clerkMsgList) {
        String typeName = "";
        // A null type is mapped to "" because switching on a null String throws
        // NullPointerException. An unknown type leaves typeName empty.
        switch (taskMsg.getType() == null ? "" : taskMsg.getType()) {
            case "1":
                typeName = "面部护理";
                break;
            case "2":
                typeName = "身体护理";
                break;
            case "3":
                typeName = "预约咨询";
                break;
            case "4":
                typeName = "预约提醒";
                break;
        }
        // Builds the reminder text as the member name, "在", the action time formatted back with
        // the same pattern, the type name, then "。备注：" and the mark.
        mContent = taskMsg.getMember().getName() +
                "在" + DataUtils.stampToDate("yyyy-MM-dd HH:mm", taskMsg.getAction_time())
                + typeName + "。备注：" + taskMsg.getMark();
        String name = "";
        // A single name is used as is, and several are joined with "、". For example, names A, B
        // and C give "A、B、C".
        for (int i = 0; i < clerkMsgList2.size(); i++) {
            if (clerkMsgList2.size() == 1) {
                name = name + clerkMsgList2.get(i).getTruename();
            } else {
                if (i == 0) {
                    name = clerkMsgList2.get(i).getTruename();
                } else {
                    name = name + "、" + clerkMsgList2.get(i).getTruename();
                }
            }
        }
        mActionPeople = name;
        // Stores the reminder locally under the task id, with the text, the executors and the
        // current user id from CustomApp.
        AlarmHandler alarmHandler = new AlarmHandler(getApplication());
        AlarmBean alarmBean = new AlarmBean();
        alarmBean.setTaskId(mTaskId);
        alarmBean.setContent(mContent);
        alarmBean.setActionPeople(mActionPeople);
        alarmBean.setUserId(CustomApp.userId);
        alarmHandler.insert(alarmBean);
    }

    /**
     * 从JsonObject中获取task的所有信息
     *
     * @param taskMsg
     * @param clerkMsgList 执行人信息
     * @param taskObj
     */
    private void setDataFromJSon(TaskMsg taskMsg, ArrayList<ClerkMsg> clerkMsgList, JSONObject taskObj) {
        MemberMsg memberMsg;
        PetsMsg petsMsg;
        ClerkMsg clerkMsg;
        // "member" is read both as an object and as an array. Member details are built only when
        // the array form is missing or empty. Name and phone come from the top-level customer_name
        // and customer_phone, while sex and pets come from the member object.
        JSONObject memberObj = JsUtils.getJsobjectByName("member", taskObj);
        JSONArray memberArray = JsUtils.getjsonArrayByName("member", taskObj);
        String member_name = JsUtils.getValueByName("customer_name", taskObj);
        String member_phone = JsUtils.getValueByName("customer_phone", taskObj);
        String mark = JsUtils.getValueByName("mark", taskObj);
        if (memberArray == null || memberArray.length() == 0) {
            memberMsg = new MemberMsg();
            String member_sex = JsUtils.getValueByName("sex", memberObj);
            memberMsg.setSex(member_sex);
            memberMsg.setName(member_name);
            memberMsg.setPhone(member_phone);
            JSONArray petArray = JsUtils.getjsonArrayByName("pets", memberObj);
            ArrayList<PetsMsg> petsMsgList = new ArrayList<>();
            if (petArray != null) {
                for (int i = 0; i < petArray.length(); i++) {
                    petsMsg = new PetsMsg(1);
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
        taskMsg.setMark(mark);
        taskMsg.setType(type);
        taskMsg.setAction_time(action_time);
        // Only each user's truename is kept; the entries are appended to clerkMsgList2.
        JSONArray userArray = JsUtils.getjsonArrayByName("users", taskObj);
        if (userArray != null) {
            for (int j = 0; j < userArray.length(); j++) {
                clerkMsg = new ClerkMsg();
                JSONObject user = JsUtils.getJsobjectByPosition(userArray, j);
                String user_name = JsUtils.getValueByName("truename", user);
                clerkMsg.setTruename(user_name);
                clerkMsgList2.add(clerkMsg);
            }
        }
    }

    /**
     * 创建event待办事项闹钟
     *
     * @param selectDate
     * @param taskId
     */
    private void createAlarm(Date selectDate, String taskId) {
        // Only starts the fetch; the alarm below is set straight away without waiting for the task
        // details.
        getTask(taskId);
        Date date = new Date();

        // Recomputed from the current time, so the alarm fires one hour before the chosen time.
        // For example, a time three hours ahead gives 7200 s and the alarm fires in two hours.
        long interval = (selectDate.getTime() - date.getTime()) / 1000 - 3600;

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("task_id", taskId);
        // task_id travels in the broadcast so AlarmReceiver gets the task id, and the
        // post-increment gives each alarm a fresh request code.
        PendingIntent sender = PendingIntent.getBroadcast(this, mAccount++, intent, 0);
        Log.e("TAG", mAccount + ",interval:" + interval + ",selectDate:" + selectDate.getTime() + ",currentDate:" + date.getTime());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, (int) interval);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the given wall-clock time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

    }

    /**
     * 当信息检测结束，输入框不为空且选择了员工，会员，时间时，让设置按钮可以点击
     */
    private void setButton() {
        // Enables the button only when staff, customer and time are all chosen. Nothing here
        // disables it again.
        if(haveClerk && haveMember && haveTime == true){
            rl_newtodo_compelet.setBackgroundResource(R.color.Orange);
            rl_newtodo_compelet.setClickable(true);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the chooser closes without a result, and then the screen is left
        // unchanged.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    // Shows the form filled from the chosen member and locks name and phone
                    // against touch focus. member_sex "2" picks the girl icon and any other value
                    // the boy icon. The setText calls fire the text watchers, and haveMember is
                    // then set true directly.
                    ll_select.setVisibility(View.GONE);
                    rl_newtodo_content.setVisibility(View.VISIBLE);
                    et_newtodo_name.setFocusableInTouchMode(false);
                    et_newtodo_phoe.setFocusableInTouchMode(false);
                    if (data.getStringExtra("member_sex").equals("2")) {
                        iv_newtodo_heade.setImageDrawable(getResources().getDrawable(R.drawable.on_vip_girl));
                    } else {

                        iv_newtodo_heade.setImageDrawable(getResources().getDrawable(R.drawable.on_vip_boy));
                    }
                    et_newtodo_name.setText(data.getStringExtra("member_name"));
                    et_newtodo_phoe.setText(data.getStringExtra("member_phone"));
                    memberId = data.getStringExtra("member_id");
                    haveMember = true;
                    setButton();
                    break;
            }
        }
    }

    @Override
    public void cancelCallBack(String tag, String input) {
        // No tags are handled, so cancelling the remark dialog changes nothing.
        switch (tag) {

        }

    }

    @Override
    public void entryCallBack(String tag, String input) {
        switch (tag) {
            // Matches the tag given to the remark dialog in onClick.
            case "备注":

                setMarks(input);
                break;
        }

    }

    /**
     * 设置备注内容
     *
     * @param mark
     */
    private void setMarks(String mark) {
        // Empty input, as judged by StringUtils.strIsNull, and input of 15 or more characters are
        // rejected with a toast, so at most 14 characters are accepted. An accepted remark
        // replaces the placeholder, so commitTask sends it.
        if (StringUtils.strIsNull(mark)) {
            ToasUtils.toastLong(NewToDoActivity.this, "请输入修改的备注");
        } else {
            if (mark.length() >= 15) {
                ToasUtils.toastLong(NewToDoActivity.this, "输入的备注太长");
            } else {
                tv_newtodo_inputmark.setText(mark);
                tv_newtodo_inputmark.setTextColor(getResources().getColor(R.color.blackText));
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key, so the default handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NewToDoActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //页面进入对这个页面进行监听
    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd in onPause use the same page name, which pairs the two calls
        // for this screen's page statistics.
        MobclickAgent.onPageStart("新建待办事项界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("新建待办事项界面");
        MobclickAgent.onPause(this);
    }
}
