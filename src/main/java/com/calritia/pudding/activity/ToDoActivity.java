/*
 * Shows a paged, pull-to-refresh list of tasks for CustomApp.shopId and opens a task's detail when
 * a row is tapped. getData requests currentPage and takes pageCount and currentPage back from the
 * server's pager. setDataFromJSon turns each task into a TaskMsg in the data list that the adapter
 * shows. onScroll sets isLastRow, and onScrollStateChanged uses it to ask for the next page, with
 * isLoading preventing overlapping loads. Pulling to refresh sends message 0 to handler, which
 * resets the list to page 1 and loads it again.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ToDoAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.SpeciesMsg;
import com.calritia.pudding.dataBean.TaskMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.TaskHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToDoActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
    private RefreshableView refreshableView;
    private ListView mlistview;
    private ToDoAdapter mtodoAdapter;
    private ImageView iv_back;
    private ImageView iv_add;
    private ImageView iv_itemto_yiwancheng;
    private AVLoadingIndicatorView av_todo;
    /**
     * Created in onCreate before any scroll or refresh can happen. Message 0 resets the list, and
     * the load-more runnable is posted through it.
     */
    private Handler handler;
    private ArrayList<TaskMsg> data = new ArrayList<>();
    /**
     * Pages are 1-based. The value is overwritten from each successful response.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until the first successful response, so the load-more condition currentPage <
     * pageCount cannot pass before then.
     */
    private int pageCount;
    private String status = "1";
    private TextView tv_item_loadmore;
    private View loadmore;
    boolean isLastRow = false;
    private boolean isAll = false;
    private boolean isLoading = false;
    private int visibleItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo);
        // The translucent status bar flag exists from API 19; the tint manager then paints the bar
        // with the app colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        initView();
        initEvent();
        // The adapter shows this same data list, so every change to data is followed by
        // notifyDataSetChanged.
        mtodoAdapter = new ToDoAdapter(ToDoActivity.this, data);
        mlistview.setAdapter(mtodoAdapter);
        av_todo.smoothToShow();
        getData();
        // Message 0 comes from Refresh. It empties the list at once, then reloads from page 1.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    currentPage = 1;
                    data.clear();
                    mtodoAdapter.notifyDataSetChanged();
                    getData();
                }
            }
        };
    }

    private void getData() {
        // Page 1 results replace data when they arrive; later pages are appended.
        final int requestedPage = currentPage;
        TaskHttp.getTaskList(CustomApp.shopId, "1", currentPage, new ReListener(ToDoActivity.this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONObject pager = JsUtils.getJsobjectByName("pager", (JSONObject) result);
                    pageCount = JsUtils.getIntByName("pageCount", pager);
                    // The server's currentPage replaces the local one, so later increments
                    // continue from the page actually returned.
                    currentPage = JsUtils.getIntByName("currentPage", pager);
                    JSONArray tasks = JsUtils.getjsonArrayByName("tasks", (JSONObject) result);
                    if (requestedPage == 1) {
                        data.clear();
                    }
                    setDataFromJSon(data, tasks);
                    mtodoAdapter.notifyDataSetChanged();
                } else if (requestedPage > 1) {
                    // A failed load-more undoes the increment. For example, a failed request for
                    // page 3 sets currentPage back to 2, so the next scroll to the bottom asks for
                    // 3 again.
                    currentPage = requestedPage - 1;
                }
                // These run after both success and failure, so the spinner and footer are cleared
                // and the next load is allowed.
                av_todo.hide();
                isLoading = false;
                loadmore.setVisibility(View.GONE);
                super.result(code, result);
            }
        });
    }

    private void setDataFromJSon(ArrayList<TaskMsg> data, JSONArray tasks) {
        // Appends one TaskMsg per task in server order onto the given list; clearing is left to
        // the caller.
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject taskObj = JsUtils.getJsobjectByPosition(tasks, i);
            TaskMsg item = new TaskMsg();
            String type = JsUtils.getValueByName("type", taskObj);
            String action_time = JsUtils.getValueByName("action_time", taskObj);
            String mark = JsUtils.getValueByName("mark", taskObj);
            String task_id = JsUtils.getValueByName("task_id", taskObj);
            ArrayList<ClerkMsg> clerkMsgList = new ArrayList<>();
            JSONArray users = JsUtils.getjsonArrayByName("users", taskObj);
            if (users != null) {
                for (int j = 0; j < users.length(); j++) {
                    JSONObject userObj = JsUtils.getJsobjectByPosition(users, j);
                    ClerkMsg clerkMsg = new ClerkMsg();
                    String user_id = JsUtils.getValueByName("user_id", userObj);
                    String truename = JsUtils.getValueByName("truename", userObj);
                    // An empty truename is shown as "店长".
                    if (truename.equals("")) {
                        clerkMsg.setTruename("店长");
                    } else {
                        clerkMsg.setTruename(truename);
                    }
                    clerkMsg.setUser_id(user_id);
                    clerkMsgList.add(clerkMsg);
                }
            }
            //拿到会员对象
            JSONArray memberArray = JsUtils.getjsonArrayByName("member", taskObj);
            JSONObject memberObj = JsUtils.getJsobjectByName("member", taskObj);
            MemberMsg memberMsg = new MemberMsg();
            if (memberArray == null) {
                String member_name = JsUtils.getValueByName("name", memberObj);
                memberMsg.setName(member_name);
                JSONArray petArray = JsUtils.getjsonArrayByName("pets", memberObj);
                // The PetsMsg gets the task's index i within this page.
                PetsMsg petsMsg = new PetsMsg(i);
                if (petArray != null && petArray.length() != 0) {
                    // Only the first pet is read, and only its name and species type.
                    JSONObject petObj = JsUtils.getJsobjectByPosition(petArray, 0);
                    String pet_name = JsUtils.getValueByName("name", petObj);
                    JSONObject species_info = JsUtils.getJsobjectByName("species_info", petObj);
                    SpeciesMsg speciesMsg = new SpeciesMsg();
                    String pet_type = JsUtils.getValueByName("type", species_info);
                    speciesMsg.setType(pet_type);
                    petsMsg.setSpecies_info(speciesMsg);
                    petsMsg.setName(pet_name);
                } else {
                    // With no pets the name is set to empty and no species is attached.
                    petsMsg.setName("");
                }
                memberMsg.setPetsMsg(petsMsg);
            }


            item.setTask_id(task_id);
            item.setType(type);
            item.setAction_time(action_time);
            item.setMark(mark);
            item.setMember(memberMsg);
            item.setUsers(clerkMsgList);
            data.add(item);
        }
    }


    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags as
            // they are.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initEvent() {
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_itemto_yiwancheng.setOnClickListener(this);
        mlistview.setOnScrollListener(this);
        // The listener is registered under the refreshable view's own id.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        }, refreshableView.getId());
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(ToDoActivity.this,
                        ToDoDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes data directly. The list has no header, so rows line up with
                // data; the footer is added as not selectable.
                bundle.putString("task_id", data.get(position).getTask_id());
                intent.putExtras(bundle);
                ToDoActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires once the list settles at the last row, while pages remain and none is loading.
        // The next page is requested after 800 ms, and isLastRow is reset so each arrival
        // triggers one load.
        if (isLastRow && scrollState == SCROLL_STATE_IDLE && !isLoading && currentPage < pageCount) {
            isLoading = true;
            loadmore.setVisibility(View.VISIBLE);
            tv_item_loadmore.setText("加载中");
            mlistview.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page number is raised only when the delayed runnable runs, right before
                    // the request is sent.
                    ++currentPage;
                    getData();
                }
            }, 800);
            isLastRow = false;
            refreshableView.finishRefreshing();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Stores the visible row count on each scroll event.
        this.visibleItemCount = visibleItemCount;
        if (isAll) {
        }
        // True once the final row is on screen. For example, first 10 plus 8 visible equals a
        // total of 18. The total includes the load-more footer.
        if ((firstVisibleItem + visibleItemCount == totalItemCount)
                && totalItemCount > 0) {
            isLastRow = true;
        }
    }

    /**
     * Waits 800 ms, then hands the reload to handler as message 0 and closes the pull-to-refresh
     * header.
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
        refreshableView.finishRefreshing();
    }

    private void initView() {
        refreshableView = ((RefreshableView) findViewById(R.id.refrelash_todo));
        mlistview = ((ListView) findViewById(R.id.lv_todo));
        iv_back = ((ImageView) findViewById(R.id.iv_todo_back));
        iv_add = ((ImageView) findViewById(R.id.iv_todo_add));
        av_todo = ((AVLoadingIndicatorView) findViewById(R.id.av_todo));
        iv_itemto_yiwancheng = ((ImageView) findViewById(R.id.iv_itemto_yiwancheng));
        // The footer is inflated with no parent, hidden until a load-more starts, and added as not
        // selectable so tapping it does nothing.
        loadmore = getLayoutInflater().inflate(R.layout.item_lodamore, null);
        loadmore.setVisibility(View.GONE);
        tv_item_loadmore = (TextView) loadmore.findViewById(R.id.tv_lodemore);
        mlistview.addFooterView(loadmore, null, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_todo_back:
                finish();
                break;
            case R.id.iv_todo_add:
                ActivityJump.toActivity(ToDoActivity.this, NewToDoActivity.class);
                break;
            case R.id.iv_itemto_yiwancheng:
                ActivityJump.toActivity(ToDoActivity.this, CompletedTaskActivity.class);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back simply closes the list and returns to the previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page and session-time tracking for the task list; onPause ends both with the same
        // page name.
        MobclickAgent.onPageStart("待办事项界面"); //统计页面
        MobclickAgent.onResume(this);           //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("待办事项界面");
        MobclickAgent.onPause(this);
    }
}
