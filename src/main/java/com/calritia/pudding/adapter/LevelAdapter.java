/*
 * Lists membership card levels in a ListView, showing each VipCardMsg's name in an
 * item_popup_level row. New rows are inflated and keep their TextView in a ViewHolder stored as
 * the row's tag; recycled rows reuse that holder, so only the text is reset for each position.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.VipCardMsg;

import java.util.ArrayList;

/** 会员充值卡会员等级listview适配器 */
public class LevelAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<VipCardMsg> vipCardMsgList;

	public LevelAdapter(Context context, ArrayList<VipCardMsg> vipCardMsgList) {
		this.context = context;
		this.vipCardMsgList = vipCardMsgList;
	}

	@Override
	public int getCount() {
		return vipCardMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return vipCardMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position within vipCardMsgList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The inflater comes from the parent view's context and is fetched again each time a
			// new row is built.
			mInflater = LayoutInflater.from(parent.getContext());
			convertView = mInflater.inflate(R.layout.item_popup_level, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_popuplevel_level = (TextView) convertView.findViewById(R.id.tv_popuplevel_level);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String card_name = vipCardMsgList.get(position).getName();
		viewHolder.tv_popuplevel_level.setText(card_name);
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_popuplevel_level;
	}
}
