/*
 * Lists a member's stored-count cards for the current shop. It reads the member id, card name and
 * member name from the launching Intent's extras, shows the names in the header, and requests the
 * cards through MemberHttp. The callback parses the JSON array into OnceCardMsg items, appends
 * them to the list shared with OnceCardAdapter, then refreshes the list and the card-count label.
 * A footer under the ListView opens a recharge screen and a record row opens the recharge history.
 * Both the back view and the hardware back key go to the VIP details screen instead of simply
 * popping this one.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.OnceCardAdapter;
import com.calritia.pudding.dataBean.OnceCardMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnceCardActivity extends Activity implements View.OnClickListener {

    private View footer;
    private RelativeLayout rl_oncecard_back;
    private RelativeLayout rl_oncecard_show;
    private LinearLayout ll_footerOnceCard_recharge;
    private LinearLayout ll_onceCard_record;
    private ListView lv_oncecard;
    private TextView tv_onceCard_name;
    private TextView tv_onceCard_cardName;
    private TextView tv_onceCard_number;
    private int onceCardNumber;
    /**
     * Every screen this one navigates to receives this id, so recharge, records and details all
     * stay on the same member.
     */
    public String memberId;
    private String cardName;
    private String memberName;
    /**
     * The adapter holds this same list; setDataFrom appends to it and only then notifies the
     * adapter.
     */
    private ArrayList<OnceCardMsg> onceCardMsgList = new ArrayList<OnceCardMsg>();
    private OnceCardAdapter onceCardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);
        }

        setContentView(R.layout.activity_once_card);

        // The caller supplies these three extras. The same keys are written back when forwarding
        // to RechargeOnceCardActivity.
        Bundle bundle = getIntent().getExtras();
        memberId = bundle.getString("member_id");
        cardName = bundle.getString("card_name");
        memberName = bundle.getString("member_name");

        // initView must run before initEvent, which attaches listeners to the views it looks up.
        // It must also run before the request, because the callback writes into the adapter and
        // tv_onceCard_number.
        initView();
        initEvent();
        getMemberOnceCards(memberId);
    }

    private void initView() {
        rl_oncecard_back = (RelativeLayout) findViewById(R.id.rl_oncecard_back);
        lv_oncecard = (ListView) findViewById(R.id.lv_oncecard);
        rl_oncecard_show = (RelativeLayout) findViewById(R.id.rl_oncecard_show);
        tv_onceCard_name = (TextView) findViewById(R.id.tv_onceCard_name);
        tv_onceCard_number = (TextView) findViewById(R.id.tv_onceCard_number);
        ll_onceCard_record = (LinearLayout) findViewById(R.id.ll_onceCard_record);
        tv_onceCard_cardName = (TextView) findViewById(R.id.tv_onceCard_cardName);

        // Concatenating with an empty string turns a missing extra into the text null, so setText
        // never receives a null.
        tv_onceCard_name.setText(memberName + "");
        tv_onceCard_cardName.setText(cardName + "");

        // The footer is added before setAdapter, because older platform versions accept
        // addFooterView only before an adapter is set. The recharge footer then stays below the
        // last card.
        footer = LayoutInflater.from(this).inflate(R.layout.footer_once_card, null);
        ll_footerOnceCard_recharge = (LinearLayout) footer.findViewById(R.id.ll_footerOnceCard_recharge);
        lv_oncecard.addFooterView(footer);
        onceCardAdapter = new OnceCardAdapter(this, onceCardMsgList);
        lv_oncecard.setAdapter(onceCardAdapter);
    }

    private void initEvent() {
        rl_oncecard_back.setOnClickListener(this);
        ll_onceCard_record.setOnClickListener(this);
        ll_footerOnceCard_recharge.setOnClickListener(this);
    }

    private void getMemberOnceCards(String memberId) {
        MemberHttp.getMemberOnceCards(CustomApp.shopId, memberId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // Only code 0 is treated as success, and only then is the result cast to a
                // JSONArray. On any other code the list and the count label stay unchanged. The
                // call is passed on to ReListener in both cases.
                if (code == 0) {
                    JSONArray onceCardArray = (JSONArray) result;
                    setDataFrom(onceCardArray, onceCardMsgList);
                }
                super.result(code, result);
            }
        });
    }

    /**
     * Each card object gives an id, a name and a balance, and its index i goes to the OnceCardMsg
     * constructor. Only the first entry of products, and only that product's first image, are
     * read. A card without products gets no ProductsMsg, and a product without images gets an
     * empty image_url. For example, three cards, one with no products, add three rows and set the
     * label to 3张.
     */
    private void setDataFrom(JSONArray onceCardArray, ArrayList<OnceCardMsg> onceCardMsgList) {
        if (onceCardArray != null && onceCardArray.length() != 0) {
            for (int i = 0; i < onceCardArray.length(); i++) {
                JSONObject onceCardObj = JsUtils.getJsobjectByPosition(onceCardArray, i);
                String card_id = JsUtils.getValueByName("card_id", onceCardObj);
                String card_name = JsUtils.getValueByName("card_name", onceCardObj);
                String balance = JsUtils.getValueByName("balance", onceCardObj);

                OnceCardMsg onceCardMsg = new OnceCardMsg(i);
                onceCardMsg.setCard_name(card_name);
                onceCardMsg.setCard_id(card_id);
                onceCardMsg.setBalance(balance);

                JSONArray productsArray = JsUtils.getjsonArrayByName("products", onceCardObj);
                if (productsArray != null && productsArray.length() != 0) {
                    ProductsMsg productsMsg = new ProductsMsg();

                    JSONObject product = JsUtils.getJsobjectByPosition(productsArray, 0);
                    String name = JsUtils.getValueByName("name", product);
                    String out_price = JsUtils.getValueByName("out_price", product);
                    String category_name = JsUtils.getValueByName("category_name", product);
                    JSONArray images = JsUtils.getjsonArrayByName("images", product);
                    String image_url = "";
                    if (images != null && images.length() != 0) {
                        JSONObject imageObj = JsUtils.getJsobjectByPosition(images, 0);
                        image_url = JsUtils.getValueByName("image_url", imageObj);
                    }

                    productsMsg.setName(name);
                    productsMsg.setCategory_name(category_name);
                    productsMsg.setOut_price(out_price);
                    productsMsg.setImage_url(image_url);

                    onceCardMsg.setProductsMsg(productsMsg);

                }
                onceCardMsgList.add(onceCardMsg);
            }

            // The count is the length of this response's array.
            onceCardNumber = onceCardArray.length();
            onceCardAdapter.notifyDataSetChanged();

        } else {
            // A null or empty array still sets the label, to 0张, but does not notify the adapter.
            onceCardNumber = 0;
        }
        tv_onceCard_number.setText(onceCardNumber + "张");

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_oncecard_back: {
                ActivityJump.toActivityWith(OnceCardActivity.this, VipDetailsActivity.class, memberId);
                finish();
                break;
            }
            case R.id.ll_onceCard_record: {
                ActivityJump.toActivityWith(OnceCardActivity.this, RechargeRecordActivity.class, memberId);
                break;
            }
            case R.id.ll_footerOnceCard_recharge: {
                Intent intent = new Intent(OnceCardActivity.this, RechargeOnceCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("member_id", memberId);
                bundle.putString("card_name", cardName);
                bundle.putString("member_name", memberName);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityJump.toActivityWith(OnceCardActivity.this, VipDetailsActivity.class, memberId);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // onPageStart and onPageEnd use the same page name and are paired across onResume and
        // onPause, so the analytics library can time the page.
        super.onResume();
        MobclickAgent.onPageStart("次卡界面");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("次卡界面");
        MobclickAgent.onPause(this);
    }
}
