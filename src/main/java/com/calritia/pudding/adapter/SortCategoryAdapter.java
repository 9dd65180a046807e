/*
 * Lists either products or categories in a RecyclerView of swipeable rows. When productsMsgList is
 * non-null it supplies the names and the count; otherwise productCategoryMsgList does. The delete
 * button on a product row sends the delete request at once. On a category row it opens a confirm
 * dialog whose entryCallBack asks the server whether the category still holds products, and
 * deletes it only when the answer is "false". The edit icon works on category rows only and sends
 * the typed name to the server, and each successful server reply changes the shared list in place
 * and refreshes the adapter.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ProductCategoryMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.CategoryHttp;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ToasUtils;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

/**
 * 商品分类行政管理
 */

public class SortCategoryAdapter extends RecyclerView.Adapter<SortCategoryAdapter.ViewHolder> implements RemindDialog.RemindDialogCallBack {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * choosePos, id and bigCategoryId hold the values from the last click. The server callbacks
     * do not read them, so a newer click leaves an earlier pending request alone.
     */
    private int choosePos;
    private String id;
    private ArrayList<ProductsMsg> productsMsgList;
    private ArrayList<ProductCategoryMsg> productCategoryMsgList;
    private String bigCategoryId;

    /**
     * Both lists are kept by reference, so removals after a delete change the caller's lists too.
     * At least one list must be non-null, since getItemCount and onBindViewHolder read the
     * category list whenever the product list is null.
     */
    public SortCategoryAdapter(Context context, ArrayList<ProductsMsg> productsMsgList, ArrayList<ProductCategoryMsg> productCategoryMsgList) {
        this.context = context;
        this.productsMsgList = productsMsgList;
        this.productCategoryMsgList = productCategoryMsgList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_sort, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Both click listeners capture position. Every successful delete calls notifyDataSetChanged,
     * so visible rows are bound again and their listeners get the new positions.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String s;
        if (productsMsgList == null) {
            s = productCategoryMsgList.get(position).getName();
        } else {
            s = productsMsgList.get(position).getName();
        }

        holder.tv_itemSort_category.setText(s);

        //编辑
        holder.iv_editcategory_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Product rows have no edit action; the click returns before any dialog opens.
                if (productsMsgList != null) {
                    return;
                }
                // The category id is stored now and read by updateName when the dialog is
                // confirmed; the dialog text starts as the row's current name.
                bigCategoryId = productCategoryMsgList.get(position).getCategory_id();
                                new CustomDialog(context, "修改分类")
                                        .setTitle("修改分类名")
                                        .setEd_input_dialog_show(true)
                                        .setTv_msg_dialog_text(holder.tv_itemSort_category.getText().toString())
                                        .setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green)
                                        .setCallBack(new CustomDialog.CustomDialogCallBack() {
                                            @Override
                                            public void cancelCallBack(String tag, String input) {

                                            }

                                            @Override
                                            public void entryCallBack(String tag, String input) {
                                                // The row's TextView is passed along so the new name
                                                // appears only after the server accepts it.
                                                updateName("大分类", input, holder.tv_itemSort_category);
                                            }
                                        }).showDialog();

            }
        });
        //删除
        holder.tv_delete_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePos = position;
                // The swipe layout is closed before the request, so the row goes back to its
                // normal state whether or not the delete succeeds.
                holder.swipLayout_sort.close();
                if (productsMsgList == null) {
                    id = productCategoryMsgList.get(position).getCategory_id();
                } else {
                    id = productsMsgList.get(position).getProduct_id();
                }
                //无分类列表时删除商品，否则删除分类
                if (productCategoryMsgList == null) {
                    deleteGoods();
                } else {
                    new RemindDialog(context, "删除分类").setTitle("温馨提示").setMid("是否删除分类：" + productCategoryMsgList.get(position).getName())
                            .setTv_cancel_dialog_text("取消").setTv_entry_dialog_text("确认删除")
                            .setEntryColor(R.color.white_background).setCancelColor(R.color.white_background)
                            .setCallBack(SortCategoryAdapter.this).showDialog();
                    // Set right after the dialog is shown and before any tap can reach
                    // entryCallBack, which passes it to hasProducts.
                    bigCategoryId = productCategoryMsgList.get(position).getCategory_id();
                    Log.i("TAG", "bigCategoryId==" + bigCategoryId);
                }

            }
        });
    }

    private void updateName(String tag, final String input, final TextView sortName) {
        // An empty name sends nothing; any other text, spaces included, goes to the server with
        // the id last stored in bigCategoryId.
        if (!input.equals("")) {
            String id = bigCategoryId;
            CategoryHttp.updateName(CustomApp.shopId, id, input, new ReListener(context) {
                @Override
                public void result(int code, Object result) {
                    // The label changes only on code 0; super.result runs for every code, after
                    // the local update.
                    if (code == 0) {
                        sortName.setText(input);
                        ToasUtils.toastShort(context, "修改成功！");
                    }
                    super.result(code, result);
                }
            });
        }
    }

    //判断此分类下有无商品
    private void hasProducts(final String category_id) {
        CategoryHttp.hasProducts(CustomApp.shopId, category_id, new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    // The reply is turned into text and compared with "true" and "false". Any
                    // other value, or a non-zero code, leaves the category alone and opens no
                    // dialog.
                    String res = String.valueOf(result);
                    // 无商品  可删除
                    if (res.equals("false")) {
                        delCategory(category_id);
                    }
                    // 有商品 提醒
                    if (res.equals("true")) {
                        // A category that still has products is not deleted here; the user only
                        // gets this notice.
                        new RemindDialog(context, "提示").setTitle("温馨提示").setMid("此分类下已有商品，无法进行删除")
                                .setRl_remind_enterShow(true)
                                .setCallBack(this).showDialog();
                    }

                }
                super.result(code, result);
            }

        });
    }

    //删除分类
    private void delCategory(final String category_id) {
        CategoryHttp.delCategory(CustomApp.shopId, category_id, new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    ToasUtils.toastLong(context, "分类删除成功");
                    // Removes the category that was deleted, wherever it now sits in the list.
                    for (int i = 0; i < productCategoryMsgList.size(); i++) {
                        if (category_id.equals(productCategoryMsgList.get(i).getCategory_id())) {
                            productCategoryMsgList.remove(i);
                            break;
                        }
                    }
                    // Runs even when no matching id was found, so the list is redrawn either way.
                    notifyDataSetChanged();
                }
                super.result(code, result);
            }

        });
    }

    //删除商品
    private void deleteGoods() {
        // The item is fetched before the request starts and removed with remove(Object) rather
        // than by index on success. That way the removal targets the product that was sent, even
        // if rows shifted in the meantime.
        final ProductsMsg deletedGoods = productsMsgList.get(choosePos);
        // id was set from the product's id by the delete click just before this call.
        GoodsHttp.deleteGoods(id, CustomApp.shopId, new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    ToasUtils.toastLong(context, "商品删除成功");
                    productsMsgList.remove(deletedGoods);
                    notifyDataSetChanged();
                }
                super.result(code, result);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The product list takes priority; the category list is counted only when there is no
        // product list.
        if (productsMsgList == null) {
            return productCategoryMsgList.size();
        } else {
            return productsMsgList.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_itemSort_category;
        private ImageView iv_editcategory_edit;
        private SwipeLayout swipLayout_sort;
        private TextView tv_delete_sort;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_editcategory_edit = (ImageView) itemView.findViewById(R.id.iv_editcategory_edit);
            tv_itemSort_category = (TextView) itemView.findViewById(R.id.tv_itemSort_category);
            swipLayout_sort = (SwipeLayout) itemView.findViewById(R.id.swipLayout_sort);
            //含义是删除
            tv_delete_sort = (TextView) itemView.findViewById(R.id.tv_delete_sort);
        }
    }

    @Override
    public void cancelCallBack(String tag) {

    }

    //删除分类提醒
    @Override
    public void entryCallBack(String tag) {
        // Only the "删除分类" tag, which the category delete dialog carries, starts the product check;
        // other tags do nothing.
        switch (tag) {
            case "删除分类":
                hasProducts(bigCategoryId);
                break;
        }
    }

    /**
     * Returns the adapter's own list reference, the same one that deleted items are removed from.
     */
    public ArrayList<ProductsMsg> getProductsMsgList() {
        return productsMsgList;
    }

    public ArrayList<ProductCategoryMsg> getProductCategoryMsgList() {
        return productCategoryMsgList;
    }
}
