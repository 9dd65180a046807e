/*
 * Runs a cashier screen with a list of top-level product categories, a horizontal strip of
 * subcategories and a paged product list. The product list's add, reduce and delete actions update
 * the shared cart CustomApp.shopCart. Those actions and price edits also keep a running item count
 * and money total. Categories come from CustomApp.categoryMsgList, which a request made at start
 * replaces. Choosing a category reloads products for the subcategory id, or for the top-level id
 * when there is no subcategory. GoodsHttp responses are parsed by setDataFromJSon into
 * productsMsgList, and each product takes its quantity from the cart. Pull-to-refresh and
 * scroll-to-end paging feed the same list and are kept apart by the isPull and isLoad flags;
 * keyword search replaces the rows. The total goes on to order confirmation, and both back paths
 * clear the category selection saved in CustomApp.
 */
package com.calritia.pudding.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.CashRegisterAdapter;
import com.calritia.pudding.adapter.ReceiveCashAdapter;
import com.calritia.pudding.adapter.SmallCategoryHorizontalAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.dataBean.ProductCategoryMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.ShowImage;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashRegisterActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_container;
    private LinearLayout ll_cashRegister_back;
    private TextView tv_cashRegister_productCategory;
    private EditText ed_cashRegister_search;

    private ListView lv_cashRegister_big;
    private RecyclerView recyclerview_horizontal;
    private ListView lv_cashRegister;
    private View footerView;
    private RefreshableView refresh_cash;
    private TextView tv_cashRegister_n;
    private TextView tv_cashRegister_t;

    private RelativeLayout rl_cashRegister_addsmall;
    private LinearLayout ll_cashRegister_scan;

    private ReceiveCashAdapter receiveCashAdapter;
    private SmallCategoryHorizontalAdapter smallCategoryHorizontalAdapter;
    private CashRegisterAdapter cashRegisterAdapter;
    private ArrayList<ProductCategoryMsg> smallCategoryList;
    /**
     * Index of the chosen top-level category in CustomApp.categoryMsgList, and index of the chosen
     * entry in that category's subcategory list. Both start at 0, and smallPos returns to 0
     * whenever bigPos changes.
     */
    private int bigPos, smallPos;
    /**
     * Category ids sent with product requests. smallId is null when the chosen top-level category
     * has no subcategories, and bigId is used instead.
     */
    private String bigId, smallId;
    /**
     * currentPage is the page last requested, or the one the server reported, starting at 1.
     * pageCount is the server's page total, and paging stops when it is 1 or equals currentPage.
     */
    private int currentPage = 1, pageCount;
    /**
     * Rows of the product list. It is created only when categories exist while the view is built,
     * which is why other code checks it for null.
     */
    private ArrayList<ProductsMsg> productsMsgList;

    private View loadmore;
    private RelativeLayout rl_lodeImage;
    private TextView tv_item_loadmore;
    /**
     * Set by onScroll when the last row, a footer, is on screen. Cleared once a load check is
     * scheduled, or when the list holds only the two footers.
     */
    boolean isLastRow = false;
    private int visibleItemCount;
    /**
     * isLoad is true while a next-page request is pending. isPull is true while a refresh reload
     * is pending. Refresh and paging each start only when both are false.
     */
    private boolean isLoad = false;
    private boolean isPull = false;

    /**
     * Running cart count and money total shown in tv_cashRegister_n and tv_cashRegister_t.
     * changeNumber changes them one unit at a time, and onStart recomputes them from the cart.
     */
    private int totalOrderNumber;
    private double totalOrderPrice;
    private Handler handler;
    private AVLoadingIndicatorView av_cash_register;
    private TextView tv_footerCashierFragment_add;

    /**
     * Path measure of the latest add-to-cart flight, plus a reused array that each animation frame
     * fills with the sampled x and y.
     */
    private PathMeasure mPathMeasure;
    private float[] mCurrentPosition = new float[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_register);
        // On API 19 and above the status bar is made translucent and tinted with the white
        // background colour.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(
                    R.color.white_background);
        }
        // The cart is replaced with an empty list each time the screen is created, so no earlier
        // items count toward this instance's totals.
        CustomApp.shopCart = new ArrayList<>();
        // getCategoryData is asynchronous. initView below reads CustomApp.categoryMsgList as it
        // stands now, and getCategory replaces that list only when the response arrives (which
        // builds the lists then, if none were cached).
        getCategoryData();
        initView();
        initData();
        initEvent();
        // The handler is built after initView, but only refresh and scroll callbacks use it, and
        // they fire later. Made on the main thread with the default constructor, it handles
        // messages on the main looper, so work sent from Refresh reaches the views on that thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 刷新
                    case 0:
                        // Message 0 reloads page 1. isPull blocks further refreshes and paging
                        // until getProduct succeeds. The rows are cleared first because getProduct
                        // appends.
                        currentPage = 1;
                        isPull = true;
                        if (productsMsgList != null) {
                            productsMsgList.clear();
                        }
                        getProduct();
                        break;
                }
            }

        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every cart entry is counted, and listed products take their cart quantity. For example,
        // if the cart holds A×2 at 3.5 and B×1 at 10 but only A is listed, the count becomes 3 and
        // the total 17.0. With an empty cart nothing here runs and the labels keep their earlier
        // values.
        if (CustomApp.shopCart != null && CustomApp.shopCart.size() != 0) {
            // The totals are recomputed only when the product list exists. Otherwise the labels
            // below show the running totals as they stand.
            if (productsMsgList != null) {
                totalOrderPrice = 0.0;
                totalOrderNumber = 0;
                for (int i = 0; i < CustomApp.shopCart.size(); i++) {
                    ProductsMsg productsMsg = CustomApp.shopCart.get(i);
                    int num = Integer.parseInt(productsMsg.getNumber());
                    getPriceAndNumber(num, productsMsg.getOut_price());
                    for (int j = 0; j < productsMsgList.size(); j++) {
                        if (productsMsgList.get(j).getProduct_id().equals(productsMsg.getProduct_id())) {
                            productsMsgList.get(j).setNumber(productsMsg.getNumber());
                        }
                    }
                }
                // Redraws the rows so the quantities copied from the cart appear.
                cashRegisterAdapter.notifyDataSetChanged();
            }
            tv_cashRegister_n.setText(String.valueOf(totalOrderNumber));
            tv_cashRegister_t.setText(NumberUtils.saveOne(totalOrderPrice));
            // Same styling rule as changeNumber: a positive count gives an orange, clickable
            // checkout bar; zero or less gives a gray, unclickable one.
            if (totalOrderNumber > 0) {
                tv_cashRegister_n.setBackground(getResources().getDrawable(R.drawable.shape_textview));
                rl_cashRegister_addsmall.setBackground(getResources().getDrawable(R.color.Orange));
                rl_cashRegister_addsmall.setClickable(true);
            } else {
                tv_cashRegister_n.setBackground(getResources().getDrawable(R.drawable.shape_textview_dark));
                rl_cashRegister_addsmall.setBackground(getResources().getDrawable(R.color.light_gray));
                rl_cashRegister_addsmall.setClickable(false);
            }
        }
    }

    /**
     * Adds one cart line to the totals. For 2 units at " 3.5", the trimmed price gives 3.5 × 2 =
     * 7.0 and the count rises by 2. A price that does not parse as a double throws
     * NumberFormatException.
     */
    private void getPriceAndNumber(int number, String price) {
        totalOrderPrice = totalOrderPrice + Double.parseDouble(price.trim()) * number;
        totalOrderNumber += number;
    }

    /**
     * Binds the views and, when categories are cached, builds the category, subcategory and
     * product lists with their listeners. It can run a second time from the category response, so
     * each run inflates new footers and resets the totals to zero.
     */
    private void initView() {
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        ll_cashRegister_back = (LinearLayout) findViewById(R.id.ll_cashRegister_back);
        tv_cashRegister_productCategory = (TextView) findViewById(R.id.tv_cashRegister_productCategory);
        ed_cashRegister_search = (EditText) findViewById(R.id.ed_cashRegister_search);
        lv_cashRegister_big = (ListView) findViewById(R.id.lv_cashRegister_big);
        recyclerview_horizontal = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
        // Both footers are inflated detached and added to lv_cashRegister below, before its
        // adapter is set, as ListView requires before API 19.
        loadmore = LayoutInflater.from(this).inflate(R.layout.item_lodamore, null);
        tv_item_loadmore = (TextView) loadmore.findViewById(R.id.tv_lodemore);
        rl_lodeImage = (RelativeLayout) loadmore.findViewById(R.id.rl_lodeImage);
        refresh_cash = (RefreshableView) findViewById(R.id.refresh_cash);

        tv_cashRegister_n = (TextView) findViewById(R.id.tv_cashRegister_n);
        tv_cashRegister_t = (TextView) findViewById(R.id.tv_cashRegister_t);
        rl_cashRegister_addsmall = (RelativeLayout) findViewById(R.id.rl_cashRegister_addsmall);

        ll_cashRegister_scan = (LinearLayout) findViewById(R.id.ll_cashRegister_scan);
        av_cash_register = (AVLoadingIndicatorView) findViewById(R.id.av_cash_register);

        totalOrderNumber = 0;
        totalOrderPrice = 0.0;
        tv_cashRegister_n.setText("0");
        tv_cashRegister_t.setText("0.0");
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_cashier_fragment, null);
        tv_footerCashierFragment_add = (TextView) footerView.findViewById(R.id.tv_footerCashierFragment_add);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview_horizontal.setLayoutManager(linearLayoutManager);
        lv_cashRegister = (ListView) findViewById(R.id.lv_cashRegister);
        // With no products, the list holds exactly these two footer rows, which is why onScroll
        // reads totalItemCount == 2 as empty.
        lv_cashRegister.addFooterView(footerView);
        lv_cashRegister.addFooterView(loadmore);
        loadmore.setVisibility(View.GONE);
        // The spinner stays until setDataFromJSon hides it after a product response, or until the
        // else branch below finds no categories.
        av_cash_register.smoothToShow();
        // 默认选中第一个父类和子类
        bigPos = 0;
        smallPos = 0;
        // With no cached categories nothing else is set up here; the category response later calls
        // initView again to build the lists.
        if (CustomApp.categoryMsgList != null && CustomApp.categoryMsgList.size() != 0) {
            bigId = CustomApp.categoryMsgList.get(bigPos).getCategory_id();
            receiveCashAdapter = new ReceiveCashAdapter(this, CustomApp.categoryMsgList);
            lv_cashRegister_big.setAdapter(receiveCashAdapter);
            receiveCashAdapter.setOnMyItemClickListener(new ReceiveCashAdapter.OnMyItemClickListener() {
                @Override
                public void onMyItemClick(int position, ProductCategoryMsg productCategoryMsg) {
                    // A top-level click starts over: page 1, the first subcategory, cleared rows,
                    // then a fresh request.
                    currentPage = 1;
                    bigPos = position;
                    bigId = productCategoryMsg.getCategory_id();
                    smallPos = 0;
                    receiveCashAdapter.setChoicePos(position);
                    receiveCashAdapter.notifyDataSetChanged();
                    // getSmallCategory must run before getProduct because it sets smallId, which
                    // getProduct reads to pick the request id.
                    getSmallCategory();
                    if (productsMsgList != null) {
                        productsMsgList.clear();
                    }
                    getProduct();
                }
            });
            getSmallCategory();
            // productsMsgList must exist before getProduct is called, because setDataFromJSon
            // appends the response into it.
            productsMsgList = new ArrayList<>();
            cashRegisterAdapter = new CashRegisterAdapter(this, productsMsgList);
            lv_cashRegister.setAdapter(cashRegisterAdapter);
            getProduct();
            cashRegisterAdapter.setOnMyItemClickListener(new CashRegisterAdapter.OnMyItemClickListener() {
                @Override
                public void onAddClick(int position, String num, ProductsMsg productsMsg, View v) {
                    ImageButton imageButton = (ImageButton) v;
                    int[] location = new int[2];
                    imageButton.getLocationOnScreen(location);
                    // The flight starts 50 px left of and 100 px above the button's screen
                    // position, and addCart adds half of the 50 × 50 size. For a button at (600,
                    // 900), location becomes (550, 800), and the path starts at 575 and 825, less
                    // the container's window position.
                    int x = location[0] - 50;
                    int y = location[1] - 100;
                    int[] positionArray = {x, y};
                    int width = 50;
                    int height = 50;
                    addCart(productsMsgList.get(position).getImage_url(), positionArray, width, height);

                    // If an entry with the same product_id exists, only its quantity is set to num
                    // before the one-unit increase. Otherwise the tapped product object is
                    // appended. The size check only skips the loop for an empty cart, since both
                    // branches append.
                    if (CustomApp.shopCart.size() != 0) {
                        for (int i = 0; i < CustomApp.shopCart.size(); i++) {
                            if (CustomApp.shopCart.get(i).getProduct_id().equals(productsMsg.getProduct_id())) {
                                CustomApp.shopCart.get(i).setNumber(num);
                                changeNumber(1, productsMsg.getOut_price());
                                return;
                            }
                        }
                        CustomApp.shopCart.add(productsMsg);
                    } else {
                        CustomApp.shopCart.add(productsMsg);
                    }
                    changeNumber(1, productsMsg.getOut_price());
                }

                @Override
                public void onReduceClick(int position, String num, ProductsMsg productsMsg) {
                    // A matching entry whose new quantity is "0" is removed and the totals drop
                    // one unit; any other match takes num. After the loop, changeNumber(-1) runs
                    // once whether or not an entry matched.
                    for (int i = 0; i < CustomApp.shopCart.size(); i++) {
                        if (CustomApp.shopCart.get(i).getProduct_id().equals(productsMsg.getProduct_id())) {
                            if (num.equals("0")) {
                                CustomApp.shopCart.remove(i);
                                changeNumber(-1, productsMsg.getOut_price());
                                return;
                            } else {
                                CustomApp.shopCart.get(i).setNumber(num);
                            }
                        }
                    }
                    changeNumber(-1, productsMsg.getOut_price());
                }

                @Override
                public void onDelClick(ProductsMsg productsMsg) {
                    // Removes a whole line at once. For number "3" at "2.0", the total drops by
                    // 6.0 and the count by 3. Then the first cart entry with that product_id is
                    // removed.
                    int num = Integer.parseInt(productsMsg.getNumber());
                    double price = Double.parseDouble(productsMsg.getOut_price().trim());
                    totalOrderPrice = totalOrderPrice - num * price;
                    totalOrderNumber = totalOrderNumber - num;
                    for (int i = 0; i < CustomApp.shopCart.size(); i++) {
                        if (CustomApp.shopCart.get(i).getProduct_id().equals(productsMsg.getProduct_id())) {
                            CustomApp.shopCart.remove(i);
                            break;
                        }
                    }
                    tv_cashRegister_n.setText(String.valueOf(totalOrderNumber));
                    tv_cashRegister_t.setText(NumberUtils.saveOne(totalOrderPrice));
                    // Same styling rule as changeNumber, repeated here because this path changes
                    // the totals without calling it.
                    if (totalOrderNumber > 0) {
                        tv_cashRegister_n.setBackground(getResources().getDrawable(R.drawable.shape_textview));
                        rl_cashRegister_addsmall.setBackground(getResources().getDrawable(R.color.Orange));
                        rl_cashRegister_addsmall.setClickable(true);
                    } else {
                        tv_cashRegister_n.setBackground(getResources().getDrawable(R.drawable.shape_textview_dark));
                        rl_cashRegister_addsmall.setBackground(getResources().getDrawable(R.color.light_gray));
                        rl_cashRegister_addsmall.setClickable(false);
                    }
                }

                @Override
                public void onEditClick(String price, ProductsMsg productsMsg) {
                    // price is the earlier unit price and getOut_price is the new one; both
                    // branches subtract p. Two units going from 5.0 to 4.0 give p = 2.0, and the
                    // total falls by 2.0. Going from 4.0 to 5.0 gives p = -2.0, and it rises by
                    // 2.0. The count is unchanged.
                    int number = Integer.parseInt(productsMsg.getNumber());
                    double beforPrice = Double.parseDouble(price.trim());
                    double nowPrice = Double.parseDouble(productsMsg.getOut_price().trim());
                    double p = number * (beforPrice - nowPrice);
                    if (p >= 0) {
                        totalOrderPrice = totalOrderPrice - p;
                    } else {
                        totalOrderPrice = totalOrderPrice + (-p);
                    }
                    tv_cashRegister_t.setText(NumberUtils.saveOne(totalOrderPrice));
                }
            });
            refresh_cash.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull refresh starts only when no reload and no next-page request is
                    // pending.
                    if (!isPull) {
                        if (!isLoad) {
                            Refresh();
                        }
                    }
                }
            }, refresh_cash.getId());
            lv_cashRegister.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (!isLoad) {
                        if (!isPull) {
                            // Paging is considered only after scrolling stops with the last row on
                            // screen. The load footer shows at once, while the page check waits
                            // 800 ms on the handler.
                            if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                loadmore.setVisibility(View.VISIBLE);
                                tv_item_loadmore.setText("加载中");
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The last page has been reached when pageCount is 1 or
                                        // equals currentPage. Otherwise isLoad is set before the
                                        // request, so scroll events are ignored until loadmore
                                        // finishes and clears it.
                                        if (pageCount == 1 || pageCount == currentPage) {
                                            tv_item_loadmore.setText("数据加载完毕");
                                            loadmore.setVisibility(View.GONE);
                                            refresh_cash.finishRefreshing();
                                            return;
                                        } else {
                                            isLoad = true;
                                            currentPage++;
                                            loadmore();
                                        }

                                    }
                                }, 800);
                                // Cleared now so further idle events do not queue another delayed
                                // check before onScroll sets it again.
                                isLastRow = false;
                                refresh_cash.finishRefreshing();
                            }
                        }
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    CashRegisterActivity.this.visibleItemCount = visibleItemCount;
                    // The footer text switches to the finished message whenever the last page is
                    // reached, so it is ready when the footer shows.
                    if (pageCount == 1 || pageCount == currentPage) {
                        tv_item_loadmore.setText("数据加载完毕");
                    }
                    // True when the last adapter row, counting both footers, is on screen.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        if (totalItemCount > 0) {
                            isLastRow = true;
                        }
                    }
                    // Two rows means only the two footers are present, so there are no products
                    // and nothing to page.
                    if (totalItemCount == 2) {
                        isLastRow = false;
                    }
                }
            });
        } else {
            av_cash_register.hide();
        }
    }


    //把产品添加到购物车的动画
    private void addCart(String imgUrl, int[] location, int w, int h) {
        final ImageView goods = new ImageView(CashRegisterActivity.this);
        // The cached bitmap is used when the disc cache has one. A missing bitmap or an empty URL
        // gives the default picture.
        if (ShowImage.getDiscCacheImage(imgUrl) == null || imgUrl.equals("")) {
            goods.setImageResource(R.drawable.goods_default_pic);
        } else {
            goods.setImageBitmap(ShowImage.getDiscCacheImage(imgUrl));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        rl_container.addView(goods, params);
        int[] parentLocation = new int[2];
        rl_container.getLocationInWindow(parentLocation);
        int[] startLoc = location;
        int[] endLoc = new int[2];
        tv_cashRegister_n.getLocationInWindow(endLoc);
        // Start and end are turned into container coordinates by subtracting the container's
        // window position. The end lies one badge width left of the badge and one badge height
        // below its top.
        float startX = startLoc[0] - parentLocation[0] + w / 2;
        float startY = startLoc[1] - parentLocation[1] + h / 2;
        float toX = endLoc[0] - parentLocation[0] - tv_cashRegister_n.getWidth();
        float toY = endLoc[1] - parentLocation[1] + tv_cashRegister_n.getHeight();
        Path path = new Path();
        path.moveTo(startX, startY);
        // A quadratic curve whose control point sits halfway across at the start height, so the
        // image leaves level and then bends toward the badge.
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        mPathMeasure = new PathMeasure(path, false);

        // Animates the distance along the path from 0 to its full length over 1000 ms at constant
        // speed. Each frame writes the point at that distance into mCurrentPosition and uses it as
        // the translation. The listener reads the field mPathMeasure, so it follows the path
        // measured by the latest addCart call.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();
        AnimatorSet animatorSet = new AnimatorSet();
        // The shrink runs in parallel over the same 1000 ms but decelerates, so the image is
        // mostly gone before it reaches the badge.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(goods, "scaleX", 1.0f, 0.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(goods, "scaleY", 1.0f, 0.0f);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();


        // Although the listener is added after start, it still gets the end event, since the
        // flight ends 1000 ms later.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flying view is removed when the path ends, then the badge scales from 1.0 up
                // to 1.3 and back over 200 ms.
                rl_container.removeView(goods);
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(tv_cashRegister_n, "scaleX", 1.0f, 1.3f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(tv_cashRegister_n, "scaleY", 1.0f, 1.3f, 1.0f);
                animatorSet.setDuration(200);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.play(scaleX).with(scaleY);
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    // 刷新
    private void Refresh() {
        // Sleeps 800 ms on the calling thread, then sends the reload to the handler as message 0.
        // The refresh header is closed right after sending, before the reload finishes.
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        refresh_cash.finishRefreshing();
    }

    /**
     * Only 1 and -1 change the totals; any other value just refreshes the labels and styling. From
     * a total of 7.0 and a count of 2, changeNumber(-1, "3.5") leaves 3.5 and 1.
     */
    private void changeNumber(int number, String price) {
        switch (number) {
            case 1:
                totalOrderNumber++;
                totalOrderPrice = totalOrderPrice + Double.parseDouble(price.trim());
                break;
            case -1:
                totalOrderNumber--;
                totalOrderPrice = totalOrderPrice - Double.parseDouble(price.trim());
                break;
        }
        tv_cashRegister_n.setText(String.valueOf(totalOrderNumber));
        tv_cashRegister_t.setText(NumberUtils.saveOne(totalOrderPrice));
        if (totalOrderNumber > 0) {
            tv_cashRegister_n.setBackground(getResources().getDrawable(R.drawable.shape_textview));
            rl_cashRegister_addsmall.setBackground(getResources().getDrawable(R.color.Orange));
            rl_cashRegister_addsmall.setClickable(true);
        } else {
            tv_cashRegister_n.setBackground(getResources().getDrawable(R.drawable.shape_textview_dark));
            rl_cashRegister_addsmall.setBackground(getResources().getDrawable(R.color.light_gray));
            rl_cashRegister_addsmall.setClickable(false);
        }
    }


    // 加载小类别
    private void getSmallCategory() {
        // The new list is replaced at once by the chosen category's own subcategory list.
        smallCategoryList = new ArrayList<>();
        smallCategoryList = CustomApp.categoryMsgList.get(bigPos).getCategoryList();
        // Without subcategories the strip is hidden and smallId is cleared, so product requests
        // fall back to bigId.
        if (smallCategoryList == null || smallCategoryList.size() == 0) {
            recyclerview_horizontal.setVisibility(View.GONE);
            smallId = null;
            return;
        } else {
            // smallPos is 0 after a top-level change, so the first subcategory becomes the request
            // id.
            smallId = CustomApp.categoryMsgList.get(bigPos).getCategoryList().get(smallPos).getCategory_id();

        }
        recyclerview_horizontal.setVisibility(View.VISIBLE);

        // A new adapter and listener are built each time the top-level choice changes.
        smallCategoryHorizontalAdapter = new SmallCategoryHorizontalAdapter(this, smallCategoryList);
        recyclerview_horizontal.setAdapter(smallCategoryHorizontalAdapter);
        smallCategoryHorizontalAdapter.setOnMyItemClickListener(new SmallCategoryHorizontalAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, ProductCategoryMsg productCategoryMsg) {
                // A subcategory click marks the new choice, clears the rows and requests products
                // for its id.
                smallPos = position;
                smallId = productCategoryMsg.getCategory_id();
                smallCategoryHorizontalAdapter.setChoicePos(position);
                smallCategoryHorizontalAdapter.notifyDataSetChanged();
                if (productsMsgList != null) {
                    productsMsgList.clear();
                }
                getProduct();
            }
        });
    }

    /**
     * Requests the page the scroll check has already counted up to, and appends it below the
     * current rows.
     */
    private void loadmore() {
        String id = null;
        if (smallId == null) {
            id = bigId;
        } else {
            id = smallId;
        }
        Log.i("TAG", "smallId,bogId,id==" + smallId + "," + bigId + "," + id);
        // The server's currentPage and pageCount overwrite the local paging state. On any other
        // code the page step is undone and isLoad is cleared.
        GoodsHttp.getProductsByCategoryId(id, CustomApp.shopId, currentPage, new ReListener(this) {

            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    Log.i("TAG", "执行");
                    JSONObject pagerObj = JsUtils.getJsobjectByName("pager", (JSONObject) result);
                    currentPage = JsUtils.getIntByName("currentPage", pagerObj);
                    pageCount = JsUtils.getIntByName("pageCount", pagerObj);
                    JSONArray productArray = JsUtils.getjsonArrayByName("products", (JSONObject) result);
                    setDataFromJSon(productArray);
                    // Clearing isLoad after the rows are redrawn lets scroll paging run again.
                    cashRegisterAdapter.notifyDataSetChanged();
                    refresh_cash.finishRefreshing();
                    loadmore.setVisibility(View.GONE);
                    isLoad = false;
                } else {
                    currentPage--;
                    loadmore.setVisibility(View.GONE);
                    isLoad = false;
                }
            }
        });
    }

    /**
     * Requests the page in currentPage for the subcategory, or for the top-level category when
     * smallId is null, and appends the result. Callers clear productsMsgList first when they want
     * a fresh list. Only a successful response clears isPull.
     */
    private void getProduct() {
        String id = null;
        if (smallId == null) {
            id = bigId;
        } else {
            id = smallId;
        }
        GoodsHttp.getProductsByCategoryId(id, CustomApp.shopId, currentPage, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    JSONObject pagerObj = JsUtils.getJsobjectByName("pager", (JSONObject) result);
                    // The server's paging values overwrite the local page number and page total.
                    currentPage = JsUtils.getIntByName("currentPage", pagerObj);
                    pageCount = JsUtils.getIntByName("pageCount", pagerObj);
                    JSONArray productArray = JsUtils.getjsonArrayByName("products", (JSONObject) result);
                    assert productArray != null;
                    setDataFromJSon(productArray);
                    cashRegisterAdapter.notifyDataSetChanged();
                    isPull = false;
                }
            }
        });
    }

    /**
     * Turns each product object into a ProductsMsg and appends it to productsMsgList, which must
     * already exist. The quantity is copied from a cart entry with the same product_id; if several
     * match, the last one wins.
     */
    private void setDataFromJSon(JSONArray productArray) {
        for (int i = 0; i < productArray.length(); i++) {
            ProductsMsg productsMsg = new ProductsMsg();
            JSONObject productObj = JsUtils.getJsobjectByPosition(productArray, i);
            String name = JsUtils.getValueByName("name", productObj);
            String product_id = JsUtils.getValueByName("product_id", productObj);
            if (CustomApp.shopCart != null) {
                for (int j = 0; j < CustomApp.shopCart.size(); j++) {
                    if (CustomApp.shopCart.get(j).getProduct_id().equals(product_id)) {
                        productsMsg.setNumber(CustomApp.shopCart.get(j).getNumber());
                    }

                }
            }
            String stocks = JsUtils.getValueByName("stocks", productObj);
            String category_name = JsUtils.getValueByName("category_name", productObj);
            String out_price = JsUtils.getValueByName("out_price", productObj);
            String is_server = JsUtils.getValueByName("is_server", productObj);
            String plus_price = JsUtils.getValueByName("plus_price", productObj);
            String specifications = JsUtils.getValueByName("specifications", productObj);
            // Only the first image's URL is kept. With no images array the URL stays empty, and
            // addCart then shows the default picture.
            JSONArray imagesArray = JsUtils.getjsonArrayByName("images", productObj);
            String image_url = "";
            if (imagesArray != null) {
                JSONObject imageObj = JsUtils.getJsobjectByPosition(imagesArray, 0);
                image_url = JsUtils.getValueByName("image_url", imageObj);
            }
            productsMsg.setImage_url(image_url);
            productsMsg.setName(name);
            productsMsg.setProduct_id(product_id);
            productsMsg.setStocks(stocks);
            productsMsg.setCategory_name(category_name);
            productsMsg.setOut_price(out_price);
            productsMsg.setIs_server(is_server);
            productsMsg.setPlus_price(plus_price);
            productsMsg.setSpecifications(specifications);
            productsMsgList.add(productsMsg);
        }
        // The spinner is hidden once the array has been read, even when it is empty.
        av_cash_register.hide();
    }

    private void initData() {
    }

    private void initEvent() {
        ll_cashRegister_back.setOnClickListener(this);
        tv_cashRegister_productCategory.setOnClickListener(this);
        rl_cashRegister_addsmall.setOnClickListener(this);
        // Setting a click listener makes a view clickable, so the checkout bar is disabled after
        // it, until the count becomes positive.
        rl_cashRegister_addsmall.setClickable(false);
        tv_footerCashierFragment_add.setOnClickListener(this);
        ll_cashRegister_scan.setOnClickListener(this);
        // Every text change sends a search.
        ed_cashRegister_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searching starts only once categories exist. Empty text returns to the category
                // listing from page 1.
                if (CustomApp.categoryMsgList != null && CustomApp.categoryMsgList.size() != 0) {
                    av_cash_register.smoothToShow();
                    searchProduct(s.toString());
                }
            }
        });
    }


    private void getCategoryData() {
        GoodsHttp.getCategory(CustomApp.shopId, new ReListener(this) {

            @Override
            public void result(int code, Object result) {
                // The categories are stored before super.result runs. When none were cached as
                // the screen was built, initView builds the lists now, on fresh footers.
                if (code == 0) {
                    JSONArray categoryArray = (JSONArray) result;
                    getCategory(categoryArray);
                    if (receiveCashAdapter == null) {
                        lv_cashRegister.removeFooterView(footerView);
                        lv_cashRegister.removeFooterView(loadmore);
                        initView();
                        // initView inflated a new footer whose add button has no listener until
                        // this line, since initEvent does not run again.
                        tv_footerCashierFragment_add.setOnClickListener(CashRegisterActivity.this);
                    }
                }
                super.result(code, result);
            }
        });

    }


    /**
     * Non-empty keywords search the shop. A reply is applied only if the box still holds the same
     * text, so a slower reply for earlier text is dropped. Typing "a" then "ab" sends two
     * requests, and a reply for "a" that arrives after the text is "ab" is ignored. Search results
     * replace the rows and leave the paging values as they were.
     */
    private void searchProduct(final String keywords) {
        if (keywords.equals("")) {
            currentPage = 1;
            if (productsMsgList != null) {
                productsMsgList.clear();
            }
            getProduct();
        } else {
            GoodsHttp.searchProduct(keywords, CustomApp.shopId, new ReListener(this) {
                @Override
                public void result(int code, Object result) {
                    if (code == 0 && keywords.equals(ed_cashRegister_search.getText().toString())) {
                        if (productsMsgList != null) {
                            productsMsgList.clear();
                        }
                        JSONArray productArray = JsUtils.getjsonArrayByName("products", (JSONObject) result);
                        assert productArray != null;
                        setDataFromJSon(productArray);
                        cashRegisterAdapter.notifyDataSetChanged();
                        isPull = false;
                    }
                    super.result(code, result);
                }
            });
        }

    }

    /**
     * Rebuilds CustomApp.categoryMsgList from the response, and a null array leaves it empty.
     * Every top-level entry is given a subcategory list, which is empty when its object has no
     * "list" array.
     */
    private void getCategory(JSONArray array) {
        CustomApp.categoryMsgList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ProductCategoryMsg productCategoryMsg = new ProductCategoryMsg();
                JSONObject category = JsUtils.getJsobjectByPosition(array, i);
                String catagoryname = JsUtils.getValueByName("name", category);
                String catagoryid = JsUtils.getValueByName("category_id", category);
                productCategoryMsg.setName(catagoryname);
                productCategoryMsg.setCategory_id(catagoryid);
                JSONArray smallcatagory = JsUtils.getjsonArrayByName("list", category);
                ArrayList<ProductCategoryMsg> smallCategoryList = new ArrayList<>();
                if (smallcatagory != null) {
                    for (int j = 0; j < smallcatagory.length(); j++) {
                        ProductCategoryMsg smallCategory = new ProductCategoryMsg();
                        JSONObject smallcategory_obj = JsUtils.getJsobjectByPosition(smallcatagory, j);
                        String smallcategoryname = JsUtils.getValueByName("name", smallcategory_obj);
                        String smallcategoryId = JsUtils.getValueByName("category_id", smallcategory_obj);
                        smallCategory.setName(smallcategoryname);
                        smallCategory.setCategory_id(smallcategoryId);
                        smallCategoryList.add(smallCategory);

                    }
                }
                productCategoryMsg.setCategoryList(smallCategoryList);
                CustomApp.categoryMsgList.add(productCategoryMsg);
            }
        }
    }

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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button clears the saved category selection, opens the home screen and
            // closes this one.
            case R.id.ll_cashRegister_back:
                cleanCustom();
                ActivityJump.toActivity(this, HomeActivity.class);
                finish();
                break;
            case R.id.tv_cashRegister_productCategory:
                // Records this class in CustomApp.ActivityJump, passes its name to the category
                // screen, then finishes.
                CustomApp.ActivityJump = getClass();
                ActivityJump.JumpWithActivityName(this, ProductsCategoryActivity.class, "CashRegisterActivity");
                finish();
                break;
            case R.id.ll_cashRegister_scan:
                // In demo mode, two listed shop ids are limited to viewing, so a toast shows and
                // nothing opens.
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                    return;
                }
                ActivityJump.toActivity(this, ScanRegisterActivity.class);
                break;
            case R.id.rl_cashRegister_addsmall:
                submitOrder();
                break;
            case R.id.tv_footerCashierFragment_add:
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                    return;
                }
                // The add footer opens the product screen with the current category. The
                // category's id goes into the product_id field and its name into the name field.
                // The subcategory name is used when the strip has entries; otherwise the top-level
                // name is used.
                String id = null, title = null;
                if (smallId != null) {
                    id = smallId;
                } else {
                    id = bigId;
                }
                if (smallCategoryList != null && smallCategoryList.size() != 0) {
                    title = smallCategoryList.get(smallPos).getName();
                } else {
                    title = CustomApp.categoryMsgList.get(bigPos).getName();
                }
                CustomApp.products = new ProductsMsg();
                CustomApp.products.setProduct_id(id);
                CustomApp.products.setName(title);
                ActivityJump.toActivity(this, ProductActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the total as text, so 17.0 becomes "17.0". The items stay in CustomApp.shopCart.
     */
    private void submitOrder() {
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("totalPrice", String.valueOf(totalOrderPrice));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Resets the category selection kept in CustomApp to the first entries, with no ids.
     */
    public void cleanCustom() {
        CustomApp.bigCategoryPos = 0;
        CustomApp.smallCategoryPos = 0;
        CustomApp.bigId = null;
        CustomApp.smallId = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same as the back button. Returning true stops the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cleanCustom();
            ActivityJump.toActivity(this, HomeActivity.class);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
