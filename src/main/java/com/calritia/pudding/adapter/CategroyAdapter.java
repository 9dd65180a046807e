/*
 * Lists product categories in a list view, with one row for each ProductCategoryMsg, and marks one
 * row as chosen by its selected state and a visible arrow. The chosen row index starts at 0 and
 * changes only through setChoicePos; the highlight is drawn the next time getView runs.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ProductCategoryMsg;

import java.util.ArrayList;

/**
 * 产品分类适配器
 */

public class CategroyAdapter extends BaseAdapter {
    private ArrayList<ProductCategoryMsg> productCategoryMsgList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Starts at 0, so the first category is highlighted until another is chosen.
     */
    private int choicePos = 0;



    public CategroyAdapter(Context context, ArrayList<ProductCategoryMsg> productCategoryMsgList) {
        this.productCategoryMsgList = productCategoryMsgList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return productCategoryMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return productCategoryMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The inflater is created only when a row is first inflated and is reused for later
            // ones.
            mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.item_product_category, null);
            viewHolder = new ViewHolder();
            viewHolder.categoryName = (TextView) convertView.findViewById(R.id.tv_itemproductcate_text);
            viewHolder.rl_itemproductcate_text = (RelativeLayout) convertView.findViewById(R.id.rl_itemproductcate_text);
            viewHolder.iv_itemproductcate_larrow = (ImageView) convertView.findViewById(R.id.iv_itemproductcate_larrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            viewHolder.rl_itemproductcate_text.setSelected(true);
            viewHolder.iv_itemproductcate_larrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_itemproductcate_text.setSelected(false);
            viewHolder.iv_itemproductcate_larrow.setVisibility(View.GONE);
        }
        // This check runs after the position-0 check and sets the same views, so choicePos decides
        // the final highlight for every row, including row 0.
        if (choicePos == position) {
            viewHolder.rl_itemproductcate_text.setSelected(true);
            viewHolder.iv_itemproductcate_larrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_itemproductcate_text.setSelected(false);
            viewHolder.iv_itemproductcate_larrow.setVisibility(View.GONE);
        }


        viewHolder.categoryName.setText(productCategoryMsgList.get(position).getName());

        return convertView;
    }

    /**
     * Only stores the index; the caller must refresh the list, for example with
     * notifyDataSetChanged, before the highlight moves.
     */
    public void setChoicePos(int position) {
        choicePos = position;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show in the rows.
     */
    public ArrayList<ProductCategoryMsg> getChoosedList() {
        return productCategoryMsgList;

    }



    public class ViewHolder {
        private TextView categoryName;
        private RelativeLayout rl_itemproductcate_text;
        private ImageView iv_itemproductcate_larrow;
    }


}
