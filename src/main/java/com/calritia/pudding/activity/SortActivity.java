/*
 * Lets a shop owner reorder either the shop's top-level categories or the products inside one
 * category by long-press dragging rows in a list, then uploads the new order. onCreate picks the
 * mode from the launch extras: with no extras it loads categories, otherwise it reads a category
 * id and loads that category's products. A null categoryId later selects the category path in the
 * drag, save and dialog handlers. Both loaders fill a list field and hand it to a
 * SortCategoryAdapter; drags swap entries in that same list, and saving reads the order back from
 * the adapter and sends descending sort values. A finished drag reveals the save button and marks
 * unsaved changes, which the back row then guards with a confirm dialog.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.SortCategoryAdapter;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ProductCategoryMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.CategoryHttp;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back row and the save text, and as the callback target for
 * the discard-changes dialog.
 */
public class SortActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {

    /**
     * Reacts only to message code 0, which triggers the category-order upload; a JSONException
     * there is printed and dropped.
     */
    private Handler handler;
    //----大分类-----
    private ArrayList<ProductCategoryMsg> productCategoryMsgList;//大分类采集到的数据列表
    //-----商品--------
    private ArrayList<ProductsMsg> productsMsgList;//点进小分类下所有商品列表
    /**
     * Created only after a successful load; the drag callbacks and the upload methods all read
     * from it.
     */
    private SortCategoryAdapter sortCategoryAdapter;
    private RecyclerView recyclerView_sort;
    private TextView tv_sort_title, tv_sort_save;
    private RelativeLayout rl_sort_back;
    /**
     * Null in category mode; a non-null value selects product mode in every mode check below.
     */
    private String categoryId;
    /**
     * Set once a drag ends; only the back-row click reads it, to decide whether to prompt before
     * leaving.
     */
    private boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag and tint need API 19 (KitKat); older versions keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            //通过第三方框架设置成沉浸式状态栏
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        setContentView(R.layout.activity_sort);
        // Extras are read before initView but acted on after it, because the title view and the
        // recycler view must exist before the title is set and before the loaders attach adapters.
        Bundle bundle = getIntent().getExtras();
        initView();
        initEvent();

        if (bundle == null) {
            getCategoryData();
            tv_sort_title.setText("编辑大分类");
        } else {
            tv_sort_title.setText("编辑商品顺序");//小分类排序
            categoryId = bundle.getString("categoryId");
            getProductsByCategoryId();//获取小分类下所有商品
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    try {
                        updateCategory();//修改大分类排序
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    /**
     * 获取大分类数据
     */
    private void getCategoryData() {
        // On code 0, expects a JSONArray of objects with name and category_id. The list is rebuilt
        // from scratch on each success, so stale entries are dropped. If the array is null, the
        // list stays empty and no adapter is set.
        GoodsHttp.getCategory(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONArray categoryArray = (JSONArray) result;
                    productCategoryMsgList = new ArrayList<>();
                    if (categoryArray != null) {
                        for (int i = 0; i < categoryArray.length(); i++) {
                            ProductCategoryMsg productCategoryMsg = new ProductCategoryMsg();
                            JSONObject category = JsUtils.getJsobjectByPosition(categoryArray, i);
                            String catagoryname = JsUtils.getValueByName("name", category);
                            String catagoryid = JsUtils.getValueByName("category_id", category);
                            productCategoryMsg.setName(catagoryname);
                            productCategoryMsg.setCategory_id(catagoryid);
                            productCategoryMsgList.add(productCategoryMsg);
                        }
                        // The category list goes in the third argument and the product slot is
                        // null; product mode does the reverse.
                        sortCategoryAdapter = new SortCategoryAdapter(SortActivity.this, null,
                                productCategoryMsgList);
                        recyclerView_sort.setAdapter(sortCategoryAdapter);
                    }
                }
                super.result(code, result);
            }
        });
    }


    /**
     * 通过小分类id获取商品
     */
    private void getProductsByCategoryId() {
        // On code 0, the result is a JSONObject whose "products" array gives a name and product_id
        // for each entry. Unlike the category loader, this one attaches an adapter even when the
        // array is missing, showing an empty list.
        GoodsHttp.getProductsByCategoryId(categoryId, CustomApp.shopId, 1, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    JSONArray productsArray = JsUtils.getjsonArrayByName("products", (JSONObject)
                            result);
                    productsMsgList = new ArrayList<>();
                    if (productsArray != null) {
                        for (int i = 0; i < productsArray.length(); i++) {
                            JSONObject productObj = JsUtils.getJsobjectByPosition(productsArray, i);
                            ProductsMsg productsMsg = new ProductsMsg();
                            productsMsg.setName(JsUtils.getValueByName("name", productObj));
                            productsMsg.setProduct_id(JsUtils.getValueByName("product_id", productObj));
                            productsMsgList.add(productsMsg);
                        }
                    }
                    sortCategoryAdapter = new SortCategoryAdapter(SortActivity.this,
                            productsMsgList, null);
                    recyclerView_sort.setAdapter(sortCategoryAdapter);
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tv_sort_title = (TextView) findViewById(R.id.tv_sort_title);
        tv_sort_save = (TextView) findViewById(R.id.tv_sort_save);
        recyclerView_sort = (RecyclerView) findViewById(R.id.recyclerView_sort);
        rl_sort_back = (RelativeLayout) findViewById(R.id.rl_sort_back);
        // A vertical linear layout, so the UP/DOWN drag flags match the direction of the rows.
        recyclerView_sort.setLayoutManager(new LinearLayoutManager(this));
        // INVISIBLE keeps the save button's space in the title bar while it stays hidden until the
        // first drag ends.
        tv_sort_save.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        rl_sort_back.setOnClickListener(this);
        tv_sort_save.setOnClickListener(this);
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Dragging is allowed vertically. Swipe flags are declared, but
                // isItemViewSwipeEnabled returns false so a swipe never starts, which is why
                // onSwiped is empty.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Swapping the backing list keeps the data order in step with the rows. For
                // example, dragging row 0 onto row 1 swaps elements 0 and 1, and
                // notifyItemMoved(0, 1) animates the same move. The swapped list must be the one
                // the adapter was built with, hence the same categoryId test as in onCreate.
                if (categoryId == null) {
                    Collections.swap(productCategoryMsgList, viewHolder.getAdapterPosition(),
                            target.getAdapterPosition());
                } else {
                    Collections.swap(productsMsgList, viewHolder.getAdapterPosition(),
                            target.getAdapterPosition());
                }
                sortCategoryAdapter.notifyItemMoved(viewHolder.getAdapterPosition(),
                        target.getAdapterPosition());
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                //拖动结束后刷新列表并显示保存按钮
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    sortCategoryAdapter.notifyDataSetChanged();
                    isChanged = true;
                    tv_sort_save.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                //是否支持长按拖动
                return true;
            }
        });
        // Attaching the helper links long-press dragging to the list; without it none of the
        // callbacks above fire.
        helper.attachToRecyclerView(recyclerView_sort);
    }

    /**
     * 设置电量条状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets the translucent-status bit; AND with its complement clears only that bit and
        // leaves the other window flags intact.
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
            case R.id.rl_sort_back:
                // With changes pending, the dialog is tagged "排序" so cancelCallBack and
                // entryCallBack can recognise it. Its confirm button saves; its cancel button
                // leaves without saving.
                if (isChanged) {
                    RemindDialog dialog = new RemindDialog(this, "排序");
                    dialog.setTitle("温馨提示").setMid("您的改动尚未保存，是否放弃改动？").setEntryColor(R.color.white_background)
                            .setCancelColor(R.color.white_background).setTv_entry_dialog_text("立即保存")
                            .setTv_cancel_dialog_text("返回").setCallBack(this).showDialog();
                } else {
                    ActivityJump.toActivity(this, ProductsCategoryActivity.class);
                    finish();
                }
                break;
            case R.id.tv_sort_save:
                // The same mode test as in onMove picks which upload to send. A JSONException
                // while building the request is printed and nothing is sent.
                if (categoryId == null) {
                    try {
                        updateCategory();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        updateProductSort();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    /**
     * 保存大分类
     *
     * @throws JSONException
     */
    private void saveCategory() throws JSONException {
        // Builds an "edit" array of categoryId and name pairs in the current list order, with no
        // sort values, and posts it with the shop id. The reply goes to ReListener unchanged.
        ArrayList<ProductCategoryMsg> productsMsgList = sortCategoryAdapter.getProductCategoryMsgList();
        JSONObject object = new JSONObject();
        JSONArray data = new JSONArray();
        int size = productsMsgList.size();
        for (int i = 0; i < size; i++) {
            JSONObject productObj = new JSONObject();
            productObj.put("categoryId", productsMsgList.get(i).getCategory_id());
            productObj.put("name", productsMsgList.get(i).getName());
            data.put(productObj);
        }
        object.put("edit", data);
        object.put("shopId", CustomApp.shopId);
        CategoryHttp.saveCategory(this, object, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
            }
        });
    }

    /**
     * 修改大分类排序
     *
     * @throws JSONException
     */
    private void updateCategory() throws JSONException {
        // Order is encoded as sort = size - i, so the top row gets the largest value: with 3
        // categories, rows 0, 1 and 2 send sort 3, 2 and 1. The name is sent again with each id.
        ArrayList<ProductCategoryMsg> productsMsgList = sortCategoryAdapter.getProductCategoryMsgList();
        JSONObject object = new JSONObject();
        JSONArray data = new JSONArray();
        int size = productsMsgList.size();
        for (int i = 0; i < size; i++) {
            JSONObject productObj = new JSONObject();
            productObj.put("categoryId", productsMsgList.get(i).getCategory_id());
            productObj.put("name", productsMsgList.get(i).getName());
            productObj.put("sort", size - i);
            data.put(productObj);
        }
        object.put("data", data);
        object.put("shopId", CustomApp.shopId);
        CategoryHttp.updateCategorySort(this, object, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // The activity returns to ProductsCategoryActivity only on code 0; on any other
                // code it stays open with the reordered list.
                if (code == 0) {
                    ActivityJump.toActivity(SortActivity.this, ProductsCategoryActivity.class);
                    finish();
                }
                super.result(code, result);
            }
        });
    }

    /**
     * 保存商品排序（编辑商品顺序）
     *
     * @throws JSONException
     */
    private void updateProductSort() throws JSONException {
        // Uses the same descending scheme as updateCategory, but each entry carries only productId
        // and sort: 4 products give sort 4, 3, 2, 1 from top to bottom.
        ArrayList<ProductsMsg> productsMsgList = sortCategoryAdapter.getProductsMsgList();
        JSONObject object = new JSONObject();
        JSONArray data = new JSONArray();
        int size = productsMsgList.size();
        for (int i = 0; i < size; i++) {
            JSONObject productObj = new JSONObject();
            productObj.put("productId", productsMsgList.get(i).getProduct_id());
            productObj.put("sort", size - i);
            data.put(productObj);
        }
        object.put("data", data);
        object.put("shopId", CustomApp.shopId);
        GoodsHttp.updateProductSort(this, object, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    // finish() only marks the activity to close, so the jump on the next line
                    // still runs from this instance.
                    finish();
                    ActivityJump.toActivity(SortActivity.this, ProductsCategoryActivity.class);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes straight to ProductsCategoryActivity without checking
        // isChanged, so it never shows the unsaved-changes dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityJump.toActivity(this, ProductsCategoryActivity.class);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void cancelCallBack(String tag) {
        // Cancel ("返回") discards the reordering and returns to ProductsCategoryActivity.
        switch (tag) {
            case "排序":
                ActivityJump.toActivity(this, ProductsCategoryActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void entryCallBack(String tag) {
        // Confirm ("立即保存") runs the same mode-dependent upload as the save button; the activity
        // leaves only in that upload's success callback.
        switch (tag) {
            case "排序":
                if (categoryId == null) {
                    try {
                        updateCategory();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        updateProductSort();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
