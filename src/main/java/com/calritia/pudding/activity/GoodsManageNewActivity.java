/*
 * Shows a shop's product list with paging, pull-to-refresh and keyword search, and opens the edit,
 * add or category screens from it. init wires the list, footer and search box, then requests the
 * first page. getList and searchProduct call the product service, and setDataFromJSon turns each
 * response into ProductsMsg items appended to the shared mList before the adapter redraws. Every
 * request bumps requestSeq, and a response is applied only if no newer request has been sent
 * since. currentPage is shared by the refresh, load-more and search paths, and the stock and price
 * totals from each page response fill the header.
 */
package com.calritia.pudding.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.GoodsMagNewAdapter;
import com.calritia.pudding.base.BaseActivity;
import com.calritia.pudding.dataBean.ProductsImageMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商铺商品信息管理界面
 */

public class GoodsManageNewActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.iv_goodsmag_back)
    ImageView ivGoodsmagBack;//返回图片
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;//返回布局
    @BindView(R.id.tv_itemtodo_title)
    TextView tvItemtodoTitle;//title
    @BindView(R.id.tv_goodsmag_category)
    TextView tvGoodsmagCategory;//商品分类界面跳转按钮
    @BindView(R.id.ed_goodsMsg_search)
    EditText edGoodsMsgSearch;//搜索框
    @BindView(R.id.tv_goodsmag_sumstocks)
    TextView tvGoodsmagSumstocks;//商铺商品总数显示
    @BindView(R.id.tv_gooodsmag_sumprice)
    TextView tvGooodsmagSumprice;//商铺商品总金额显示
    @BindView(R.id.iv_goodsmag_addgoods)
    ImageView ivGoodsmagAddgoods;//添加商品
    @BindView(R.id.rv_goodsmag)
    ShimmerRecyclerView rvGoodsmag;//商品列表Recyclerview
    @BindView(R.id.sl_refresh)
    SwipeRefreshLayout slRefresh;//下拉刷新
    private List<ProductsMsg> mList;//商品数据集列表
    private GoodsMagNewAdapter goodsMagNewAdapter;//适配器
    /**
     * Header totals as read from the last page response; they stay as strings and are never
     * parsed.
     */
    private String sum_stocks, sum_price;//商品总数 总金额
    /**
     * Page to request next: after a page loads it becomes the pager's currentPage plus one, so it
     * is 1 only before the first page arrives or after a reset.
     */
    private int currentPage = 1;//开始的页数
    private JSONObject jsonObject_Pager;//pager数据集
    private JSONArray jsonArray_Products;//数据集合
    private int pageCount;//总共的页数
    /**
     * End-of-list text in the adapter footer, shown only once a short page has been received.
     */
    private TextView tvFinish;//刷新结束
    /**
     * Incremented by every getList and searchProduct call; callbacks compare their captured copy
     * with it so a slow older response cannot overwrite newer results.
     */
    private int requestSeq;//最近一次请求序号

    @Override
    protected int getContentId() {
        return R.layout.activity_goods_manage_new;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        slRefresh.setOnRefreshListener(this);
        slRefresh.setColorSchemeColors(Color.rgb(31, 201, 235));
        // The adapter is created after the first getList call, and the shimmer placeholder stays
        // up until a getList callback hides it.
        rvGoodsmag.setLayoutManager(new LinearLayoutManager(this));
        mList = new ArrayList<>();
        getList(currentPage);
        goodsMagNewAdapter = new GoodsMagNewAdapter(mList);
        goodsMagNewAdapter.setOnLoadMoreListener(this, rvGoodsmag);
        goodsMagNewAdapter.openLoadAnimation(4);
        rvGoodsmag.setAdapter(goodsMagNewAdapter);
        rvGoodsmag.showShimmerAdapter();
        //RecyclerView 点击事件
        rvGoodsmag.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Copies every field of the tapped product into the extras EditGoodsActivity
                // reads; image_url is the first image kept by setDataFromJSon and imageList holds
                // all of them.
                ProductsMsg onchooseProduct = goodsMagNewAdapter.getItem(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("productId", onchooseProduct.getProduct_id());
                bundle.putString("category_id", onchooseProduct.getCategory_id());
                bundle.putString("name", onchooseProduct.getName());
                bundle.putString("inPrice", onchooseProduct.getIn_price());
                bundle.putString("outPrice", onchooseProduct.getOut_price());
                bundle.putString("stocks", onchooseProduct.getStocks());
                bundle.putString("mark", onchooseProduct.getMark());
                bundle.putString("is_server", onchooseProduct.getIs_server());
                bundle.putString("image_url", onchooseProduct.getImages().getImage_url());
                bundle.putString("category_name", onchooseProduct.getCategory_name());
                bundle.putString("supplier", onchooseProduct.getSupplier());
                bundle.putString("specifications", onchooseProduct.getSpecifications());
                bundle.putString("commissions", onchooseProduct.getCommissions());
                bundle.putStringArrayList("imageList", (ArrayList<String>) onchooseProduct.getImageList());
                intent.putExtras(bundle);
                intent.setClass(GoodsManageNewActivity.this, EditGoodsActivity.class);
                startActivity(intent);
                // Stores this activity in the shared activityJump map under "activityName" after
                // the edit screen is started.
                CustomApp.activityJump.put("activityName", GoodsManageNewActivity.this);
            }
        });
        //设置适配器加载完成的尾布局
        View footView = getLayoutInflater().inflate(R.layout.layout_recyclerview_footer_end, (ViewGroup) rvGoodsmag.getParent(), false);
        // The footer is added once and stays for the activity's life; only its text visibility
        // changes, in setDataFromJSon.
        tvFinish = (TextView) footView.findViewById(R.id.loading_end_text);
        tvFinish.setVisibility(View.GONE);
        goodsMagNewAdapter.addFooterView(footView);
        //搜索框搜索商品完善
        edGoodsMsgSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keywords = s.toString();
                //搜索框文字被清空返回原来界面中的数据
                if (keywords.equals("")) {
                    goodsMagNewAdapter.setEnableLoadMore(true);
                    slRefresh.setEnabled(true);
                    currentPage = 1;
                    mList.clear();
                    goodsMagNewAdapter.setNewData(mList);
                    getList(currentPage);
                } else if (keywords.equals("budingguanjia")) { //搜索框密钥输入正确开启所有对商品的操作权限
                    CustomApp.isDemo = false;
                    ToasUtils.toastShort(GoodsManageNewActivity.this, "秘钥输入正确，您可以对店铺进行任何操作了！！");
                } else {
                    //搜索框根据文字搜索商品
                    searchProduct(keywords);
                }
            }
        });
    }

    /**
     * 搜索框根据文字搜索商品
     **/
    private void searchProduct(String keywords) {
        // The search result replaces mList entirely rather than appending, and paging and
        // pull-to-refresh are switched off because the result arrives as one list. A failed or
        // stale response leaves the current list untouched, and the base handler still gets every
        // response.
        final int seq = ++requestSeq;
        GoodsHttp.searchProduct(keywords, CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0 && seq == requestSeq) {
                    JSONArray jsonArray_Products = JsUtils.getjsonArrayByName("products", (JSONObject) result);
                    if (mList != null) {
                        mList.clear();
                    }
                    setDataFromJSon(mList, jsonArray_Products);
                    goodsMagNewAdapter.setNewData(mList);
                    goodsMagNewAdapter.setEnableLoadMore(false);
                    slRefresh.setEnabled(false);
                }
                super.result(code, result);
            }
        });
    }

    /**
     * 获取商品列表
     **/
    private void getList(final int page) {
        // page is sent as given, but the callback branches on currentPage, which still holds the
        // page that was requested. For example, the first call has currentPage 1 and takes the
        // refresh branch; after that page arrives currentPage is 2, so a load-more response takes
        // the else branch.
        final int seq = ++requestSeq;
        GoodsHttp.getList(CustomApp.userId, CustomApp.shopId, 1, page, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // A superseded response still hides the shimmer so the placeholder cannot stay
                // stuck, but it changes neither the list nor the paging state.
                if (seq != requestSeq) {
                    rvGoodsmag.hideShimmerAdapter();
                    super.result(code, result);
                    return;
                }
                if (code != 0) {
                    // On failure the matching UI state is undone: the refresh spinner for page 1,
                    // or, for a load-more, pull-to-refresh (turned off in onLoadMoreRequested)
                    // comes back and the adapter shows its load-failed footer.
                    if (currentPage == 1) {
                        slRefresh.setRefreshing(false);
                    } else {
                        slRefresh.setEnabled(true);
                        goodsMagNewAdapter.loadMoreFail();
                    }
                }
                if (code == 0) {
                    rvGoodsmag.hideShimmerAdapter();
                    if (currentPage == 1) {
                        slRefresh.setRefreshing(false);
                        // Load-more is turned back on here (onRefresh disabled it), before
                        // setDataFromJSon, so a short first page can still switch it off again.
                        goodsMagNewAdapter.setEnableLoadMore(true);
                    } else {
                        slRefresh.setEnabled(true);
                        goodsMagNewAdapter.loadMoreComplete();
                    }
                    //商品数据集合
                    jsonArray_Products = JsUtils.getjsonArrayByName("products", (JSONObject) result);
                    //pager数据
                    jsonObject_Pager = JsUtils.getJsobjectByName("pager", (JSONObject) result);
                    // currentPage is overwritten with the server's value and then incremented in
                    // setDataFromJSon; for example, a pager currentPage of 3 makes the next
                    // load-more ask for page 4.
                    currentPage = JsUtils.getIntByName("currentPage", jsonObject_Pager);
                    pageCount = JsUtils.getIntByName("pageCount", jsonObject_Pager);
                    //statisticsInfo对象
                    JSONObject statisticsInfo = JsUtils.getJsobjectByName("statisticsInfo", (JSONObject) result);
                    sum_stocks = JsUtils.getValueByName("sum_stocks", statisticsInfo);
                    // When CustomApp.inPrice is false the total amount is hidden as "**" instead
                    // of the server value.
                    if (CustomApp.inPrice) {
                        sum_price = JsUtils.getValueByName("sum_price", statisticsInfo);
                    } else {
                        sum_price = "**";
                    }
                    // A missing total, or one that comes back as the text "null", is shown as
                    // "--".
                    if (sum_stocks == null || sum_stocks.equals("null")) {
                        tvGoodsmagSumstocks.setText("--");
                    } else {
                        tvGoodsmagSumstocks.setText(sum_stocks);
                    }
                    if (sum_price == null || sum_price.equals("null")) {
                        tvGooodsmagSumprice.setText("--");
                    } else {
                        tvGooodsmagSumprice.setText(sum_price);
                    }
                    setDataFromJSon(mList, jsonArray_Products);
                }
                super.result(code, result);
            }
        });
    }

    /**
     * 设置商品数据适配器数据
     **/
    private void setDataFromJSon(List<ProductsMsg> mList, JSONArray jsonArray_products) {
        // Fewer than 15 items is taken as the last page: the end text shows and load-more is ended
        // and disabled. For example, 15 items keeps paging on, but 14 stops it.
        int length = jsonArray_products.length();
        if (length < 15) {
            tvFinish.setVisibility(View.VISIBLE);
            goodsMagNewAdapter.loadMoreEnd(true);
            goodsMagNewAdapter.setEnableLoadMore(false);
        } else {
            tvFinish.setVisibility(View.GONE);
        }
        for (int i = 0; i < length; i++) {
            JSONObject object1 = JsUtils.getJsobjectByPosition(jsonArray_products, i);
            String product_id = JsUtils.getValueByName("product_id", object1);//商品id
            String name = JsUtils.getValueByName("name", object1) ;//商品名称
            String category_id = JsUtils.getValueByName("category_id", object1);//商品分类id
            String price = JsUtils.getValueByName("out_price", object1);//商品价格
            String stocks = JsUtils.getValueByName("stocks", object1);//商品存货量
            String is_server = JsUtils.getValueByName("is_server", object1);//是否为服务类
            String in_price = JsUtils.getValueByName("in_price", object1);//商品进价
            String supplier = JsUtils.getValueByName("supplier", object1);//商品供应商
            String commissions = JsUtils.getValueByName("commissions", object1);//商品提成金额
            String specifications = JsUtils.getValueByName("specifications", object1);//商品规格
            String category_name = JsUtils.getValueByName("category_name", object1);//商品分类名称
            String mark = JsUtils.getValueByName("mark", object1);//标记
            // All image urls go into imageList for the edit screen, and the first one is also
            // wrapped in a ProductsImageMsg as the item's main picture.
            JSONArray imageArray = JsUtils.getjsonArrayByName("images", object1);
            List<String> imageList = new ArrayList<>();
            if (imageArray != null) {
                for (int j = 0; j < imageArray.length(); j++) {
                    JSONObject ob = JsUtils.getJsobjectByPosition(imageArray, j);
                    String ul = JsUtils.getValueByName("image_url", ob);
                    imageList.add(ul);
                }
            }
            JSONObject imagesobj = JsUtils.getJsobjectByPosition(imageArray, 0);
            String url = JsUtils.getValueByName("image_url", imagesobj);//商品图片
            ProductsMsg productsMsg = new ProductsMsg();
            productsMsg.setName(name);
            productsMsg.setStocks(stocks);
            productsMsg.setOut_price(price);
            productsMsg.setIs_server(is_server);
            productsMsg.setIn_price(in_price);
            productsMsg.setCategory_name(category_name);
            productsMsg.setMark(mark);
            productsMsg.setSupplier(supplier);
            productsMsg.setProduct_id(product_id);
            productsMsg.setCategory_id(category_id);
            productsMsg.setCommissions(commissions);
            productsMsg.setSpecifications(specifications);
            productsMsg.setImageList(imageList);
            ProductsImageMsg productsImageMsg = new ProductsImageMsg();
            productsImageMsg.setImage_url(url);
            productsMsg.setImages(productsImageMsg);
            mList.add(productsMsg);
        }
        // Advances the page counter after every fill, including search results and the page-1
        // reload.
        currentPage++;
        goodsMagNewAdapter.loadMoreComplete();
    }

    /**
     * 重写keydown方法,返回键关闭当前界面
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen and consumes the event, so the base handling runs only for
        // other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //商铺商品数据点击事件
    @OnClick({R.id.rl_back, R.id.tv_goodsmag_category, R.id.iv_goodsmag_addgoods})
    public void onClick(View view) {
        switch (view.getId()) {
            //返回键关闭当前界面
            case R.id.rl_back:
                finish();
                break;
            //商品分类，跳转至商品分类界面修改/添加分类操作
            case R.id.tv_goodsmag_category:
                // In demo mode the two listed shop ids may only view data; otherwise the class is
                // recorded in CustomApp.ActivityJump before the category screen opens with the
                // name "GoodsManageActivity", and this screen finishes.
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                } else {
                    CustomApp.ActivityJump = getClass();
                    ActivityJump.JumpWithActivityName(this, ProductsCategoryActivity.class, "GoodsManageActivity");
                    finish();
                }
                break;
            //添加商品
            case R.id.iv_goodsmag_addgoods:
                // Opens the add screen, stores this activity in the shared activityJump map and
                // closes itself; this path has no demo-mode check.
                ActivityJump.toActivity(this, AddProductsActivity.class);
                CustomApp.activityJump.put("activityName", this);
                finish();
                break;
        }
    }

    //友盟页面统计开始
    @Override
    protected void onResume() {
        super.onResume();
        // The page label must match the one passed to onPageEnd in onPause so the Umeng analytics
        // agent can pair the start and end of each visit.
        MobclickAgent.onPageStart("商品管理界面");
        MobclickAgent.onResume(this);
    }
    //友盟页面统计结束
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("商品管理界面");
        MobclickAgent.onPause(this);
    }

    //商品列表加载更多
    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is turned off while a page is loading so a refresh cannot reset
        // currentPage mid-load; both outcomes in getList turn it back on.
        slRefresh.setEnabled(false);
        getList(currentPage);
    }

    //商品列表下拉刷新
    @Override
    public void onRefresh() {
        // Load-more is turned off so a pending load-more cannot append to the cleared list; the
        // page-1 success branch in getList turns it back on.
        goodsMagNewAdapter.setEnableLoadMore(false);
        mList.clear();
        currentPage = 1;
        getList(currentPage);
        goodsMagNewAdapter.setNewData(mList);
    }
}
