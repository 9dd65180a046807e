/*
 * Edits one product or service: onCreate copies the extras into fields that keep the original
 * values, fills up to three image slots, and shows everything in the form. save checks the name
 * and price, takes each optional field through value so that a field left empty stays unset when
 * it started unset, and joins the filled image slots into a comma list for
 * GoodsHttp.upDataProduct. Image slots change through GalleryActivity, whose url comes back in
 * onActivityResult into the slot remembered in imagePos, or are cleared in place. The back
 * control, the back key, a successful save and a successful delete all leave through leave.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.ShowImage;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * 编辑商品
 * Opened from ProductActivity and GoodsManageNewActivity with the product's fields as extras; both
 * record themselves in CustomApp.activityJump. Saves through GoodsHttp.upDataProduct, deletes
 * through GoodsHttp.deleteGoods, and leaves like AddProductsActivity: back to the recorded page.
 */
public class EditGoodsActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {

    /**
     * Request code for GalleryActivity, checked in onActivityResult.
     */
    private static final int GALLERY = 5;
    private LinearLayout ll_editGoods_back;
    private TextView tv_editGoods_delete, tv_editGoods_category, tv_editGoods_type;
    private EditText ed_editGoods_name, ed_editGoods_outPrice, ed_editGoods_inPrice, ed_editGoods_stocks,
            ed_editGoods_supplier, ed_editGoods_specifications, ed_editGoods_commissions, ed_editGoods_mark;
    private LinearLayout ll_editGoods_inPrice, ll_editGoods_stocks, ll_editGoods_supplier;
    private ImageView[] iv_editGoods_imgs = new ImageView[3];
    private TextView[] tv_editGoods_delImgs = new TextView[3];
    private RelativeLayout rl_editGoods_save;
    private AVLoadingIndicatorView av_editGoods;

    /**
     * The values as passed in; they fill the form and are sent unchanged for fields the user
     * cannot see or edit.
     */
    private String productId, category_id, name, inPrice, outPrice, stocks, mark, is_server, image_url,
            category_name, supplier, specifications, commissions;
    /**
     * One url per image slot, null for an empty slot; the non-null ones are sent comma-joined.
     */
    private String[] imageString = new String[3];
    /**
     * Slot 0 to 2 chosen before the gallery opens, read when its result arrives in a separate
     * callback.
     */
    private int imagePos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods);
        // Keeps the soft keyboard closed when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        Bundle bundle = getIntent().getExtras();
        productId = bundle.getString("productId");
        category_id = bundle.getString("category_id");
        name = bundle.getString("name");
        inPrice = bundle.getString("inPrice");
        outPrice = bundle.getString("outPrice");
        stocks = bundle.getString("stocks");
        mark = bundle.getString("mark");
        is_server = bundle.getString("is_server");
        image_url = bundle.getString("image_url");
        category_name = bundle.getString("category_name");
        supplier = bundle.getString("supplier");
        specifications = bundle.getString("specifications");
        commissions = bundle.getString("commissions");
        ArrayList<String> imageList = bundle.getStringArrayList("imageList");
        // Without an image list the single image_url fills the first slot.
        if (imageList != null && imageList.size() != 0) {
            // Example: ["a", "", "b", "c"] fills the slots with a, empty, b; "c" is dropped and
            // the empty entry leaves a gap that shows the add picture.
            for (int i = 0; i < imageList.size() && i < imageString.length; i++) {
                imageString[i] = text(imageList.get(i)).equals("") ? null : imageList.get(i);
            }
        } else if (!text(image_url).equals("")) {
            imageString[0] = image_url;
        }
        initView();
        setData();
    }

    private void initView() {
        ll_editGoods_back = (LinearLayout) findViewById(R.id.ll_editGoods_back);
        tv_editGoods_delete = (TextView) findViewById(R.id.tv_editGoods_delete);
        tv_editGoods_category = (TextView) findViewById(R.id.tv_editGoods_category);
        tv_editGoods_type = (TextView) findViewById(R.id.tv_editGoods_type);
        ed_editGoods_name = (EditText) findViewById(R.id.ed_editGoods_name);
        ed_editGoods_outPrice = (EditText) findViewById(R.id.ed_editGoods_outPrice);
        ed_editGoods_inPrice = (EditText) findViewById(R.id.ed_editGoods_inPrice);
        ed_editGoods_stocks = (EditText) findViewById(R.id.ed_editGoods_stocks);
        ed_editGoods_supplier = (EditText) findViewById(R.id.ed_editGoods_supplier);
        ed_editGoods_specifications = (EditText) findViewById(R.id.ed_editGoods_specifications);
        ed_editGoods_commissions = (EditText) findViewById(R.id.ed_editGoods_commissions);
        ed_editGoods_mark = (EditText) findViewById(R.id.ed_editGoods_mark);
        ll_editGoods_inPrice = (LinearLayout) findViewById(R.id.ll_editGoods_inPrice);
        ll_editGoods_stocks = (LinearLayout) findViewById(R.id.ll_editGoods_stocks);
        ll_editGoods_supplier = (LinearLayout) findViewById(R.id.ll_editGoods_supplier);
        iv_editGoods_imgs[0] = (ImageView) findViewById(R.id.iv_editGoods_img1);
        iv_editGoods_imgs[1] = (ImageView) findViewById(R.id.iv_editGoods_img2);
        iv_editGoods_imgs[2] = (ImageView) findViewById(R.id.iv_editGoods_img3);
        tv_editGoods_delImgs[0] = (TextView) findViewById(R.id.tv_editGoods_delImg1);
        tv_editGoods_delImgs[1] = (TextView) findViewById(R.id.tv_editGoods_delImg2);
        tv_editGoods_delImgs[2] = (TextView) findViewById(R.id.tv_editGoods_delImg3);
        rl_editGoods_save = (RelativeLayout) findViewById(R.id.rl_editGoods_save);
        av_editGoods = (AVLoadingIndicatorView) findViewById(R.id.av_editGoods);
        ll_editGoods_back.setOnClickListener(this);
        tv_editGoods_delete.setOnClickListener(this);
        rl_editGoods_save.setOnClickListener(this);
        for (int i = 0; i < 3; i++) {
            iv_editGoods_imgs[i].setOnClickListener(this);
            tv_editGoods_delImgs[i].setOnClickListener(this);
        }
    }

    private void setData() {
        ed_editGoods_name.setText(text(name));
        ed_editGoods_outPrice.setText(text(outPrice));
        ed_editGoods_inPrice.setText(text(inPrice));
        ed_editGoods_stocks.setText(text(stocks));
        ed_editGoods_supplier.setText(text(supplier));
        ed_editGoods_specifications.setText(text(specifications));
        ed_editGoods_commissions.setText(text(commissions));
        ed_editGoods_mark.setText(text(mark));
        tv_editGoods_category.setText(text(category_name));
        // Services have no stock and no supplier.
        if ("1".equals(is_server)) {
            tv_editGoods_type.setText("服务");
            ll_editGoods_stocks.setVisibility(View.GONE);
            ll_editGoods_supplier.setVisibility(View.GONE);
        } else {
            tv_editGoods_type.setText("商品");
        }
        // 入货价只对有"入货价"权限的人显示
        if (!CustomApp.inPrice) {
            ll_editGoods_inPrice.setVisibility(View.GONE);
        }
        for (int i = 0; i < 3; i++) {
            showSlot(i);
        }
    }

    private void showSlot(int i) {
        // A filled slot loads its url through ShowImage and shows its delete control; an empty one
        // shows add_pic. Tapping the image opens the gallery in both cases.
        if (imageString[i] != null) {
            ShowImage.showImage(iv_editGoods_imgs[i], imageString[i], R.drawable.goods_defualt);
            tv_editGoods_delImgs[i].setVisibility(View.VISIBLE);
        } else {
            iv_editGoods_imgs[i].setImageResource(R.drawable.add_pic);
            tv_editGoods_delImgs[i].setVisibility(View.GONE);
        }
    }

    /**
     * null and the JSON null text both show as empty.
     */
    private static String text(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    /**
     * The field's text; an empty field whose value came unset stays unset (null is not sent).
     */
    private static String value(EditText editText, String original) {
        // Examples: field "" with original null or "null" gives null; field "" with original "5"
        // gives "", so a cleared value is sent as empty; field " 3 " gives "3".
        String s = editText.getText().toString().trim();
        if (s.equals("") && (original == null || original.equals("null"))) {
            return null;
        }
        return s;
    }

    private void save() {
        // Name and sale price are required and are checked before anything is sent; a failed check
        // only shows a toast.
        String newName = ed_editGoods_name.getText().toString().trim();
        String newOutPrice = ed_editGoods_outPrice.getText().toString().trim();
        if (newName.equals("")) {
            ToasUtils.toastShort(this, "请输入商品名称");
            return;
        }
        if (!StringUtils.isStringIsDouble(newOutPrice)) {
            ToasUtils.toastShort(this, "请输入正确的售价");
            return;
        }
        String newStocks = stocks;
        // For services the stock field is hidden, so the original stocks value is sent.
        if (!"1".equals(is_server)) {
            newStocks = value(ed_editGoods_stocks, stocks);
        }
        // Without the inPrice permission the field is hidden and the original purchase price is
        // sent; the supplier follows the same rule for services.
        String newInPrice = CustomApp.inPrice ? value(ed_editGoods_inPrice, inPrice) : inPrice;
        String newSupplier = "1".equals(is_server) ? supplier : value(ed_editGoods_supplier, supplier);
        String imagelist = "";
        // Filled slots are joined in slot order, skipping gaps: slots [a, null, b] give "a,b", and
        // no images give an empty string.
        for (int i = 0; i < imageString.length; i++) {
            if (imageString[i] != null) {
                imagelist += imagelist.length() == 0 ? imageString[i] : "," + imageString[i];
            }
        }
        // The spinner is hidden on any response, and the page leaves only on code 0.
        av_editGoods.smoothToShow();
        GoodsHttp.upDataProduct(productId, category_id, newName, newInPrice, newOutPrice, newStocks,
                value(ed_editGoods_mark, mark), is_server, newSupplier,
                value(ed_editGoods_specifications, specifications), value(ed_editGoods_commissions, commissions),
                imagelist, new ReListener(this) {
                    @Override
                    public void result(int code, Object result) {
                        av_editGoods.smoothToHide();
                        if (code == 0) {
                            ToasUtils.toastShort(EditGoodsActivity.this, "保存成功");
                            leave();
                        }
                        super.result(code, result);
                    }
                });
    }

    private void delete() {
        av_editGoods.smoothToShow();
        // Runs only after the confirmation dialog, deleting by productId within the current shop.
        GoodsHttp.deleteGoods(productId, CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                av_editGoods.smoothToHide();
                if (code == 0) {
                    ToasUtils.toastShort(EditGoodsActivity.this, "删除成功");
                    leave();
                }
                super.result(code, result);
            }
        });
    }

    /**
     * Back to the page recorded in CustomApp.activityJump, as AddProductsActivity leaves.
     */
    private void leave() {
        // The runtime class of the recorded entry is what ActivityJump.toActivity opens; with
        // nothing recorded the page simply finishes.
        if (CustomApp.activityJump.get("activityName") != null)
            ActivityJump.toActivity(this, CustomApp.activityJump.get("activityName").getClass());
        // Cleared on every exit so the entry is not reused by a later page.
        CustomApp.activityJump.clear();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_editGoods_back:
                leave();
                break;
            case R.id.rl_editGoods_save:
                // 演示店铺只能查看
                if (CustomApp.isDemo && CustomApp.shopId.equals("53")) {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                } else {
                    save();
                }
                break;
            case R.id.tv_editGoods_delete:
                // The same read-only shop check as for save guards delete.
                if (CustomApp.isDemo && CustomApp.shopId.equals("53")) {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                } else {
                    new RemindDialog(this, "删除商品")
                            .setTitle("温馨提示")
                            .setMid("确定删除该商品吗？")
                            .setCancelColor(R.color.white_background)
                            .setEntryColor(R.color.white_background)
                            .setTv_cancel_dialog_text("取消")
                            .setTv_entry_dialog_text("删除")
                            .setCallBack(this)
                            .showDialog();
                }
                break;
            case R.id.iv_editGoods_img1:
                pickImage(0);
                break;
            case R.id.iv_editGoods_img2:
                pickImage(1);
                break;
            case R.id.iv_editGoods_img3:
                pickImage(2);
                break;
            case R.id.tv_editGoods_delImg1:
                deleteImage(0);
                break;
            case R.id.tv_editGoods_delImg2:
                deleteImage(1);
                break;
            case R.id.tv_editGoods_delImg3:
                deleteImage(2);
                break;
        }
    }

    // 从图片库选择图片
    private void pickImage(int pos) {
        imagePos = pos;
        startActivityForResult(new Intent(this, GalleryActivity.class), GALLERY);
    }

    private void deleteImage(int pos) {
        // Only this slot is cleared; later slots do not move up, and save skips the gap.
        imageString[pos] = null;
        showSlot(pos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored when the gallery returns no data or no url, so backing out of it leaves the slot
        // as it was.
        if (requestCode == GALLERY && data != null && data.getStringExtra("url") != null) {
            imageString[imagePos] = data.getStringExtra("url");
            showSlot(imagePos);
        }
    }

    @Override
    public void cancelCallBack(String tag) {
    }

    @Override
    public void entryCallBack(String tag) {
        switch (tag) {
            case "删除商品":
                // Reached only when the dialog's tag "删除商品" matches this case label.
                delete();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key also goes to the recorded page rather than just finishing,
            // without saving.
            leave();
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
        MobclickAgent.onPageStart("编辑商品");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("编辑商品");
        MobclickAgent.onPause(this);
    }
}
