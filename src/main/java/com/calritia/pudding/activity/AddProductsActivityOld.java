/*
 * Drives a form screen for creating a shop item, either a physical good or a service: it fetches
 * the shop's two-level category tree, fills a two-column picker from it, and collects name,
 * prices, commission, stock, supplier, remarks and specifications through input dialogs. Each
 * dialog is built in onClick with a tag string, and entryCallBack dispatches on that same tag to a
 * setter that validates the text, updates the row's label and keeps the value in a field. Up to
 * three images fill slots chosen through CustomApp.addProductImageP, which is set before the
 * picture popup opens and read again when camera, crop, upload or gallery results arrive.
 * addProduct goes past its checks only with both a valid name and a picked category. The back key,
 * the back icon and the success dialog's cancel button share one rule for where to navigate next.
 */
package com.calritia.pudding.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.ChoosePicturePopup;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.CategoryBean;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.BitmapUtils;
import com.calritia.pudding.utils.Camera;
import com.calritia.pudding.utils.FinalConstant;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.SDUrl;
import com.calritia.pudding.utils.ShowImage;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the callback target for both dialog kinds: CustomDialog
 * reports the two-argument cancelCallBack and entryCallBack with the typed text, RemindDialog the
 * one-argument versions.
 */
public class AddProductsActivityOld extends Activity implements View.OnClickListener, CustomDialog.CustomDialogCallBack, RemindDialog.RemindDialogCallBack {

    private RelativeLayout rl_addproducts_save, rl_addproducts_service, rl_addproducts_category, rl_addproducts_inprice, rl_addproducts_commissions, rl_addproducts_goods, rl_addproducts_outprice, rl_addproducts_specifications, rl_addproducts_name, rl_addproducts_stock, rl_addproducts_supplier, rl_addproducts_remarks;
    private TextView tv_addproducts_name, tv_addproducts_category, tv_addproducts_inprice, tv_addproducts_outprice, tv_addproducts_stock, tv_addproducts_supplier, tv_addproducts_remarks, tv_addproducts_goodsCategory, tv_addproducts_serviceCategory, tv_addproducts_specifications, tv_addproducts_commissions;
    private ImageView iv_addproducts_back, iv_addproducts_defalut1, iv_addproducts_deleteimg1, iv_addproducts_deleteimg2, iv_addproducts_deleteimg3, iv_addproducts_defalut2, iv_addproducts_defalut3, iv_addproducts_help;
    /**
     * First-level categories in server order; categoryId holds their ids at the same indexes, so
     * index i in one list describes the same category as index i in the other.
     */
    private ArrayList<CategoryBean> categoryBeanList = new ArrayList<>();
    /**
     * Second-level names per first-level category, parallel to smallCategoryIdList; a category
     * without children gets an empty list rather than no entry, so any picker index options1 can
     * be looked up.
     */
    private ArrayList<ArrayList<String>> smallCategorys = new ArrayList<>();
    private ArrayList<String> categoryId = new ArrayList<>();
    private ArrayList<ArrayList<String>> smallCategoryIdList = new ArrayList<>();//本方法中的变量，用于获取id
    /**
     * Created in onCreate before the category request so setPickView can fill it.
     */
    private OptionsPickerView pvOptions;//选择器
    private ArrayList<String> smallCategory;//本方法中的变量，商品二级分类
    private ArrayList<String> smallCategoryId;//本方法中的变量，商品二级分类的id
    /**
     * Holds the child's id when the chosen first-level entry has children, otherwise the
     * first-level id; stays null until the picker reports a selection.
     */
    private String productId = null;//选择后的productid
    /**
     * Image references for the three slots, index 0 to 2 matching slot numbers 1 to 3; an empty
     * slot is null, and addProduct skips nulls when joining.
     */
    private String[] imageString = new String[3];
    /**
     * Reassigned by setHeaderByCamera to the capture target and by upDaataHeader to the cropped
     * image; the upload callback reads whatever it holds when the response arrives.
     */
    private File file;//获取sd卡图片的地址
    private AVLoadingIndicatorView loadview_addproducts;
    /**
     * Per-slot flags set together with imageString when an image is placed and cleared by
     * deleteAddImage.
     */
    private boolean oneHave = false, twoHave = false, threeHave = false;
    /**
     * Last accepted values from the input setters; prices hold the reformatted double text, the
     * others the text as typed. is_server stays empty until the goods or service row is tapped.
     */
    private String name, is_server = "", in_price, out_price, productImageName, timestr, mark, stocks,
            supplier, category_Id, specifications, commissions;
    /**
     * Set only by setName and by the picker listener, and never reset here.
     */
    private boolean isName = false, isCategory = false;
    /**
     * Request code for GalleryActivity; onActivityResult matches the literal 5, which must stay
     * equal to this value.
     */
    private static int Gallry = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_products);
        // The tinted status bar needs the translucent-status flag, which exists from API 19, so
        // older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        // initView must run first: initEvent and everything after it dereference the view fields
        // it fills.
        initView();
        initEvent();
        // The spinner stays up until setPickView has filled the picker.
        loadview_addproducts.smoothToShow();
        // The picker must exist before getCategoryData, whose callback passes data into it.
        pvOptions = new OptionsPickerView<>(AddProductsActivityOld.this);
        getCategoryData();
    }

    private void initEvent() {
        rl_addproducts_name.setOnClickListener(this);
        rl_addproducts_inprice.setOnClickListener(this);
        rl_addproducts_outprice.setOnClickListener(this);
        rl_addproducts_outprice.setOnClickListener(this);
        rl_addproducts_remarks.setOnClickListener(this);
        rl_addproducts_stock.setOnClickListener(this);
        rl_addproducts_supplier.setOnClickListener(this);
        rl_addproducts_save.setOnClickListener(this);
        rl_addproducts_category.setOnClickListener(this);
        iv_addproducts_back.setOnClickListener(this);
        iv_addproducts_defalut1.setOnClickListener(this);
        iv_addproducts_defalut2.setOnClickListener(this);
        iv_addproducts_defalut3.setOnClickListener(this);
        rl_addproducts_service.setOnClickListener(this);
        rl_addproducts_goods.setOnClickListener(this);
        // setOnClickListener marks a view clickable, so this call has to come after the save row's
        // listener is registered above; it leaves saving disabled until a name or a category is
        // accepted.
        rl_addproducts_save.setClickable(false);
        iv_addproducts_help.setOnClickListener(this);
        rl_addproducts_specifications.setOnClickListener(this);
        rl_addproducts_commissions.setOnClickListener(this);
    }

    /**
     * Only looks up views by id; findViewById returns null for an id missing from
     * activity_add_products, which then fails on first use of that field.
     */
    private void initView() {
        rl_addproducts_save = (RelativeLayout) findViewById(R.id.rl_addproducts_save);
        rl_addproducts_name = (RelativeLayout) findViewById(R.id.rl_addproducts_name);
        rl_addproducts_category = (RelativeLayout) findViewById(R.id.rl_addproducts_category);
        rl_addproducts_inprice = (RelativeLayout) findViewById(R.id.rl_addproducts_inprice);
        rl_addproducts_outprice = (RelativeLayout) findViewById(R.id.rl_addproducts_outprice);
        rl_addproducts_stock = (RelativeLayout) findViewById(R.id.rl_addproducts_stock);
        rl_addproducts_supplier = (RelativeLayout) findViewById(R.id.rl_addproducts_supplier);
        rl_addproducts_remarks = (RelativeLayout) findViewById(R.id.rl_addproducts_remarks);

        tv_addproducts_name = (TextView) findViewById(R.id.tv_addproducts_name);
        tv_addproducts_category = (TextView) findViewById(R.id.tv_addproducts_category);
        tv_addproducts_inprice = (TextView) findViewById(R.id.tv_addproducts_inprice);
        tv_addproducts_outprice = (TextView) findViewById(R.id.tv_addproducts_outprice);
        tv_addproducts_stock = (TextView) findViewById(R.id.tv_addproducts_stock);
        tv_addproducts_supplier = (TextView) findViewById(R.id.tv_addproducts_supplier);
        tv_addproducts_remarks = (TextView) findViewById(R.id.tv_addproducts_remarks);

        iv_addproducts_back = (ImageView) findViewById(R.id.iv_addproducts_back);
        iv_addproducts_defalut1 = (ImageView) findViewById(R.id.iv_addproducts_defalut1);
        iv_addproducts_defalut2 = (ImageView) findViewById(R.id.iv_addproducts_defalut2);
        iv_addproducts_defalut3 = (ImageView) findViewById(R.id.iv_addproducts_defalut3);
        iv_addproducts_deleteimg1 = (ImageView) findViewById(R.id.iv_addproducts_deleteimg1);
        iv_addproducts_deleteimg2 = (ImageView) findViewById(R.id.iv_addproducts_deleteimg2);
        iv_addproducts_deleteimg3 = (ImageView) findViewById(R.id.iv_addproducts_deleteimg3);

        rl_addproducts_service = (RelativeLayout) findViewById(R.id.rl_addproducts_service);
        rl_addproducts_goods = (RelativeLayout) findViewById(R.id.rl_addproducts_goods);
        tv_addproducts_goodsCategory = (TextView) findViewById(R.id.tv_addproducts_goodsCategory);
        tv_addproducts_serviceCategory = (TextView) findViewById(R.id.tv_addproducts_serviceCategory);

        loadview_addproducts = (AVLoadingIndicatorView) findViewById(R.id.loadview_addproducts);
        iv_addproducts_help = (ImageView) findViewById(R.id.iv_addproducts_help);
        rl_addproducts_specifications = (RelativeLayout) findViewById(R.id.rl_addproducts_specifications);
        tv_addproducts_specifications = (TextView) findViewById(R.id.tv_addproducts_specifications);
        rl_addproducts_commissions = (RelativeLayout) findViewById(R.id.rl_addproducts_commissions);
        tv_addproducts_commissions = (TextView) findViewById(R.id.tv_addproducts_commissions);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // OR sets only the translucent-status bit and AND with its complement clears only that
        // bit; other window flags keep their state.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // setAttributes makes the window apply the changed flags.
        win.setAttributes(winParams);
    }
    //调用分类接口
    private void getCategoryData() {
        // Requests the category tree for the current shop; code 0 means success, and result is
        // then a JSONArray of first-level categories.
        GoodsHttp.getCategory(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONArray categoryArray = (JSONArray) result;
                    // A missing or empty tree closes the screen, since addProduct cannot pass its
                    // category check without a picker choice; the return skips the base handling
                    // below.
                    if (categoryArray == null || categoryArray.length() == 0) {
                        ToasUtils.toastShort(AddProductsActivityOld.this, "目前您没有任何分类，无法创建商品，请先创建分类。");
                        AddProductsActivityOld.this.finish();
                        return;
                    }
                    setPickView(categoryArray);
                }
                // Every response except the empty-tree case reaches the base ReListener handling,
                // failures included.
                super.result(code, result);
            }
        });
    }

    /**
     * Flattens the JSON tree into the four parallel lists and wires the picker. Example: [{name A,
     * id 1, list [{a1, 11}, {a2, 12}]}, {name B, id 2}] gives categoryBeanList [A, B], categoryId
     * [1, 2], smallCategorys [[a1, a2], []] and smallCategoryIdList [[11, 12], []].
     */
    private void setPickView(JSONArray categoryarray) {

        //先遍历出所有一级分类
        for (int i = 0; i < categoryarray.length(); i++) {
            JSONObject category = JsUtils.getJsobjectByPosition(categoryarray, i);
            String catagoryname = JsUtils.getValueByName("name", category);
            String categoryid = JsUtils.getValueByName("category_id", category);
            categoryBeanList.add(new CategoryBean(catagoryname));
            categoryId.add(categoryid);
            //遍历出所有的二级分类列表
            JSONArray smallcatagory = JsUtils.getjsonArrayByName("list", category);
            // New list objects per category; reusing one object would make every category show the
            // same children.
            smallCategory = new ArrayList<String>();
            smallCategoryId = new ArrayList<String>();
            if (smallcatagory != null) {
                for (int j = 0; j < smallcatagory.length(); j++) {
                    JSONObject smallcategory_obj = JsUtils.getJsobjectByPosition(smallcatagory, j);
                    String smallcategoryname = JsUtils.getValueByName("name", smallcategory_obj);
                    String smallcategoryid = JsUtils.getValueByName("category_id", smallcategory_obj);
                    smallCategory.add(smallcategoryname);
                    smallCategoryId.add(smallcategoryid);
                }
            }
            //加到二级分类列表
            smallCategorys.add(smallCategory);
            smallCategoryIdList.add(smallCategoryId);
        }
        //如果分类和二级分类不为空则设置滚轮控件
        if (categoryBeanList != null && smallCategorys != null) {
            // The third argument links the columns, so the second column shows the children of the
            // current first-level choice.
            pvOptions.setPicker(categoryBeanList, smallCategorys, true);//设置数据
            pvOptions.setCyclic(false);//设置是否循环
            if (smallCategorys.size() > 0) {
                // Called once for each category that has children, each time with child 0; for
                // [[a1], [], [c1]] the calls are (0,0) and then (2,0).
                for (int i = 0; i < smallCategorys.size(); i++) {
                    if (smallCategorys.get(i).size() > 0) {
                        pvOptions.setSelectOptions(i, 0);
                    }
                }
            } else {
                pvOptions.setSelectOptions(0, 0);//默认选中项
            }
            // Runs when the user confirms a choice; this listener and setName are the only places
            // that enable the save row.
            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    String tx;
                    //点击后判断是否有二级分类
                    if (smallCategorys.get(options1).size() == 0) {
                        //如果没有二级分类则只显示一级分类名称
                        tx = categoryBeanList.get(options1).getPickerViewText();
                        // With the example above, picking B gives the label "B" and productId 2.
                        productId = categoryId.get(options1);
                    } else {
                        //如果有二级分类则显示"一级分类名称 > 二级分类名称"
                        tx = categoryBeanList.get(options1).getPickerViewText() + " > " + smallCategorys.get(options1).get(option2);
                        // Picking A with second column 1 gives "A > a2" and productId 12.
                        productId = smallCategoryIdList.get(options1).get(option2);

                    }
                    rl_addproducts_save.setBackgroundResource(R.color.Orange);
                    rl_addproducts_save.setClickable(true);
                    isCategory = true;
                    tv_addproducts_category.setText(tx);
                    tv_addproducts_category.setTextColor(getResources().getColor(R.color.blackText));
                }
            });

            //隐藏加载效果
            loadview_addproducts.smoothToHide();
        }
    }

    /**
     * setBackground requires API 16, which the annotation declares. Dialogs opened here report
     * back through entryCallBack with the same tag string, so a tag changed in one place must be
     * changed in the other.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //如果选择的是商品就显示为可选择状态，字体显示为黑色
            case R.id.rl_addproducts_goods:
                // Goods mode: both toggle rows are restyled, stock and supplier rows shown, and
                // is_server set to "0".
                rl_addproducts_service.setBackground(getResources().getDrawable(R.drawable.un_service));
                tv_addproducts_serviceCategory.setTextColor(getResources().getColor(R.color.dark_gray));
                rl_addproducts_goods.setBackground(getResources().getDrawable(R.drawable.good_category));
                tv_addproducts_goodsCategory.setTextColor(getResources().getColor(R.color.blackText));
                rl_addproducts_stock.setVisibility(View.VISIBLE);
                rl_addproducts_supplier.setVisibility(View.VISIBLE);
                is_server = "0";
                break;
            //如果选择的是服务，就显示为可选择状态，字体显示为黑色
            case R.id.rl_addproducts_service:
                rl_addproducts_service.setBackground(getResources().getDrawable(R.drawable.service_category));
                tv_addproducts_serviceCategory.setTextColor(getResources().getColor(R.color.blackText));
                rl_addproducts_goods.setBackground(getResources().getDrawable(R.drawable.un_good_category));
                tv_addproducts_goodsCategory.setTextColor(getResources().getColor(R.color.dark_gray));
                // A service has no stock or supplier rows; values already entered there stay in
                // their fields.
                rl_addproducts_stock.setVisibility(View.GONE);
                rl_addproducts_supplier.setVisibility(View.GONE);

                is_server = "1";
                break;
            //点击帮助按钮
            case R.id.iv_addproducts_help:
                // Its tag matches no case in the one-argument callbacks, so pressing either button
                // triggers nothing in this class.
                new RemindDialog(this, "提示")
                        .setTitle("温馨提示")
                        .setMid("商品： 适合宠物食品、用品、营养品等出售实物商品。")
                        .setMid1("服务： 适合宠物洗澡、美容、训练等服务项目。")
                        .setRl_remind_enterShow(true)
                        .setCallBack(this).showDialog();
                break;
            //点击修改名称按钮
            case R.id.rl_addproducts_name:
                String name = tv_addproducts_name.getText().toString();
                // The placeholder is not a real name, so the dialog opens empty instead of
                // prefilled with it.
                if (name.equals("点击输入")) {
                    name = "";
                }
                new CustomDialog(this, "名称")
                        .setTitle("输入商品名称")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(name)
                        .setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green)
                        .setCallBack(this).showDialog();
                break;
            //点击修改分类按钮
            case R.id.rl_addproducts_category:
                pvOptions.show();
                break;
            //点击修改 规格 按钮
            case R.id.rl_addproducts_specifications:
                String specifications = tv_addproducts_specifications.getText().toString();
                new CustomDialog(this, "规格")
                        .setTitle("输入规格")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(specifications)
                        .setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green)
                        .setCallBack(this).showDialog();
                break;
            //点击修改 进价 按钮
            case R.id.rl_addproducts_inprice:
                // Only a label of exactly "0" opens an empty field; after an accepted entry the
                // label holds text like "0.0", which is prefilled as shown.
                String inprice = tv_addproducts_inprice.getText().toString();
                if (inprice.equals("0")) {
                    inprice = "";
                }
                new CustomDialog(this, "进价")
                        .setTitle("输入进价")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(inprice)
                        .setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green)
                        .setCallBack(this).showDialog();
                break;
            //点击修改 售价 按钮
            case R.id.rl_addproducts_outprice:
                String outprice = tv_addproducts_outprice.getText().toString();
                if (outprice.equals("0")) {
                    outprice = "";
                }
                new CustomDialog(this, "售价")
                        .setTitle("输入售价")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(outprice)
                        .setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green)
                        .setCallBack(this).showDialog();
                break;
            //点击修改 提成 按钮
            case R.id.rl_addproducts_commissions:
                // Prefilled with the label as it stands; no placeholder check is made for
                // commission or specifications.
                String commissions = tv_addproducts_commissions.getText().toString();
                new CustomDialog(this, "提成")
                        .setTitle("输入提成")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(commissions)
                        .setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green)
                        .setCallBack(this).showDialog();
                break;
            //点击修改 库存 按钮
            case R.id.rl_addproducts_stock:
                String stock = tv_addproducts_stock.getText().toString();
                if (stock.equals("0")) {
                    stock = "";
                }
                new CustomDialog(this, "库存")
                        .setTitle("输入库存")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(stock)
                        .setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green)
                        .setCallBack(this).showDialog();
                break;
            //点击修改 供应商 按钮
            case R.id.rl_addproducts_supplier:
                String supplier = tv_addproducts_supplier.getText().toString();
                if (supplier.equals("点击输入")) {
                    supplier = "";
                }
                new CustomDialog(this, "供应商")
                        .setTitle("输入供应商")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(supplier)
                        .setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green)
                        .setCallBack(this).showDialog();
                break;
            //点击修改 备注 按钮
            case R.id.rl_addproducts_remarks:
                String remarks = tv_addproducts_remarks.getText().toString();
                if (remarks.equals("点击输入")) {
                    remarks = "";
                }
                new CustomDialog(this, "备注")
                        .setTitle("输入备注")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(remarks)
                        .setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green)
                        .setCallBack(this).showDialog();
                break;
            //点击添加商品图片 按钮
            case R.id.iv_addproducts_defalut1:
                // The slot number lives in CustomApp so onActivityResult and the upload callback,
                // which run later, know which of the three image views to fill.
                CustomApp.addProductImageP = 1;
                selectImagePhone();
                break;
            case R.id.iv_addproducts_defalut2:
                CustomApp.addProductImageP = 2;
                selectImagePhone();
                break;
            case R.id.iv_addproducts_defalut3:
                CustomApp.addProductImageP = 3;
                selectImagePhone();
                break;
            //点击保存 按钮
            case R.id.rl_addproducts_save:
                addProduct();
                break;
            //点击返回 按钮
            case R.id.iv_addproducts_back:
                //判断跳转信息中有无存储的activity信息，如果有则跳转到该activity，然后清空信息并关闭当前界面
                if (CustomApp.activityJump.get("activityName") != null) {
                    // The stored value's runtime class is the target, so the map must hold an
                    // instance of the screen to return to; the map is cleared either way, so the
                    // entry is used at most once.
                    ActivityJump.toActivity(this, CustomApp.activityJump.get("activityName").getClass());
                }
                CustomApp.activityJump.clear();
                finish();
                break;
            default:
                break;
        }
    }

    //调起图片获取dialog
    private void selectImagePhone() {
        //调起图片获取dialog
        ChoosePicturePopup choosePicturePopup = new ChoosePicturePopup(AddProductsActivityOld.this);
        //打开图片获取popup
        choosePicturePopup.showPopupWindow(tv_addproducts_category, AddProductsActivityOld.this);
        //点击不同区域给出不同的操作
        choosePicturePopup.setOnMyItemClickListener(new ChoosePicturePopup.OnMyItemClickListener() {
            // cameraClick leads to carm_request, whose result Intent's data URI onActivityResult
            // then crops.
            @Override
            public void cameraClick() {
                jumpToPhoneCamare();
            }

            //拍照获取图片
            @Override
            public void photoClick() {
                // photoClick is the path that captures into a file; from API 23 CAMERA is a
                // runtime permission, so when it is missing only the request is made and no
                // capture starts from this call.
                if (Build.VERSION.SDK_INT >= 23) {//高版本需要手动打开权限
                    if (ContextCompat.checkSelfPermission(AddProductsActivityOld.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AddProductsActivityOld.this, new String[]{Manifest.permission.CAMERA}, FinalConstant.MyPermissionRequert.MY_CARME_QUEREST);
                    } else {
                        setHeaderByCamera();
                    }
                } else {//可以直接打开 权限 6.0以下使用
                    setHeaderByCamera();
                }
            }

            //调起自定义相册
            @Override
            public void galleryClick() {
                // The gallery returns a ready URL in the url extra, so that path shows the image
                // directly and skips cropping and upload.
                Intent intent2 = new Intent(AddProductsActivityOld.this, GalleryActivity.class);
                startActivityForResult(intent2, Gallry);
            }
        });
    }

    //检查名称和分类是否已填写，并拼接图片地址
    private void addProduct() {
        // Both failing checks show the same toast, so the user is not told which of name or
        // category is missing.
        if (isName) {
            if (isCategory) {
                final String productId = AddProductsActivityOld.this.productId;
                String productName = tv_addproducts_name.getText().toString();
                String imagelist = "";
                // Joins the non-null slots in order with commas; [null, "u2", "u3"] gives "u2,u3",
                // and three nulls give an empty string.
                for (int i = 0; i < imageString.length; i++) {
                    if (imageString[i] != null) {
                        if (imagelist.length() == 0) {
                            imagelist = imagelist + imageString[i];
                        } else {
                            imagelist = imagelist + "," + imageString[i];
                        }
                    }
                }
            } else {
                ToasUtils.toastLong(AddProductsActivityOld.this, "请检查填写内容！");
            }
        } else {
            ToasUtils.toastLong(AddProductsActivityOld.this, "请检查填写内容！");
        }
    }

    //输入框取消时的回调
    @Override
    public void cancelCallBack(String tag, String input) {
        // Cancelling any input dialog changes nothing; the typed text is dropped.
        switch (tag) {
            case "上传图片":
                break;
            default:
                break;
        }

    }

    private void jumpToPhoneCamare() {
        // The result comes back to onActivityResult under carm_request.
        Camera.jumpCamre(AddProductsActivityOld.this, FinalConstant.request.carm_request);
    }

    //对输入的信息进行操作的方法，根据dialogtag调用不同的方法
    @Override
    public void entryCallBack(String tag, String input) {
        // Each tag maps to one setter; a setter that rejects the text shows a toast and leaves
        // both label and field unchanged.
        switch (tag) {
            //修改名称
            case "名称":
                setName(input);
                break;
            //修改进价
            case "进价":
                setInprice(input);
                break;
            //修改售价
            case "售价":
                setOutprice(input);
                break;
            //修改备注
            case "备注":
                setMarks(input);
                break;
            //修改库存
            case "库存":
                setStocks(input);
                break;
            //修改供应商
            case "供应商":
                setSupplier(input);
                break;
            //修改提成
            case "提成":
                setCommissions(input);
                break;
            //修改规格
            case "规格":
                setSpecifications(input);
                break;
            case "上传图片":
                break;
            default:
                break;
        }
    }

    //通过照相机方式获取图片，拍照后存储到sd卡某个文件夹
    private void setHeaderByCamera() {
        // Capture folder under the storage root reported by SDUrl; mkdirs also creates any missing
        // parent folders.
        String url = SDUrl.singleton(AddProductsActivityOld.this).getSDUrl() + "/snailsmallstore/Camera/";
        File file = new File(url);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is fixed, so each capture replaces the last; an existing file is deleted
        // before the camera is started.
        this.file = new File(file, "IMG_" + "sssgoods" + "imagestart.PNG");
        if (this.file.exists()) {
            this.file.delete();
            this.file = new File(file, "IMG_" + "sssgoods" + "imagestart.PNG");
        }
        // The path built here must match the crop source used for phone_request in
        // onActivityResult.
        Camera.jumpPhone(AddProductsActivityOld.this, FinalConstant.request.phone_request, this.file);
    }

    //检查并修改商品提成
    private void setCommissions(String input) {
        // Input flagged by StringUtils.strIsNull is ignored without a toast. The label shows the
        // parsed value while the field keeps the raw text: "5" is shown as "5.0" but stored as
        // "5".
        if (!StringUtils.strIsNull(input)) {
            if (!StringUtils.isStringIsDouble(input)) {
                ToasUtils.toastLong(this, "请输入正确的数字");
            } else {
                double Commissions = Double.parseDouble(input);
                tv_addproducts_commissions.setText(String.valueOf(Commissions));
                commissions = input;
            }
        }
    }

    //检查并修改商品规格
    private void setSpecifications(String input) {
        // Any text not flagged by strIsNull is accepted with no length limit; String.valueOf on a
        // String returns it unchanged.
        if (!StringUtils.strIsNull(input)) {
            tv_addproducts_specifications.setText(String.valueOf(input));
            specifications = input;
        }
    }

    //检查并修改商品供应商
    private void setSupplier(String s) {
        if (StringUtils.strIsNull(s)) {
            ToasUtils.toastLong(this, "请输入供应商");
        } else if (s.length() >= 25) {
            ToasUtils.toastLong(this, "输入的供应商名称太长");
        } else {
            tv_addproducts_supplier.setText(s);
            supplier = s;
        }
    }

    //检查并修改商品库存
    private void setStocks(String st) {
        if (StringUtils.strIsNull(st)) {
            ToasUtils.toastLong(this, "请输入库存");
        } else if (st.length() >= 15) {
            ToasUtils.toastLong(this, "输入的库存太长");
        } else {
            tv_addproducts_stock.setText(st);
            tv_addproducts_stock.setTextColor(getResources().getColor(R.color.Orange));
            stocks = st;
        }
    }

    //检查并修改商品备注
    private void setMarks(String ma) {
        if (StringUtils.strIsNull(ma)) {
            ToasUtils.toastLong(this, "请输入备注");
        } else if (ma.length() >= 15) {
            ToasUtils.toastLong(this, "输入的备注太长");
        } else {
            tv_addproducts_remarks.setText(ma);
            mark = ma;
        }
    }

    //检查并修改商品售价
    private void setOutprice(String out) {
        if (StringUtils.strIsNull(out)) {
            ToasUtils.toastLong(this, "请输入价格");
        } else if (!StringUtils.isStringIsDouble(out)) {
            ToasUtils.toastLong(this, "请输入正确的数字");
        } else {
            // Reformatting through double normalizes the text: "12" becomes "12.0" and "3.50"
            // becomes "3.5"; the normalized string is both shown and stored.
            double outprice = Double.parseDouble(out);
            tv_addproducts_outprice.setText(String.valueOf(outprice));
            tv_addproducts_outprice.setTextColor(getResources().getColor(R.color.Orange));
            out_price = String.valueOf(outprice);
        }
    }

    //检查并修改商品进价
    private void setInprice(String inprice) {
        if (StringUtils.strIsNull(inprice)) {
            ToasUtils.toastLong(this, "请输入价格");
        } else if (!StringUtils.isStringIsDouble(inprice)) {
            ToasUtils.toastLong(this, "请输入正确的数字");
        } else {
            // Same normalization as the selling price: "8" is shown and stored as "8.0".
            double inp = Double.parseDouble(inprice);
            tv_addproducts_inprice.setText(String.valueOf(inp));
            tv_addproducts_inprice.setTextColor(getResources().getColor(R.color.Orange));
            in_price = String.valueOf(inp);
        }
    }

    //检查并修改商品名称
    private void setName(String productname) {
        if (StringUtils.strIsNull(productname)) {
            ToasUtils.toastLong(this, "请输入商品名");
        } else if (productname.length() >= 15) {
            ToasUtils.toastLong(this, "输入的商品名太长");
        } else if (StringUtils.isNumeric(productname)) {
            ToasUtils.toastLong(this, "输入的商品名不能为全数字");
        } else {
            // A valid name enables the save row even before a category is chosen; addProduct still
            // checks both flags.
            rl_addproducts_save.setBackgroundResource(R.color.Orange);
            rl_addproducts_save.setClickable(true);
            isName = true;
            tv_addproducts_name.setText(productname);
            tv_addproducts_name.setTextColor(getResources().getColor(R.color.blackText));
            name = productname;
        }
    }

    //启动activity后的回调，主要是用于获取相片操作
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is handled on success even without a result Intent, because the camera
        // writes to the given output file. Every other request code needs a non-null Intent.
        if (data != null || (requestCode == FinalConstant.request.phone_request && resultCode == RESULT_OK)) {
            switch (requestCode) {
                //获取到图片后进行裁剪
                case FinalConstant.request.carm_request:
                    // Crops the returned image URI into IMG_sssgoodsimages.PNG, the same file
                    // upDaataHeader later uploads.
                    if (data != null) {
                        Camera.startPhotoZoom(AddProductsActivityOld.this, data.getData(), SDUrl.singleton(AddProductsActivityOld.this).getSDUrl() + "/snailsmallstore/Camera/IMG_sssgoodsimages.PNG");
                    }
                    break;
                //裁剪完成后上传图片
                case FinalConstant.request.tailor_request:
                    // Upload starts for any tailor_request result that carries an Intent;
                    // upDaataHeader then checks only that the cropped file exists.
                    upDaataHeader();
                    break;
                //拍照完成后进行裁剪
                case FinalConstant.request.phone_request:
                    // The crop source is the file setHeaderByCamera wrote; the output is the same
                    // file the other crop path uses.
                    Camera.startPhotoZoom(AddProductsActivityOld.this, SDUrl.singleton(AddProductsActivityOld.this).getSDUrl() + "/snailsmallstore/Camera/IMG_sssgoodsimagestart.PNG", SDUrl.singleton(AddProductsActivityOld.this).getSDUrl() + "/snailsmallstore/Camera/IMG_sssgoodsimages.PNG");
                    break;
                //选择图片完成
                case 5:
                    // The URL goes straight into the slot chosen before the popup opened; a slot
                    // value outside 1 to 3 changes nothing.
                    String url = data.getStringExtra("url");
                    switch (CustomApp.addProductImageP) {
                        case 1:
                            ShowImage.showImage(iv_addproducts_defalut1,url,R.drawable.goods_default_pic);
                            oneHave = true;
                            imageString[0] = url;
                            iv_addproducts_deleteimg1.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            ShowImage.showImage(iv_addproducts_defalut2,url,R.drawable.goods_default_pic);
                            twoHave = true;
                            imageString[1] = url;
                            iv_addproducts_deleteimg2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            ShowImage.showImage(iv_addproducts_defalut3,url,R.drawable.goods_default_pic);
                            threeHave = true;
                            imageString[2] = url;
                            iv_addproducts_deleteimg3.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    break;
            }

        }
    }

    public static String getTime(Date date) {//可根据需要自行截取数据显示
        // The pattern yields 14 digits: 4-digit year, 2-digit month, 2-digit day, then hour (00-23),
        // minute and second.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // A new formatter is built per call and uses the default time zone and locale.
        return format.format(date);
    }

    //上传图片
    private void upDaataHeader() {
        // The spinner is hidden when the upload callback returns, or when no upload starts.
        loadview_addproducts.smoothToShow();
        // Reads the crop output; when it does not exist, no request is sent and the spinner is
        // hidden.
        file = new File(SDUrl.singleton(AddProductsActivityOld.this).getSDUrl() + "/snailsmallstore/Camera/IMG_sssgoodsimages.PNG");
        if (file.exists()) {
            try {
                GoodsHttp.upDataImage(file, new ReListener(this) {
                    @Override
                    public void result(int code, Object result) {
                        if (code == 0) {
                            // The preview is decoded from the local cropped file and sized to slot
                            // 1's view for every slot; only the response's url field is stored in
                            // imageString.
                            Bitmap bitmap = BitmapUtils.getBitmapBySD(AddProductsActivityOld.this.file, iv_addproducts_defalut1.getWidth(), iv_addproducts_defalut1.getHeight());
                            switch (CustomApp.addProductImageP) {
                                case 1:
                                    iv_addproducts_defalut1.setImageBitmap(bitmap);
                                    oneHave = true;
                                    imageString[0] = JsUtils.getValueByName("url", (JSONObject) result);
                                    iv_addproducts_deleteimg1.setVisibility(View.VISIBLE);
                                    loadview_addproducts.smoothToHide();
                                    ToasUtils.toastShort(AddProductsActivityOld.this, "上传成功!");
                                    break;
                                case 2:
                                    iv_addproducts_defalut2.setImageBitmap(bitmap);
                                    twoHave = true;
                                    imageString[1] = JsUtils.getValueByName("url", (JSONObject) result);
                                    iv_addproducts_deleteimg2.setVisibility(View.VISIBLE);
                                    loadview_addproducts.smoothToHide();
                                    ToasUtils.toastShort(AddProductsActivityOld.this, "上传成功!");
                                    break;
                                case 3:
                                    iv_addproducts_defalut3.setImageBitmap(bitmap);
                                    threeHave = true;
                                    imageString[2] = JsUtils.getValueByName("url", (JSONObject) result);
                                    iv_addproducts_deleteimg3.setVisibility(View.VISIBLE);
                                    loadview_addproducts.smoothToHide();
                                    ToasUtils.toastShort(AddProductsActivityOld.this, "上传成功!");
                                    break;
                            }

                        } else {
                            loadview_addproducts.smoothToHide();
                            // Failures reach the base ReListener handling after the spinner is
                            // hidden.
                            super.result(code, result);
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                // upDataImage declares FileNotFoundException; hiding the spinner here keeps it
                // from spinning on with no request running.
                loadview_addproducts.smoothToHide();
                e.printStackTrace();
            }
        } else {
            loadview_addproducts.smoothToHide();
        }
    }

    //删除图片
    public void deleteAddImage(View v) {
        // Resets a slot to the placeholder picture, hides its delete icon and clears its image
        // reference, so addProduct leaves it out of the joined list. Its public void (View) form
        // is the one an android:onClick layout attribute calls.
        switch (v.getId()) {
            case R.id.iv_addproducts_deleteimg1:
                iv_addproducts_defalut1.setImageDrawable(getResources().getDrawable(R.drawable.goods_default_pic));
                iv_addproducts_deleteimg1.setVisibility(View.GONE);
                oneHave = false;
                imageString[0] = null;
                break;
            case R.id.iv_addproducts_deleteimg2:
                iv_addproducts_defalut2.setImageDrawable(getResources().getDrawable(R.drawable.goods_default_pic));
                iv_addproducts_deleteimg2.setVisibility(View.GONE);
                twoHave = false;
                imageString[1] = null;
                break;
            case R.id.iv_addproducts_deleteimg3:
                iv_addproducts_defalut3.setImageDrawable(getResources().getDrawable(R.drawable.goods_default_pic));
                iv_addproducts_deleteimg3.setVisibility(View.GONE);
                threeHave = false;
                imageString[2] = null;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key follows the same navigation rule as the back icon and consumes the event by
        // returning true; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CustomApp.activityJump.get("activityName") != null) {
                ActivityJump.toActivity(this, CustomApp.activityJump.get("activityName").getClass());
            }
            CustomApp.activityJump.clear();
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void cancelCallBack(String tag) {
        // Only the "添加成功" tag reacts: cancel returns to the stored screen, if any, and closes this
        // one.
        switch (tag) {
            case "添加成功":
                if (CustomApp.activityJump.get("activityName") != null) {
                    ActivityJump.toActivity(this, CustomApp.activityJump.get("activityName").getClass());
                }
                CustomApp.activityJump.clear();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void entryCallBack(String tag) {
        // Confirming the same tag opens AddProductsActivity for another item and closes this
        // screen.
        switch (tag) {
            case "添加成功":
                ActivityJump.toActivity(this, AddProductsActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the same page name so the
        // analytics agent can time each visit.
        MobclickAgent.onPageStart("添加商品"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("添加商品");
        MobclickAgent.onPause(this);
    }

}
