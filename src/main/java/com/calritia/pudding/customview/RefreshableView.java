package com.calritia.pudding.customview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pull-to-refresh container: a vertical LinearLayout that wraps the list given as its child in
 * the layout. Pulling the list down while it is scrolled to the top shows a header above it;
 * letting go far enough calls PullToRefreshListener.onRefresh on a background thread, and the
 * header stays until finishRefreshing is called (from any thread).
 */
public class RefreshableView extends LinearLayout {
    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_REFRESH_FINISHED = 3;
    private static final String UPDATED_AT = "updated_at";

    private PullToRefreshListener mListener;
    private int mId = -1;
    private SharedPreferences preferences;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private LinearLayout header;
    private ProgressBar progressBar;
    private TextView description;
    private TextView updateAt;
    private int headerHeight;
    private int touchSlop;

    private volatile int currentStatus = STATUS_REFRESH_FINISHED;
    private float yDown;
    private boolean pulling;

    public RefreshableView(Context context) {
        super(context);
        init(context);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        preferences = context.getSharedPreferences("refreshable_view", Context.MODE_PRIVATE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        int barSize = headerHeight / 2;
        header.addView(progressBar, new LinearLayout.LayoutParams(barSize, barSize));
        progressBar.setVisibility(View.GONE);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        description = new TextView(context);
        description.setTextColor(Color.parseColor("#666666"));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        updateAt = new TextView(context);
        updateAt.setTextColor(Color.parseColor("#999999"));
        updateAt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        texts.addView(description);
        texts.addView(updateAt);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = barSize / 2;
        header.addView(texts, textParams);

        // The header comes first, above the children the layout adds later, and starts hidden
        // above the top edge.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerParams.topMargin = -headerHeight;
        addView(header, 0, headerParams);
        updateHeaderView();
    }

    /**
     * @param listener called on a background thread once the user lets go of a long enough pull
     * @param id       keys the "last updated" time, so lists with different ids keep their own
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = id;
        updateHeaderView();
    }

    /**
     * Ends a refresh: hides the header and records the time. May be called from any thread; does
     * nothing when no refresh is running.
     */
    public void finishRefreshing() {
        if (currentStatus != STATUS_REFRESHING) {
            return;
        }
        currentStatus = STATUS_REFRESH_FINISHED;
        preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).apply();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hideHeader();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideHeader();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yDown = event.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getRawY() - yDown;
                if (currentStatus != STATUS_REFRESHING && distance > touchSlop && isAtTop()) {
                    pulling = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty list.
                yDown = event.getRawY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStatus == STATUS_REFRESHING) {
                    return true;
                }
                float distance = event.getRawY() - yDown;
                if (!pulling) {
                    if (distance <= touchSlop || !isAtTop()) {
                        return true;
                    }
                    pulling = true;
                }
                int topMargin = (int) Math.min(distance / 2, headerHeight * 2) - headerHeight;
                if (topMargin < -headerHeight) {
                    topMargin = -headerHeight;
                }
                currentStatus = topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                setHeaderTopMargin(topMargin);
                updateHeaderView();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                    startRefreshing();
                } else if (currentStatus == STATUS_PULL_TO_REFRESH) {
                    currentStatus = STATUS_REFRESH_FINISHED;
                    hideHeader();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startRefreshing() {
        currentStatus = STATUS_REFRESHING;
        setHeaderTopMargin(0);
        updateHeaderView();
        final PullToRefreshListener listener = mListener;
        if (listener == null) {
            finishRefreshing();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onRefresh();
            }
        }).start();
    }

    private void hideHeader() {
        setHeaderTopMargin(-headerHeight);
        updateHeaderView();
    }

    private void setHeaderTopMargin(int topMargin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
        params.topMargin = topMargin;
        header.setLayoutParams(params);
    }

    private void updateHeaderView() {
        switch (currentStatus) {
            case STATUS_RELEASE_TO_REFRESH:
                description.setText("释放立即刷新");
                progressBar.setVisibility(View.GONE);
                break;
            case STATUS_REFRESHING:
                description.setText("正在刷新…");
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                description.setText("下拉可以刷新");
                progressBar.setVisibility(View.GONE);
                break;
        }
        long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
        if (lastUpdateTime == -1) {
            updateAt.setText("暂未更新过");
        } else {
            updateAt.setText("上次更新于" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(lastUpdateTime)));
        }
    }

    /**
     * True when the wrapped list shows its first row at the top, so a downward drag is a pull.
     */
    private boolean isAtTop() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (content == null) {
            return true;
        }
        View target = findScrollable(content);
        return !(target != null ? target : content).canScrollVertically(-1);
    }

    /**
     * The list inside a wrapper view (e.g. a sticky-header list), or the view itself.
     */
    private View findScrollable(View view) {
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof RecyclerView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public interface PullToRefreshListener {
        /**
         * Runs on a background thread; post UI work to a Handler and call finishRefreshing when
         * done.
         */
        void onRefresh();
    }
}
