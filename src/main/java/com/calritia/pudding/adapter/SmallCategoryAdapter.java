/*
 * Lists small product categories, each row showing the category name and a choose button. Tapping
 * the button opens SortActivity with that row's category id under the "categoryId" extra. setList
 * replaces the list and redraws.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.activity.SortActivity;
import com.calritia.pudding.dataBean.ProductCategoryMsg;

import java.util.ArrayList;

public class SmallCategoryAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<ProductCategoryMsg> smallCategoryList;
	private LayoutInflater mInflater;

	public SmallCategoryAdapter(Context context, ArrayList<ProductCategoryMsg> smallCategoryList) {
		this.context = context;
		this.smallCategoryList = smallCategoryList;
	}

	@Override
	public int getCount() {
		return smallCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return smallCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The inflater is created when the first fresh row is needed and kept in the field;
			// later fresh rows create it again from the same context.
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.item_fragment_small_category,null);
			viewHolder = new ViewHolder();
			viewHolder.smallcategoryName = (TextView)convertView.findViewById(R.id.tv_itemfsc_smallcate);
			viewHolder.tv_itemfsc_choose = (TextView)convertView.findViewById(R.id.tv_itemfsc_choose);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		String name = smallCategoryList.get(position).getName();

		viewHolder.smallcategoryName.setText(name);
		// A new listener is set on every bind so a recycled button opens the right row. At click
		// time it reads the field's list at the captured position, so after setList it reads the
		// new list.
		viewHolder.tv_itemfsc_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SortActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("categoryId",smallCategoryList.get(position).getCategory_id());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public  class ViewHolder{
		private TextView smallcategoryName;
		private TextView tv_itemfsc_choose;

	}

	/**
	 * The reference is swapped without a copy, and notifyDataSetChanged makes getCount and getView
	 * use the new list.
	 */
	public void setList(ArrayList<ProductCategoryMsg> smallCategoryList) {
		this.smallCategoryList = smallCategoryList;
		notifyDataSetChanged();
	}
}
