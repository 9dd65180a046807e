/*
 * Lists product categories in swipeable rows, each with a delete action and an edit icon, and runs
 * deletion as a chain of steps. A tap on delete stores the category's id and name in fields and
 * opens a RemindDialog whose confirm callback comes back to this adapter as entryCallBack. That
 * callback asks the server through CategoryHttp whether the category still has products. If it has
 * none, a delete request follows, and on success the row is removed from the list and the list is
 * redrawn; if it has products, a notice dialog is shown instead. Edit taps go straight to the
 * registered OnMyEditClickListener.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ProductCategoryMsg;
import com.calritia.pudding.http.CategoryHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ToasUtils;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

public class EditCategoryAdapter extends RecyclerView.Adapter<EditCategoryAdapter.ViewHolder> implements RemindDialog.RemindDialogCallBack {
    private ArrayList<ProductCategoryMsg> mList;
    private Context context;
    private OnMyEditClickListener listener;
    /**
     * Holds the id of the category chosen for deletion between the tap and the dialog callback; a
     * cancel leaves it set until the next tap.
     */
    private String categoryId;
    private String categoryName;

    public EditCategoryAdapter(Context context, ArrayList<ProductCategoryMsg> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public EditCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_edit_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EditCategoryAdapter.ViewHolder holder, final int position) {
        holder.tv_itemeditcategory_small.setText(mList.get(position).getName());
        holder.tv_editCategory_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Kept in fields because the dialog callback carries only its tag. A second tap
                // overwrites these values.
                categoryId = mList.get(position).getCategory_id();
                categoryName = mList.get(position).getName();
                // The second argument is the tag handed back to entryCallBack, which decides the
                // next step.
                new RemindDialog(context, "删除分类").setTitle("温馨提示")
                        .setMid("是否删除 " + categoryName + " ?如果此分类下有商品会导致删除失败，是否确定删除此分类？")
                        .setEntryColor(R.color.white_background)
                        .setCancelColor(R.color.white_background)
                        .setTv_entry_dialog_text("确认删除")
                        .setTv_cancel_dialog_text("取消")
                        .setCallBack(EditCategoryAdapter.this).showDialog();
                // Closes the swiped-open row so it is shown closed while the dialog is up.
                holder.swipLayout_sort.close();
            }
        });
        holder.iv_editCategory_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit listener must be set through setMyEditClickListener before this icon is
                // tapped.
                listener.onMyEditClick(position, mList.get(position));
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void cancelCallBack(String tag) {

    }

    @Override
    public void entryCallBack(String tag) {
        // Only the delete-confirm tag leads on; confirming the has-products notice ends the chain.
        switch (tag) {
            case "删除分类":
                hasProducts(categoryId);
                break;
            case "提示":

                break;
        }
    }

    private void hasProducts(final String category_id) {
        // Handles the answer only when code is 0. The result's string form "false" leads to
        // deletion, "true" shows the notice, and any other value does nothing.
        CategoryHttp.hasProducts(CustomApp.shopId, category_id, new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    String res = String.valueOf(result);
                    if (res.equals("false"))
                        delCategory(category_id);
                    if (res.equals("true")) {
                        new RemindDialog(context, "提示").setTitle("温馨提示")
                                .setMid("此分类下已有商品，无法进行删除")
                                .setRl_remind_enterShow(true)
                                .setCallBack(EditCategoryAdapter.this).showDialog();
                    }
                }
                // Runs for every code after the handling above, so the base ReListener also
                // receives each response.
                super.result(code, result);
            }
        });
    }

    /**
     * On success this removes the row with the deleted category id and refreshes the whole list.
     */
    private void delCategory(final String category_id) {
        CategoryHttp.delCategory(CustomApp.shopId, category_id, new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    ToasUtils.toastShort(context, "删除成功！");
                    // Removes only the first row with a matching id; if none matches, the list is
                    // unchanged but still redrawn.
                    for (int i = 0; i < mList.size(); i++) {
                        if (category_id.equals(mList.get(i).getCategory_id())) {
                            mList.remove(i);
                            break;
                        }
                    }
                    // A full redraw rather than a single-item removal, so each remaining row
                    // rebinds its click handlers to its new position.
                    RefreshAdapter();
                }
                super.result(code, result);
            }
        });
    }

    /**
     * Caches the row's title, delete text, edit icon and SwipeLayout once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_itemeditcategory_small;
        private TextView tv_editCategory_sort;
        private ImageView iv_editCategory_edit;
        private SwipeLayout swipLayout_sort;

        public ViewHolder(View convertView) {
            super(convertView);
            tv_itemeditcategory_small = (TextView) convertView.findViewById(R.id.tv_itemeditcategory_small);
            tv_editCategory_sort = (TextView) convertView.findViewById(R.id.tv_editCategory_sort);
            iv_editCategory_edit = (ImageView) convertView.findViewById(R.id.iv_editCategory_edit);
            swipLayout_sort = (SwipeLayout) convertView.findViewById(R.id.swipLayout_sort);


        }
    }

    public interface OnMyEditClickListener {
        void onMyEditClick(int position, Object item);
    }

    public void setMyEditClickListener(OnMyEditClickListener listener) {
        this.listener = listener;
    }

    public void RefreshAdapter() {
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list object, not a copy, so changes made by callers show up in the
     * adapter.
     */
    public ArrayList<ProductCategoryMsg> getList() {
        return this.mList;
    }
}
