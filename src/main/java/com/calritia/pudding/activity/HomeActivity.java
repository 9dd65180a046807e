/*
 * Builds the home screen of a shop app: a four-column grid of feature tiles inside a
 * pull-to-refresh list, with a header holding a banner pager and three figures, and a footer
 * holding a sign-out row. onCreate sends several network requests whose callbacks fill static
 * state on CustomApp (current shop, clerk list, category tree, banners, version text) and write to
 * views. Those views are bound in initView, which runs after the requests are sent. getShopName
 * drives the main flow: it picks the current shop from the user's shops and then calls
 * getIndexData, or leaves for AddShopActivity when there are no shops. Tile and header clicks open
 * other activities, and the back key must be pressed twice within two seconds to exit.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;

import com.baidu.mobstat.StatService;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.HomeAdapter;
import com.calritia.pudding.adapter.RollPagerAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.GetIsVipBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.customview.AddStorePopupWindow;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.customview.RollPagerView;
import com.calritia.pudding.dataBean.BannerMsg;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.HomeData;
import com.calritia.pudding.dataBean.ProductCategoryMsg;
import com.calritia.pudding.dataBean.ShopsMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.http.UserHttp;
import com.calritia.pudding.service.RegisterAlarmService;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.roger.match.library.MatchTextView;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tyrantgit.explosionfield.ExplosionField;

/**
 * Acts as its own click listener for the title, header and footer views, and as the RemindDialog
 * callback for the VIP prompt raised from the shop popup.
 */
public class HomeActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {

    /**
     * Inflated from the header layout rather than the activity layout, so it is null until
     * initView runs; its adapter is set in onCreate after that.
     */
    private RollPagerView mRollViewPager;
    private HomeAdapter homeAdapter;
    private ImageView iv_home_service, image_homeTitle_image, iv_home_seting;
    /**
     * str and pic are parallel arrays rebuilt on each setPermissions call: str[i] is the tile
     * label and pic[i] its icon, and the permission checks test these indices.
     */
    private String[] str = null;
    private int[] pic = null;
    private LRecyclerView LRecycler_home;
    private TextView tv_homeTitleText, tv_HP_toDo, tv_HP_customer, tv_HP_recharge;
    private RelativeLayout rl_home_title, rl_home_signOut;
    private LRecyclerViewAdapter LRecyclerViewAdapter;
    private View header, footer;
    /**
     * Same list object that homeAdapter was built with; setPermissions appends to it in place and
     * the refresh handler clears it first, so the adapter always sees the current tiles.
     */
    private ArrayList<HomeData> homeDatas;
    private LinearLayout ll_needtodo, ll_home_shopName, ll_home_CustomerThisMonth, ll_home_RechargeThisMonth;
    private BGABadgeLinearLayout bag_ll_home;
    private AVLoadingIndicatorView av_home;
    /**
     * Replaced on each title click; the item callback reads this field to dismiss the popup that
     * is currently open.
     */
    private AddStorePopupWindow addStorePopupWindow;
    private MatchTextView mtv_quit;
    /**
     * Attached to the window at the end of onCreate and used only by the sign-out click.
     */
    private ExplosionField mExplosionField;
    /**
     * Set to true by getIsVip when the response carries data; nothing in this class sets it back
     * to false, and only the add-shop handler reads it.
     */
    private boolean mIsVip = false;//是否是VIP，只有VIP才能增加门店

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order below matters: initView must come before initEvent, av_home.smoothToShow and the
        // pager setup, since those use fields that initView fills.
        super.onCreate(savedInstanceState);

        // The translucent status bar with a tint is applied only on KitKat and above, where
        // FLAG_TRANSLUCENT_STATUS exists; setTranslucentStatus is marked for API 19 for the same
        // reason.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);//通知栏所需颜色
        }

        // Must precede initView, whose findViewById calls look in this layout.
        setContentView(R.layout.activity_home2);

        // RegisterAlarmService is started each time this screen is created.
        Intent intent = new Intent(this, RegisterAlarmService.class);
        startService(intent);

        //百度测试
        StatService.start(this);
        // Statistics reporting is started with debug output turned on.
        StatService.setDebugOn(true);

        // Runs before initView, which calls setPermissions and reads the CustomApp permission
        // flags to decide which tiles appear.
        CustomApp.setPowers(CustomApp.type, CustomApp.powers); //更新权限
        // These calls only read the display or send requests; the views their callbacks write to
        // are looked up later in initView.
        getWith();
        getShopName();
        getStaff();
        getCategoryData();
        initView();
        initEvent();
        getIsVip();
        getAndroidNewestVersion();

        // The spinner stays visible until getIndexData succeeds and hides it.
        av_home.smoothToShow();

        // The banner pager uses a 300 ms slide animation, and its adapter is given the pager
        // itself.
        mRollViewPager.setAnimationDurtion(300);
        mRollViewPager.setAdapter(new RollPagerAdapter(this, mRollViewPager));

        // A launch from a customer-service notification carries this extra; the service screen
        // opens at once, and the intent is then swapped for an empty one so later reads of
        // getIntent no longer see the extra.
        if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            String title = "蜗牛客服";
            ConsultSource source = new ConsultSource("Home", "Home", "custom information string");
            Unicorn.openServiceActivity(this, title, source);
            setIntent(new Intent());
        }

        //显示圆点徽标
        bag_ll_home.showCirclePointBadge();
        //整个屏幕色块爆炸效果
        mExplosionField = ExplosionField.attach2Window(this);
    }

    //是否是VIP
    private void getIsVip() {
        // The VIP check is keyed by the current shop id held in CustomApp.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", CustomApp.shopId);

        // The request runs on the IO scheduler and results arrive on the main thread, the same
        // thread that runs onClick, which reads mIsVip.
        NetApi.getInstance().getIsVip(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<GetIsVipBean>(this) {
                    // onCompleted and onError only defer to BaseSubscriber, so a failed check
                    // leaves mIsVip unchanged.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(GetIsVipBean getIsVipBean) {
                        super.onNext(getIsVipBean);
                        // Any non-null data counts as VIP; its contents are not inspected.
                        if (getIsVipBean.getData() != null) {
                            mIsVip = true;
                        }
                    }
                });
    }

    //获取最新版
    public void getAndroidNewestVersion() {
        // Compares the server's newest version with CustomApp.AppVersion and shows the badge on
        // the settings row when they differ, hiding it when they match.
        UserHttp.getAndroidNewestVersion(new ReListener(HomeActivity.this) {
            @Override
            public void result(int ret, Object anything) {
                if (ret == 0) {
                    String version = JsUtils.getValueByName("version", (JSONObject) anything);
                    // The release notes are kept in CustomApp and saved under the key versionText
                    // on every successful response, whatever the comparison gives.
                    CustomApp.versionText = JsUtils.getValueByName("desc", (JSONObject) anything);
                    CustomApp.sp.putObject("versionText", CustomApp.versionText, "s");

                    if (version != null) {
                        // Both version strings are split on dots and their pieces are joined into
                        // one number; the loop runs over the server's piece count and takes the
                        // same number of local pieces, so "1.2.3" becomes 123.
                        String version_http[] = version.split("\\.");
                        String AppVersion[] = CustomApp.AppVersion.split("\\.");
                        String v_local = "";
                        String v_http = "";
                        int version_length = version_http.length;
                        for (int i = 0; i < version_http.length; i++) {
                            v_http = v_http + version_http[i];
                            v_local = v_local + AppVersion[i];
                        }
                        // Worked case: server 1.3.0 gives 130 and local 1.2.9 gives 129, so they
                        // differ and the badge shows; any difference, higher or lower, shows it.
                        int vhttp = Integer.parseInt(v_http.trim());
                        int vlocal = Integer.parseInt(v_local.trim());

                        if (vhttp != vlocal) {
                            bag_ll_home.showCirclePointBadge();
                        } else {
                            bag_ll_home.hiddenBadge();
                        }
                    }

                }
                // The base ReListener handling runs after this class's own handling, on success
                // and failure alike.
                super.result(ret, anything);
            }
        });

    }

    /**
     * Stores only the screen width in pixels in CustomApp.with; the height is read but not kept.
     */
    private void getWith() {
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕的分辨率，
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        CustomApp.with = screenWidth;
    }

    /**
     * 获取轮播图
     **/
    private void getBanner() {
        // The shared banner list is emptied before the request is sent, so until the response
        // arrives it holds no banners; in this class getBanner is called only from the
        // pull-to-refresh handler.
        if (CustomApp.bannerMsglist != null) {
            CustomApp.bannerMsglist.clear();
        }
        ShopHttp.getBanner(new ReListener(HomeActivity.this) {
            @Override
            public void result(int ret, Object anything) {
                if (ret == 0) {
                    BannerMsg bannerMsg;
                    JSONArray bannerArry = (JSONArray) anything;
                    // A null array leaves the list empty; each element becomes one BannerMsg
                    // holding its id, image and url.
                    if (bannerArry != null) {
                        for (int i = 0; i < bannerArry.length(); i++) {
                            final JSONObject bannerObj = JsUtils.getJsobjectByPosition(bannerArry, i);
                            bannerMsg = new BannerMsg();
                            bannerMsg.setBanner_id(JsUtils.getValueByName("banner_id", bannerObj));
                            bannerMsg.setImage(JsUtils.getValueByName("image", bannerObj));
                            bannerMsg.setUrl(JsUtils.getValueByName("url", bannerObj));
                            CustomApp.bannerMsglist.add(bannerMsg);
                        }
                    }
                }
                super.result(ret, anything);
            }
        });
    }

    private void getCategoryData() {
        // Fetches the category tree for the current shop and passes the array to getCategory; on
        // failure CustomApp.categoryMsgList keeps its previous contents.
        GoodsHttp.getCategory(CustomApp.shopId, new ReListener(HomeActivity.this) {
            @Override
            public void result(int ret, Object anything) {
                if (ret == 0) {
                    JSONArray categoryArray = (JSONArray) anything;
                    getCategory(categoryArray);
                }
                super.result(ret, anything);
            }
        });
    }

    /**
     * 商品分类（大分类及其下的小分类）
     **/
    private void getCategory(JSONArray jsonArray) {
        // A new list replaces the shared one instead of clearing it, so a reference taken earlier
        // still points to the old tree.
        CustomApp.categoryMsgList = new ArrayList<>();
        // A null array leaves an empty category list.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ProductCategoryMsg productCategoryMsg = new ProductCategoryMsg();
                JSONObject category = JsUtils.getJsobjectByPosition(jsonArray, i);
                String catagoryname = JsUtils.getValueByName("name", category);
                String catagoryid = JsUtils.getValueByName("category_id", category);
                productCategoryMsg.setName(catagoryname);
                productCategoryMsg.setCategory_id(catagoryid);

                // Each top-level entry's "list" array holds its sub-categories, which are one
                // level deep and carry only name and id.
                JSONArray smallcatagory = JsUtils.getjsonArrayByName("list", category);

                //小分类
                ArrayList<ProductCategoryMsg> samllCategoryList = new ArrayList<>();
                if (smallcatagory != null) {
                    for (int j = 0; j < smallcatagory.length(); j++) {
                        ProductCategoryMsg smallCategory = new ProductCategoryMsg();

                        JSONObject smallcategory_obj = JsUtils.getJsobjectByPosition(smallcatagory, j);
                        String smallcategoryname = JsUtils.getValueByName("name", smallcategory_obj);
                        String smallcategoryId = JsUtils.getValueByName("category_id", smallcategory_obj);
                        smallCategory.setName(smallcategoryname);
                        smallCategory.setCategory_id(smallcategoryId);

                        samllCategoryList.add(smallCategory);
                    }
                }
                // When "list" is absent, the entry gets an empty child list, not null.
                productCategoryMsg.setCategoryList(samllCategoryList);
                CustomApp.categoryMsgList.add(productCategoryMsg);
            }
        }
    }

    /**
     * 请求员工数据
     **/
    public void getStaff() {
        // The old clerk list is cleared right away, and on success it is replaced by a new list
        // object; on failure the shared list stays empty.
        if (CustomApp.clerkMsgList != null) {
            CustomApp.clerkMsgList.clear();
        }
        ShopHttp.getStaff(CustomApp.shopId, new ReListener(HomeActivity.this) {
            @Override
            public void result(int ret, Object anything) {
                if (ret == 0) {
                    JSONArray clerkArray = (JSONArray) anything;
                    CustomApp.clerkMsgList = new ArrayList<>();
                    for (int i = 0; i < clerkArray.length(); i++) {
                        ClerkMsg clerkMsg;
                        JSONObject clerkObj = JsUtils.getJsobjectByPosition(clerkArray, i);
                        clerkMsg = new ClerkMsg();
                        String type = JsUtils.getValueByName("type", clerkObj);
                        // Type "1" marks the shop manager, who gets a fixed manager label instead
                        // of the true name; a null type leaves the name unset, while user_id is
                        // still filled.
                        if (type != null) {
                            if (type.equals("1")) {//1是店长
                                clerkMsg.setTruename("店长");
                            } else {
                                clerkMsg.setTruename(JsUtils.getValueByName("truename", clerkObj));
                            }

                        }
                        clerkMsg.setUser_id(JsUtils.getValueByName("user_id", clerkObj));
                        CustomApp.clerkMsgList.add(clerkMsg);
                    }

                }
                super.result(ret, anything);
            }
        });

    }

    private void getShopName() {
        // Reads the user's shops. An absent or empty shops array sends the user to AddShopActivity
        // and closes this screen; otherwise the current shop is chosen and the index figures are
        // requested.
        ShopHttp.getUserInfo(new ReListener(HomeActivity.this) {
            @Override
            public void result(int ret, Object anything) {
                if (ret == 0) {
                    JSONObject userinfoObj = (JSONObject) anything;
                    JSONArray shops = JsUtils.getjsonArrayByName("shops", userinfoObj);
                    if (shops != null) {
                        if (shops.length() == 0) {
                            ActivityJump.toActivity(HomeActivity.this, AddShopActivity.class);
                            HomeActivity.this.finish();
                        } else {
                            ShopsMsg shopsMsg;
                            for (int i = 0; i < shops.length(); i++) {
                                JSONObject shop = JsUtils.getJsobjectByPosition(shops, i);
                                String shopname = JsUtils.getValueByName("name", shop);
                                String shopid = JsUtils.getValueByName("shop_id", shop);
                                String user_id = JsUtils.getValueByName("user_id", shop);
                                String type = JsUtils.getValueByName("type", shop);
                                String created = JsUtils.getValueByName("created", shop);
                                String powers = JsUtils.getValueByName("powers", shop);
                                String shop_phone = JsUtils.getValueByName("shop_phone", shop);
                                String address = JsUtils.getValueByName("address", shop);
                                String weixin = JsUtils.getValueByName("weixin", shop);

                                // Only the entry whose shop_id equals CustomApp.shopId becomes the
                                // current shop; if none matches, setNowShop is not called and the
                                // previous current shop stays.
                                String id = CustomApp.shopId;
                                shopsMsg = new ShopsMsg();
                                if (shopid != null && shopid.equals(id)) {

                                    shopsMsg.setShopId(shopid);
                                    shopsMsg.setShopName(shopname);
                                    shopsMsg.setType(type);
                                    shopsMsg.setUser_id(user_id);
                                    shopsMsg.setCreated(created);
                                    shopsMsg.setPowers(powers);
                                    shopsMsg.setAddress(address);
                                    shopsMsg.setShop_phone(shop_phone);
                                    shopsMsg.setWeiXin(weixin);
                                    CustomApp.setNowShop(shopsMsg);
                                }
                            }
                            // Chained here so the figures are requested only after the shop list
                            // has been read and the current shop set.
                            getIndexData();
                        }
                    } else {
                        ActivityJump.toActivity(HomeActivity.this, AddShopActivity.class);
                        HomeActivity.this.finish();
                    }

                }
                super.result(ret, anything);
            }
        });
    }

    public void getIndexData() {
        // Fills the to-do, customer and recharge figures for the current shop and hides the
        // spinner; on failure the spinner stays visible.
        ShopHttp.getIndexData(CustomApp.shopId, new ReListener(HomeActivity.this) {
            @Override
            public void result(int ret, Object anything) {
                if (ret == 0) {
                    String unfinishedTaskBespoke = JsUtils.getValueByName("unfinishedTaskBespoke", (JSONObject) anything);
                    String orderCount = JsUtils.getValueByName("orderCount", (JSONObject) anything);
                    String amount = JsUtils.getValueByName("amount", (JSONObject) anything);
                    // The amount is parsed as a double and printed back, so "12.50" is shown as
                    // 12.5 and "3" as 3.0.
                    double amount_D = Double.parseDouble(amount);

                    tv_HP_toDo.setText(unfinishedTaskBespoke);
                    tv_HP_customer.setText(orderCount);
                    tv_HP_recharge.setText(String.valueOf(amount_D));

                    av_home.smoothToHide();
                }
                super.result(ret, anything);
            }
        });

    }

    /**
     * Runs after the user picks another shop. It shows the spinner, resets both category positions
     * to the first entry so positions from the previous shop's tree are not reused, and reloads
     * the figures and categories.
     */
    private void changeShopName() {
        av_home.smoothToShow();
        tv_homeTitleText.setText(CustomApp.shopName);
        CustomApp.bigCategoryPos = 0;
        CustomApp.smallCategoryPos = 0;
        getIndexData();
        getCategoryData();
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS, leaving the other window flags as they are, and
     * writes the attributes back so the change takes effect.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();

        if (on) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        }
        win.setAttributes(winParams);
    }

    /**
     * Every view here is handled by onClick; this must run after initView, because before that
     * these fields are null.
     */
    private void initEvent() {

        bag_ll_home.setOnClickListener(this);
        ll_needtodo.setOnClickListener(this);
        image_homeTitle_image.setOnClickListener(this);
        tv_homeTitleText.setOnClickListener(this);
        ll_home_shopName.setOnClickListener(this);
        ll_home_CustomerThisMonth.setOnClickListener(this);
        ll_home_RechargeThisMonth.setOnClickListener(this);
        image_homeTitle_image.setOnClickListener(this);
        iv_home_service.setOnClickListener(this);
        iv_home_seting.setOnClickListener(this);
        rl_home_signOut.setOnClickListener(this);

    }

    /**
     * Views come from two places: the activity layout, and the header and footer layouts inflated
     * here with no parent, which appear only once they are added to the list adapter below.
     */
    private void initView() {
        bag_ll_home = (BGABadgeLinearLayout) findViewById(R.id.bag_ll_home);
        iv_home_service = (ImageView) findViewById(R.id.iv_home_service);
        tv_homeTitleText = (TextView) findViewById(R.id.tv_homeTitleText);

        image_homeTitle_image = (ImageView) findViewById(R.id.image_homeTitle_image);

        iv_home_seting = (ImageView) findViewById(R.id.iv_home_seting);

        rl_home_title = (RelativeLayout) findViewById(R.id.rl_home_title);
        ll_home_shopName = (LinearLayout) findViewById(R.id.ll_home_shopName);

        header = LayoutInflater.from(this).inflate(R.layout.header_home, null);
        mRollViewPager = (RollPagerView) header.findViewById(R.id.mRollpagerView);
        tv_HP_toDo = (TextView) header.findViewById(R.id.tv_HP_toDo);
        tv_HP_customer = (TextView) header.findViewById(R.id.tv_HP_customer);
        tv_HP_recharge = (TextView) header.findViewById(R.id.tv_HP_recharge);
        ll_needtodo = (LinearLayout) header.findViewById(R.id.ll_home_needtodo);
        ll_home_CustomerThisMonth = (LinearLayout) header.findViewById(R.id.ll_home_CustomerThisMonth);
        ll_home_RechargeThisMonth = (LinearLayout) header.findViewById(R.id.ll_home_RechargeThisMonth);
        av_home = (AVLoadingIndicatorView) findViewById(R.id.av_home);
        // The title shows the shop name already held in CustomApp; changeShopName updates it when
        // the user switches shops.
        tv_homeTitleText.setText(CustomApp.shopName);

        footer = LayoutInflater.from(this).inflate(R.layout.footer_home, null);
        rl_home_signOut = (RelativeLayout) footer.findViewById(R.id.rl_home_signOut);
        //隐藏部分功能（退出登录），演示账号可显示
        if (CustomApp.isDemo) {//演示账号
            rl_home_signOut.setVisibility(View.VISIBLE);
        } else {//非演示账号
            rl_home_signOut.setVisibility(View.GONE);
        }

        LRecycler_home = (LRecyclerView) findViewById(R.id.LRecycler_home);

        // Four columns, so the eight possible tiles fill at most two rows.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        LRecycler_home.setLayoutManager(mLayoutManager);

        homeDatas = new ArrayList<>();

        // setPermissions fills homeDatas before the adapter is built, so the first layout already
        // shows the permitted tiles.
        setPermissions();

        homeAdapter = new HomeAdapter(this, homeDatas);
        LRecyclerViewAdapter = new LRecyclerViewAdapter(homeAdapter);

        LRecycler_home.setAdapter(LRecyclerViewAdapter);
        // Clicks are dispatched by tile label, so these cases must match the strings in
        // setPermissions exactly; a label with no case does nothing.
        homeAdapter.setOnMyItemClickListener(new HomeAdapter.OnMyItemClickListener() {

            @Override
            public void onMyItemClick(int position, String name) {
                switch (name) {
                    case "收银":
                        MobclickAgent.onEvent(HomeActivity.this, "ReceiveCashActivity");
                        ActivityJump.toActivity(HomeActivity.this, CashRegisterActivity.class);
                        HomeActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        // Only the cashier tile finishes this screen after opening its target; the
                        // other tiles leave it on the back stack.
                        HomeActivity.this.finish();
                        break;
                    case "会员":
                        MobclickAgent.onEvent(HomeActivity.this, "VipActivity");
                        ActivityJump.toActivity(HomeActivity.this, VipActivity.class);
                        HomeActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        break;
                    case "商品管理":
                        MobclickAgent.onEvent(HomeActivity.this, "GoodsManageActivity");
                        ActivityJump.toActivity(HomeActivity.this, GoodsManageNewActivity.class);
                        HomeActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        break;
                    case "百宝袋":
                        MobclickAgent.onEvent(HomeActivity.this, "BagActivity");
                        ActivityJump.toActivity(HomeActivity.this, TreasureBagActivity.class);//百宝袋
                        HomeActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        break;
                    case "查询销售":
                        MobclickAgent.onEvent(HomeActivity.this, "QuerySalesActivity");
                        ActivityJump.toActivity(HomeActivity.this, QuerySalesActivity.class);
                        break;
                    case "报表":
                        MobclickAgent.onEvent(HomeActivity.this, "ReportFormActivity");
                        ActivityJump.toActivity(HomeActivity.this, ReportFormActivity.class);
                        HomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case "支出":
                        MobclickAgent.onEvent(HomeActivity.this, "ExpensesActivity");
                        ActivityJump.toActivity(HomeActivity.this, ExpensesActivity.class);
                        HomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case "设置":
                        MobclickAgent.onEvent(HomeActivity.this, "SmallToolActivity");
                        ActivityJump.toActivity(HomeActivity.this, SetingActivity.class);//设置
                        HomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                }
            }
        });
        LRecycler_home.setHasFixedSize(true);
        LRecyclerViewAdapter.addHeaderView(header);
        LRecyclerViewAdapter.addFooterView(footer);
        LRecycler_home.setRefreshProgressStyle(23);
        LRecycler_home.setHeaderViewColor(R.color.Orange, R.color.dark_gray, R.color.white_background);

        // After an 800 ms delay on the main thread, the refresh re-sends the version, shop,
        // category and banner requests and rebuilds the tiles.
        LRecycler_home.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 延迟后重新请求数据
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        getAndroidNewestVersion();
                        getShopName();
                        getCategoryData();
                        getBanner();
                        CustomApp.setPowers(CustomApp.type, CustomApp.powers);
                        // Cleared first because setPermissions only appends; without this, each
                        // refresh would duplicate the tiles.
                        homeDatas.clear();
                        setPermissions();
                        // The pull indicator is closed at once, without waiting for the requests
                        // just sent.
                        LRecycler_home.refreshComplete(10);
                        LRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }, 800);

            }
        });

    }

    /**
     * Appends one tile per label unless its permission flag in CustomApp is false. The member,
     * treasure-bag and settings tiles (indices 1, 3 and 7) have no check and always appear.
     * Example: with cashier false and the rest true, seven tiles are added, starting with the
     * member tile.
     */
    public void setPermissions() {
        str = new String[]{"收银", "会员", "商品管理", "百宝袋", "查询销售", "报表", "支出", "设置"};
        pic = new int[]{R.drawable.cashier, R.drawable.vip, R.drawable.goods, R.drawable.treasure_bag,
                R.drawable.home_xscx, R.drawable.report_form, R.drawable.expenditure, R.drawable.seting};
        for (int i = 0; i < str.length; i++) {
            HomeData homeData = new HomeData();
            homeData.setName(str[i]);
            homeData.setPicture(pic[i]);
            // Each empty branch skips that tile; only the final else adds it.
            if (i == 0 && !CustomApp.cashier) {//收银
            } else if (i == 2 && !CustomApp.product) {//商品管理
            } else if (i == 4 && !CustomApp.querySale) {//查询销售
            } else if (i == 5 && !CustomApp.report) {//报表
            } else if (i == 6 && !CustomApp.expenditure) {//支出
            } else {
                homeDatas.add(homeData);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_service://客服
                // The service screen opens only when Unicorn reports the service available;
                // otherwise the click does nothing.
                if (Unicorn.isServiceAvailable()) {
                    String title = "蜗牛客服";
                    ConsultSource source = new ConsultSource("Home", "Home", "custom information string");//来源页
                    Unicorn.openServiceActivity(this, title, source);
                }
                break;
            case R.id.tv_homeTitleText://门店
                // A new popup is built on each title click. Choosing a shop makes it current,
                // reloads the shop's data through changeShopName and starts a list refresh.
                addStorePopupWindow = new AddStorePopupWindow(this);
                addStorePopupWindow.setOnMyItemClickListener(new AddStorePopupWindow.OnMyItemClickListener() {
                    @Override
                    public void onMyItemClick(int position, Object object) {
                        ShopsMsg shopsMsg = (ShopsMsg) object;
                        CustomApp.setNowShop(shopsMsg);
                        addStorePopupWindow.dismiss();
                        changeShopName();
                        LRecycler_home.refresh();
                    }

                    @Override
                    public void onAddShopClick() {
                        // Adding a shop is refused for demo accounts and for any type other than
                        // "1". A type-1 user without VIP gets a dialog whose tag is handled in
                        // entryCallBack.
                        if (CustomApp.isDemo) {//演示账号
                            ToasUtils.toastShort(HomeActivity.this, "演示账号无法添加！");
                        } else if (!CustomApp.type.equals("1")) {//员工
                            ToasUtils.toastShort(HomeActivity.this, "店员无法添加店铺！");
                        } else {//店长
                            if (mIsVip) {    //VIP
                                HomeActivity.this.startActivity(new Intent(HomeActivity.this, AddShopActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                HomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                // This screen is finished after AddShopActivity is started, so it
                                // is not left behind.
                                HomeActivity.this.finish();
                            } else {    //否是VIP,不能添加门店
                                new RemindDialog(HomeActivity.this, "开通VIP")
                                        .setTitle("温馨提示")
                                        .setMid2("您现在不是会员，如想添加门店，需开通VIP")
                                        .setCancelColor(R.color.white_background)
                                        .setEntryColor(R.color.white_background)
                                        .setTv_entry_dialog_text("确定")
                                        .setTv_cancel_dialog_text("取消")
                                        .setCallBack(HomeActivity.this)
                                        .showDialog();
                            }
                        }
                    }
                });
                addStorePopupWindow.showPopupWindow(rl_home_title, HomeActivity.this);
                // The arrow icon points up while the popup is open and is set back down in the
                // dismiss listener.
                image_homeTitle_image.setImageDrawable(getResources().getDrawable(R.drawable.home_arrow_u));
                addStorePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        image_homeTitle_image.setImageDrawable(getResources().getDrawable(R.drawable.home_arrow_d));
                    }
                });
                break;
            case R.id.iv_home_seting://设置
                MobclickAgent.onEvent(HomeActivity.this, "SetingActivity");
                ActivityJump.toActivity(HomeActivity.this, SetingActivity.class);
                HomeActivity.this.overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
                HomeActivity.this.finish();
                break;
            case R.id.ll_home_needtodo://待办
                MobclickAgent.onEvent(HomeActivity.this, "ToDoActivity");
                ActivityJump.toActivity(HomeActivity.this, ToDoNewActivity.class);
                HomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.ll_home_CustomerThisMonth://本月来客
                MobclickAgent.onEvent(HomeActivity.this, "CustomerThisMonthActivity");
                ActivityJump.toActivity(HomeActivity.this, CustomerThisMonthActivity.class);
                HomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_home_RechargeThisMonth://本月收入
                MobclickAgent.onEvent(HomeActivity.this, "RechargeThisMonthActivity");
                ActivityJump.toActivity(HomeActivity.this, RechargeThisMonthActivity.class);
                HomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_home_signOut:
                // The explosion animation starts first; logout and the jump to the login screen
                // run on a new thread after a one-second sleep, so the animation can be seen.
                mExplosionField.explode(rl_home_signOut);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        // An interrupted sleep is ignored, and logout still goes ahead.
                        CustomApp.outLogin();
                        //退出登录，并跳转登录界面
                        HomeActivity.this.startActivity(new Intent(HomeActivity.this, LoginAcitivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        HomeActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        HomeActivity.this.finish();
                    }
                }.start();
                break;
            case R.id.bag_ll_home:
                // The badge row opens settings as iv_home_seting does, and also finishes this
                // screen.
                MobclickAgent.onEvent(HomeActivity.this, "SetingActivity");
                ActivityJump.toActivity(HomeActivity.this, SetingActivity.class);//设置
                finish();
                break;

        }
    }

    //退出相关
    private long clickTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and routed to exit; other keys get the default handling.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //两秒之内再次点击返回键退出
            exit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    //退出应用
    private void exit() {
        // The first press, or any press more than 2000 ms after the last, only shows a hint and
        // stores the time; a second press within 2000 ms ends the process. Example: presses at 0
        // and 1500 ms exit, while presses at 0 and 2500 ms only show the hint again.
        if (System.currentTimeMillis() - clickTime > 2000) {
            Toast.makeText(getApplicationContext(), "再次点击退出", Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();

        } else {
            finish();
            // Analytics are told of the kill before System.exit(0) stops the process.
            MobclickAgent.onKillProcess(this);
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls bracket each visible period, so time on this screen is
        // recorded under its page name.
        MobclickAgent.onPageStart("主页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("主页");
        MobclickAgent.onPause(this);
    }

    @Override
    public void cancelCallBack(String tag) {

    }

    @Override
    public void entryCallBack(String tag) {
        // Only the tag set on the VIP dialog in onClick is handled; it opens OpenVipActivity and
        // passes this screen's name.
        switch (tag) {
            case "开通VIP":
                ActivityJump.JumpWithActivityName(this, OpenVipActivity.class, "HomeActivity");
                break;
        }
    }
}
