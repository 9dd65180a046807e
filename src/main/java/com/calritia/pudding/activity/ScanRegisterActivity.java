/*
 * A scan-to-sell register screen. Barcodes come from the camera view or from the text field, and
 * are looked up with GoodsHttp.getByBarCode. Each found product is appended to the list behind the
 * adapter and to the shared CustomApp.shopCart, and changeNumber keeps a running count and total
 * that also enable the bottom order button. Unknown or cloud-only products open a RemindDialog
 * that leads to AddProductsActivity. Products with no stock open a CustomDialog whose input feeds
 * upDataProductStock. onStart rebuilds the list from the shared cart and requests permissions
 * before the camera starts.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.CashRegisterAdapter;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Both dialog callback interfaces report a tag string, and the switch statements tell the two
 * flows apart by it: "添加商品" for adding a product and "修改库存" for changing stock.
 */
public class ScanRegisterActivity extends Activity implements QRCodeView.Delegate, EasyPermissions.PermissionCallbacks, View.OnClickListener, CustomDialog.CustomDialogCallBack, RemindDialog.RemindDialogCallBack {

    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    private QRCodeView mQRCodeView;
    private LinearLayout ll_scanRegister_back;
    private AVLoadingIndicatorView av_scanRegister;
    private ListView lv_scanRegister;
    private TextView tv_scanRegister_n, tv_scanRegister_t;
    private RelativeLayout rl_scanRegister_addsmall;
    private EditText ed_scanRegister_search;
    private ImageView iv_scanRegister_search;
    /**
     * This is the same list instance the adapter holds, so any change here only shows after
     * notifyDataSetChanged. Scans only append to it, and a product_id already in it is refused.
     */
    private ArrayList<ProductsMsg> productsMsgList;
    private CashRegisterAdapter cashRegisterAdapter;
    /**
     * The item count and total price are changed only by changeNumber, onDelClick and onEditClick,
     * and onStart resets them when it rebuilds from the cart.
     */
    private int totalOrderNumber;
    private double totalOrderPrice;
    /**
     * Holds the last scanned code, or the last typed code of at least 10 characters. The search
     * button, result code 18 and the AddProductsActivity extras all reuse it.
     */
    private String barCode;//商品条形码
    /**
     * Both are set to null when the lookup finds nothing, and to the server's name and
     * specifications when the product is cloud-only. They are passed as extras to
     * AddProductsActivity.
     */
    private String clouds_name, clouds_specifications;
    /**
     * The product waiting in the stock dialog. upDataProductStock reads its stock and id and later
     * sets its number.
     */
    private ProductsMsg addProducts;//需要就修改的库存的商品
    /**
     * Created lazily on the first successful scan and released in onDestroy.
     */
    private SoundPool soundPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_register);
        // The status bar tint is applied only on KitKat and later, because FLAG_TRANSLUCENT_STATUS
        // exists from that level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);
        }
        initView();
        initEvent();
    }

    private void initView() {
        //获得二维码控件
        mQRCodeView = (QRCodeView) findViewById(R.id.zxingview_register);
        // Registering the delegate is what routes decoded codes to onScanQRCodeSuccess.
        mQRCodeView.setDelegate(this);
        //返回键
        ll_scanRegister_back = (LinearLayout) findViewById(R.id.ll_scanRegister_back);
        //条码输入框
        ed_scanRegister_search = (EditText) findViewById(R.id.ed_scanRegister_search);
        //搜索图标
        iv_scanRegister_search = (ImageView) findViewById(R.id.iv_scanRegister_search);
        //loading
        av_scanRegister = (AVLoadingIndicatorView) findViewById(R.id.av_scanRegister);
        //商品列表
        lv_scanRegister = (ListView) findViewById(R.id.lv_scanRegister);
        //下单数量
        tv_scanRegister_n = (TextView) findViewById(R.id.tv_scanRegister_n);
        //下单总价
        tv_scanRegister_t = (TextView) findViewById(R.id.tv_scanRegister_t);
        //底部＋按钮
        rl_scanRegister_addsmall = (RelativeLayout) findViewById(R.id.rl_scanRegister_addsmall);

        //ListView 关联的Adapter
        productsMsgList = new ArrayList<>();
        // The adapter receives the list reference itself, not a copy made here, which is why later
        // code mutates productsMsgList and then notifies.
        cashRegisterAdapter = new CashRegisterAdapter(this, productsMsgList);
        lv_scanRegister.setAdapter(cashRegisterAdapter);
        cashRegisterAdapter.setOnMyItemClickListener(new CashRegisterAdapter.OnMyItemClickListener() {
            @Override
            public void onAddClick(int position, String num, ProductsMsg productsMsg, View v) {
                if (CustomApp.shopCart.size() != 0) {
                    for (int i = 0; i < CustomApp.shopCart.size(); i++) {
                        if (CustomApp.shopCart.get(i).getProduct_id().equals(productsMsg.getProduct_id())) {
                            CustomApp.shopCart.get(i).setNumber(num);
                            // The early return keeps the changeNumber call after the loop from
                            // adding the same unit a second time.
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
                for (int i = 0; i < CustomApp.shopCart.size(); i++) {
                    if (CustomApp.shopCart.get(i).getProduct_id().equals(productsMsg.getProduct_id())) {
                        if (num.equals("0")) {
                            // The method returns right after remove(i) so the loop does not
                            // continue over shifted indices, and the single subtraction happens
                            // here instead of at the bottom.
                            CustomApp.shopCart.remove(i);
                            changeNumber(-1, productsMsg.getOut_price());
                            return;
                        } else {
                            CustomApp.shopCart.get(i).setNumber(num);
                        }
                    }
                }
                // This line is also reached when no cart entry matched, so the totals still drop
                // by one unit.
                changeNumber(-1, productsMsg.getOut_price());
            }

            @Override
            public void onDelClick(ProductsMsg productsMsg) {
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
                tv_scanRegister_n.setText(String.valueOf(totalOrderNumber));
                tv_scanRegister_t.setText(NumberUtils.saveOne(totalOrderPrice));
                if (totalOrderNumber > 0) {
                    tv_scanRegister_n.setBackground(getResources().getDrawable(R.drawable.shape_textview));
                    rl_scanRegister_addsmall.setBackground(getResources().getDrawable(R.color.Orange));
                    rl_scanRegister_addsmall.setClickable(true);
                } else {
                    tv_scanRegister_n.setBackground(getResources().getDrawable(R.drawable.shape_textview_dark));
                    rl_scanRegister_addsmall.setBackground(getResources().getDrawable(R.color.light_gray));
                    rl_scanRegister_addsmall.setClickable(false);
                }
            }

            @Override
            public void onEditClick(String price, ProductsMsg productsMsg) {
                int number = Integer.parseInt(productsMsg.getNumber());
                double beforPrice = Double.parseDouble(price.trim());
                double nowPrice = Double.parseDouble(productsMsg.getOut_price().trim());
                double p = number * (beforPrice - nowPrice);
                if (p >= 0) {
                    totalOrderPrice = totalOrderPrice - p;
                } else {
                    totalOrderPrice = totalOrderPrice + (-p);
                }
                tv_scanRegister_t.setText(NumberUtils.saveOne(totalOrderPrice));
            }
        });
    }

    /**
     * 更新总价和商品总数
     */
    private void changeNumber(int number, String price) {
        switch (number) {
            case -1:
                totalOrderNumber--;
                totalOrderPrice -= Double.parseDouble(price.trim());
                break;
            case 1:
                totalOrderNumber++;
                totalOrderPrice += Double.parseDouble(price.trim());
                break;
            default:
                break;
        }
        tv_scanRegister_n.setText(String.valueOf(totalOrderNumber));
        tv_scanRegister_t.setText(NumberUtils.saveOne(totalOrderPrice));
        if (totalOrderNumber > 0) {
            tv_scanRegister_n.setBackground(getResources().getDrawable(R.drawable.shape_textview));
            rl_scanRegister_addsmall.setBackground(getResources().getDrawable(R.color.Orange));
            rl_scanRegister_addsmall.setClickable(true);
        } else {
            tv_scanRegister_n.setBackground(getResources().getDrawable(R.drawable.shape_textview_dark));
            rl_scanRegister_addsmall.setBackground(getResources().getDrawable(R.color.light_gray));
            rl_scanRegister_addsmall.setClickable(false);
        }
    }

    private void initEvent() {
        ll_scanRegister_back.setOnClickListener(this);
        iv_scanRegister_search.setOnClickListener(this);
        rl_scanRegister_addsmall.setOnClickListener(this);
        // This must come after setOnClickListener, because Android's setOnClickListener makes a
        // view clickable. The button stays disabled until changeNumber sees a positive count.
        rl_scanRegister_addsmall.setClickable(false);
        mQRCodeView.setOnClickListener(this);

        // Disabled for the same reason until the typed code is long enough.
        iv_scanRegister_search.setClickable(false);
        ed_scanRegister_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Codes shorter than 10 characters keep the search icon disabled and leave barCode
                // unchanged. For example, "12345" keeps the previous value, while a 10-character
                // entry is stored and enables search.
                String code = s.toString();
                if (code.equals("")) {
                    iv_scanRegister_search.setImageDrawable(getResources().getDrawable(R.drawable.bar_search_un));
                    iv_scanRegister_search.setClickable(false);
                } else {
                    if (code.length() >= 10) {
                        barCode = code;
                        iv_scanRegister_search.setImageDrawable(getResources().getDrawable(R.drawable.bar_search));
                        iv_scanRegister_search.setClickable(true);
                    } else {
                        iv_scanRegister_search.setImageDrawable(getResources().getDrawable(R.drawable.bar_search_un));
                        iv_scanRegister_search.setClickable(false);
                    }
                }
            }
        });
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
    protected void onStart() {
        super.onStart();
        // The list and both totals are rebuilt from the shared cart on every start. Each cart
        // entry adds its number to the count and number times its out_price to the total.
        if (CustomApp.shopCart != null && CustomApp.shopCart.size() != 0) {
            if (productsMsgList != null) {
                productsMsgList.clear();
                totalOrderNumber = 0;
                totalOrderPrice = 0;
                for (int i = 0; i < CustomApp.shopCart.size(); i++) {
                    ProductsMsg productsMsg = CustomApp.shopCart.get(i);
                    productsMsgList.add(productsMsg);
                    // Calls changeNumber once per unit. For example, number "3" at out_price "2"
                    // adds 3 to the count and 6 to the total, and number "0" adds nothing. When
                    // the cart is empty or null, the whole block is skipped and the list and
                    // totals stay as they were.
                    for (int n = Integer.parseInt(productsMsg.getNumber()); n > 0; n--) {
                        changeNumber(1, productsMsg.getOut_price());
                    }
                }
                cashRegisterAdapter.notifyDataSetChanged();
            }
        }
        // Runs on every start because onStop stops the camera, and this call is what restarts it.
        requestCodeQRCodePermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to EasyPermissions, which dispatches the permission callbacks and
        // re-runs the @AfterPermissionGranted method when everything was granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQRCodePermissions() {
        String[] perms = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without both permissions, the request is shown and the camera is not started; the
        // annotated method runs again after a grant.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "扫描二维码需要打开相机和散光灯的权限", REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        } else {
            mQRCodeView.startCamera();
            mQRCodeView.showScanRect();
            mQRCodeView.startSpot();
        }
    }

    @Override
    protected void onStop() {
        // The camera is released on every stop and started again from onStart.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        String barCode = result;
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            soundPool.load(this, R.raw.beep, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(1, 1, 1, 0, 0, 1);
                }
            });
        } else {
            soundPool.play(1, 1, 1, 0, 0, 1);
        }
        // Spotting is restarted so the next barcode can be read while the lookup runs.
        mQRCodeView.startSpot();
        // The local copy shadows the field, so the field is assigned explicitly for the search
        // button and retry paths.
        this.barCode = barCode;
        getByBarCode(barCode);
    }

    /**
     * Shows the loader and queries the server for this shop. Only code 0 is handled here. A null
     * result means the barcode is unknown, and a JSONObject is turned into a ProductsMsg and then
     * routed to the cloud, stock or normal-add path.
     */
    private void getByBarCode(String barCode) {
        av_scanRegister.smoothToShow();
        //通过条形码获取商品
        GoodsHttp.getByBarCode(CustomApp.shopId, barCode, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    if (result == null) {
                        clouds_name = null;
                        clouds_specifications = null;
                        av_scanRegister.smoothToHide();
                        mQRCodeView.startSpot();
                        //提示是否直接添加
                        new RemindDialog(ScanRegisterActivity.this, "添加商品")
                                .setMid("您所扫码的商品不存在，是否立即添加此商品？")
                                .setTitle("温馨提示")
                                .setCancelColor(R.color.white_background)
                                .setEntryColor(R.color.white_background)
                                .setTv_cancel_dialog_text("取消")
                                .setTv_entry_dialog_text("添加")
                                .setCallBack(ScanRegisterActivity.this)
                                .showDialog();
                    } else {
                        JSONObject productObj = (JSONObject) result;
                        String name, stocks, shop_id, category_name, product_id, out_price,
                                is_server, plus_price, specifications, image_url;
                        ProductsMsg productsMsg = new ProductsMsg();
                        name = JsUtils.getValueByName("name", productObj);
                        shop_id = JsUtils.getValueByName("shop_id", productObj);
                        product_id = JsUtils.getValueByName("product_id", productObj);
                        // A product already in the list is not added again; its quantity changes
                        // go through the adapter's add and reduce buttons instead.
                        if (productsMsgList != null && product_id != null) {
                            for (int i = 0; i < productsMsgList.size(); i++) {
                                if (productsMsgList.get(i).getProduct_id().equals(product_id)) {
                                    av_scanRegister.smoothToHide();
                                    mQRCodeView.startSpot();
                                    ToasUtils.toastShort(ScanRegisterActivity.this, "商品已经添加");
                                    return;
                                }
                            }
                        }
                        stocks = JsUtils.getValueByName("stocks", productObj);
                        category_name = JsUtils.getValueByName("category_name", productObj);
                        out_price = JsUtils.getValueByName("out_price", productObj);
                        is_server = JsUtils.getValueByName("is_server", productObj);
                        plus_price = JsUtils.getValueByName("plus_price", productObj);
                        specifications = JsUtils.getValueByName("specifications", productObj);
                        //获取到第一张图片的地址
                        JSONArray imagesArray = JsUtils.getjsonArrayByName("images", productObj);
                        image_url = "";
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
                        // A numeric shop_id of zero or less marks a product from the cloud library
                        // that the shop has not added yet. Its name and specifications are kept
                        // for AddProductsActivity, and nothing is added to the list or cart.
                        if (shop_id != null && StringUtils.isStringIsDouble(shop_id)) {
                            int shopId = Integer.parseInt(shop_id);
                            //提示是否添加到本地商品库
                            if (shopId <= 0) {
                                av_scanRegister.smoothToHide();
                                mQRCodeView.startSpot();
                                clouds_name = name;
                                clouds_specifications = specifications;
                                new RemindDialog(ScanRegisterActivity.this, "添加商品")
                                        .setMid("当前商品信息可从云端商品库获取，但暂未添加到您的店铺，是否立即去添加？")
                                        .setTitle("温馨提示")
                                        .setCancelColor(R.color.white_background)
                                        .setEntryColor(R.color.white_background)
                                        .setTv_cancel_dialog_text("取消")
                                        .setTv_entry_dialog_text("添加")
                                        .setCallBack(ScanRegisterActivity.this)
                                        .showDialog();
                                return;
                            }
                        }
                        //不是云端商品库的，库存不足  非云端同步商品
                        assert is_server != null;
                        // For products with is_server "0" and a stock of zero or less, the product
                        // is shown in the list without a number. It is not counted or put in the
                        // cart until upDataProductStock succeeds.
                        if (is_server.equals("0") && stocks != null) {
                            int stock = Integer.parseInt(stocks);
                            if (stock <= 0) {
                                //修改库存
                                addProducts = productsMsg;
                                av_scanRegister.smoothToHide();
                                productsMsgList.add(productsMsg);
                                cashRegisterAdapter.notifyDataSetChanged();
                                // The dialog tag "修改库存" routes its input to entryCallBack(String,
                                // String).
                                new CustomDialog(context, "修改库存").setTitle("“" + productsMsg.getName() + "” 库存不足，请输入增加的库存")
                                        .setEd_input_dialog_show(true)
                                        .setTv_cancel_dialog_text("取消")
                                        .setCancelColor(R.color.dialog_light_green)
                                        .setTv_entry_dialog_text("确定")
                                        .setEntryColor(R.color.dialog_light_green)
                                        .setCallBack(ScanRegisterActivity.this).showDialog();
                                return;
                            }
                        }
                        //显示加入并记录在购物车
                        productsMsg.setNumber("1");
                        productsMsgList.add(productsMsg);
                        changeNumber(1, productsMsg.getOut_price());
                        av_scanRegister.smoothToHide();
                        mQRCodeView.startSpot();
                        //将加入的商品记录到购物车
                        if (CustomApp.shopCart.size() != 0) {
                            for (int i = 0; i < CustomApp.shopCart.size(); i++) {
                                if (CustomApp.shopCart.get(i).getProduct_id().equals(productsMsg.getProduct_id())) {
                                    // A cart entry for a product that wasn't in the list is reset
                                    // to 1, matching the number just set. The return skips the add
                                    // below, so notify is called here too.
                                    CustomApp.shopCart.get(i).setNumber("1");
                                    cashRegisterAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                            CustomApp.shopCart.add(productsMsg);
                        } else {
                            CustomApp.shopCart.add(productsMsg);
                        }
                        cashRegisterAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds as scan feedback.
        vibrator.vibrate(200);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scanRegister_back:
                finish();
                break;
            case R.id.iv_scanRegister_search:
                // Searches with the stored barCode, which the text watcher sets only for input of
                // at least 10 characters.
                getByBarCode(barCode);
                break;
            case R.id.rl_scanRegister_addsmall:
                submitOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Only the total travels in the extras, as String.valueOf of the double (for example, 12.5
     * becomes "12.5"). The items themselves stay in the shared CustomApp.shopCart.
     */
    private void submitOrder() {
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("totalPrice", String.valueOf(totalOrderPrice));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent ends the method for every request code, so a result returned without
        // an intent triggers no new search.
        if (data == null)
            return;
        switch (requestCode) {
            // Request 18 comes from the add-product dialog flow; the same barcode is searched
            // again so the newly added product is picked up.
            case 18:
                //添加成功 重新搜索
                getByBarCode(barCode);
                break;
            case 21:
                //取回返回的条码并重新搜索
                String code = data.getStringExtra("code");
                barCode = code;
                getByBarCode(barCode);
                break;
            default:
                break;
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean homeFlag;
        // Back finishes the activity and returns true to consume the key, while other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /* 销毁 Activity 即可 */
            finish();
            homeFlag = true;
        } else {
            homeFlag = super.onKeyDown(keyCode, event);
        }
        return homeFlag;
    }

    @Override
    public void cancelCallBack(String tag, String input) {
        switch (tag) {
            case "修改库存":
                break;
            default:
                break;
        }
    }

    @Override
    public void entryCallBack(String tag, String input) {
        switch (tag) {
            case "修改库存":
                if (!input.equals("")) {
                    if (StringUtils.isStringIsDouble(input) && input.matches("\\d+")) {
                        double number = Double.parseDouble(input);
                        if (number > 0) {
                            if (number > 100000) {
                                ToasUtils.toastShort(this, "您输入的库存过大的！");
                                return;
                            }
                            upDataProductStock(input);
                        } else {
                            ToasUtils.toastShort(this, "请输入大于0的数字");
                        }
                    } else {
                        ToasUtils.toastShort(this, "请输入大于0的数字");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改商品库存
     */
    private void upDataProductStock(String input) {
        // Sends the new absolute stock as the current stock plus the input, with a negative
        // current stock counted as 0. For example, stocks "-3" and input "10" send "10". On code
        // 0, the method updates the local stock, sets the number to 1, adds one unit to the totals
        // and records the product in the cart. The product is not appended to the list, since
        // getByBarCode already did that.
        String productId = addProducts.getProduct_id();
        int stock = Integer.parseInt(addProducts.getStocks());
        if (stock < 0) stock = 0;
        // Final copies are needed so the anonymous listener can read the values.
        final int finalStock = stock;
        final int addStock = Integer.parseInt(input);
        GoodsHttp.upDataProductStock(productId, String.valueOf(stock + addStock), new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    addProducts.setStocks(String.valueOf(finalStock + addStock));
                    addProducts.setNumber("1");
                    changeNumber(1, addProducts.getOut_price());
                    mQRCodeView.startSpot();
                    // The list is refreshed before the cart loop because the loop may return
                    // early.
                    cashRegisterAdapter.notifyDataSetChanged();
                    //将加入的商品记录到购物车
                    if (CustomApp.shopCart.size() != 0) {
                        for (int i = 0; i < CustomApp.shopCart.size(); i++) {
                            if (CustomApp.shopCart.get(i).getProduct_id().equals(addProducts.getProduct_id())) {
                                CustomApp.shopCart.get(i).setNumber("1");
                                return;
                            }
                        }
                        CustomApp.shopCart.add(addProducts);
                    } else {
                        CustomApp.shopCart.add(addProducts);
                    }
                }
            }
        });
    }

    @Override
    public void cancelCallBack(String tag) {

    }

    @Override
    public void entryCallBack(String tag) {
        switch (tag) {
            case "添加商品":
                Intent intent = new Intent(this, AddProductsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("barCode", barCode);
                bundle.putString("name", clouds_name);
                bundle.putString("specifications", clouds_specifications);
                intent.putExtras(bundle);
                startActivityForResult(intent, 18);
                break;
            default:
                break;
        }
    }
}
