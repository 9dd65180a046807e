/*
 * Builds a form that creates one product, using a category tree from the server, input dialogs, a
 * category picker, a barcode scanner and up to three images, and posts the collected values in one
 * request. onCreate reads optional extras that turn on register mode, binds the views, wires the
 * clicks and then asks for categories, whose callback fills four parallel lists that the picker's
 * selection callback reads back to set productId. Each text dialog reports through entryCallBack
 * with its tag, which routes the input to a set* validator that stores accepted values in fields.
 * An image slot is chosen by writing the global CustomApp.addProductImageP before a picker opens,
 * and the later gallery result or upload callback reads that global to pick the imageString entry
 * it fills. addProduct sends only when both a name and a category have been accepted, then leaves
 * along one of three paths set by the initialize flag and register mode.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calritia.pudding.utils.Countdown;
import com.calritia.pudding.utils.GetPicture;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ShowImage;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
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
 * Implements view clicks plus two callback interfaces: the two-argument entryCallBack and
 * cancelCallBack switch on the tags given to the input dialogs built in onClick, and the
 * one-argument versions switch on the tag of the dialog shown after a successful add.
 */
public class AddProductsActivity extends TakePhotoActivity implements View.OnClickListener, CustomDialog.CustomDialogCallBack, RemindDialog.RemindDialogCallBack
{
    /**
     * Top-level category names in server order; index i here matches index i in categoryId,
     * smallCategorys and smallCategoryIdList, because setPickView appends to all four in the same
     * loop pass, and the picker's first option index is resolved against them.
     */
    private ArrayList<CategoryBean> categoryBeanList = new ArrayList<>();
    /**
     * Child category names for each top-level category; an inner list is empty when the server
     * object has no "list" array, which the selection callback treats as "use the parent id".
     */
    private ArrayList<ArrayList<String>> smallCategorys = new ArrayList<>();
    /**
     * Server id of each top-level category, used as productId only when the selected parent has no
     * children.
     */
    private ArrayList<String> categoryId = new ArrayList<>();
    /**
     * Child category ids, parallel to smallCategorys at both levels, so picker indexes (options1,
     * option2) index into both.
     */
    private ArrayList<ArrayList<String>> smallCategoryIdList = new ArrayList<>();
    /**
     * Created in onCreate before the category request and filled by setPickView; until then
     * showing it offers no options.
     */
    private OptionsPickerView pvOptions;
    private RelativeLayout rl_addproducts_name, rl_addproducts_category, rl_addproducts_inprice, rl_addproducts_outprice,
            rl_addproducts_stock, rl_addproducts_supplier, rl_addproducts_remarks, rl_addproducts_save, rl_addproducts_service
            , rl_addproducts_goods, rl_addproducts_plusPrice, rl_addproducts_specifications, rl_addproducts_commissions;

    private TextView tv_addproducts_barCode, tv_addproducts_name, tv_addproducts_category, tv_addproducts_inprice, tv_addproducts_outprice,
            tv_addproducts_stock, tv_addproducts_supplier, tv_addproducts_remarks, tv_addproducts_serviceCategory,
            tv_addproducts_goodsCategory, tv_addproducts_plusPrice, tv_addproducts_specifications, tv_addproducts_commissions;
    private ImageView iv_addproducts_defalut1, iv_addproducts_defalut2, iv_addproducts_defalut3,
            iv_addproducts_deleteimg1, iv_addproducts_deleteimg2, iv_addproducts_deleteimg3, iv_addproducts_help, iv_addproducts_scanCode;
    private LinearLayout ll_addproducts_back;
    /**
     * Scratch references replaced with fresh lists for every category in setPickView, so after the
     * loop they point at the last category's lists.
     */
    private ArrayList<String> smallCategoryId;
    private ArrayList<String> smallCategory;
    /**
     * Values accepted by the set* validators and sent by addProduct; any field never set is sent
     * as null. addProduct takes the name from the label rather than from the name field, and
     * specifications can also arrive from extras or a scan.
     */
    private String name, in_price, out_price, mark, stocks, supplier, category_Id, plus_price, specifications, commissions;
    /**
     * Set only by the picker's selection callback and sent as category_id, so it stays null until
     * a category is picked.
     */
    private String productId = null;  //商品分类Id
    /**
     * Slots 0 to 2 belong to image views 1 to 3; null marks an empty slot, and addProduct joins
     * the non-null entries with commas.
     */
    private String[] imageString = new String[3];    //产品图片名称
    /**
     * Raised when a slot receives an image and lowered when it is deleted, kept alongside the
     * matching imageString entry.
     */
    private boolean oneHave = false, twoHave = false, threeHave = false;  //判断图片有还是没有
    private String productImageName;
    private File file;
    /**
     * Both must be true for addProduct to send; isName is set by setName, by a name from extras or
     * by a scan result, and isCategory only by the picker.
     */
    private boolean isName = false, isCategory = false;
    private String timestr;
    private AVLoadingIndicatorView loadview_addproducts;
    /**
     * Sent as-is: "0" after the goods type is tapped, "1" after the service type, and empty if
     * neither was tapped.
     */
    private String is_server = "";
    /**
     * True whenever the activity starts with any extras bundle; on success it then returns
     * RESULT_OK to the caller instead of offering to add another product.
     */
    private boolean isRegister;
    /**
     * Comes from extras or a scan result; a scan with no code produces "SP" followed by the
     * scanned time string.
     */
    private String barCode;
    private TextView tv_initialize_previous, tv_initialize_title, tv_initialize_jump, tv_initialize_number;
    private RelativeLayout rl_addProduct_title, rl_initialize_title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_products);
        // FLAG_TRANSLUCENT_STATUS is only available from API 19, and the tint manager then paints
        // the status bar area with the app colour.
        if (Build.VERSION.SDK_INT >= 19)
        {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);// 通知栏所需颜色
        }
        // Any extras bundle, even one missing these keys, switches on register mode, and missing
        // keys leave the fields null. These fields must be set before initView, which reads them
        // to fill the labels.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            barCode = bundle.getString("barCode");
            specifications = bundle.getString("specifications");
            name = bundle.getString("name");
            isRegister = true;
        }else{
            isRegister = false;
        }
        // The picker has to exist before the category request returns, because the response
        // callback passes its data to setPickView, which fills it.
        pvOptions = new OptionsPickerView(this);
        initView();
        initEvent();
        // The indicator stays visible until setPickView finishes building the picker.
        loadview_addproducts.smoothToShow();
        getCategoryData();

    }

    private void initEvent()
    {
        // Every listener here is this activity, so each click goes to onClick, which switches on
        // the view id.
        rl_addproducts_name.setOnClickListener(this);
        rl_addproducts_inprice.setOnClickListener(this);
        rl_addproducts_outprice.setOnClickListener(this);
        rl_addproducts_outprice.setOnClickListener(this);
        rl_addproducts_remarks.setOnClickListener(this);
        rl_addproducts_stock.setOnClickListener(this);
        rl_addproducts_plusPrice.setOnClickListener(this);
        rl_addproducts_supplier.setOnClickListener(this);
        rl_addproducts_save.setOnClickListener(this);
        rl_addproducts_category.setOnClickListener(this);
        ll_addproducts_back.setOnClickListener(this);
        iv_addproducts_defalut1.setOnClickListener(this);
        iv_addproducts_defalut2.setOnClickListener(this);
        iv_addproducts_defalut3.setOnClickListener(this);
        rl_addproducts_service.setOnClickListener(this);
        rl_addproducts_goods.setOnClickListener(this);
        // Save starts non-clickable; setName or a picker selection makes it clickable, and
        // addProduct still checks both flags before sending.
        rl_addproducts_save.setClickable(false);
        iv_addproducts_help.setOnClickListener(this);
        rl_addproducts_specifications.setOnClickListener(this);
        rl_addproducts_commissions.setOnClickListener(this);
        iv_addproducts_scanCode.setOnClickListener(this);
        // The barcode label and the scan icon both start the scanner under the same request code.
        tv_addproducts_barCode.setOnClickListener(this);
    }

    /**
     * Binds every view and picks a title bar. It must run after onCreate has read the extras,
     * because in register mode it fills the barcode, name and specification labels from those
     * fields.
     */
    private void initView()
    {
        rl_addproducts_save = (RelativeLayout) findViewById(R.id.rl_addproducts_save);
        rl_addproducts_name = (RelativeLayout) findViewById(R.id.rl_addproducts_name);
        rl_addproducts_category = (RelativeLayout) findViewById(R.id.rl_addproducts_category);
        rl_addproducts_inprice = (RelativeLayout) findViewById(R.id.rl_addproducts_inprice);
        rl_addproducts_outprice = (RelativeLayout) findViewById(R.id.rl_addproducts_outprice);
        rl_addproducts_stock = (RelativeLayout) findViewById(R.id.rl_addproducts_stock);
        rl_addproducts_supplier = (RelativeLayout) findViewById(R.id.rl_addproducts_supplier);
        rl_addproducts_remarks = (RelativeLayout) findViewById(R.id.rl_addproducts_remarks);
        rl_addproducts_plusPrice = (RelativeLayout) findViewById(R.id.rl_addproducts_plusPrice);
        tv_addproducts_plusPrice = (TextView) findViewById(R.id.tv_addproducts_plusPrice);
        tv_addproducts_name = (TextView) findViewById(R.id.tv_addproducts_name);
        tv_addproducts_category = (TextView) findViewById(R.id.tv_addproducts_category);
        tv_addproducts_inprice = (TextView) findViewById(R.id.tv_addproducts_inprice);
        tv_addproducts_outprice = (TextView) findViewById(R.id.tv_addproducts_outprice);
        tv_addproducts_stock = (TextView) findViewById(R.id.tv_addproducts_stock);
        tv_addproducts_supplier = (TextView) findViewById(R.id.tv_addproducts_supplier);
        tv_addproducts_remarks = (TextView) findViewById(R.id.tv_addproducts_remarks);
        ll_addproducts_back = (LinearLayout) findViewById(R.id.ll_addproducts_back);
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
        tv_addproducts_barCode = (TextView) findViewById(R.id.tv_addproducts_barCode);
        iv_addproducts_scanCode = (ImageView) findViewById(R.id.iv_addproducts_scanCode);
        rl_addProduct_title = (RelativeLayout) findViewById(R.id.rl_addProduct_title);
        rl_initialize_title = (RelativeLayout) findViewById(R.id.rl_initialize_title);
        tv_initialize_previous = (TextView) findViewById(R.id.tv_initialize_previous);
        tv_initialize_number = (TextView) findViewById(R.id.tv_initialize_number);
        tv_initialize_title = (TextView) findViewById(R.id.tv_initialize_title);
        tv_initialize_jump = (TextView) findViewById(R.id.tv_initialize_jump);

        // In the initialize flow the step title bar replaces the normal one, showing a step
        // number, a previous link and a skip link; the skip link is made non-clickable before
        // Countdown.setGetCodeState is given it.
        if (CustomApp.isInitialize){
            rl_addProduct_title.setVisibility(View.GONE);
            rl_initialize_title.setVisibility(View.VISIBLE);
            // Alpha runs from 0 to 255, so 90 leaves the step badge background about 35 percent
            // opaque.
            tv_initialize_number.getBackground().setAlpha(90);
            tv_initialize_previous.setVisibility(View.VISIBLE);
            tv_initialize_title.setText("新增商品");
            tv_initialize_number.setText("3");
            tv_initialize_jump.setOnClickListener(this);
            tv_initialize_jump.setClickable(false);
            tv_initialize_previous.setOnClickListener(this);
            Countdown.setGetCodeState(this,tv_initialize_jump);
        }else{
            rl_addProduct_title.setVisibility(View.VISIBLE);
            rl_initialize_title.setVisibility(View.GONE);
        }

        // At this point barCode can only have come from the extras bundle read in onCreate.
        if (barCode!=null){
            tv_addproducts_barCode.setText(barCode);
        }
        // A name from extras counts as accepted, so isName lets addProduct pass its check without
        // the name dialog ever opening; specifications from extras already sit in the field
        // addProduct sends.
        if (isRegister) {
            tv_addproducts_barCode.setText(barCode);
            tv_addproducts_barCode.setTextColor(getResources().getColor(R.color.blackText));
            if (specifications!=null){
                tv_addproducts_specifications.setText(specifications);
                tv_addproducts_specifications.setTextColor(getResources().getColor(R.color.Orange));
            }
            if (name!=null){
                isName = true;
                tv_addproducts_name.setText(name);
                tv_addproducts_name.setTextColor(getResources().getColor(R.color.blackText));
            }


        }
    }

    /**
     * Sets or clears only the translucent status bit, leaving other window flags alone: OR adds
     * the bit and AND with its complement removes it, and the change takes effect when the
     * attributes are written back.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    //获取商品分类数据
    private void getCategoryData()
    {
        // Asks for the current shop's categories; on code 0 the result is handled as a JSONArray
        // of top-level category objects.
        GoodsHttp.getCategory(CustomApp.shopId, new ReListener(this)
        {
            @Override
            public void result(int code, Object result)
            {
                if (code == 0)
                {
                    JSONArray categoryArray = (JSONArray) result;
                    // With no categories a product cannot be created, so the user is sent to goods
                    // management and this screen closes; the early return skips super.result.
                    if (categoryArray == null || categoryArray.length() == 0)
                    {
                        ToasUtils.toastLong(AddProductsActivity.this, "目前您没有任何分类，无法创建商品，请先创建分类。");
                        ActivityJump.toActivity(AddProductsActivity.this,GoodsManageNewActivity.class);
                        AddProductsActivity.this.finish();
                        return;
                    }
                    else
                    {
                        setPickView(categoryArray);
                    }
                }

                // Runs for non-zero codes and after the picker has been built.
                super.result(code, result);
            }
        });
    }

    //获取列表中的信息,显示分类信息
    private void setPickView(JSONArray categoryarray)
    {
        // Each category appends exactly one entry to each of the four lists, keeping them the same
        // length. For example, two categories where only the second has children A and B give
        // smallCategorys [[], [A, B]].
        for (int i = 0; i < categoryarray.length(); i++)
        {
            JSONObject category = JsUtils.getJsobjectByPosition(categoryarray, i);
            String catagoryname = JsUtils.getValueByName("name", category);
            String categoryid = JsUtils.getValueByName("category_id", category);
            categoryBeanList.add(new CategoryBean(catagoryname));
            categoryId.add(categoryid);
            JSONArray smallcatagory = JsUtils.getjsonArrayByName("list", category);
            // Fresh lists on each pass are needed; reusing one list would make every category
            // share the same children.
            smallCategory = new ArrayList<String>();
            smallCategoryId = new ArrayList<>();
            if (smallcatagory != null)
            {
                for (int j = 0; j < smallcatagory.length(); j++)
                {
                    JSONObject smallcategory_obj = JsUtils.getJsobjectByPosition(smallcatagory, j);
                    String smallcategoryname = JsUtils.getValueByName("name", smallcategory_obj);
                    String smallcategoryid = JsUtils.getValueByName("category_id", smallcategory_obj);
                    smallCategory.add(smallcategoryname);
                    smallCategoryId.add(smallcategoryid);
                }
            }
            smallCategorys.add(smallCategory);
            smallCategoryIdList.add(smallCategoryId);
        }
        if (categoryBeanList != null && smallCategorys != null)
        {
            // Gives the picker the two-level names; setCyclic(false) stops the wheels from
            // wrapping around past the first or last entry.
            pvOptions.setPicker(categoryBeanList, smallCategorys, true);
            pvOptions.setCyclic(false);
            if (smallCategorys.size() > 0)
            {
                // Each call replaces the previous selection, so the picker opens on the first
                // child of the last category that has children. For example, [[], [A, B], []] ends
                // at (1, 0); if no category has children, no selection is made here.
                for (int c = 0; c < smallCategorys.size(); c++)
                {
                    if (smallCategorys.get(c).size() > 0)
                    {
                        pvOptions.setSelectOptions(c, 0);
                    }
                }
            }
            else
            {
                pvOptions.setSelectOptions(0, 0);
            }
            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener()
            {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3)
                {
                    String tx;
                    // A parent without children resolves to its own id and label; otherwise the
                    // label becomes "Parent > Child" and the id is the child's. For example, with
                    // [[], [A, B]], choosing (1, 0) sets productId to smallCategoryIdList[1][0].
                    if (smallCategorys.get(options1).size() == 0)
                    {
                        tx = categoryBeanList.get(options1).getPickerViewText();
                        productId = categoryId.get(options1);
                    }
                    else
                    {
                        tx = categoryBeanList.get(options1).getPickerViewText() + " > " + smallCategorys.get(options1).get(option2);
                        productId = smallCategoryIdList.get(options1).get(option2);
                    }
                    // Picking a category makes save clickable and orange, as setName also does.
                    rl_addproducts_save.setBackgroundResource(R.color.Orange);
                    rl_addproducts_save.setClickable(true);
                    isCategory = true;
                    tv_addproducts_category.setText(tx);
                    tv_addproducts_category.setTextColor(getResources().getColor(R.color.blackText));
                }
            });
            // Applies the same initial selection a second time, again ending on the last category
            // that has children.
            if (smallCategorys.size() > 0)
            {
                for (int j = 0; j < smallCategorys.size(); j++)
                {
                    if (smallCategorys.get(j).size() > 0)
                    {
                        pvOptions.setSelectOptions(j, 0);
                    }
                }
            }
            else
            {
                pvOptions.setSelectOptions(0, 0);
            }
            // The indicator shown in onCreate is hidden here, once the picker is filled.
            loadview_addproducts.smoothToHide();
        }
    }


    /**
     * setBackground(Drawable), used by the type toggles, needs API 16, which the annotation
     * covers.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v)
    {

            switch (v.getId())
            {
                // activityJump holds an object under "activityName", and its runtime class is the
                // screen reopened on back; the map is cleared so that entry does not carry over to
                // later screens.
                case R.id.ll_addproducts_back:
                    if (CustomApp.activityJump.get("activityName") != null)
                        ActivityJump.toActivity(this, CustomApp.activityJump.get("activityName").getClass());
                    CustomApp.activityJump.clear();
                    finish();
                    break;
                // The previous step of the initialize flow is the member screen, and this screen
                // closes behind it.
                case R.id.tv_initialize_previous:
                    ActivityJump.toActivity(this, AddVipActivity.class);
                    finish();
                    break;
                // Skipping leaves the initialize flow the same way a successful add in that flow
                // does: go home and flip both global flags.
                case R.id.tv_initialize_jump:
                    ActivityJump.toActivity(this, HomeActivity.class);
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    CustomApp.isInitialize = false;
                    CustomApp.isInitialized = true;
                    finish();
                    break;
                // The goods type shows the stock and supplier rows and the service type hides
                // them; values already entered in those rows stay in their fields and are still
                // sent.
                case R.id.rl_addproducts_goods:
                    rl_addproducts_service.setBackground(getResources().getDrawable(R.drawable.un_service));
                    tv_addproducts_serviceCategory.setTextColor(getResources().getColor(R.color.dark_gray));
                    rl_addproducts_goods.setBackground(getResources().getDrawable(R.drawable.good_category));
                    tv_addproducts_goodsCategory.setTextColor(getResources().getColor(R.color.blackText));
                    rl_addproducts_stock.setVisibility(View.VISIBLE);
                    rl_addproducts_supplier.setVisibility(View.VISIBLE);
                    is_server = "0";
                    break;
                case R.id.rl_addproducts_service:
                    rl_addproducts_service.setBackground(getResources().getDrawable(R.drawable.service_category));
                    tv_addproducts_serviceCategory.setTextColor(getResources().getColor(R.color.blackText));
                    rl_addproducts_goods.setBackground(getResources().getDrawable(R.drawable.un_good_category));
                    tv_addproducts_goodsCategory.setTextColor(getResources().getColor(R.color.dark_gray));
                    rl_addproducts_stock.setVisibility(View.GONE);
                    rl_addproducts_supplier.setVisibility(View.GONE);
                    is_server = "1";
                    break;
                case R.id.iv_addproducts_help:
                    // The help dialog's tag is handled by neither one-argument callback, so its
                    // buttons only close it.
                    new RemindDialog(this, "提示")
                            .setTitle("温馨提示")
                            .setMid("商品： 适合美容的实物商品。")
                            .setMid1("服务： 适合美容的服务项目。")
                            .setRl_remind_enterShow(true)
                            .setCallBack(this)
                            .showDialog();
                    break;
                // Request code 21 sends the scanner's result to the scan branch of
                // onActivityResult.
                case R.id.tv_addproducts_barCode:
                    Intent intent1 = new Intent(this,ScanCodeActivity.class);
                    startActivityForResult(intent1,21);
                    break;
                case R.id.iv_addproducts_scanCode:
                    Intent intent = new Intent(this,ScanCodeActivity.class);
                    startActivityForResult(intent,21);
                    break;
                // The dialog is prefilled with the current label unless it still shows the
                // placeholder; its tag sends the confirmed text to setName through entryCallBack.
                case R.id.rl_addproducts_name:
                    String name = tv_addproducts_name.getText().toString();
                    if (name.equals("点击输入")){
                        name = "";
                    }
                    new CustomDialog(this, "名称")
                            .setTitle("输入商品名称")
                            .setEd_input_dialog_show(true)
                            .setEd_input_text(name)
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(this)
                            .showDialog();
                    break;
                // Opens the category picker; its selection callback sets productId and the label.
                case R.id.rl_addproducts_category:
                    pvOptions.show();
                    break;
                case R.id.rl_addproducts_specifications:
                    // Unlike the name, specifications are prefilled with no placeholder check, so
                    // whatever the label shows is offered for editing.
                    String specifications = tv_addproducts_specifications.getText().toString();
                    new CustomDialog(this, "规格")
                            .setTitle("输入规格")
                            .setEd_input_dialog_show(true)
                            .setEd_input_text(specifications)
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(this)
                            .showDialog();
                    break;
                // A label of "0" is treated as empty so the user starts typing on a blank field;
                // the same rule applies to sale price, member price and stock.
                case R.id.rl_addproducts_inprice:
                    String inprice = tv_addproducts_inprice.getText().toString();
                    if (inprice.equals("0")){
                        inprice = "";
                    }
                    new CustomDialog(this, "进价")
                            .setTitle("输入成本")
                            .setEd_input_dialog_show(true)
                            .setEd_input_text(inprice)
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(this)
                            .showDialog();
                    break;
                case R.id.rl_addproducts_outprice:
                    String outprice = tv_addproducts_outprice.getText().toString();
                    if (outprice.equals("0")){
                        outprice = "";
                    }
                    new CustomDialog(this, "售价")
                            .setTitle("输入售价")
                            .setEd_input_dialog_show(true)
                            .setEd_input_text(outprice)
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(this)
                            .showDialog();
                    break;
                case R.id.rl_addproducts_plusPrice:
                    String plus_price = tv_addproducts_plusPrice.getText().toString();
                    if (plus_price.equals("0")){
                        plus_price = "";
                    }
                    new CustomDialog(this, "会员价")
                            .setTitle("输入会员价")
                            .setEd_input_dialog_show(true)
                            .setEd_input_text(plus_price)
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(this)
                            .showDialog();
                    break;
                // The commission dialog is prefilled with the label as it stands, with no
                // placeholder or zero check.
                case R.id.rl_addproducts_commissions:
                    String commissions = tv_addproducts_commissions.getText().toString();
                    new CustomDialog(this, "提成")
                            .setTitle("输入提成")
                            .setEd_input_dialog_show(true)
                            .setEd_input_text(commissions)
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(this)
                            .showDialog();
                    break;
                case R.id.rl_addproducts_stock:
                    String stock = tv_addproducts_stock.getText().toString();
                    if (stock.equals("0")){
                        stock = "";
                    }
                    new CustomDialog(this, "库存")
                            .setTitle("输入库存")
                            .setEd_input_dialog_show(true)
                            .setEd_input_text(stock)
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(this)
                            .showDialog();
                    break;
                // Supplier and remarks use the same placeholder check as the name.
                case R.id.rl_addproducts_supplier:
                    String supplier = tv_addproducts_supplier.getText().toString();
                    if (supplier.equals("点击输入")){
                        supplier = "";
                    }
                    new CustomDialog(this, "供应商")
                            .setTitle("输入供应商")
                            .setEd_input_dialog_show(true)
                            .setEd_input_text(supplier)
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(this)
                            .showDialog();
                    break;
                case R.id.rl_addproducts_remarks:
                    String remarks = tv_addproducts_remarks.getText().toString();
                    if (remarks.equals("点击输入")){
                        remarks = "";
                    }
                    new CustomDialog(this, "备注")
                            .setTitle("输入备注")
                            .setEd_input_dialog_show(true)
                            .setEd_input_text(remarks)
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(this)
                            .showDialog();
                    break;
                // The slot number goes into a global before the picker opens, because the gallery
                // result and the upload callback read it later to pick the view and imageString
                // entry. Whichever image was tapped last therefore receives the result.
                case R.id.iv_addproducts_defalut1:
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
                // In demo mode the shop whose id is "53" cannot save and gets only a toast.
                case R.id.rl_addproducts_save:
                    if (CustomApp.isDemo && CustomApp.shopId.equals("53")){
                        ToasUtils.toastShort(this,"该店铺仅供查看数据！！");
                    }else {
                        addProduct();
                    }
                    break;
            }
    }
    //调用选择图片
    private void selectImagePhone()
    {
        // The popup is anchored to the category label and offers camera, album and in-app gallery.
        ChoosePicturePopup choosePicturePopup = new ChoosePicturePopup(this);
        choosePicturePopup.showPopupWindow(tv_addproducts_category,this);
        choosePicturePopup.setOnMyItemClickListener(new ChoosePicturePopup.OnMyItemClickListener()
        {
            // Camera (mode 1) and album (mode 2) both go through TakePhoto and come back in
            // takeSuccess, which uploads the image.
            @Override
            public void cameraClick()
            {
                //拍照
                GetPicture.getPicture(getTakePhoto(), 1);
            }

            @Override
            public void photoClick()
            {
                //选择图库图片
                GetPicture.getPicture(getTakePhoto(), 2);
            }

            // The in-app gallery returns a "url" extra under request code 5, which is shown and
            // stored without an upload.
            @Override
            public void galleryClick()
            {
                //从图片库中选择
                Intent intent2 = new Intent(AddProductsActivity.this,GalleryActivity.class);
                startActivityForResult(intent2,5);
            }
        });
    }

    /**
     * Only the first image's compressed file is uploaded, into the slot that addProductImageP
     * names at the time the upload finishes.
     */
    @Override
    public void takeSuccess(TResult result)
    {
        super.takeSuccess(result);
        upDataHeader(new File(result.getImages().get(0).getCompressPath()));
    }

    /**
     * Failure and cancel only defer to TakePhotoActivity; the slot stays as it was.
     */
    @Override
    public void takeFail(TResult result, String msg)
    {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel()
    {
        super.takeCancel();
    }


    //添加商品
    private void addProduct()
    {
        // Only the name and category are required; prices, stock, supplier, remarks, commission
        // and member price are sent as null when never set.
        if (isName && isCategory)
        {
            String category_id = productId;
            // The name is read from the label, so names that were only written to the label, from
            // extras or a scan, are sent too.
            String name = tv_addproducts_name.getText().toString();
            String imagelist = "";
            // Joins the filled slots in slot order with no trailing comma. For example, slot 0
            // "a", slot 1 null and slot 2 "c" give "a,c", and no images give an empty string.
            for (int i = 0; i < imageString.length; i++)
            {
                if (imageString[i] != null)
                {
                    if (imagelist.length() == 0)
                    {
                        imagelist += imageString[i];
                    }
                    else
                    {
                        imagelist += "," + imageString[i];
                    }
                }
            }
            // Arguments are passed by position, so their order must match GoodsHttp.addProducts
            // exactly.
            GoodsHttp.addProducts(category_id, supplier, name, in_price, out_price, stocks, mark, is_server,
                    specifications, commissions, imagelist, plus_price, barCode,new ReListener(this)
            {
                @Override
                public void result(int code, Object result)
                {
                    if (code == 0)
                    {
                        // At the end of the initialize flow a successful add goes home and marks
                        // initialization finished, like the skip link.
                        if (CustomApp.isInitialize){
                            ActivityJump.toActivity(AddProductsActivity.this,HomeActivity.class);
                            CustomApp.isInitialize = false;
                            CustomApp.isInitialized = true;
                            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            finish();
                            return;
                        }else {
                            // In register mode the caller gets RESULT_OK with an empty intent, and
                            // no follow-up dialog is shown.
                            if (isRegister){
                                Intent intent = new Intent();
                                setResult(RESULT_OK,intent);
                                finish();
                                ToasUtils.toastLong(AddProductsActivity.this, "添加成功!");
                                return;
                            }else {
                                ToasUtils.toastLong(AddProductsActivity.this, "添加成功!");
                                // The tag "添加成功" is what the one-argument callbacks switch on to
                                // either return or start another add.
                                new RemindDialog(AddProductsActivity.this, "添加成功")
                                        .setTitle("温馨提示")
                                        .setMid("添加商品成功，是否继续添加？")
                                        .setCancelColor(R.color.white_background)
                                        .setEntryColor(R.color.white_background)
                                        .setTv_entry_dialog_text("继续添加")
                                        .setTv_cancel_dialog_text("返回")
                                        .setCallBack(AddProductsActivity.this)
                                        .showDialog();
                            }
                        }
                    }
                    // Reached for non-zero codes and for the normal success path with the
                    // follow-up dialog; the initialize and register paths return before it.
                    super.result(code, result);
                }
            });
        }
        else
        {
            ToasUtils.toastLong(this, "请检查填写内容！");
        }

    }

    /**
     * Cancelling an input dialog discards its text, and no tag has any cancel action.
     */
    @Override
    public void cancelCallBack(String tag, String input)
    {
        switch (tag)
        {
            case "上传图片":

                break;
        }
    }

    @Override
    public void entryCallBack(String tag, String input)
    {
        // The tags must match the strings given to CustomDialog in onClick; an unmatched tag drops
        // the input silently.
        switch (tag)
        {
            case "上传图片":

                break;
            case "名称":
                setName(input);
                break;
            case "进价":
                setInprice(input);
                break;
            case "售价":
                setOutprice(input);
                break;
            case "备注":
                setMarks(input);
                break;
            case "库存":
                setStocks(input);
                break;
            case "供应商":
                setSupplier(input);
                break;
            case "提成":
                setCommissions(input);
                break;
            case "规格":
                setSpecifications(input);
                break;
            case "会员价":
                setPlusPrice(input);
                break;
        }
    }

    /**
     * Empty input and non-numbers are refused with a toast; accepted input is parsed and stored as
     * Double's string, so "12" becomes "12.0" in both the label and plus_price.
     */
    private void setPlusPrice(String input)
    {
        if (StringUtils.strIsNull(input)){
            ToasUtils.toastLong(this, "请输入价格");
        }else if (!StringUtils.isStringIsDouble(input)){
            ToasUtils.toastLong(this, "请输入正确的数字");
        }else {
            double i = Double.parseDouble(input);
            tv_addproducts_plusPrice.setText(String.valueOf(i));
            tv_addproducts_plusPrice.setTextColor(getResources().getColor(R.color.Orange));
            plus_price = String.valueOf(i);
        }
    }

    /**
     * Empty input is ignored silently. The label shows the parsed form while the field keeps the
     * raw text, so "5" is shown as "5.0" but sent as "5".
     */
    private void setCommissions(String input)
    {
        if (!StringUtils.strIsNull(input)){
            if (!StringUtils.isStringIsDouble(input)){
                ToasUtils.toastLong(this, "请输入正确的数字");
            }else {
                double i = Double.parseDouble(input);
                tv_addproducts_commissions.setText(String.valueOf(i));
                commissions = input;
            }
        }
    }
    /**
     * Empty input is ignored; otherwise the text is shown and stored unchanged.
     */
    private void setSpecifications(String input)
    {
        if (!StringUtils.strIsNull(input)){
            tv_addproducts_specifications.setText(String.valueOf(input));
            specifications = input;
        }

    }

    /**
     * Names of 25 characters or more are refused, so 24 is the longest supplier accepted.
     */
    private void setSupplier(String s)
    {
        if (StringUtils.strIsNull(s))
        {
            ToasUtils.toastLong(this, "请输入供应商");
        }
        else if (s.length() >= 25)
        {
            ToasUtils.toastLong(this, "输入的供应商名称太长");
        }
        else
        {
            tv_addproducts_supplier.setText(s);
            supplier = s;
        }
    }

    /**
     * Only emptiness and length are checked, with no numeric check: fewer than 15 characters is
     * accepted and shown in orange.
     */
    private void setStocks(String st)
    {
        if (StringUtils.strIsNull(st))
        {
            ToasUtils.toastLong(this, "请输入库存");
        }
        else if (st.length() >= 15)
        {
            ToasUtils.toastLong(this, "输入的库存太长");
        }
        else
        {
            tv_addproducts_stock.setText(st);
            tv_addproducts_stock.setTextColor(getResources().getColor(R.color.Orange));
            stocks = st;
        }
    }

    /**
     * Remarks follow the same 15-character limit as stock: 14 characters pass and 15 are refused.
     */
    private void setMarks(String ma)
    {
        if (StringUtils.strIsNull(ma))
        {
            ToasUtils.toastLong(this, "请输入备注");
        }
        else if (ma.length() >= 15)
        {
            ToasUtils.toastLong(this, "输入的备注太长");
        }
        else
        {
            tv_addproducts_remarks.setText(ma);
            mark = ma;
        }
    }

    /**
     * Same rules as the member price: "8" is stored and shown as "8.0".
     */
    private void setOutprice(String out)
    {
        if (StringUtils.strIsNull(out))
        {
            ToasUtils.toastLong(this, "请输入价格");
        }
        else if (!StringUtils.isStringIsDouble(out))
        {
            ToasUtils.toastLong(this, "请输入正确的数字");
        }
        else
        {
            double i = Double.parseDouble(out);
            tv_addproducts_outprice.setText(String.valueOf(i));
            tv_addproducts_outprice.setTextColor(getResources().getColor(R.color.Orange));
            out_price = String.valueOf(i);
        }
    }

    /**
     * Same rules as the sale price, writing in_price and its label.
     */
    private void setInprice(String inprice)
    {
        if (StringUtils.strIsNull(inprice))
        {
            ToasUtils.toastLong(this, "请输入价格");
        }
        else if (!StringUtils.isStringIsDouble(inprice))
        {
            ToasUtils.toastLong(this, "请输入正确的数字");
        }
        else
        {
            double i = Double.parseDouble(inprice);
            tv_addproducts_inprice.setText(String.valueOf(i));
            tv_addproducts_inprice.setTextColor(getResources().getColor(R.color.Orange));
            in_price = String.valueOf(i);
        }
    }

    /**
     * Empty names and names that StringUtils.isNumeric accepts are refused; an accepted name
     * enables save as picking a category does.
     */
    private void setName(String productname)
    {
        if (StringUtils.strIsNull(productname))
        {
            ToasUtils.toastLong(this, "请输入商品名");
        }
        else if (StringUtils.isNumeric(productname))
        {
            ToasUtils.toastLong(this, "输入的商品名不能为全数字");
        }
        else
        {
            rl_addproducts_save.setBackgroundResource(R.color.Orange);
            rl_addproducts_save.setClickable(true);
            isName = true;
            tv_addproducts_name.setText(productname);
            tv_addproducts_name.setTextColor(getResources().getColor(R.color.blackText));
            name = productname;
        }

    }

    /**
     * super runs first so TakePhotoActivity can handle its own results; a null intent, as from a
     * cancelled picker or scan, is ignored in every branch here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String url;
        if (data != null)
        {
            switch (requestCode)
            {
                // A gallery image is shown from its URL and that URL is stored directly, into the
                // slot named by addProductImageP.
                case 5:
                    url = data.getStringExtra("url");
                    switch (CustomApp.addProductImageP)
                    {
                        case 1:
                            ShowImage.showImage(iv_addproducts_defalut1, url, R.drawable.add_pic);
                            oneHave = true;
                            imageString[0] = url;
                            iv_addproducts_deleteimg1.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            ShowImage.showImage(iv_addproducts_defalut2, url, R.drawable.add_pic);
                            twoHave = true;
                            imageString[1] = url;
                            iv_addproducts_deleteimg2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            ShowImage.showImage(iv_addproducts_defalut3, url, R.drawable.add_pic);
                            threeHave = true;
                            imageString[2] = url;
                            iv_addproducts_deleteimg3.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                // A missing code falls back to "SP" plus the time extra; if the time is also null,
                // Java string concatenation gives "SPnull".
                case 21:
                    String time = data.getStringExtra("time");
                    String code = data.getStringExtra("code");
                    String name = data.getStringExtra("name");
                    String specifications = data.getStringExtra("specifications");
                    if (code!=null){
                        barCode = code;
                    }else{
                        barCode = "SP" + time;
                    }
                    if (name!=null){
                        // The scanned name sets the label and isName but not the name field;
                        // addProduct reads the label, so the scanned name is the one sent.
                        isName = true;
                        tv_addproducts_name.setText(name);
                        tv_addproducts_name.setTextColor(getResources().getColor(R.color.blackText));
                    }
                    if (specifications!=null){
                        // The local variable shadows the field, so the field must be written
                        // through this.
                        this.specifications = specifications;
                        tv_addproducts_specifications.setText(specifications);
                        tv_addproducts_specifications.setTextColor(getResources().getColor(R.color.Orange));
                    }
                    tv_addproducts_barCode.setText(barCode);
                    tv_addproducts_barCode.setTextColor(getResources().getColor(R.color.blackText));
                    break;
            }
        }
    }

    //格式化日期时间
    public static String getTime(Date date)
    {
        // Produces 14 digits: four-digit year, month, day, 24-hour hour, minute and second.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // A new formatter is built on each call, using the default locale and time zone.
        return format.format(date);
    }

    //上传图片
    private void upDataHeader(final File file)
    {
        // The indicator is hidden in the success cases for slots 1 to 3, on a failure code, or
        // when the file cannot be opened.
        loadview_addproducts.smoothToShow();
        // upDataImage can throw FileNotFoundException before any request is made.
        try
        {
            GoodsHttp.upDataImage(file, new ReListener(this)
            {
                @Override
                public void result(int code, Object result)
                {
                    if (code == 0)
                    {
                        // Every slot's bitmap is decoded to the first image view's width and
                        // height.
                        Bitmap bitmap = BitmapUtils.getBitmapBySD(file, iv_addproducts_defalut1.getWidth(),
                                iv_addproducts_defalut1.getHeight());
                        switch (CustomApp.addProductImageP)
                        {
                            case 1:
                                iv_addproducts_defalut1.setImageBitmap(bitmap);
                                oneHave = true;
                                // The slot stores the "url" field from the server response, not
                                // the local file path.
                                imageString[0] = JsUtils.getValueByName("url", (JSONObject) result);
                                iv_addproducts_deleteimg1.setVisibility(View.VISIBLE);
                                loadview_addproducts.smoothToHide();
                                break;
                            case 2:
                                iv_addproducts_defalut2.setImageBitmap(bitmap);
                                twoHave = true;
                                imageString[1] = JsUtils.getValueByName("url", (JSONObject) result);
                                iv_addproducts_deleteimg2.setVisibility(View.VISIBLE);
                                loadview_addproducts.smoothToHide();
                                break;
                            case 3:
                                iv_addproducts_defalut3.setImageBitmap(bitmap);
                                threeHave = true;
                                imageString[2] = JsUtils.getValueByName("url", (JSONObject) result);
                                iv_addproducts_deleteimg3.setVisibility(View.VISIBLE);
                                loadview_addproducts.smoothToHide();
                                break;
                        }
                    }
                    else
                    {
                        // On a failure code the slot is left unchanged and ReListener's default
                        // handling runs.
                        loadview_addproducts.smoothToHide();
                        super.result(code, result);
                    }
                }
            });
        }
        catch (FileNotFoundException e)
        {
            loadview_addproducts.smoothToHide();
            e.printStackTrace();
        }
    }

    //删除所添加的图片
    public void deleteAddImage(View v)
    {
        // Resets the slot to the default drawable, hides its delete icon and nulls its imageString
        // entry, so addProduct leaves that image out.
        switch (v.getId())
        {
            case R.id.iv_addproducts_deleteimg1:
                iv_addproducts_defalut1.setImageDrawable(getResources().getDrawable(R.drawable.goods_defualt));
                iv_addproducts_deleteimg1.setVisibility(View.GONE);
                oneHave = false;
                imageString[0] = null;
                break;
            case R.id.iv_addproducts_deleteimg2:
                iv_addproducts_defalut2.setImageDrawable(getResources().getDrawable(R.drawable.goods_defualt));
                iv_addproducts_deleteimg2.setVisibility(View.GONE);
                twoHave = false;
                imageString[1] = null;
                break;
            case R.id.iv_addproducts_deleteimg3:
                iv_addproducts_defalut3.setImageDrawable(getResources().getDrawable(R.drawable.goods_defualt));
                iv_addproducts_deleteimg3.setVisibility(View.GONE);
                threeHave = false;
                imageString[2] = null;
                break;
        }
    }

    //返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // During the initialize flow the back key is consumed and does nothing; otherwise it
        // behaves like the title bar's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (CustomApp.isInitialize){
                return true;
            }else {
                if (CustomApp.activityJump.get("activityName") != null)
                    ActivityJump.toActivity(AddProductsActivity.this, CustomApp.activityJump.get("activityName").getClass());
                CustomApp.activityJump.clear();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void cancelCallBack(String tag)
    {
        switch (tag)
        {
            // "Return" on the success dialog goes back to the screen recorded in activityJump and
            // clears it.
            case "添加成功":
                if (CustomApp.activityJump.get("activityName")!=null)
                    ActivityJump.toActivity(this,CustomApp.activityJump.get("activityName").getClass());
                CustomApp.activityJump.clear();
                finish();
                break;
        }
    }

    @Override
    public void entryCallBack(String tag)
    {
        switch (tag)
        {
            // "Continue adding" starts a fresh instance of this screen, which fetches the
            // categories again and starts with every field empty.
            case "添加成功":
                ActivityJump.toActivity(this, AddProductsActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Page tracking for this screen is started here and ended in onPause, so each resume pairs
        // with one pause.
        MobclickAgent.onPageStart("添加商品");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("添加商品");
        MobclickAgent.onPause(this);
    }
}
