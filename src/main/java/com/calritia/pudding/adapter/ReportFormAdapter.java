/*
 * Binds a list of ReportFormSaleMsg entries to rows that each show a day, its price and a
 * horizontal bar whose width is scaled against the largest price in the list. getView inflates
 * item_fragment_sale only when no recycled row is offered and keeps its views in a ViewHolder
 * stored as the row's tag. On every call it then rewrites the texts and resizes the bar. The
 * adapter reads the list it was given directly, so changes to that list show only after
 * notifyDataSetChanged.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ReportFormSaleMsg;
import com.calritia.pudding.utils.DensityUtil;
import com.calritia.pudding.utils.NumberUtils;

import java.util.ArrayList;

public class ReportFormAdapter extends BaseAdapter {
	private ArrayList<ReportFormSaleMsg> reportFormSaleMsgList;
	private Context context;

	public ReportFormAdapter(Context context,
			ArrayList<ReportFormSaleMsg> reportFormSaleMsgList) {
		this.context = context;
		this.reportFormSaleMsgList = reportFormSaleMsgList;
	}

	@Override
	public int getCount() {
		return reportFormSaleMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return reportFormSaleMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_fragment_sale, null);
			viewHolder.tv_itemFragmentSale_time = (TextView) convertView
					.findViewById(R.id.tv_itemFragmentSale_time);
			viewHolder.view_itemFragmentSale_mid = (TextView) convertView
					.findViewById(R.id.view_itemFragmentSale_mid);
			viewHolder.tv_itemFragmentSale_price = (TextView) convertView
					.findViewById(R.id.tv_itemFragmentSale_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ReportFormSaleMsg reportFormSaleMsg = reportFormSaleMsgList
				.get(position);
		viewHolder.tv_itemFragmentSale_time.setText(reportFormSaleMsg.getDay());
		// actual_price must be a decimal string; a null or malformed value throws here before the
		// row is returned.
		double price = Double.parseDouble(reportFormSaleMsg.getActual_price());
		viewHolder.tv_itemFragmentSale_price.setText("¥" + NumberUtils.saveOne(price));
		// The cast requires the bar's parent in item_fragment_sale to be a RelativeLayout,
		// otherwise a ClassCastException is thrown.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.view_itemFragmentSale_mid
				.getLayoutParams(); // 取控件textView当前的布局参数
		double maxPrice = Double.parseDouble(reportFormSaleMsg
				.getActual_price());
		// The maximum is recomputed over the whole list for every row, starting from this row's
		// price, so maxPrice is never below price and the ratio never exceeds 1 for positive
		// prices.
		for (int i = 0; i < reportFormSaleMsgList.size(); i++) {
			double nowPrice = Double.parseDouble(reportFormSaleMsgList.get(i)
					.getActual_price());
			if (nowPrice > maxPrice) {
				maxPrice = nowPrice;
			}
		}
		// Example: prices 50 and 200 give maxPrice 200, so the row priced 50 gets a quarter of
		// half of CustomApp.with and the 200 row gets the full half. If every price is 0 the ratio
		// is NaN and the int cast below yields width 0.
		double w = (price / (maxPrice)) * (CustomApp.with / 2);
		linearParams.height = DensityUtil.dip2px(context, 20);// 控件的高强制设成20
		linearParams.width = (int) w;
		viewHolder.view_itemFragmentSale_mid.setLayoutParams(linearParams);
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_itemFragmentSale_time, view_itemFragmentSale_mid,
				tv_itemFragmentSale_price;
	}

}
