/*
 * Shows a confirmation screen after VIP activation: it binds views with ButterKnife, tints the
 * status bar on API 19 and later, and fills a four-column grid with privilege tiles built in
 * memory. The list is created empty and handed to VipPoweItemAdapter, then getTypeList fills it
 * before the first layout, so no refresh call is needed. The only interaction is the back icon,
 * which closes the screen.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calritia.pudding.R;
import com.calritia.pudding.adapter.VipPoweItemAdapter;
import com.calritia.pudding.dataBean.ExpendTxtIconBean;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class OPenVipSuccessActivity extends AppCompatActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.rv_exclusivePrivilege)
    RecyclerView rvExclusivePrivilege;
    @BindView(R.id.activity_open_vip)
    RelativeLayout activityOpenVip;
    /**
     * The adapter holds this same list, so items added here become its rows.
     */
    private List<ExpendTxtIconBean> mTypeList;
    private VipPoweItemAdapter mVipPoweItemAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip_success);
        ButterKnife.bind(this);
        // Translucent status bars exist from API 19 (KITKAT). The window is made translucent
        // first, then SystemBarTintManager paints the status bar area deepskyblue.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.deepskyblue);
        }
        mTypeList=new ArrayList<>();
        GridLayoutManager manager=new GridLayoutManager(this,4);
        mVipPoweItemAdapter=new VipPoweItemAdapter(mTypeList);
        rvExclusivePrivilege.setAdapter(mVipPoweItemAdapter);
        // This runs after setAdapter but still inside onCreate, before any layout pass, so the
        // four items are present when the grid first binds. Filling the list any later would need
        // notifyDataSetChanged.
        getTypeList();
        rvExclusivePrivilege.setLayoutManager(manager);
    }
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
     * Builds four title and icon pairs in a fixed order. The order of the add calls is the order
     * of the grid cells, so the four items fill exactly one row of the four-column grid.
     */
    private void getTypeList() {
        ExpendTxtIconBean expendTxtIconBean1=new ExpendTxtIconBean();
        expendTxtIconBean1.setTitle("专属头像");
        expendTxtIconBean1.setIconId(R.drawable.vip_head);
        ExpendTxtIconBean expendTxtIconBean2=new ExpendTxtIconBean();
        expendTxtIconBean2.setTitle("专属客服");
        expendTxtIconBean2.setIconId(R.drawable.custom_service);
        ExpendTxtIconBean expendTxtIconBean3=new ExpendTxtIconBean();
        expendTxtIconBean3.setTitle("添加分店");
        expendTxtIconBean3.setIconId(R.drawable.add_shop);
        ExpendTxtIconBean expendTxtIconBean4=new ExpendTxtIconBean();
        expendTxtIconBean4.setTitle("百宝袋");
        expendTxtIconBean4.setIconId(R.drawable.bag);
        mTypeList.add(expendTxtIconBean1);
        mTypeList.add(expendTxtIconBean2);
        mTypeList.add(expendTxtIconBean3);
        mTypeList.add(expendTxtIconBean4);
    }
    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }
}
