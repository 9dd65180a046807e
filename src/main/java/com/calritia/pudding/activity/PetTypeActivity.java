/*
 * Lets the user pick a pet breed for the species named in the launching intent, then hands the
 * choice back to the caller. onCreate sets up the window and views and reads "species_id": "1"
 * titles the screen for dogs and "2" for cats, and getPetLevel runs only when the value is not
 * null. The request callback builds a list with recommended breeds under "常见品种" followed by every
 * breed under "所有品种", and shows it in the sticky-header list. Tapping an item finishes with result
 * code 3 and the item's name, species_id and type. The back arrow just finishes.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.adapter.PetTypeAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.dataBean.PetTypeMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.VipHttp;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class PetTypeActivity extends Activity implements View.OnClickListener{

    private ImageView iv_petType_back;
    private TextView tv_petType_title;
    private EditText ed_petType_search;
    private RefreshableView refrelash_petType;
    private ExpandableStickyListHeadersListView expandsticky_petType;
    /**
     * Set in onCreate before the request is sent; the request callback reads it again to decide
     * which species' entries to list.
     */
    private String species_id;
    /**
     * Every breed of the chosen species, tagged with header "0"; appended to petTypeMsgs once the
     * loop ends.
     */
    private ArrayList<PetTypeMsg> petTypeMsgList;
    /**
     * Recommended breeds first, then all of petTypeMsgList; this combined list is what the adapter
     * shows.
     */
    private ArrayList<PetTypeMsg> petTypeMsgs;
    private PetTypeAdapter petTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置输入框属性，在输入时不自动弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The translucent status bar and tint exist only from KitKat (API 19); older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        setContentView(R.layout.activity_pet_type);
        initView();
        initEvent();
        Bundle extras = getIntent().getExtras();

        species_id = extras.getString("species_id");

        // A value other than "1" or "2" leaves the title as the layout sets it but still sends the
        // request; only null skips it.
        if (species_id != null) {
            //设置title的文字
            if (species_id.equals("1")) {
                tv_petType_title.setText("选择狗品种");
            }

            if (species_id.equals("2")) {
                tv_petType_title.setText("选择猫品种");
            }

            getPetLevel();
        }

    }

    /**
     * One response holds both species: on code 0 the result is a JSONArray whose position 0 is the
     * dog object and position 1 the cat object, each with a "list" array, and only the list
     * matching species_id is used.
     */
    private void getPetLevel() {

        VipHttp.getPetLevel(new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // Any non-zero code skips list building, so no adapter is set and the list stays
                // empty.
                if (code == 0) {
                    //品种种类集合
                    JSONArray petCategory = (JSONArray) result;
                    //品种详情集合
                    JSONObject dogObj = JsUtils.getJsobjectByPosition(petCategory, 0);
                    JSONObject catObj = JsUtils.getJsobjectByPosition(petCategory, 1);
                    //所有品种集合
                    petTypeMsgList = new ArrayList <>();
                    //常见品种集合
                    petTypeMsgs = new ArrayList <>();

                    //判断是添加的宠物类型
                    if (species_id.equals("1")) {
                        JSONArray dogArray = JsUtils.getjsonArrayByName("list", dogObj);
                        // Returning here leaves both lists empty with no adapter set, and also
                        // skips the super.result call at the end of the callback.
                        if (dogArray == null) return;
                        for (int i = 0; i < dogArray.length(); i++) {
                            JSONObject petObj = JsUtils.getJsobjectByPosition(dogArray, i);

                            //所有品种
                            PetTypeMsg petTypeMsg = new PetTypeMsg();
                            petTypeMsg.setSpecies_id(JsUtils.getValueByName("species_id", petObj));
                            petTypeMsg.setName(JsUtils.getValueByName("name", petObj));
                            petTypeMsg.setPid(JsUtils.getValueByName("pid", petObj));
                            // Kept in a local for the recommendation check below; the same key is
                            // read again for the setter.
                            String recommend = JsUtils.getValueByName("is_recommend", petObj);
                            petTypeMsg.setIs_recommend(JsUtils.getValueByName("is_recommend", petObj));
                            petTypeMsg.setType(JsUtils.getValueByName("type", petObj));
                            // Header "0" with the name "所有品种" puts this entry in the all-breeds
                            // group of the sticky list.
                            petTypeMsg.setHeader("0");
                            petTypeMsg.setHeaderName("所有品种");
                            petTypeMsgList.add(petTypeMsg);


                            //常见品种
                            PetTypeMsg petTypeMsg1 = new PetTypeMsg();
                            // Only the exact string "1" counts as recommended; null or any other
                            // value keeps the breed out of the common group.
                            if (recommend != null && recommend.equals("1")) {
                                petTypeMsg1.setSpecies_id(JsUtils.getValueByName("species_id", petObj));
                                petTypeMsg1.setName(JsUtils.getValueByName("name", petObj));
                                petTypeMsg1.setPid(JsUtils.getValueByName("pid", petObj));
                                petTypeMsg1.setIs_recommend(JsUtils.getValueByName("is_recommend", petObj));
                                petTypeMsg1.setType(JsUtils.getValueByName("type", petObj));
                                petTypeMsg1.setHeader("1");
                                petTypeMsg1.setHeaderName("常见品种");
                                petTypeMsgs.add(petTypeMsg1);
                            }
                        }

                    }
                    // Same steps as the dog branch, applied to the cat object at position 1.
                    if (species_id.equals("2")) {
                        JSONArray catArray = JsUtils.getjsonArrayByName("list", catObj);
                        // As with dogs, a missing "list" returns before the adapter is set and
                        // before super.result.
                        if (catArray == null) return;

                        for (int i = 0; i < catArray.length(); i++) {
                            JSONObject petObj = JsUtils.getJsobjectByPosition(catArray, i);

                            //所有品种
                            PetTypeMsg petTypeMsg = new PetTypeMsg();
                            petTypeMsg.setSpecies_id(JsUtils.getValueByName("species_id", petObj));
                            petTypeMsg.setName(JsUtils.getValueByName("name", petObj));
                            petTypeMsg.setPid(JsUtils.getValueByName("pid", petObj));
                            String recommend = JsUtils.getValueByName("is_recommend", petObj);
                            petTypeMsg.setIs_recommend(JsUtils.getValueByName("is_recommend", petObj));
                            petTypeMsg.setType(JsUtils.getValueByName("type", petObj));
                            petTypeMsg.setHeader("0");
                            petTypeMsg.setHeaderName("所有品种");
                            petTypeMsgList.add(petTypeMsg);

                            //常见品种
                            PetTypeMsg petTypeMsg1 = new PetTypeMsg();
                            if (recommend != null && recommend.equals("1")) {
                                petTypeMsg1.setSpecies_id(JsUtils.getValueByName("species_id", petObj));
                                petTypeMsg1.setName(JsUtils.getValueByName("name", petObj));
                                petTypeMsg1.setPid(JsUtils.getValueByName("pid", petObj));
                                petTypeMsg1.setIs_recommend(JsUtils.getValueByName("is_recommend", petObj));
                                petTypeMsg1.setType(JsUtils.getValueByName("type", petObj));
                                petTypeMsg1.setHeader("1");
                                petTypeMsg1.setHeaderName("常见品种");
                                petTypeMsgs.add(petTypeMsg1);

                            }

                        }

                    }

                    // Adding all breeds after the recommended ones places the header "1" group
                    // above the header "0" group.
                    petTypeMsgs.addAll(petTypeMsgList);


                    // getPetLevel is only called from onCreate, so a successful response sets a
                    // single adapter for this screen.
                    petTypeAdapter = new PetTypeAdapter(PetTypeActivity.this, petTypeMsgs);
                    expandsticky_petType.setAdapter(petTypeAdapter);

                    //给adapter设置监听器
                    petTypeAdapter.setOnMyItemClickListener(new PetTypeAdapter.OnMyItemClickListener() {
                        @Override
                        public void onMyItemClick(int position, Object petType) {

                            // The adapter passes the item as Object, so it is cast back to
                            // PetTypeMsg here.
                            PetTypeMsg petTypeMsg = (PetTypeMsg) petType;
                            // This local shadows the field, so the result carries the tapped
                            // item's own species_id.
                            String species_id = petTypeMsg.getSpecies_id();
                            String name = petTypeMsg.getName();

                            String type = petTypeMsg.getType();
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            intent.putExtra("species_id", species_id);
                            intent.putExtra("type", type);
                            // Only name, species_id and type are returned; pid and is_recommend
                            // stay behind.
                            setResult(3, intent);
                            finish();

                        }

                    });



                }
                // Runs after list building on code 0 and on every error code, but not when one of
                // the early returns above fires.
                super.result(code, result);
            }

        });

    }

    /**
     * Must run after setContentView, because findViewById searches the layout inflated there.
     */
    private void initView() {

        iv_petType_back = (ImageView) findViewById(R.id.iv_petType_back);
        tv_petType_title = (TextView) findViewById(R.id.tv_petType_title);
        ed_petType_search = (EditText) findViewById(R.id.ed_petType_search);
        refrelash_petType = (RefreshableView) findViewById(R.id.refrelash_petType);
        expandsticky_petType = (ExpandableStickyListHeadersListView) findViewById(R.id.expandsticky_petType);
    }

    /**
     * Relies on initView having already set iv_petType_back.
     */
    private void initEvent() {
        iv_petType_back.setOnClickListener(this);
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS in the window's layout params, and writing them back
     * with setAttributes makes the window apply the change.
     */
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
        // Only the back arrow is registered, so this is the only id handled.
        switch (v.getId()){
            case R.id.iv_petType_back:
                finish();
                break;
        }
    }
}
