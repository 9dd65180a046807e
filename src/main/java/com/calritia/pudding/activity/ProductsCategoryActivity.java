/*
 * Shows a shop's product categories in two levels: big categories in the left list and, for the
 * selected one, its small categories in the right list. onCreate looks up the views, wires the
 * listeners, then calls getCategoryData, which fetches the tree through GoodsHttp; getCategory
 * parses it into productCategoryMsgList, publishes it to CustomApp.categoryMsgList and builds both
 * adapters. mPosition is the shared selection index read by the refresh, by item clicks, by adding
 * a small category and by the edit screen's intent. The add dialogs report back through the
 * tag-keyed callbacks, and a successful add refetches the whole tree.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.CategroyAdapter;
import com.calritia.pudding.adapter.SmallCategoryAdapter;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dataBean.ProductCategoryMsg;
import com.calritia.pudding.http.CategoryHttp;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜品界面的分类界面
 */

public class ProductsCategoryActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomDialog.CustomDialogCallBack {
    private ListView lv_productcate_big, lv_productcate_small;
    /**
     * tv_productcate_samll shows the name of the currently selected big category.
     */
    private TextView tv_productcate_addbig, tv_productcate_addsmall, tv_productcate_samll,
            tv_productcate_edit, tv_productsCategory_edit, tv_productcate_fragmet;
    private ImageView iv_editgoods_back;
    /**
     * Inflated footer row appended to the small-category list; it carries the edit-small-category
     * button.
     */
    private View footer;
    /**
     * 大分类的适配器
     */
    private CategroyAdapter categroyAdapter;
    /**
     * 小分类的适配器
     */
    public SmallCategoryAdapter smallCategoryAdapter;
    /**
     * 分类信息的集合
     */
    private ArrayList<ProductCategoryMsg> productCategoryMsgList;
    /**
     * 用来记录 选中的大分类
     */
    public int mPosition = 0;
    /**
     * 用来记录 是否添加了大分类
     */
    private boolean haveBigCategory = false;
    /**
     * Shown when a fetch starts and hidden when it ends, whichever way it ends.
     */
    private AVLoadingIndicatorView av_productCategory;

    /**
     * Order matters: initView must run before initEvent, which attaches listeners to the views it
     * found, and before getCategoryData, which uses the indicator and the lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_category);
        // Status bar tinting is only applied from KitKat (API 19) on, the level
        // setTranslucentStatus is marked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);
        }
        initView();
        initEvent();
        getCategoryData();
    }

    /**
     * Sets or clears only the translucent-status bit and keeps every other window flag: on ORs the
     * bit in, off ANDs with its complement.
     */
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

    private void initEvent() {
        // 大分类的Item点击事件
        lv_productcate_big.setOnItemClickListener(this);
        // 新增大分类
        tv_productcate_addbig.setOnClickListener(this);
        // 新增小分类
        tv_productcate_addsmall.setOnClickListener(this);
        // 返回点击事件
        iv_editgoods_back.setOnClickListener(this);
        // 编辑大分类
        tv_productcate_edit.setOnClickListener(this);
        // 编辑小分类
        tv_productsCategory_edit.setOnClickListener(this);
    }

    private void initView() {
        lv_productcate_big = (ListView) findViewById(R.id.lv_productcate_big);
        tv_productcate_addbig = (TextView) findViewById(R.id.tv_productcate_addbig);
        tv_productcate_addsmall = (TextView) findViewById(R.id.tv_productcate_addsmall);
        iv_editgoods_back = (ImageView) findViewById(R.id.iv_editgoods_back);
        tv_productcate_samll = (TextView) findViewById(R.id.tv_productcate_samll);
        tv_productcate_edit = (TextView) findViewById(R.id.tv_productcate_edit);
        lv_productcate_small = (ListView) findViewById(R.id.lv_productcate_small);
        tv_productcate_fragmet = (TextView) findViewById(R.id.tv_productcate_fragmet);
        av_productCategory = (AVLoadingIndicatorView) findViewById(R.id.av_productCategory);
        // The footer is added here, before any adapter is set in getCategory; older ListView
        // versions require addFooterView to be called before setAdapter.
        footer = LayoutInflater.from(this).inflate(R.layout.footer_products_category, null);
        tv_productsCategory_edit = (TextView) footer
                .findViewById(R.id.tv_productsCategory_edit);
        lv_productcate_small.addFooterView(footer);
    }

    /**
     * Runs on creation and again after every successful add, rebuilding both lists from the server
     * each time.
     */
    public void getCategoryData() {
        // The indicator is hidden again on the empty path, on a non-zero code or at the end of
        // getCategory.
        av_productCategory.smoothToShow();
        GoodsHttp.getCategory(CustomApp.shopId,
                new ReListener(ProductsCategoryActivity.this) {
                    @Override
                    public void result(int code, Object result) {
                        if (code == 0) {
                            JSONArray array = (JSONArray) result;
                            // An empty tree clears the shared list and marks that no big category
                            // exists, so entryCallBack then refuses small-category adds; the
                            // adapters already set are left as they are.
                            if (array == null || array.length() == 0) {
                                av_productCategory.smoothToHide();
                                CustomApp.categoryMsgList = null;
                                haveBigCategory = false;


                                return;
                            }
                            haveBigCategory = true;
                            // A new list on each fetch means a refresh replaces the old entries
                            // instead of appending to them.
                            productCategoryMsgList = new ArrayList<>();
                            getCategory(array);
                        } else {
                            av_productCategory.smoothToHide();
                        }
                        // Runs for every response code except the empty-success case above; for a
                        // non-zero code the indicator is hidden and the base listener handles the result.
                        super.result(code, result);
                    }
                });
    }

    /**
     * 此方法用来显示大分类、小分类列表     @param array
     */
    public void getCategory(JSONArray array) {
        // Each big entry supplies name and category_id, plus an optional "list" array of children
        // read with the same two keys; a missing array gives an empty child list.
        for (int i = 0; i < array.length(); i++) {
            // 构造大分类的分类的信息
            ProductCategoryMsg productCategoryMsg = new ProductCategoryMsg();
            JSONObject object = JsUtils.getJsobjectByPosition(array, i);
            String catagoryname = JsUtils.getValueByName("name", object);
            String catagoryid = JsUtils.getValueByName("category_id", object);
            productCategoryMsg.setName(catagoryname);
            productCategoryMsg.setCategory_id(catagoryid);
            // 构造小分类的分类信息
            JSONArray smallArray = JsUtils.getjsonArrayByName("list", object);
            ArrayList<ProductCategoryMsg> smallProductCategoryList = new ArrayList<>();
            if (smallArray != null) {
                for (int j = 0; j < smallArray.length(); j++) {
                    ProductCategoryMsg samllProductCategoryMsg = new ProductCategoryMsg();
                    JSONObject obj = JsUtils.getJsobjectByPosition(smallArray, j);
                    String name = JsUtils.getValueByName("name", obj);
                    String id = JsUtils.getValueByName("category_id", obj);
                    samllProductCategoryMsg.setName(name);
                    samllProductCategoryMsg.setCategory_id(id);
                    smallProductCategoryList.add(samllProductCategoryMsg);
                }
            }
            productCategoryMsg.setCategoryList(smallProductCategoryList);
            productCategoryMsgList.add(productCategoryMsg);
            // The same list object is assigned on every pass, so once the loop ends the shared
            // field holds every big category.
            CustomApp.categoryMsgList = productCategoryMsgList;
        }
        // 设置大分类和小分类的适配器
        categroyAdapter = new CategroyAdapter(ProductsCategoryActivity.this, productCategoryMsgList);
        lv_productcate_big.setAdapter(categroyAdapter);
        // mPosition is carried over from the last selection, so it must still be a valid index in
        // the new list. A big category with no children is shown as the only row of the small
        // list; for example, a childless "饮品" gives a one-row list holding "饮品" itself.
        if (productCategoryMsgList.get(mPosition).getCategoryList().size() == 0) {
            ArrayList<ProductCategoryMsg> productCategoryMsgList1 = new ArrayList<>();
            productCategoryMsgList1.add(productCategoryMsgList.get(mPosition));
            smallCategoryAdapter = new SmallCategoryAdapter(ProductsCategoryActivity.this, productCategoryMsgList1);
        } else {
            smallCategoryAdapter = new SmallCategoryAdapter(ProductsCategoryActivity.this, productCategoryMsgList.get(mPosition).getCategoryList());
        }
        lv_productcate_small.setAdapter(smallCategoryAdapter);
        categroyAdapter.notifyDataSetChanged();
        categroyAdapter.setChoicePos(mPosition);
        av_productCategory.smoothToHide();
    }

    @Override
    public void onClick(View v) {
        // Back button: if a jump target is set in CustomApp.ActivityJump, that activity is opened
        // first; this screen finishes in both cases.
        switch (v.getId()) {
            case R.id.iv_editgoods_back:
                if (CustomApp.ActivityJump != null) {
                    ActivityJump.toActivity(ProductsCategoryActivity.this,
                            CustomApp.ActivityJump);
                    finish();
                }
                finish();
                break;
            case R.id.tv_productcate_edit:
                // The screen finishes after opening SortActivity, so going back from there does
                // not land here.
                ActivityJump.toActivity(this, SortActivity.class);
                finish();
                break;
            case R.id.tv_productcate_addbig:
                // The dialog tag must match the case strings in entryCallBack and cancelCallBack
                // exactly, because those switches select the action by it.
                new CustomDialog(ProductsCategoryActivity.this, "新增大分类")
                        .setTitle("新增大分类")
                        .setEd_input_dialog_show(true)
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(ProductsCategoryActivity.this)
                        .showDialog();
                break;
            case R.id.tv_productcate_addsmall:
                new CustomDialog(ProductsCategoryActivity.this, "新增小分类")
                        .setTitle("新增小分类")
                        .setEd_input_dialog_show(true)
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(ProductsCategoryActivity.this)
                        .showDialog();
                break;
            // The selected big category's index goes to EditCategoryActivity under the key
            // "position"; this screen stays open beneath it.
            case R.id.tv_productsCategory_edit:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("position", mPosition);
                intent.putExtras(bundle);
                intent.setClass(this, EditCategoryActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void cancelCallBack(String tag, String input) {
        // Cancelling either add dialog does nothing for now.
        switch (tag) {
            // 新增分类
            case "新增大分类":

                break;
            case "新增小分类":
                break;
        }
    }

    @Override
    public void entryCallBack(String tag, String input) {
        switch (tag) {
            // 新增大分类
            case "新增大分类":
                addBigCategory(input);
                break;
            case "新增小分类":
                // Without a big category there is nothing to attach to, and addSmallCategory
                // indexes productCategoryMsgList by mPosition.
                if (!haveBigCategory) {
                    ToasUtils.toastShort(ProductsCategoryActivity.this, "请先添加大分类！");
                    break;
                }
                addSmallCategory(input, mPosition);
                break;
        }
    }

    /**
     * 新增小分类     @param input
     */
    private void addSmallCategory(final String input, int position) {
        // Only a null input is rejected; any other string, empty included, is sent. The new
        // category's parent id is the category_id of the big category at position.
        if (input == null) {
            ToasUtils.toastLong(ProductsCategoryActivity.this, "请输入新增分类");
        } else {
            CategoryHttp.addCategory(CustomApp.shopId,
                    productCategoryMsgList.get(position).getCategory_id(),
                    input,
                    new ReListener(ProductsCategoryActivity.this) {
                        @Override
                        public void result(int code, Object result) {
                            if (code == 0) {
                                getCategoryData();
                                ToasUtils.toastShort(ProductsCategoryActivity.this,
                                        "成功添加 " + input + " 分类");
                            }
                            super.result(code, result);
                        }
                    });
        }
    }

    /**
     * 新增大分类     @param input
     */
    private void addBigCategory(final String input) {
        // Same request as addSmallCategory, but "0" is sent where the parent big category's id
        // would go.
        if (input == null) {
            ToasUtils.toastLong(ProductsCategoryActivity.this, "请输入新增分类");
        } else {
            CategoryHttp.addCategory(CustomApp.shopId,
                    "0",
                    input,
                    new ReListener(ProductsCategoryActivity.this) {
                        @Override
                        public void result(int code, Object result) {
                            // On success the tree is refetched, which rebuilds both adapters while
                            // keeping mPosition, then a toast names the added category; the base
                            // listener handles every code.
                            if (code == 0) {
                                getCategoryData();
                                ToasUtils.toastShort(ProductsCategoryActivity.this,
                                        "成功添加 " + input + " 分类");
                            }
                            super.result(code, result);
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // mPosition is updated first because the childless branch below reads it rather than
        // position.
        mPosition = position;
        String bigCategoryName = productCategoryMsgList.get(position).getName();
        tv_productcate_samll.setText(bigCategoryName);
        tv_productcate_samll.setTextColor(getResources().getColor(R.color.blackText));
        categroyAdapter.notifyDataSetChanged();
        categroyAdapter.setChoicePos(position);
        // Same small-list rule as in getCategory: a big category without children is listed as its
        // own single row.
        if (productCategoryMsgList.get(position).getCategoryList().size() == 0) {
            ArrayList<ProductCategoryMsg> productCategoryMsgList1 = new ArrayList<>();
            productCategoryMsgList1.add(productCategoryMsgList.get(mPosition));
            smallCategoryAdapter = new SmallCategoryAdapter(ProductsCategoryActivity.this, productCategoryMsgList1);
        } else {
            smallCategoryAdapter = new SmallCategoryAdapter(ProductsCategoryActivity.this, productCategoryMsgList.get(position).getCategoryList());
        }
        lv_productcate_small.setAdapter(smallCategoryAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same route as the back button and returns true so the system's
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CustomApp.ActivityJump != null) {
                ActivityJump.toActivity(ProductsCategoryActivity.this,
                        CustomApp.ActivityJump);
                finish();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause for Umeng to pair the page's
        // start and end.
        MobclickAgent.onPageStart("商品分类界面");
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("商品分类界面");
        MobclickAgent.onPause(this);
    }
}
