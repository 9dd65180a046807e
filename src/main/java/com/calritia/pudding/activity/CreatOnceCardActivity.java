/*
 * Lists the shop's once-card templates and lets the user add rows, attach a service product to a
 * new row, and delete rows. onCreate starts two independent requests: getOnceCards rebuilds
 * onceCardMsgList for CreateOnceCardAdapter, and getServices fills serviceList page by page for
 * the product picker dialog. The picker and the delete confirmation are separate steps, so
 * choosePos and deletePos carry the row index from the adapter callback to the dialog's handler.
 * Each change to onceCardMsgList is followed by showNoData and notifyDataSetChanged so the
 * empty-list notice and the list stay in step.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.CreateOnceCardAdapter;
import com.calritia.pudding.adapter.ServerProductAdapter;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.OnceCardMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 次卡设置
 * The shop's once-card templates. The add control appends an empty row; its product area opens a
 * picker of the shop's service products, and the row's own save button creates the card
 * (CreateOnceCardAdapter calls addOnceCards / updateCardName). Delete goes through
 * ShopHttp.delOnceCard.
 */
public class CreatOnceCardActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {

    private LinearLayout ll_creatOnceCard_back;
    private TextView tv_creatOnceCard_add, tv_creatOnceCard_noData;
    private ListView lv_creatOnceCard;
    private AVLoadingIndicatorView av_creatOnceCard;
    /**
     * The adapter is handed this list itself, so rows are added, cleared and removed in place
     * rather than replacing the list.
     */
    private ArrayList<OnceCardMsg> onceCardMsgList = new ArrayList<>();
    private CreateOnceCardAdapter createOnceCardAdapter;
    // 服务类商品（选择关联商品）
    private List<ProductsMsg> serviceList = new ArrayList<>();
    /**
     * Built over serviceList, which getServices appends to as pages arrive.
     */
    private ServerProductAdapter serverProductAdapter;
    /**
     * Created once in initView and shown again for each row that picks a product.
     */
    private AlertDialog productDialog;
    /**
     * Row index recorded when a row's product area is tapped, read by the picker's item click.
     */
    private int choosePos;
    /**
     * Row index recorded when a row's delete is tapped, read by delOnceCard after the
     * confirmation.
     */
    private int deletePos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_once_card);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        initView();
        getOnceCards();
        getServices(1);
    }

    private void initView() {
        ll_creatOnceCard_back = (LinearLayout) findViewById(R.id.ll_creatOnceCard_back);
        tv_creatOnceCard_add = (TextView) findViewById(R.id.tv_creatOnceCard_add);
        tv_creatOnceCard_noData = (TextView) findViewById(R.id.tv_creatOnceCard_noData);
        lv_creatOnceCard = (ListView) findViewById(R.id.lv_creatOnceCard);
        av_creatOnceCard = (AVLoadingIndicatorView) findViewById(R.id.av_creatOnceCard);
        ll_creatOnceCard_back.setOnClickListener(this);
        tv_creatOnceCard_add.setOnClickListener(this);
        createOnceCardAdapter = new CreateOnceCardAdapter(this, onceCardMsgList);
        createOnceCardAdapter.setOnMyItemClickListener(new CreateOnceCardAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, Object object) {
                // A saved card keeps its product; only new rows pick one.
                if (((OnceCardMsg) object).getCard_id() != null) {
                    ToasUtils.toastShort(CreatOnceCardActivity.this, "已保存的次卡不能修改关联商品");
                    return;
                }
                choosePos = position;
                // An empty list also covers the time before the first getServices page has
                // returned.
                if (serviceList.size() == 0) {
                    ToasUtils.toastShort(CreatOnceCardActivity.this, "请先添加服务类商品");
                } else {
                    productDialog.show();
                }
            }

            @Override
            public void onMyDeleteClick(int position, Object object) {
                deletePos = position;
                // A row without card_id has no server record, so it goes without a confirmation or
                // a request.
                if (((OnceCardMsg) object).getCard_id() == null) {
                    // 未保存的行直接移除
                    removeRow(position);
                } else {
                    new RemindDialog(CreatOnceCardActivity.this, "删除次卡")
                            .setTitle("温馨提示")
                            .setMid("确定删除该次卡吗？")
                            .setCancelColor(R.color.white_background)
                            .setEntryColor(R.color.white_background)
                            .setTv_cancel_dialog_text("取消")
                            .setTv_entry_dialog_text("删除")
                            .setCallBack(CreatOnceCardActivity.this)
                            .showDialog();
                }
            }
        });
        lv_creatOnceCard.setAdapter(createOnceCardAdapter);

        // 选择关联服务的对话框
        ListView lv_products = new ListView(this);
        serverProductAdapter = new ServerProductAdapter(this, serviceList);
        lv_products.setAdapter(serverProductAdapter);
        lv_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductsMsg productsMsg = serviceList.get(position);
                // Works on the row at choosePos, recorded before the dialog opened; the card name
                // is taken from the product so a new row starts with the service's name.
                OnceCardMsg onceCardMsg = onceCardMsgList.get(choosePos);
                onceCardMsg.setProductsMsg(productsMsg);
                onceCardMsg.setCard_name(productsMsg.getName());
                onceCardMsg.setNew(true);
                onceCardMsg.setEdited(true);
                createOnceCardAdapter.notifyDataSetChanged();
                productDialog.dismiss();
            }
        });
        productDialog = new AlertDialog.Builder(this).setTitle("选择关联服务").setView(lv_products).create();
    }

    private void getOnceCards() {
        // The spinner is hidden on any response code, success or not.
        av_creatOnceCard.smoothToShow();
        ShopHttp.getOnceCards(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                av_creatOnceCard.smoothToHide();
                if (code == 0) {
                    JSONArray onceCardArray = (JSONArray) result;
                    // Cleared before refilling so a reload does not duplicate rows; a null array
                    // leaves the list empty and brings up the no-data notice.
                    onceCardMsgList.clear();
                    if (onceCardArray != null) {
                        for (int i = 0; i < onceCardArray.length(); i++) {
                            JSONObject onceCardObj = JsUtils.getJsobjectByPosition(onceCardArray, i);
                            OnceCardMsg onceCardMsg = new OnceCardMsg(i);
                            onceCardMsg.setCard_id(JsUtils.getValueByName("card_id", onceCardObj));
                            onceCardMsg.setCard_name(JsUtils.getValueByName("card_name", onceCardObj));
                            // 每张次卡只关联一个商品
                            JSONArray productArray = JsUtils.getjsonArrayByName("products", onceCardObj);
                            JSONObject productObj = JsUtils.getJsobjectByPosition(productArray, 0);
                            ProductsMsg productsMsg = new ProductsMsg();
                            productsMsg.setProduct_id(JsUtils.getValueByName("product_id", productObj));
                            productsMsg.setName(JsUtils.getValueByName("name", productObj));
                            onceCardMsg.setProductsMsg(productsMsg);
                            onceCardMsgList.add(onceCardMsg);
                        }
                    }
                    showNoData();
                    createOnceCardAdapter.notifyDataSetChanged();
                }
                super.result(code, result);
            }
        });
    }

    /**
     * Loads the service products (is_server "1") page by page until the last page.
     */
    private void getServices(final int page) {
        // "1" selects service products; the chain starts at page 1 from onCreate.
        GoodsHttp.getListBuyService(CustomApp.shopId, "1", page, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONArray productArray = JsUtils.getjsonArrayByName("products", (JSONObject) result);
                    JSONObject pagerObj = JsUtils.getJsobjectByName("pager", (JSONObject) result);
                    if (productArray != null) {
                        for (int i = 0; i < productArray.length(); i++) {
                            JSONObject productObj = JsUtils.getJsobjectByPosition(productArray, i);
                            ProductsMsg productsMsg = new ProductsMsg();
                            productsMsg.setProduct_id(JsUtils.getValueByName("product_id", productObj));
                            productsMsg.setName(JsUtils.getValueByName("name", productObj));
                            productsMsg.setOut_price(JsUtils.getValueByName("out_price", productObj));
                            List<String> imageList = new ArrayList<>();
                            JSONArray imagesArray = JsUtils.getjsonArrayByName("images", productObj);
                            if (imagesArray != null) {
                                for (int j = 0; j < imagesArray.length(); j++) {
                                    imageList.add(JsUtils.getValueByName("image_url", JsUtils.getJsobjectByPosition(imagesArray, j)));
                                }
                            }
                            productsMsg.setImageList(imageList);
                            // Results are appended and never cleared, since this chain runs once
                            // from onCreate.
                            serviceList.add(productsMsg);
                        }
                    }
                    serverProductAdapter.notifyDataSetChanged();
                    // Each page asks for the next until page reaches pageCount: with pageCount 3
                    // the requests go to pages 1, 2 and 3, one after another. A failed page ends
                    // the chain with the pages loaded so far.
                    if (page < JsUtils.getIntByName("pageCount", pagerObj)) {
                        getServices(page + 1);
                    }
                }
                super.result(code, result);
            }
        });
    }

    private void delOnceCard() {
        // The card is captured now and looked up again with indexOf on success, because rows may
        // have been added or removed while the request ran.
        final OnceCardMsg onceCardMsg = onceCardMsgList.get(deletePos);
        ShopHttp.delOnceCard(CustomApp.shopId, onceCardMsg.getCard_id(), new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    int position = onceCardMsgList.indexOf(onceCardMsg);
                    // A negative index means the row is already gone, and nothing is removed.
                    if (position >= 0) {
                        removeRow(position);
                    }
                    ToasUtils.toastShort(CreatOnceCardActivity.this, "次卡已删除");
                }
                super.result(code, result);
            }
        });
    }

    private void removeRow(int position) {
        // Removing by index shifts later rows up, which is why delOnceCard recomputes the index
        // instead of reusing deletePos.
        onceCardMsgList.remove(position);
        showNoData();
        createOnceCardAdapter.notifyDataSetChanged();
    }

    private void showNoData() {
        tv_creatOnceCard_noData.setVisibility(onceCardMsgList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_creatOnceCard_back:
                finish();
                break;
            case R.id.tv_creatOnceCard_add:
                // 新增一行空次卡
                onceCardMsgList.add(new OnceCardMsg(onceCardMsgList.size()));
                showNoData();
                createOnceCardAdapter.notifyDataSetChanged();
                // Scrolls so the appended row, now the last one, is in view.
                lv_creatOnceCard.setSelection(onceCardMsgList.size() - 1);
                break;
        }
    }

    @Override
    public void cancelCallBack(String tag) {
    }

    @Override
    public void entryCallBack(String tag) {
        switch (tag) {
            case "删除次卡":
                // Reached only when the dialog's tag "删除次卡" matches this case label.
                delOnceCard();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unsaved rows exist only in onceCardMsgList, so they are dropped when the page
            // closes.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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

    @Override
    protected void onResume() {
        super.onResume();
        // The page name matches the one in onPause so the analytics start and end pair up.
        MobclickAgent.onPageStart("次卡设置");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("次卡设置");
        MobclickAgent.onPause(this);
    }
}
