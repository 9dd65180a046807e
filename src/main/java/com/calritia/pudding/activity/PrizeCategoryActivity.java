/*
 * Shows the shop's prize categories from the server in a four-column grid, lets the user pick one
 * and type a prize name, and returns both to the calling activity. onCreate tints the status bar
 * on API 19 and above, issues the category request, then binds the views and click listeners. The
 * response callback builds prizeCategoryMsgList and the adapter, and registers an item listener.
 * That listener marks one entry as chosen and copies its image URL into the image_url field. The
 * save click returns that URL and the typed name with result code 1, but only when both are
 * non-empty.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.PrizeCategoryAdapter;
import com.calritia.pudding.dataBean.PrizeCategoryMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ScratchCardHttp;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* *****************************************************************************
* File: PrizeCategoryActivity.java
* Description: 奖品分类
 * *****************************************************************************
*/

public class PrizeCategoryActivity extends Activity implements View.OnClickListener
{
    private ImageView iv_prizeCategory_back;  //返回
    private RelativeLayout rl_prizeCategory_save;  //保存
    private RecyclerView recyclerView_prizeCategory;  //奖品分类
    private EditText ed_prizeCategory_category;  //输入奖品名字
    /**
     * Replaced by a new list on each successful category response; the item click handler changes
     * the chosen flags of its entries in place.
     */
    private ArrayList<PrizeCategoryMsg> prizeCategoryMsgList;
    /**
     * Image URL of the currently chosen category; it stays null until an item is clicked, and save
     * refuses to return while it is null or empty.
     */
    private String image_url;
    /**
     * Created inside the response callback, so it is null until the category list has loaded.
     */
    private PrizeCategoryAdapter prizeCategoryAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 19)
        {
            // The translucent flag lets content draw under the status bar, and the tint manager
            // then paints that area with the given colour resource.
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        setContentView(R.layout.activity_prize_category);
        ScratchCardGetCategoryList();
        initView();
        initEvent();
    }

    //标签列表数据
    private void ScratchCardGetCategoryList()
    {
        // Requests the categories for the shop id held in CustomApp; code 0 is handled as success,
        // and a non-null result is cast to a JSONArray of category objects.
        ScratchCardHttp.ScratchCardGetCategoryList(CustomApp.shopId, new ReListener(this)
        {
            @Override
            public void result(int code, Object result)
            {
                super.result(code, result);
                if (code == 0)
                {
                    // A fresh list is built on each success, so a repeated response never
                    // duplicates entries.
                    prizeCategoryMsgList = new ArrayList<PrizeCategoryMsg>();
                    PrizeCategoryMsg prizeCategoryMsg;
                    if (result != null)
                    {
                        JSONArray categoryArray = (JSONArray) result;
                        for (int i = 0; i < categoryArray.length(); i++)
                        {
                            prizeCategoryMsg = new PrizeCategoryMsg();
                            JSONObject categoryObj = JsUtils.getJsobjectByPosition(categoryArray, i);
                            // Each field is read by name as a string and copied unchanged onto the
                            // bean.
                            String id = JsUtils.getValueByName("id", categoryObj);
                            String name = JsUtils.getValueByName("name", categoryObj);
                            String image_url = JsUtils.getValueByName("image_url", categoryObj);
                            String is_del = JsUtils.getValueByName("is_del", categoryObj);
                            String created = JsUtils.getValueByName("created", categoryObj);
                            String updated = JsUtils.getValueByName("updated", categoryObj);
                            String deleted = JsUtils.getValueByName("deleted", categoryObj);
                            prizeCategoryMsg.setId(id);
                            prizeCategoryMsg.setName(name);
                            prizeCategoryMsg.setImage_url(image_url);
                            prizeCategoryMsg.setIs_del(is_del);
                            prizeCategoryMsg.setCreated(created);
                            prizeCategoryMsg.setUpdated(updated);
                            prizeCategoryMsg.setDeleted(deleted);
                            prizeCategoryMsgList.add(prizeCategoryMsg);
                        }
                        // The adapter wraps the same list instance that the click handler updates,
                        // so notifyDataSetChanged shows the new chosen flags.
                        prizeCategoryAdapter = new PrizeCategoryAdapter(PrizeCategoryActivity.this, prizeCategoryMsgList);
                        recyclerView_prizeCategory.setAdapter(prizeCategoryAdapter);
                        //设置item监听事件
                        prizeCategoryAdapter.setOnMyItemClickListener(new PrizeCategoryAdapter.OnMyItemClickListener()
                        {
                            @Override
                            public void onMyItemClick(int position, PrizeCategoryMsg prizeCategoryMsg)
                            {
                                // Single selection: every entry is cleared first and then only the
                                // clicked position is set, so clicking position 2 after position 0
                                // leaves only entry 2 chosen.
                                for (int i = 0; i < prizeCategoryMsgList.size(); i++)
                                {
                                    prizeCategoryMsgList.get(i).setChoose(false);
                                }
                                prizeCategoryMsgList.get(position).setChoose(true);
                                prizeCategoryAdapter.notifyDataSetChanged();
                                // This assigns the activity field, not the loop-local variable of
                                // the same name used during parsing, and the field is what save
                                // reads.
                                image_url = prizeCategoryMsg.getImage_url();
                            }
                        });
                    }
                }
            }
        });
    }

    private void initView()
    {
        recyclerView_prizeCategory = (RecyclerView) findViewById(R.id.recyclerView_prizeCategory);
        iv_prizeCategory_back = (ImageView) findViewById(R.id.iv_prizeCategory_back);
        ed_prizeCategory_category = (EditText) findViewById(R.id.ed_prizeCategory_category);
        rl_prizeCategory_save = (RelativeLayout) findViewById(R.id.rl_prizeCategory_save);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself.
        recyclerView_prizeCategory.setHasFixedSize(true);
        //分类，垂直簇叠，4列
        recyclerView_prizeCategory.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
    }

    private void initEvent()
    {
        iv_prizeCategory_back.setOnClickListener(this);
        rl_prizeCategory_save.setOnClickListener(this);
    }

    //3)状态栏透明
    @TargetApi(19)
    private void setTranslucentStatus(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The OR and AND-NOT masks set or clear only the translucent-status bit and leave the
        // other window flags as they were.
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

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_prizeCategory_back:
                finish();
                break;
            case R.id.rl_prizeCategory_save:
                String name = ed_prizeCategory_category.getText().toString();

                // Only an exactly empty string is rejected; a name made only of spaces is
                // accepted.
                if (name.equals(""))
                {
                    ToasUtils.toastShort(this, "请输入奖品名称！");
                    return;
                }
                if (image_url == null || image_url.equals(""))
                {
                    ToasUtils.toastShort(this, "请选择奖品分类！");
                    return;
                }
                Intent intent = new Intent();
                // The caller receives result code 1 with the extras "name" and "image_url".
                intent.putExtra("name", name);
                intent.putExtra("image_url", image_url);
                // 返回结果
                setResult(1, intent);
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
                // Back clears the shared CustomApp.object before finishing and returns true so the
                // default back handling does not also run; other keys go to the superclass.
                CustomApp.object = null;
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;

    }
}
