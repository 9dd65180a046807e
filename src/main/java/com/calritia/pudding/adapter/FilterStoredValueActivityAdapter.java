/*
 * Shows stored-value filter options as selectable chips in a RecyclerView. Each bind records the
 * row's TextView and LinearLayout in txtList and llList, and setSelect later reads those lists by
 * index to paint one row blue with white text and the rest grey. A row click stores its position
 * as a string in VipFilterActivity.mStoredValueSelectPosition and then calls setSelect, so the
 * activity reads the current choice from that static field.
 */
package com.calritia.pudding.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.activity.VipFilterActivity;

import java.util.ArrayList;
import java.util.List;

/** 储值筛选选项适配器 */
public class FilterStoredValueActivityAdapter
				extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<String> mStrLists = new ArrayList<>();
	/**
	 * Filled in bind order; setSelect and setUnSelect look entries up by item index, so they rely
	 * on entry i belonging to row i.
	 */
	private List<TextView> txtList = new ArrayList<>();
	private List<LinearLayout> llList = new ArrayList<>();
	public static final int TYPE_HEAD = 0;
	public static final int TYPE_BODY = 1;
	public static final int TYPE_FOOT = 2;

	public FilterStoredValueActivityAdapter(List<String> Strlists) {
		mStrLists = Strlists;
	}

	@Override
	public int getItemViewType(int position) {
		// Every item is a body row, so only the TYPE_BODY case in onCreateViewHolder inflates a
		// view.
		return TYPE_BODY;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case TYPE_BODY:
				View bodyView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_filter_activity, parent, false);
				holder = new BodyHolder(bodyView);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof BodyHolder) {
			txtList.add(((BodyHolder) holder).tvText);
			llList.add(((BodyHolder) holder).llTxt);
			((BodyHolder) holder).tvText.setText(mStrLists.get(position));
		}
	}

	@Override
	public int getItemCount() {
		return mStrLists.size();
	}

	//设置选中
	public void setSelect(int position) {
		// With four options and position 2, index 2 gets white text on the blue shape, and indexes
		// 0, 1 and 3 get grey text on the grey shape.
		for (int i = 0; i < mStrLists.size(); i++) {
			if (i == position) {
				txtList.get(i).setTextColor(Color.WHITE);
				llList.get(i).setBackgroundResource(R.drawable.item_vip_card_blue_shape);
			} else {
				txtList.get(i).setTextColor(Color.GRAY);
				llList.get(i).setBackgroundResource(R.drawable.item_vip_card_grey_shape);
			}
		}
	}

	//设置未选中
	public void setUnSelect(int position) {
		// Only the matching index is greyed; every other row keeps its current colours.
		for (int i = 0; i < mStrLists.size(); i++) {
			if (i == position) {
				txtList.get(i).setTextColor(Color.GRAY);
				llList.get(i).setBackgroundResource(R.drawable.item_vip_card_grey_shape);
			}
		}

	}

	class BodyHolder extends RecyclerView.ViewHolder {

		TextView tvText;
		LinearLayout llTxt;

		public  BodyHolder(final View itemView) {
			super(itemView);
			tvText = (TextView) itemView.findViewById(R.id.tv_txt);
			llTxt = (LinearLayout) itemView.findViewById(R.id.ll_txt);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int postion = getLayoutPosition();
					// getLayoutPosition returns a negative value (NO_POSITION) when the holder has
					// no layout position, so such clicks are ignored.
					if (postion >= 0) {
						VipFilterActivity.mStoredValueSelectPosition = Integer.toString(postion);
						setSelect(postion);
					}
				}
			});
		}
	}

}
