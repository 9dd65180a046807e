/*
 * Lists one category's products for the current shop page by page, with pull-to-refresh and
 * loading more when the list is scrolled to the bottom. The category comes from
 * CustomApp.products: its product id is sent as the category id and its name becomes the title.
 * getProductsByCategoryId loads the page in currentPage, replaces the static productsMsgList with
 * it and sets a new adapter. loadmore fetches the next page and appends it to the same list. A
 * pull posts message 0 to the handler, which resets to page 1. The scroll listener advances
 * currentPage and calls loadmore, but only while neither isLoad nor isPull is set. Tapping a row
 * opens EditGoodsActivity with that product's fields.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ProductAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*************************************************************************
 * **********************************************************************
 * *********按标签显示商品列表*********************************************************
 * **********************************************************************
 *************************************************************************/

public class ProductActivity extends Activity implements View.OnClickListener
{
    /**
     * Static, so it belongs to the class rather than one instance; the first-page load clears it,
     * loadmore appends to it, and the item click reads from it by position.
     */
    private static ArrayList<ProductsMsg> productsMsgList = new ArrayList<>();
    /**
     * Footer row inflated in initView; it is hidden except while a load-more is in progress.
     */
    private View loadmore;  //上拉加载更多
    /**
     * Page number sent with each request, starting at 1; a first-page response overwrites it with
     * the server's currentPage, the scroll path increments it before loadmore, and a failed
     * loadmore decrements it.
     */
    private int currentPage = 1;
    private TextView tv_item_loadmore;
    private int count;
    /**
     * Total page count from the last first-page response; when it is 1 or equals currentPage, no
     * further page is requested.
     */
    private int pageCount;
    private int visibleItemCount;
    private RefreshableView refrelash_product;
    /**
     * Set by onScroll when the last row is visible, and reset by the idle scroll event that starts
     * a load attempt.
     */
    boolean isLastRow = false;
    /**
     * Created in onCreate after the first request has been issued; the pull-refresh path and the
     * delayed load-more both run through it.
     */
    private Handler handler;
    private ListView lv_product;
    private RelativeLayout rl_product_back;  //返回
    private ImageView iv_product_add;   //添加商品
    private TextView tv_product_title;  //标签标题
    private ProductAdapter productAdapter;
    private RelativeLayout rl_lodeImage;
    /**
     * True from just before a load-more request until its response arrives, whether it succeeds or
     * fails.
     */
    private boolean isLoad = false;
    /**
     * True from a pull-refresh until a successful first-page response, and blocks load-more in the
     * meantime.
     */
    private boolean isPull = false;
    private TextView tv_product_text;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //stateHidden  默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 19)
        {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);
        }
        setContentView(R.layout.activity_product);
        initView();
        initEvent();
        //根据标签id获取商品
        getProductsByCategoryId(CustomApp.products.getProduct_id());
        //刷新控件
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Only Refresh sends message 0; it restarts from page 1 and flags a pull before
                // fetching again.
                if (msg.what == 0)
                {
                    currentPage = 1;
                    isPull = true;
                    getProductsByCategoryId(CustomApp.products.getProduct_id());
                }
            }
        };
    }

    //3)状态栏透明
    @TargetApi(19)
    private void setTranslucentStatus(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        } else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    //根据标签id获取商品
    private void getProductsByCategoryId(String id)
    {
        GoodsHttp.getProductsByCategoryId(id, CustomApp.shopId, currentPage, new ReListener(this)
        {
            @Override
            public void result(int code, Object result)
            {
                super.result(code, result);
                if (code == 0)
                {
                    // The response object carries a "pager" object with currentPage and pageCount,
                    // plus a "products" array.
                    JSONObject pagerObj = JsUtils.getJsobjectByName("pager", (JSONObject) result);
                    currentPage = JsUtils.getIntByName("currentPage", pagerObj);
                    pageCount = JsUtils.getIntByName("pageCount", pagerObj);
                    // Clearing before parsing makes this a replacement load: after pages 1 to 3
                    // have been appended, a refresh leaves only page 1's items.
                    productsMsgList.clear();
                    ProductsMsg productsMsg;
                    JSONArray productArray = JsUtils.getjsonArrayByName("products", (JSONObject) result);
                    for (int i = 0; i < productArray.length(); i++)
                    {
                        productsMsg = new ProductsMsg();
                        JSONObject productObj = JsUtils.getJsobjectByPosition(productArray, i);
                        String name = JsUtils.getValueByName("name", productObj);
                        String product_id = JsUtils.getValueByName("product_id", productObj);
                        String stocks = JsUtils.getValueByName("stocks", productObj);
                        String category_name = JsUtils.getValueByName("category_name", productObj);
                        String out_price = JsUtils.getValueByName("out_price", productObj);
                        String is_server = JsUtils.getValueByName("is_server", productObj);
                        JSONArray imagesArray = JsUtils.getjsonArrayByName("images", productObj);
                        List<String> imageList = new ArrayList<String>();
                        // A product with no "images" array gets a one-element list holding an
                        // empty string, so imageList is never empty.
                        if (imagesArray == null)
                        {
                            imageList.add("");
                        } else
                        {
                            //将图片全部放在一起
                            for (int j = 0; j < imagesArray.length(); j++)
                            {
                                JSONObject ob = JsUtils.getJsobjectByPosition(imagesArray, j);
                                String ul = JsUtils.getValueByName("image_url", ob);
                                imageList.add(ul);
                            }
                        }
                        // The first image's URL is also stored on its own as the row's main image.
                        JSONObject imageObj = JsUtils.getJsobjectByPosition(imagesArray, 0);
                        String image_url = JsUtils.getValueByName("image_url", imageObj);
                        productsMsg.setImage_url(image_url);
                        productsMsg.setName(name);
                        productsMsg.setProduct_id(product_id);
                        productsMsg.setStocks(stocks);
                        productsMsg.setCategory_name(category_name);
                        productsMsg.setOut_price(out_price);
                        productsMsg.setIs_server(is_server);
                        productsMsg.setImageList(imageList);
                        productsMsgList.add(productsMsg);
                    }
                    // An empty page hides the list and shows tv_product_text instead.
                    if (productsMsgList.size() == 0)
                    {
                        lv_product.setVisibility(View.GONE);
                        tv_product_text.setVisibility(View.VISIBLE);
                    } else
                    {
                        lv_product.setVisibility(View.VISIBLE);
                        tv_product_text.setVisibility(View.GONE);
                        // A new adapter is set on every non-empty first-page load, and this is the
                        // adapter loadmore later notifies.
                        productAdapter = new ProductAdapter(context, productsMsgList);
                        lv_product.setAdapter(productAdapter);
                    }
                    // isPull is cleared only on code 0, so after a failed refresh load-more stays
                    // blocked.
                    isPull = false;
                }
            }
        });
    }

    private void initEvent()
    {
        rl_product_back.setOnClickListener(this);
        iv_product_add.setOnClickListener(this);
        //根据标签id获取要修改的数据
        lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The footer is added as non-selectable, so the clicked position maps directly to
                // an index in productsMsgList.
                ProductsMsg productsMsg = productsMsgList.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("productId", productsMsg.getProduct_id());
                bundle.putString("category_id", productsMsg.getCategory_id());
                bundle.putString("name", productsMsg.getName());
                bundle.putString("inPrice", productsMsg.getIn_price());
                bundle.putString("outPrice", productsMsg.getOut_price());
                bundle.putString("stocks", productsMsg.getStocks());
                bundle.putString("mark", productsMsg.getMark());
                bundle.putString("is_server", productsMsg.getIs_server());
                bundle.putString("image_url", productsMsg.getImage_url());
                bundle.putString("category_name", productsMsg.getCategory_name());
                bundle.putString("supplier", productsMsg.getSupplier());
                //获取商品图片
                bundle.putStringArrayList("imageList", (ArrayList<String>) productsMsg.getImageList());
                intent.putExtras(bundle);
                intent.setClass(ProductActivity.this, EditGoodsActivity.class);
                startActivity(intent);
                // Records this activity in the shared CustomApp.activityJump map under
                // "activityName" after starting the editor.
                CustomApp.activityJump.put("activityName", ProductActivity.this);
            }
        });
        refrelash_product.setOnRefreshListener(new RefreshableView.PullToRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Runs the delayed reload each time the user pulls down.
                Refresh();
            }
        }, refrelash_product.getId());
    }

    private void Refresh()
    {
        try
        {
            // Waits 800 ms on whichever thread calls onRefresh, then hands the reload to the
            // handler, which was created on the main thread in onCreate.
            Thread.sleep((long) 800);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        // Called right after the message is posted, so the pull indicator closes before the reload
        // finishes.
        refrelash_product.finishRefreshing();
    }

    private void initView()
    {
        lv_product = findViewById(R.id.lv_product);
        rl_product_back = findViewById(R.id.rl_product_back);
        iv_product_add = findViewById(R.id.iv_product_add);
        tv_product_title = findViewById(R.id.tv_product_title);
        tv_product_text =  findViewById(R.id.tv_product_text);
        loadmore = getLayoutInflater().inflate(R.layout.item_lodamore, null);
        tv_item_loadmore = loadmore.findViewById(R.id.tv_lodemore);
        rl_lodeImage =  loadmore.findViewById(R.id.rl_lodeImage);
        // Added as non-selectable before any adapter is set, and hidden until a load-more starts.
        lv_product.addFooterView(loadmore, null, false);
        loadmore.setVisibility(View.GONE);
        //下拉刷新
        refrelash_product = findViewById(R.id.refrelash_product);
        //商品标签标题
        tv_product_title.setText(CustomApp.products.getName());
        //滑动监听
        lv_product.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Load-more starts only when scrolling has stopped at the last row and neither a
                // load-more nor a refresh is flagged.
                if (!isLoad && !isPull && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    loadmore.setVisibility(View.VISIBLE);
                    tv_item_loadmore.setText("加载中");
                    // The page check runs 800 ms later on the handler, using the currentPage and
                    // pageCount values at that moment.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // With pageCount 3 and currentPage 3, this shows the finished text and
                            // hides the footer; with currentPage 2, the else branch requests page
                            // 3.
                            if (pageCount == 1 || pageCount == currentPage)
                            {
                                tv_item_loadmore.setText("数据加载完毕");
                                loadmore.setVisibility(View.GONE);
                                refrelash_product.finishRefreshing();
                            } else
                            {
                                // isLoad is set before the request so later idle events cannot
                                // start a second one. loadmore clears it when the response arrives.
                                isLoad = true;
                                currentPage += 1;
                                loadmore();
                            }
                        }
                    }, 800);
                    // Reset right away, so another attempt needs onScroll to see the last row
                    // again.
                    isLastRow = false;
                    refrelash_product.finishRefreshing();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                ProductActivity.this.visibleItemCount = visibleItemCount;
                // Keeps the footer text at the finished message whenever the last page has already
                // been reached.
                if (pageCount == 1 || pageCount == currentPage)
                {
                    tv_item_loadmore.setText("数据加载完毕");
                }
                // The total includes the footer row: with first 5, visible 6 and total 11, the
                // bottom of the list is on screen.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0)
                {
                    isLastRow = true;
                }
            }
        });

    }

    private void loadmore()
    {
        // The same request as the first-page load, sent with the already incremented currentPage;
        // this path does not read the pager object.
        GoodsHttp.getProductsByCategoryId(CustomApp.products.getProduct_id(), CustomApp.shopId, currentPage, new ReListener(ProductActivity.this)
        {
            @Override
            public void result(int code, Object result)
            {
                super.result(code, result);
                if (code == 0)
                {
                    JSONArray productArray = JsUtils.getjsonArrayByName("products", (JSONObject) result);
                    ProductsMsg productsMsg;
                    ArrayList<ProductsMsg> productsMsgs = new ArrayList<>();
                    for (int i = 0; i < productArray.length(); i++)
                    {
                        productsMsg = new ProductsMsg();
                        JSONObject productObj = JsUtils.getJsobjectByPosition(productArray, i);
                        String name = JsUtils.getValueByName("name", productObj);
                        String product_id = JsUtils.getValueByName("product_id", productObj);
                        String stocks = JsUtils.getValueByName("stocks", productObj);
                        String category_name = JsUtils.getValueByName("category_name", productObj);
                        String out_price = JsUtils.getValueByName("out_price", productObj);
                        String is_server = JsUtils.getValueByName("is_server", productObj);
                        JSONArray imagesArray = JsUtils.getjsonArrayByName("images", productObj);
                        List<String> imageList = new ArrayList<String>();
                        if (imagesArray == null)
                        {
                            imageList.add("");
                        } else
                        {
                            //将图片全部放在一起
                            for (int j = 0; j < imagesArray.length(); j++)
                            {
                                JSONObject ob = JsUtils.getJsobjectByPosition(imagesArray, j);
                                String ul = JsUtils.getValueByName("image_url", ob);
                                imageList.add(ul);
                            }
                        }
                        JSONObject imageObj = JsUtils.getJsobjectByPosition(imagesArray, 0);
                        String image_url = JsUtils.getValueByName("image_url", imageObj);
                        productsMsg.setImage_url(image_url);
                        productsMsg.setName(name);
                        productsMsg.setProduct_id(product_id);
                        productsMsg.setStocks(stocks);
                        productsMsg.setCategory_name(category_name);
                        productsMsg.setOut_price(out_price);
                        productsMsg.setIs_server(is_server);
                        productsMsg.setImageList(imageList);
                        productsMsgs.add(productsMsg);
                    }
                    // Appending and notifying the existing adapter keeps the list in place, unlike
                    // the first-page path, which sets a new adapter.
                    productsMsgList.addAll(productsMsgs);
                    productAdapter.notifyDataSetChanged();
                    isLoad = false;
                } else
                {
                    // On failure the page number is rolled back, so the next attempt asks for the
                    // same page again.
                    currentPage -= 1;
                    isLoad = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_product_back:
                finish();
                break;
            case R.id.iv_product_add:
                // Opening AddProductsActivity also records this activity in activityJump and
                // closes it.
                ActivityJump.toActivity(this, AddProductsActivity.class);
                CustomApp.activityJump.put("activityName", this);
                finish();
                break;
        }
    }

    //屏蔽系统的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the activity and returns true to consume the event; other keys go
                // to the superclass.
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The Umeng analytics page start here is paired with the page end in onPause under the
        // same page name.
        MobclickAgent.onPageStart("商品界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("商品界面");
        MobclickAgent.onPause(this);
    }
}
