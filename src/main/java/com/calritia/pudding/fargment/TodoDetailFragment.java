package com.calritia.pudding.fargment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.activity.ToDoDetailActivity;
import com.calritia.pudding.adapter.ToDoEveryDayAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.TodoEveryDayBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TodoDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    @BindView(R.id.rv_toDo)
    RecyclerView rvToDo;
    @BindView(R.id.av_loding)
    AVLoadingIndicatorView avLoding;
    @BindView(R.id.tv_noData)
    TextView tvNoData;
    /**
     * Wraps mTaskList itself, so tasks added to that list show after notifyDataSetChanged without
     * creating a new adapter.
     */
    ToDoEveryDayAdapter mToDoEveryDayAdapter;
    /**
     * Holds only the tasks with status 1 from the latest response; onRefresh clears it before each
     * reload.
     */
    List<TodoEveryDayBean.DataBean.TasksBean> mTaskList;
    /**
     * Sent to the server as the "day" parameter.
     */
    private String mDate;
    @BindView(R.id.sl_refresh)
    SwipeRefreshLayout slRefresh;
    View view;
    int pid;
    /**
     * Prefix of the "actionTime" extra passed to the detail screen; a space and the tapped row's
     * time text follow it.
     */
    private String mCompleteDate;
    /**
     * The current list request, kept so onDestroyView can unsubscribe it; each initData call
     * replaces it.
     */
    private Subscription mSubscription;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.todo_detail_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        // Both keys are read with no default, so the fragment must be created with an arguments
        // Bundle, or getArguments() returns null here.
        mDate = getArguments().getString("date");
        mCompleteDate = getArguments().getString("completeDate");
        avLoding.smoothToShow();
        slRefresh.setOnRefreshListener(this);
        slRefresh.setColorSchemeColors(Color.rgb(0x1f,0xc9,0xeb));
        mTaskList = new ArrayList<>();
        // Starts the request before the adapter exists; this works because the result is observed
        // on the main thread, so it arrives only after this method has returned and the adapter is
        // set.
        initData();
        mToDoEveryDayAdapter = new ToDoEveryDayAdapter(mTaskList);
        rvToDo.setLayoutManager(new LinearLayoutManager(getActivity()));
        mToDoEveryDayAdapter.openLoadAnimation(2);
        rvToDo.setAdapter(mToDoEveryDayAdapter);

        //添加底部view
        View footView = inflater.inflate(R.layout.todo_detail_foot_layout, container, false);
        mToDoEveryDayAdapter.addFooterView(footView);

        rvToDo.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), ToDoDetailActivity.class);
                //设置参数
                Bundle bundle = new Bundle();
                // Uses the adapter position as an index into mTaskList, which the adapter shares,
                // and sends the task id as a string.
                bundle.putString("task_id",""+mTaskList.get(position).getTask_id());
                // Reads the time from the clicked row's own tv_time view, not from the bean, so
                // the extra carries what the row shows, e.g. completeDate plus " " plus the row
                // text.
                bundle.putString("actionTime",mCompleteDate + " " + ((TextView) view.findViewById(R.id.tv_time)).getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Requests the day's tasks for mDate and CustomApp.shopId on an IO thread and handles the
     * result on the main thread. Both paths stop the refresh spinner and hide the loading
     * indicator. Matching tasks are appended, so callers must clear mTaskList first or earlier
     * entries stay.
     */
    public void initData() {
        Map<String, String> arg = new HashMap<>();
        arg.put("day", mDate);
        arg.put("shopId", CustomApp.shopId);
        mSubscription = NetApi.getInstance().shopbespokelistforday(arg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<TodoEveryDayBean>(getActivity()) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        slRefresh.setRefreshing(false);
                        avLoding.hide();
                    }

                    @Override
                    public void onNext(TodoEveryDayBean todoEveryDayBean) {
                        super.onNext(todoEveryDayBean);
                        slRefresh.setRefreshing(false);
                        avLoding.hide();
                        for (TodoEveryDayBean.DataBean.TasksBean tasksBean : todoEveryDayBean.getData().getTasks()) {
                            // Drops every task whose status is not 1.
                            if (tasksBean.getStatus() == 1){
                                mTaskList.add(tasksBean);
                            }
                        }
                        // With no matching task the list is hidden and tvNoData shown, so an empty
                        // day shows the text rather than an empty list.
                        if (mTaskList.size() > 0) {
                            rvToDo.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.GONE);
                            mToDoEveryDayAdapter.notifyDataSetChanged();
                        } else {
                            rvToDo.setVisibility(View.GONE);
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops a late response from touching views that ButterKnife no longer holds
        // once the view is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Called by the swipe gesture: clears the shared list, shows the loader and requests again.
     * The list passed to setNewData is the same object, so the data that arrives later fills it
     * and notifyDataSetChanged shows it.
     */
    @Override
    public void onRefresh() {
        mTaskList.clear();
        avLoding.smoothToShow();
        initData();
        mToDoEveryDayAdapter.setNewData(mTaskList);
    }
}
