/*
 * Shows one task's member, clerks, time and note, and lets the user mark the task done or deleted.
 * onCreate takes task_id and actionTime from the intent extras and calls getTask; its answer is
 * parsed by setDataFromJSon into taskMsg and clerkMsgList, which initData then writes into the
 * views. The two buttons send status "2" or "3" through updateStatus with the current taskId, and
 * a successful answer hides the status block.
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
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.TaskMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.TaskHttp;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteTaskDetailActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_completetaskdetail_content;
    private LinearLayout ll_completetaskdetail_delete;
    private LinearLayout ll_completetaskdetail_compelet;
    private ImageView iv_completetaskdetail_heade;
    private ImageView iv_completetaskdetail_type;
    private TextView tv_completetaskdetail_name;
    private TextView tv_completetaskdetail_phone;
    private TextView tv_completetaskdetail_mark;
    private TextView tv_completetaskdetail_type;
    private TextView tv_completetaskdetail_time;
    private ImageView iv_completetaskdetail_back;
    private LinearLayout ll_completetaskdetail_member;
    private TextView tv_completetaskdetail_clerk;
    private RelativeLayout rl_completetaskdetail_show;
    private RelativeLayout rl_completetaskdetail_Status;

    private TaskMsg taskMsg = new TaskMsg();
    /**
     * Names of the clerks assigned to the task, in response order; setDataFromJSon appends to it
     * and initData joins it into one line.
     */
    private ArrayList<ClerkMsg> clerkMsgList = new ArrayList<ClerkMsg>();
    /**
     * Set first from the intent, then replaced by the task_id in the getTask response;
     * updateStatus sends whichever value it holds at the moment of the tap.
     */
    private String taskId;
    /**
     * The time shown in tv_completetaskdetail_time comes from this extra, not from the action_time
     * parsed from the response.
     */
    private String mCompleteActionTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tinting is set before setContentView here and only on API 19 and up, the level that
        // setTranslucentStatus is annotated for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色

        }
        setContentView(R.layout.activity_complete_task_detail);
        initView();
        initEvent();
        // Both extras are read by key from the launching intent; the display time is fixed here
        // and is not changed by the response.
        Bundle bundle = getIntent().getExtras();
        taskId = bundle.getString("task_id");
        mCompleteActionTime = bundle.getString("actionTime");
        getTask(taskId);
    }

    private void initData(TaskMsg taskMsg,ArrayList<ClerkMsg>clerkMsgList){
        // Member fields are written only when a name was parsed; sex "1" picks the boy icon and
        // any other value the girl icon.
        if(taskMsg.getMember().getName()!=null){
            if (taskMsg.getMember().getSex().equals("1")) {
                iv_completetaskdetail_heade.setImageDrawable(getResources().getDrawable(R.drawable.on_vip_boy));
            } else {
                iv_completetaskdetail_heade.setImageDrawable(getResources().getDrawable(R.drawable.on_vip_girl));
            }
            tv_completetaskdetail_name.setText(taskMsg.getMember().getName());
            tv_completetaskdetail_phone.setText(taskMsg.getMember().getPhone());
        }

        // A null type is mapped to "" because switching on a null String throws
        // NullPointerException; "" and values outside 1 to 4 leave the icon as the layout set it.
        // The four known types all share one drawable.
        switch (taskMsg.getType() == null ? "" : taskMsg.getType()){
            case "1":
                iv_completetaskdetail_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type));
                break;
            case "2":
                iv_completetaskdetail_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type));
                break;
            case "3":
                iv_completetaskdetail_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type));
                break;
            case "4":
                iv_completetaskdetail_type.setImageDrawable(getResources().getDrawable(R.drawable.task_type));
                break;
            default:
                break;
        }
        tv_completetaskdetail_time.setText(mCompleteActionTime);
        String name = "";
        // Joins clerk names with "、" and no leading separator: names A, B and C give "A、B、C   执行",
        // and an empty list gives only the suffix.
        for (int i = 0; i < clerkMsgList.size(); i++) {
            if (i == 0) {
                name += clerkMsgList.get(i).getTruename();
            } else {
                name += "、" + clerkMsgList.get(i).getTruename();
            }
        }
        tv_completetaskdetail_clerk.setText(name + "   执行");
        tv_completetaskdetail_mark.setText(taskMsg.getMark());

    }

    private void getTask(String taskId) {
        TaskHttp.getTask(CustomApp.shopId, taskId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // super.result runs before the data is read, for every code; only code 0 parses
                // the task and fills the views.
                super.result(code, result);
                if (code == 0){
                    JSONObject taskObj = (JSONObject) result;
                    CompleteTaskDetailActivity.this.taskId = JsUtils.getValueByName("task_id",taskObj);
                    setDataFromJSon(taskMsg,clerkMsgList,taskObj);
                    initData(taskMsg,clerkMsgList);
                }

            }
        });
    }

    /**
     * Builds the member only when "member" is not a non-empty array, reading it then as an object
     * with sex, name, phone and a pets array; when it is a non-empty array, taskMsg keeps whatever
     * member it had. Type, action_time and mark are copied as strings, and each entry of "users"
     * adds one ClerkMsg holding only its truename.
     */
    private void setDataFromJSon(TaskMsg taskMsg, ArrayList<ClerkMsg> clerkMsgList,JSONObject taskObj) {
        JSONObject memberObj = JsUtils.getJsobjectByName("member",taskObj);
        JSONArray memberArray  = JsUtils.getjsonArrayByName("member",taskObj);
        if(memberArray==null || memberArray.length()==0){
            MemberMsg memberMsg = new MemberMsg();
            String member_sex = JsUtils.getValueByName("sex",memberObj);
            String member_name = JsUtils.getValueByName("name",memberObj);
            String member_phone = JsUtils.getValueByName("phone",memberObj);
            memberMsg.setSex(member_sex);
            memberMsg.setName(member_name);
            memberMsg.setPhone(member_phone);
            JSONArray petArray = JsUtils.getjsonArrayByName("pets", memberObj);
            ArrayList<PetsMsg> petsMsgList = new ArrayList<>();
            // A missing pets array leaves the member with an empty pet list rather than none.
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
        String type = JsUtils.getValueByName("type",taskObj);
        String action_time = JsUtils.getValueByName("action_time",taskObj);
        String mark = JsUtils.getValueByName("mark",taskObj);
        taskMsg.setMark(mark);
        taskMsg.setType(type);
        taskMsg.setAction_time(action_time);
        JSONArray userArray = JsUtils.getjsonArrayByName("users",taskObj);
        // Without a users array the clerk list stays as it was, which for the single call from
        // onCreate means empty.
        if(userArray!=null){
            for (int j = 0; j <userArray.length() ; j++) {
                ClerkMsg clerkMsg = new ClerkMsg();
                JSONObject user = JsUtils.getJsobjectByPosition(userArray,j);
                String user_name = JsUtils.getValueByName("truename",user);
                clerkMsg.setTruename(user_name);
                clerkMsgList.add(clerkMsg);
            }
        }
    }

    private void initEvent() {
        ll_completetaskdetail_delete.setOnClickListener(this);
        ll_completetaskdetail_compelet.setOnClickListener(this);
        iv_completetaskdetail_back.setOnClickListener(this);
        ll_completetaskdetail_delete.setOnClickListener(this);
        ll_completetaskdetail_compelet.setOnClickListener(this);
    }

    private void initView() {
        rl_completetaskdetail_content = (RelativeLayout) findViewById(R.id.rl_completetaskdetail_content);
        ll_completetaskdetail_delete = (LinearLayout) findViewById(R.id.ll_completetaskdetail_delete);
        ll_completetaskdetail_compelet = (LinearLayout) findViewById(R.id.ll_completetaskdetail_compelet);
        iv_completetaskdetail_heade = (ImageView) findViewById(R.id.iv_completetaskdetail_heade);
        iv_completetaskdetail_type = (ImageView) findViewById(R.id.iv_completetaskdetail_type);
        tv_completetaskdetail_name = (TextView) findViewById(R.id.tv_completetaskdetail_name);
        tv_completetaskdetail_phone = (TextView) findViewById(R.id.tv_completetaskdetail_phone);
        tv_completetaskdetail_type = (TextView) findViewById(R.id.tv_completetaskdetail_type);
        tv_completetaskdetail_time = (TextView) findViewById(R.id.tv_completetaskdetail_time);
        tv_completetaskdetail_mark = (TextView) findViewById(R.id.tv_completetaskdetail_mark);
        iv_completetaskdetail_back = (ImageView) findViewById(R.id.iv_completetaskdetail_back);
        ll_completetaskdetail_member = (LinearLayout) findViewById(R.id.ll_completetaskdetail_member);
        tv_completetaskdetail_clerk = (TextView) findViewById(R.id.tv_completetaskdetail_clerk);
        rl_completetaskdetail_show = (RelativeLayout) findViewById(R.id.rl_completetaskdetail_show);
        rl_completetaskdetail_Status = (RelativeLayout) findViewById(R.id.rl_completetaskdetail_Status);
    }


    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent status bit, leaving the other window flags as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_completetaskdetail_back:
                finish();
                break;
            // Delete sends status "3" and complete sends "2"; both go through updateStatus with
            // the same shop and task ids.
            case R.id.ll_completetaskdetail_delete:
                updateStatus("3");
                break;
            case R.id.ll_completetaskdetail_compelet:
                updateStatus("2");
                break;
            default:
                break;

        }
    }

    private void updateStatus(String s) {
        TaskHttp.updateStatus(CustomApp.shopId,s, taskId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // Only a code 0 answer hides the status block; on other codes it stays visible.
                if(code == 0){
                    rl_completetaskdetail_Status.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {     //-->注意，这里是KEYCODE_BACK，不是ACTION_DOWN;
            finish();
            // Returning true marks the back key as handled after finish, so the default back
            // handling does not run as well.
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one in onPause for the analytics library to pair the start
        // and end of this page's view.
        MobclickAgent.onPageStart("已完成事项详细界面");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("已完成事项详细界面");
        MobclickAgent.onPause(this);
    }
}
