/*
 * Shows the shop's completed tasks in a pull-to-refresh list and opens a task's detail page on
 * tap. onCreate binds the views, wires the listeners, shows the loading indicator and requests the
 * first page through TaskHttp.getTaskList with status "2". Each successful response parses the
 * pager and the tasks into the shared data list and rebinds a new adapter over it. A
 * pull-to-refresh posts message 0 to the handler, which resets currentPage to 1 and requests
 * again. Row clicks read the task id from data by position, so data must stay in the order the
 * adapter shows.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.CompleteTaskAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.TaskMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.TaskHttp;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompletedTaskActivity extends Activity implements View.OnClickListener {
    private RefreshableView refrelash_completedtask;
    private CompleteTaskAdapter completeTaskAdapter;
    private ListView lv_completedtask;
    private Handler handler;
    /**
     * Starts at 1 and is overwritten by the server's pager "currentPage" after each successful
     * response, so the next request uses whatever page the server reported.
     */
    private int currentPage = 1;
    /**
     * The one list behind every adapter built in getData, and the source of task ids for row
     * clicks; setDataFromJSon only appends to it.
     */
    private ArrayList<TaskMsg> data = new ArrayList<TaskMsg>();
    private RelativeLayout rl_completetask_back;
    private int pageCount;
    private AVLoadingIndicatorView av_completedtask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        setContentView(R.layout.activity_completed_task);
        initView();
        initEvent();
        // The indicator is hidden when a response arrives, whatever its code.
        av_completedtask.smoothToShow();
        getData();
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    currentPage = 1;
                    // The list is cleared when the page 1 response arrives, because
                    // setDataFromJSon appends and a refresh would otherwise duplicate every task.
                    getData();
                }
            }
        };
    }

    private void getData() {

        // Snapshot of the page asked for, taken before the response overwrites currentPage, so the
        // clear decision depends on the request and not on the server's reply.
        final int requestedPage = currentPage;
        TaskHttp.getTaskList(CustomApp.shopId, "2", currentPage, new ReListener(this) {

            @Override
            public void result(int code, Object json) {
                if (code == 0) {
                    JSONObject js1 = (JSONObject) json;
                    JSONObject jsonpager = JsUtils.getJsobjectByName("pager", js1);
                    pageCount = JsUtils.getIntByName("pageCount", jsonpager);
                    currentPage = JsUtils.getIntByName("currentPage", jsonpager);
                    JSONArray jsonarray = JsUtils.getjsonArrayByName("tasks", js1);
                    // Example: a refresh sets currentPage to 1, so requestedPage is 1 and the old
                    // rows are dropped before the new page is appended; any other page is added
                    // after the existing rows.
                    if (requestedPage == 1) {
                        data.clear();
                    }
                    setDataFromJSon(data, jsonarray);
                    // A new adapter over the same data list is bound on each response rather than
                    // notifying the old one.
                    completeTaskAdapter = new CompleteTaskAdapter(context, data);
                    lv_completedtask.setAdapter(completeTaskAdapter);
                    av_completedtask.hide();
                } else {
                    av_completedtask.hide();
                }
                // The base ReListener handling runs after the local handling, for both success and
                // failure codes.
                super.result(code, json);
            }
        });

    }

    private void initEvent() {
        rl_completetask_back.setOnClickListener(this);
        // The view's own id is passed as the key the refreshable view registers this listener
        // under.
        refrelash_completedtask.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        }, refrelash_completedtask.getId());
        lv_completedtask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CompletedTaskActivity.this,CompleteTaskDetailActivity.class);
                Bundle b=new Bundle();
                // The position indexes data directly, which matches the list only because the
                // adapter is built from that same list.
                b.putString("task_id",data.get(position).getTask_id());
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }

    /**
     * Waits 800 ms, then posts message 0 to the handler created in onCreate, so getData runs on
     * the main thread that made the handler. finishRefreshing is called right after the message is
     * posted, before the new response arrives.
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
        refrelash_completedtask.finishRefreshing();
    }

    private void initView() {
        refrelash_completedtask = (RefreshableView) findViewById(R.id.refrelash_completedtask);
        lv_completedtask = (ListView) findViewById(R.id.lv_completedtask);
        rl_completetask_back = (RelativeLayout) findViewById(R.id.rl_completetask_back);
        av_completedtask = (AVLoadingIndicatorView) findViewById(R.id.av_completedtask);
    }

    /**
     * Sets or clears only the translucent-status bit and keeps the other window flags; the change
     * takes effect only when the attributes are written back with setAttributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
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
     * Appends one TaskMsg per element of jsonarray, keeping the server's order. Each task gets its
     * user list, its member and the member's first pet name.
     */
    private void setDataFromJSon(ArrayList<TaskMsg> data,
                                 JSONArray jsonarray) {
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject taskmsg = JsUtils.getJsobjectByPosition(jsonarray, i);
            TaskMsg item = new TaskMsg();
            String type = JsUtils.getValueByName("type", taskmsg);
            String action_time = JsUtils.getValueByName("action_time", taskmsg);
            String mark = JsUtils.getValueByName("mark", taskmsg);
            String task_id = JsUtils.getValueByName("task_id", taskmsg);

            ArrayList<ClerkMsg> clerkmsglist = new ArrayList<ClerkMsg>();
            JSONArray clerkarray = JsUtils.getjsonArrayByName("users", taskmsg);
            // A task without a "users" array keeps an empty user list rather than null.
            if (clerkarray != null) {
                for (int j = 0; j < clerkarray.length(); j++) {
                    JSONObject clerkmsg = JsUtils.getJsobjectByPosition(
                            clerkarray, j);
                    ClerkMsg clerkMsg = new ClerkMsg();
                    String user_id = JsUtils.getValueByName("user_id", clerkmsg);
                    String true_name = JsUtils.getValueByName("truename", clerkmsg);
                    // A user whose truename is null is left out of the list; an empty truename is
                    // shown as "店长" instead.
                    if (true_name != null) {
                        if (true_name.equals("")) {
                            clerkMsg.setTruename("店长");
                        } else {
                            clerkMsg.setTruename(true_name);

                        }
                        clerkMsg.setUser_id(user_id);
                        clerkmsglist.add(clerkMsg);
                    }
                }
            }
            // "member" is read both as an array and as an object; the member fields are filled
            // only when it is not an array, otherwise the MemberMsg stays empty.
            JSONArray jsonmember = JsUtils.getjsonArrayByName("member", taskmsg);
            JSONObject jsonmember1 = JsUtils.getJsobjectByName("member", taskmsg);
            MemberMsg membermsg = new MemberMsg();
            if (jsonmember == null) {
                String memberName = JsUtils.getValueByName("name", jsonmember1);
                membermsg.setName(memberName);
                JSONArray petslist = JsUtils.getjsonArrayByName("pets", jsonmember1);
                // The pet entry is built with the task's index i in this response, not its
                // position in data.
                PetsMsg petslist1 = new PetsMsg(i);
                // Only the first pet's name is kept; a missing or empty "pets" array gives an
                // empty name instead of null.
                if (petslist != null && petslist.length() != 0) {
                    JSONObject jsonpet = JsUtils.getJsobjectByPosition(petslist, 0);
                    String pets_Name = JsUtils.getValueByName("name", jsonpet);
                    petslist1.setName(pets_Name);
                } else {
                    petslist1.setName("");
                }
                membermsg.setPetsMsg(petslist1);
            }

            item.setTask_id(task_id);
            item.setType(type);
            item.setAction_time(action_time);
            item.setMark(mark);
            item.setMember(membermsg);
            item.setUsers(clerkmsglist);
            data.add(item);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_completetask_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKey = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            isKey = true;
        } else {
            isKey = super.onKeyDown(keyCode, event);
        }
        return isKey;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so the analytics page start and
        // end pair up.
        MobclickAgent.onPageStart("已完成事项界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("已完成事项界面");
        MobclickAgent.onPause(this);
    }

}
