/*
 * Lists clerks who can share a sale's commission, each row holding a user id, a display name and
 * an editable performance share. Every row's share starts as an equal integer split of 100.
 * Tapping a name asks the registered OnTvNameclickListener to show its dialog, without saying
 * which row was tapped.
 */
package com.calritia.pudding.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ClerkMsg;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 选择提成员工 listview适配器
 */
public class ListViewSelectSaleManAdapter extends BaseAdapter {

	List<ClerkMsg> mSaleManList;
	OnTvNameclickListener onTvNameclickListener;

	public ListViewSelectSaleManAdapter(List<ClerkMsg> clerkMsgList) {
		mSaleManList = clerkMsgList;
	}

	public void setOnclickListener(OnTvNameclickListener onclickListener) {
		onTvNameclickListener = onclickListener;
	}


	@Override
	public int getCount() {
		return mSaleManList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSaleManList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_select_sale_man, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.etPerformance = (EditText) convertView.findViewById(R.id.et_performance);
			viewHolder.tvUserId = (TextView) convertView.findViewById(R.id.tv_userId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvUserId.setText(mSaleManList.get(position).getUser_id());
		viewHolder.tvName.setText(mSaleManList.get(position).getPickerViewText());
		// The pattern has no fraction digits, and 100 / size is integer division: three clerks
		// each start at 33 and seven at 14, so the starting shares can sum to less than 100.
		DecimalFormat df = new DecimalFormat("######0");
		// The share is rewritten on every getView, so a value typed into a row is replaced
		// whenever that row is rebound.
		viewHolder.etPerformance.setText("" + df.format(100 / mSaleManList.size()));
		viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is used without a check, so setOnclickListener must be called
				// before a name is tapped.
				onTvNameclickListener.showCustomDialog();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private TextView tvName;
		private EditText etPerformance;
		private TextView tvUserId;
	}

	public interface OnTvNameclickListener {
		void showCustomDialog();
	}
}
