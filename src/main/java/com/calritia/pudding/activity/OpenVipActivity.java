/*
 * Lets the user pick a VIP level and pay for it. On creation it binds views, tints the status bar,
 * loads the level list from NetApi through RxJava into a four-column grid, and fills a second grid
 * with four fixed privilege tiles. The open button checks connectivity, then shows a payment popup
 * whose choice comes back through onPay. The invite-code button shows an activation-code popup.
 * onPay builds the Alipay request from the level at mSelectVipLevelIndex in the loaded list.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calritia.pudding.R;
import com.calritia.pudding.adapter.VipLevelAdapter;
import com.calritia.pudding.adapter.VipPoweItemAdapter;
import com.calritia.pudding.alipay.PayActivity;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.GetVipBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.customview.PayPopupWindow;
import com.calritia.pudding.customview.PutActivationCodePopupWindow;
import com.calritia.pudding.dataBean.ExpendTxtIconBean;
import com.calritia.pudding.utils.ToasUtils;
import com.calritia.pudding.utils.decoration.DividerGridItemDecoration;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OpenVipActivity extends AppCompatActivity implements PayPopupWindow.LoginTypeListener {


    @BindView(R.id.rl_back)
    RelativeLayout rlBack;

    @BindView(R.id.rv_vipLevle)
    RecyclerView rvVipLevle;
    @BindView(R.id.ll_btn)
    LinearLayout llBtn;
    @BindView(R.id.activity_open_vip)
    RelativeLayout activityOpenVip;


    @BindView(R.id.rv_exclusivePrivilege)
    RecyclerView rvExclusivePrivilege;
    @BindView(R.id.tv_shouldPay)
    TextView tvShouldPay;
    @BindView(R.id.ll_blue)
    LinearLayout llBlue;
    @BindView(R.id.ll_shouldPay)
    LinearLayout llShouldPay;

    /**
     * Static, so it outlives any single instance and is reachable from outside this class.
     * onCreate resets it to 0, and onPay uses it as an index into mVipLevleLists.
     */
    public static  int mSelectVipLevelIndex=0;
    /**
     * Only the network callback fills this list, so it stays empty until the response arrives.
     */
    private List<GetVipBean.DataBean>mVipLevleLists;
    private VipLevelAdapter mVipLevelAdapter;

    private VipPoweItemAdapter mVipPoweItemAdapter;

    private List<ExpendTxtIconBean>mTypeList;

    @BindView(R.id.btn_openVip)
    Button btnOpenVip;
    @BindView(R.id.btn_inputInviteCode)
    Button btnInputInviteCode;
    /**
     * Created on the first tap of the open button and reused afterwards, so the listener is
     * registered only once.
     */
    private PayPopupWindow popupWindow;
    PutActivationCodePopupWindow putActivationCodePopupWindow;



    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_vip);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.deepskyblue);
        }


        // The reset stops a level chosen in an earlier instance from carrying over into this
        // instance's payment.
        mSelectVipLevelIndex=0;
        //初始化等级样式列表
        GridLayoutManager vipLevleManager=new GridLayoutManager(this,4);
        mVipLevleLists=new ArrayList<>();

        // The adapter also receives tvShouldPay, the label that shows the amount to pay.
        mVipLevelAdapter=new VipLevelAdapter(mVipLevleLists,tvShouldPay);
        // The request is asynchronous, so the adapter is attached while the list is still empty
        // and refreshed when data arrives.
        getVipLevelList();
        rvVipLevle.setAdapter(mVipLevelAdapter);
        rvVipLevle.setLayoutManager(vipLevleManager);
        // Only the level grid gets the divider decoration; the privilege grid below has none.
        rvVipLevle.addItemDecoration(new DividerGridItemDecoration(this));

        mTypeList=new ArrayList<>();
        GridLayoutManager manager=new GridLayoutManager(this,4);
        mVipPoweItemAdapter=new VipPoweItemAdapter(mTypeList);
        rvExclusivePrivilege.setAdapter(mVipPoweItemAdapter);
        // The tiles are added before the first layout pass, so the grid binds all four without a
        // notify call.
        getTypeList();
        rvExclusivePrivilege.setLayoutManager(manager);
    }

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

    /**
     * Requests the level list with type set to 1. subscribeOn runs the call on the IO scheduler,
     * and observeOn delivers results on the main thread, which onNext needs because it touches the
     * adapter. A null data field leaves the grid empty. Errors and completion go to BaseSubscriber
     * unchanged.
     */
    private void getVipLevelList() {
        Map<String,String> arg=new HashMap<>();
        arg.put("type","1");
        NetApi.getInstance().GetVipList(arg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<GetVipBean>(this) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(GetVipBean getVipBean) {
                        super.onNext(getVipBean);
                        if (getVipBean.getData()!=null){
                            mVipLevleLists.addAll(getVipBean.getData());
                            mVipLevelAdapter.notifyDataSetChanged();
                        }
                    }
                });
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

    @OnClick({R.id.rl_back, R.id.btn_openVip, R.id.btn_inputInviteCode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();

                break;
            case R.id.btn_openVip:
               //开通VIP
                ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Both network types are queried, and the non-short-circuit | evaluates both.
                // Either type connected or connecting is enough to show the payment popup;
                // otherwise a long toast asks the user to check the connection.
                boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
                boolean internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                if (wifi | internet) {
                    if (popupWindow == null) {
                        popupWindow = new PayPopupWindow(OpenVipActivity.this);
                        // This routes the popup's payment choice back to onPay below.
                        popupWindow.setLoginTypeListener(this);
                    }
                    // Anchored on the root layout at the bottom, centred horizontally, with no
                    // offset.
                    popupWindow.showAtLocation((View) findViewById(R.id.activity_open_vip), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                } else {
                    Toast.makeText(getApplicationContext(),"请检查网络是否连接",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.btn_inputInviteCode:

                // Unlike the payment popup, a new activation-code popup is built on every tap.
                putActivationCodePopupWindow = new PutActivationCodePopupWindow(this);
                // Giving the popup a background is what lets setOutsideTouchable dismiss it when
                // the user taps outside; older platforms ignore outside touches on a popup with no
                // background.
                putActivationCodePopupWindow.setBackgroundDrawable(new BitmapDrawable());
                putActivationCodePopupWindow.setOutsideTouchable(true);
                    /*将popupWindow的可触模式开启&解决弹窗被软键盘挡住的问题*/
                putActivationCodePopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                putActivationCodePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                putActivationCodePopupWindow.showAtLocation((View) findViewById(R.id.activity_open_vip), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);



                break;
            default:
                break;
        }
    }

    @Override
    public void onPay(ImageView view, String type) {
        // type is the string the payment popup passes back. Only Wechat and AliPay are handled;
        // any other value does nothing.
        switch (type) {
            case "Wechat":
                //微信支付
                ToasUtils.toastShort(this, "微信支付正在开发中，敬请期待");

                break;
            case "AliPay":
              //跳转到支付宝支付
                Intent intent = new Intent(this, PayActivity.class);

                // All three extras come from the same entry, the one at mSelectVipLevelIndex, so
                // they describe one level. id and total_amount become strings by concatenation
                // with an empty string, and subject is the level's description.
                intent.putExtra("id",""+mVipLevleLists.get(mSelectVipLevelIndex).getId());
                intent.putExtra("subject", mVipLevleLists.get(mSelectVipLevelIndex).getDesc());

                intent.putExtra("total_amount",""+mVipLevleLists.get(mSelectVipLevelIndex).getPrice());

                ToasUtils.toastShort(this, "跳转到支付宝支付");
                startActivity(intent);

                break;


            default:
                break;

        }

    }
}
