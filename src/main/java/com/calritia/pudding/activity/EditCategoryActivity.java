/*
 * Edits one top-level product category, chosen by the "position" extra from the shared
 * CustomApp.categoryMsgList, together with the sub-categories listed under it. The sub-category
 * list feeds a RecyclerView whose rows can be reordered by a long-press drag. A finished drag
 * marks the screen as sorted and enables the bottom save bar, which posts the new order through
 * CategoryHttp. Renames and the delete go through CustomDialog and RemindDialog, whose buttons
 * call back into this activity with a tag string that picks the action, so each tag given to a
 * dialog must match a case in the callbacks. Each exit path here, including a successful save or
 * delete, opens ProductsCategoryActivity and finishes this one.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.EditCategoryAdapter;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ProductCategoryMsg;
import com.calritia.pudding.http.CategoryHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callbacks that take typed input handle the rename tags from CustomDialog, and the
 * one-argument callbacks handle the RemindDialog tags "排序" and "删除分类".
 */
public class EditCategoryActivity extends Activity implements View.OnClickListener,RemindDialog.RemindDialogCallBack,CustomDialog.CustomDialogCallBack{
    private ImageView iv_editcategory_back;
    private ImageView iv_editcategory_delete;
    private ImageView iv_editcategory_edit;
    private TextView tv_editcategory_big;
    private RecyclerView recyclerView_editCategory;
    private EditCategoryAdapter editCategoryAdapter;
    /**
     * Sub-categories of the chosen top-level category. The same reference goes to the adapter and
     * is reordered in place by drag moves, and choosePostion indexes into it.
     */
    private ArrayList<ProductCategoryMsg> smallCategoryList;
    /**
     * Holds the top-level name until a row's edit is clicked. After that it holds that
     * sub-category's name.
     */
    private String categoryName;
    private String bigCategoryId;
    /**
     * -1 means the next rename targets the top-level category. Otherwise it is the adapter
     * position of the sub-category picked for renaming.
     */
    private int choosePostion=-1;
    /**
     * Index into CustomApp.categoryMsgList supplied by the launching screen. It must lie within
     * that list's range.
     */
    private int mPosition;
    private TextView editCategory_save;
    private RelativeLayout rl_editCategory_bottom;
    /**
     * Set when a drag ends. While it is true, leaving the screen first asks whether to save.
     */
    private boolean sorted=false;
    /**
     * Id of the sub-category last picked for renaming. Only the row edit click sets it.
     */
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_category);
        // The tinted translucent status bar is applied only from API 19, where
        // FLAG_TRANSLUCENT_STATUS exists.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);//通知栏所需颜色
        }
        // The launching intent must carry extras, or getExtras() returns null. A missing
        // "position" key reads as 0.
        mPosition = getIntent().getExtras().getInt("position");
        // With no categories loaded there is nothing to edit, so the screen toasts and closes
        // without building its views. initView and initEvent run only on this branch.
        if (CustomApp.categoryMsgList!=null&&CustomApp.categoryMsgList.size()!=0){
            smallCategoryList = CustomApp.categoryMsgList.get(mPosition).getCategoryList();
            categoryName=CustomApp.categoryMsgList.get(mPosition).getName();
            bigCategoryId = CustomApp.categoryMsgList.get(mPosition).getCategory_id();
            initView();
            initEvent();
        }else {
            ToasUtils.toastShort(this, "请添加分类！");
            finish();
        }

    }

    private void initView() {
        iv_editcategory_back = (ImageView) findViewById(R.id.iv_editcategory_back);
        tv_editcategory_big = (TextView) findViewById(R.id.tv_editcategory_big);
        recyclerView_editCategory = (RecyclerView) findViewById(R.id.recyclerView_editCategory);
        iv_editcategory_delete = (ImageView) findViewById(R.id.iv_editcategory_delete);
        iv_editcategory_edit = (ImageView) findViewById(R.id.iv_editcategory_edit);
         /*创建并设置LayoutManager*/
        recyclerView_editCategory.setLayoutManager(new LinearLayoutManager(this));// 这里用线性显示 类似于listview
        // 创建并设置Adapter
        editCategoryAdapter=new EditCategoryAdapter(this,smallCategoryList);
        recyclerView_editCategory.setAdapter(editCategoryAdapter);
        // The chosen entry must supply a non-null sub-category list, because its size is read
        // here.
        Log.i("TAG","smallCategoryList=="+smallCategoryList.size());
        tv_editcategory_big.setText(categoryName);
        editCategory_save = (TextView) findViewById(R.id.editCategory_save);
        rl_editCategory_bottom = (RelativeLayout) findViewById(R.id.rl_editCategory_bottom);
    }

    private void initEvent() {
        iv_editcategory_back.setOnClickListener(this);
        iv_editcategory_delete.setOnClickListener(this);
        iv_editcategory_edit.setOnClickListener(this);
        editCategory_save.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so clickable is switched off afterwards. This
        // keeps the save bar inert until a drag ends.
        editCategory_save.setClickable(false);
        editCategoryAdapter.setMyEditClickListener(new EditCategoryAdapter.OnMyEditClickListener() {
            @Override
            public void onMyEditClick(int position, Object object) {
                ProductCategoryMsg productCategoryMsg= (ProductCategoryMsg) object;
                // categoryName now holds the sub-category name. The delete prompt reads the
                // top-level name shown on screen instead.
                categoryName=productCategoryMsg.getName();
                categoryId=productCategoryMsg.getCategory_id();
                // Remembers which row is being renamed so updateName can rename that row on
                // success.
                choosePostion=position;
                // The tag "修改小分类" routes the confirm button to entryCallBack(tag, input), then to
                // updateName with the sub-category's id.
                new CustomDialog(EditCategoryActivity.this, "修改小分类").setTitle("修改小分类名")
                        .setEd_input_dialog_show(true)
                        .setTv_msg_dialog_text(categoryName)
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(EditCategoryActivity.this)
                        .showDialog();
            }
        });

        // Rows are reordered by vertical long-press drags. Swipe directions are declared, but
        // isItemViewSwipeEnabled returns false, so no swipe gesture starts from a touch.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            /**
             * 根据上下左右的不同滑动方向，要定义不同的Flag来接收这种不同的拖拽方向。只要使用makeMovementFlags这个方法来处理两个Flag，就会返回一个代表当前状态的Flag，将其返回。
             * @param recyclerView
             * @param viewHolder
             * @return
             */
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                //上下拖动
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                //左右滑动
                final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Swaps the two list entries given for this step, then tells the adapter the row
                // moved so it animates to its new slot.
                Collections.swap(smallCategoryList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                editCategoryAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return false;
            }

            /*当前这点很重要，它的作用在于判断动作是我们想要的那个，不是别的乱七八糟的动作。
            这里的状态可以有三种：
            1.侧滑：ACTION_STATE_SWIPE
            2.拖曳：ACTION_STATE_DRAG
            3.静止：ACTION_STATE_IDLE
            这个方法的作用是每当onSelectChanged时都会触发，触发顺序：
            1.当拖曳手指触碰到item时，onSelectChanged触发ACTION_STATE_DRAG
            2.当手指放开拖曳时，onSelectChanged触发ACTION_STATE_IDLE
            3.当侧滑手指触碰到item时，onSelectChanged触发ACTION_STATE_SWIPE
            于是我们便可以知道当前触发onSelectChanged的手指动作了。*/
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Idle follows the release of a drag, because swipes cannot start. So any drag,
                // even one released where it began, marks the order as changed.
                if (actionState==ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Rebinds every row after the drop so all views match the reordered list.
                    editCategoryAdapter.notifyDataSetChanged();
                    sorted = true;
                    // 拖动完成后设置“保存排序”可按状态
                    rl_editCategory_bottom.setBackgroundColor(getResources().getColor(R.color.Orange));
                    editCategory_save.setClickable(true);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            //是否可以拖动
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }



        });
        // Without attaching, the callback above receives no touch events and drag is unavailable.
        helper.attachToRecyclerView(recyclerView_editCategory);
    }

    /**
     * Sets or clears only the translucent-status bit in the window flags and leaves the others
     * untouched. The change takes effect when the attributes are written back.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_editcategory_back:
                // With an unsaved order, the "排序" dialog offers to save (entry) or to discard and
                // go back (cancel). Otherwise the screen leaves at once.
                if(sorted){
                    new RemindDialog(this,"排序").setTitle("温馨提示")
                            .setMid("您的改动尚未保存，是否放弃改动？")
                            .setEntryColor(R.color.white_background)
                            .setCancelColor(R.color.white_background)
                            .setTv_entry_dialog_text("立即保存")
                            .setTv_cancel_dialog_text("返回")
                            .setCallBack(this)
                            .showDialog();
                }else {
                    ActivityJump.toActivity(this,ProductsCategoryActivity.class);
                    finish();
                }
                break;
            case R.id.iv_editcategory_delete:
                // Tag "删除分类": confirming checks for products before deleting. Its cancel has no
                // case in cancelCallBack, so it does nothing.
                new RemindDialog(this,"删除分类").setTitle("温馨提示")
                        .setMid("是否删除 "+tv_editcategory_big.getText().toString()+" ?"+"如果此分类下有商品会导致删除失败，是否确定删除此分类？")
                        .setEntryColor(R.color.white_background)
                        .setCancelColor(R.color.white_background)
                        .setTv_entry_dialog_text("确认删除")
                        .setTv_cancel_dialog_text("取消")
                        .setCallBack(this)
                        .showDialog();
                break;
            case R.id.iv_editcategory_edit:
                // Resetting to -1 makes updateName treat the next confirm as a top-level rename,
                // even if a sub-category row was picked earlier.
                choosePostion=-1;
                new CustomDialog(this, "修改分类").setTitle("修改分类名")
                        .setEd_input_dialog_show(true)
                        .setTv_msg_dialog_text(tv_editcategory_big.getText().toString())
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(EditCategoryActivity.this)
                        .showDialog();
                break;
            case R.id.editCategory_save:
                // Reachable only after a drag has made the save bar clickable.
                try {
                    updateCategory();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 更新分类排序
     * @throws JSONException
     */
    private void updateCategory() throws JSONException {
        // The payload is built from the adapter's list in its current order, one object per row.
        final ArrayList<ProductCategoryMsg> productsMsgList = editCategoryAdapter.getList();
        JSONObject object = new JSONObject();
        JSONArray data = new JSONArray();
        int size = productsMsgList.size();
        for (int i = 0; i < size; i++) {
            JSONObject productObj= new JSONObject();
            productObj.put("categoryId",productsMsgList.get(i).getCategory_id());
            productObj.put("name",productsMsgList.get(i).getName());
            // Sort values count down from the list size, so the top row gets the highest. With
            // three rows they are 3, 2 and 1.
            productObj.put("sort",size-i);
            data.put(productObj);
        }
        object.put("data",data);
        object.put("shopId", CustomApp.shopId);
        CategoryHttp.updateCategorySort(this, object, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // Only success leaves the screen. On any other code the screen stays, sorted stays
                // true and the save bar stays enabled, so the save can be retried.
                if (code==0){
                    ActivityJump.toActivity(EditCategoryActivity.this,ProductsCategoryActivity.class);
                    finish();
                }
                super.result(code, result);
            }
        });
    }

    // 捕捉返回事件按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed by returning true, so the system does not close the activity itself.
        // This method decides whether to leave.
        boolean onKeyDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(sorted){
                new RemindDialog(this,"排序").setTitle("温馨提示")
                        .setMid("您的改动尚未保存，是否放弃改动？")
                        .setEntryColor(R.color.white_background)
                        .setCancelColor(R.color.white_background)
                        .setTv_entry_dialog_text("立即保存")
                        .setTv_cancel_dialog_text("返回")
                        .setCallBack(this)
                        .showDialog();
            }else {
                ActivityJump.toActivity(this,ProductsCategoryActivity.class);
                finish();
            }
        }else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    @Override
    public void cancelCallBack(String tag) {
        // Only the sort dialog's cancel has an action: it drops the new order and leaves. Other
        // tags fall through with no effect.
        switch (tag){
            case "排序":
                ActivityJump.toActivity(EditCategoryActivity.this,ProductsCategoryActivity.class);
                EditCategoryActivity.this.finish();
                break;
        }
    }

    @Override
    public void entryCallBack(String tag) {
        // Entry in the sort dialog saves, and entry in the delete prompt starts the product check.
        // The "提示" notice has no case, so its button does nothing here.
        switch (tag){
            case "排序":
                try {
                    updateCategory();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "删除分类":
                //先查询要删除的分类下有无商品
                hasProducts(bigCategoryId);
                break;
        }

    }

    /**
     * 查询分类下是否有商品
     * @param category_id
     */
    private void hasProducts(final String category_id) {
        CategoryHttp.hasProducts(CustomApp.shopId,category_id, new ReListener(this) {

            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    // The reply is compared as text. Exactly "false" deletes, exactly "true" shows
                    // a notice, and any other value does neither.
                    String res = String.valueOf(result);
                    if (res.equals("false")) {
                        //删除分类
                        delCategory(category_id);
                    }
                    if (res.equals("true")) {
                        //不能删除
                        new RemindDialog(EditCategoryActivity.this, "提示").setTitle("温馨提示")
                                .setMid("此分类下已有商品，无法进行删除")
                                .setRl_remind_enterShow(true)
                                .setCallBack(EditCategoryActivity.this)
                                .showDialog();
                    }
                }
                super.result(code, result);
            }
        });

    }
    /**
     * 删除分类的业务逻辑
     *
     * @param category_id
     */
    private void delCategory(String category_id) {

        // Runs only after the server reported no products under this category.
        CategoryHttp.delCategory(CustomApp.shopId,category_id, new ReListener(this) {

            @Override
            public void result(int code, Object result) {
                // Success toasts and returns to the category list screen. A failure keeps this
                // screen open.
                if (code == 0) {
                    ToasUtils.toastShort(EditCategoryActivity.this, "删除成功！");
                    ActivityJump.toActivity(EditCategoryActivity.this,ProductsCategoryActivity.class);
                    EditCategoryActivity.this.finish();
                }
                super.result(code, result);
            }
        });
    }

    /**
     * Cancelling a rename dialog needs no action.
     */
    @Override
    public void cancelCallBack(String tag, String input) {

    }

    @Override
    public void entryCallBack(String tag, String input) {
        // The dialog tag decides whether updateName sends the top-level id or the picked
        // sub-category's id.
        switch (tag){
            case "修改分类":
                updateName("大分类",input);
                break;
            case "修改小分类":
                updateName("小分类",input);
                break;
        }
    }

    /**
     * 修改分类名称
     * @param input
     */
    private void updateName(String tag,final String input) {
        // An empty name is ignored without any message and sends no request.
        if (!input.equals("")) {
            String id = null;
            if (tag.equals("大分类")){
                id=bigCategoryId;
            }else {
                id=categoryId;
            }
            // Captured before the request, so a later edit click that changes choosePostion cannot
            // redirect this update. Null means the title is the target.
            final ProductCategoryMsg chosen = choosePostion==-1 ? null : smallCategoryList.get(choosePostion);
            CategoryHttp.updateName(CustomApp.shopId,id,input, new ReListener(this) {
                @Override
                public void result(int code, Object result) {
                    if (code == 0) {
                        // The row chosen when the rename was sent is updated, whatever row is
                        // chosen by the time the reply arrives.
                        if (chosen==null){
                            tv_editcategory_big.setText(input);
                        }else {
                            // Renames the list entry in place, then rebinds the rows so the new
                            // name shows.
                            chosen.setName(input);
                            editCategoryAdapter.notifyDataSetChanged();
                        }

                        ToasUtils.toastShort(EditCategoryActivity.this, "修改成功！");
                    }
                    // The base listener's handling runs after the local update, for every result
                    // code.
                    super.result(code, result);
                }
            });
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name, so the two calls
        // stay paired.
        MobclickAgent.onPageStart("编辑分类界面"); //统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Matches the onPageStart in onResume, closing the page session each time the screen is
        // paused.
        MobclickAgent.onPageEnd("编辑分类界面");
        MobclickAgent.onPause(this);
    }

}
