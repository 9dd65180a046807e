/*
 * Lists membership card options in a RecyclerView with a selection mark on each row.
 * onBindViewHolder shows the card's name and type, or fixed "no card" text when the item has no
 * level. It sets the mark from the item's choose flag and forwards row taps by position to the
 * listener registered through setOnMyItemClickListener. The adapter never changes the selection
 * itself.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.VipCardMsg;

import java.util.ArrayList;

public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.ViewHolder> {
	/**
	 * Stored by reference. getItemCount and onBindViewHolder read it directly, so the caller must
	 * notify the adapter after changing it.
	 */
	private ArrayList<VipCardMsg> vipCardMsgList;
	private Context context;
	public BalanceAdapter(Context context,ArrayList<VipCardMsg> vipCardMsgList) {
		super();
		this.context = context;
		this.vipCardMsgList = vipCardMsgList;
	}
	public class ViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout ll_itemBalance_item;
		private ImageView iv_itemBalance_choose;
		private TextView tv_itemBalance_name,tv_itemBalance_type;

		public ViewHolder(View itemView) {
			super(itemView);
			ll_itemBalance_item = (LinearLayout) itemView.findViewById(R.id.ll_itemBalance_item);
			iv_itemBalance_choose = (ImageView) itemView.findViewById(R.id.iv_itemBalance_choose);
			tv_itemBalance_name = (TextView) itemView.findViewById(R.id.tv_itemBalance_name);
			tv_itemBalance_type = (TextView) itemView.findViewById(R.id.tv_itemBalance_type);
		}
	}

	/* 点击Item的监听事件 */
	public interface OnMyItemClickListener {
		void onMyItemClick(int position);
	}

	/**
	 * Null until setOnMyItemClickListener is called. The row click calls it without a check, so
	 * set it before any row can be tapped.
	 */
	private OnMyItemClickListener listener;

	public void setOnMyItemClickListener(OnMyItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_balance, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		VipCardMsg vipCardMsg = vipCardMsgList.get(position);
		
		// An item with a null level_id is drawn as the "no membership card" option, with fixed
		// text in place of its own name and showName.
		if(vipCardMsg.getLevel_id()!=null){
			holder.tv_itemBalance_name.setText(vipCardMsg.getName());
			holder.tv_itemBalance_type.setText(vipCardMsg.getShowName());
		}else{
			holder.tv_itemBalance_name.setText("无会员卡");
			holder.tv_itemBalance_type.setText("无折扣 无优惠 不享受会员价");
		}
		
		
		// The mark follows the item's isChoose flag through the selected state. A new choice only
		// appears after the caller updates the flags and rebinds the rows.
		if(vipCardMsg.isChoose()){
			holder.iv_itemBalance_choose.setSelected(true);
		}else{
			holder.iv_itemBalance_choose.setSelected(false);
		}
		holder.ll_itemBalance_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports the position captured at bind time. This stays correct only while rows
				// are rebound after the list changes.
				listener.onMyItemClick(position);
			}
		});
	}

	@Override
	public long getItemId(int position) {
		// IDs are just positions, so they carry no stable identity when items move.
		return position;
	}
	@Override
	public int getItemCount() {
		return vipCardMsgList.size();
	}

	

}
