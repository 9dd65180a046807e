/*
 * Lists the shop's completed bookings for one day and opens the detail screen for the one tapped.
 * onCreateView reads the "date" and "completeDate" arguments, binds the views, starts initData and
 * attaches the adapter to mTaskList. initData requests the day's bookings on the io scheduler and,
 * on the main thread, keeps only tasks with status 2. Pull-to-refresh clears the shared list and
 * requests again. The stored subscription is cancelled in onDestroyView.
 */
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.activity.CompleteTaskDetailActivity;
import com.calritia.pudding.adapter.ToDoCompleteAdapter;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class TodoCompleteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The annotated view fields are package-private because the generated binding class assigns
     * them directly.
     */
    @BindView(R.id.rv_toDo)
    RecyclerView rvToDo;
    View view;
    @BindView(R.id.av_loding)
    AVLoadingIndicatorView avLoding;
    /**
     * A single list instance shared with the adapter; onNext adds to it and onRefresh clears it.
     */
    List<TodoEveryDayBean.DataBean.TasksBean> mTaskList;
    @BindView(R.id.tv_noData)
    TextView tvNoData;
    @BindView(R.id.sl_refresh)
    SwipeRefreshLayout slRefresh;

    /**
     * Sent to the server as "day".
     */
    private String mDate;

    ToDoCompleteAdapter mToDoCompleteAdapter;
    int pid;
    /**
     * Date prefix for the "actionTime" passed to the detail screen.
     */
    private String mCompleteDate;
    /**
     * Only the most recent request is held; a refresh replaces it, so onDestroyView cancels just
     * that one.
     */
    private Subscription mSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.todo_detail_fragment_layout, container, false);
        ButterKnife.bind(this, view);

        // getArguments() returns null when no Bundle was set, so the fragment must be created with
        // these arguments.
        mDate = getArguments().getString("date");
        mCompleteDate = getArguments().getString("completeDate");
        avLoding.smoothToShow();
        slRefresh.setOnRefreshListener(this);
        slRefresh.setColorSchemeColors(Color.rgb(31, 201, 235));
        // The list exists before initData and before the adapter, because the response callback
        // adds to it and the adapter shows it.
        mTaskList = new ArrayList<>();
        initData();
        mToDoCompleteAdapter = new ToDoCompleteAdapter(mTaskList);
        rvToDo.setLayoutManager(new LinearLayoutManager(getActivity()));
        mToDoCompleteAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        rvToDo.setAdapter(mToDoCompleteAdapter);

        View footView = inflater.inflate(R.layout.todo_detail_foot_layout, container, false);
        ImageView iv_ellipse = (ImageView) footView.findViewById(R.id.iv_ellipse);
        iv_ellipse.setImageResource(R.drawable.ellipse_pray);
        mToDoCompleteAdapter.addFooterView(footView);

        // The tapped position indexes mTaskList directly.
        rvToDo.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), CompleteTaskDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("task_id", mTaskList.get(position).getTask_id() + "");
                // actionTime joins completeDate, a space and the time text shown in the tapped
                // row.
                bundle.putString("actionTime", mCompleteDate + " " + ((TextView) view.findViewById(R.id.tv_time)).getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return view;

    }

    /**
     * Asks for one day's bookings of the current shop; the work runs on the io scheduler and the
     * results arrive on the main thread, where the views can be touched.
     */
    public void initData() {

        Map<String, String> arg = new HashMap<>();
        arg.put("day", mDate);
        arg.put("shopId", CustomApp.shopId);
        mSubscription = NetApi.getInstance()
                .shopbespokelistforday(arg)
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
                        // On failure, the loading indicators stop and the list keeps whatever it
                        // already held.
                        slRefresh.setRefreshing(false);
                        avLoding.hide();
                    }

                    @Override
                    public void onNext(TodoEveryDayBean everyDayBean) {
                        super.onNext(everyDayBean);

                        slRefresh.setRefreshing(false);
                        avLoding.hide();
                        // Only tasks with status 2 are kept: statuses 1, 2 and 2 give two rows.
                        for (TodoEveryDayBean.DataBean.TasksBean taskBean : everyDayBean.getData().getTasks()) {
                            if (taskBean.getStatus() == 2)
                                mTaskList.add(taskBean);
                        }
                        // With no matching task, the list is hidden and tvNoData shows the
                        // no-completed-bookings text.
                        if (mTaskList.size() > 0) {
                            rvToDo.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.GONE);
                            mToDoCompleteAdapter.notifyDataSetChanged();
                        } else {
                            rvToDo.setVisibility(View.GONE);
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText("当日没有已完成的预约");
                        }

                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a pending response from reaching callbacks that use this fragment's
        // views.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // The list is cleared before the new request, so the answer does not add to the old rows.
        mTaskList.clear();
        avLoding.smoothToShow();
        initData();
        mToDoCompleteAdapter.setNewData(mTaskList);
    }


}
