/*
 * Shows product categories as a selectable list with one highlighted row. getView marks the row at
 * choicePos as selected with orange text and every other row light grey. A click on a row's layout
 * is passed to the registered listener along with its position and category. The adapter never
 * moves the highlight itself: the caller must call setChoicePos and then refresh the list.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ProductCategoryMsg;

import java.util.ArrayList;

/**
 * 收款页面的商品分类适配器
 */
public class ReceiveCashAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ProductCategoryMsg> categoryList;
	/**
	 * Created from the context the first time a row has to be inflated.
	 */
	private LayoutInflater mInflater;
	private OnMyItemClickListener listener;

	/**
	 * Starts at 0, so the first category is highlighted until the caller picks another. A value
	 * outside the list's range highlights no row.
	 */
	private int choicePos = 0;

	public ReceiveCashAdapter(Context context,
			ArrayList<ProductCategoryMsg> categoryList) {
		this.categoryList = categoryList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.item_receive_cash, null);
			viewHolder = new ViewHolder();
			viewHolder.categoryName = (TextView) convertView
					.findViewById(R.id.tv_itemreceivecash_text);
			viewHolder.rl_itemreceivecash_text = (RelativeLayout) convertView
					.findViewById(R.id.rl_itemreceivecash_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the selected state and colour, because a recycled row would otherwise
		// keep the previous item's highlight.
		if (choicePos == position) {
			viewHolder.rl_itemreceivecash_text.setSelected(true);
			viewHolder.categoryName.setTextColor(context.getResources()
					.getColor(R.color.Orange));
		} else {
			viewHolder.rl_itemreceivecash_text.setSelected(false);
			viewHolder.categoryName.setTextColor(context.getResources()
					.getColor(R.color.light_gray));
		}
		// A new listener is attached on every bind so it captures this row's current position,
		// replacing the one left from the row's previous item. setOnMyItemClickListener must be
		// called before any row can be clicked.
		viewHolder.rl_itemreceivecash_text
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onMyItemClick(position,
								categoryList.get(position));

					}
				});
		viewHolder.categoryName.setText(categoryList.get(position).getName());
		return convertView;
	}

	public class ViewHolder {
		private RelativeLayout rl_itemreceivecash_text;
		private TextView categoryName;
	}

	/**
	 * Only stores the index. The list redraws with the new highlight after the caller triggers a
	 * refresh such as notifyDataSetChanged.
	 */
	public void setChoicePos(int pos) {
		choicePos = pos;
	}

	public void setOnMyItemClickListener(OnMyItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the clicked row's position and its category object.
	 */
	public interface OnMyItemClickListener {
		public void onMyItemClick(int position, ProductCategoryMsg msg);
	}
}
