/*
 * Binds each published scratch card to a list row that shows its image, name, creation date,
 * player and winner counts, and a takedown button whose look follows the card's status. Tapping
 * the takedown button stores the row in offPosition and opens a RemindDialog with this adapter as
 * its callback. Confirming calls entryCallBack with tag "下架", which sends status "-1" through
 * ScratchCardHttp; when the result flag is 0, the item is marked and the list redrawn. The other
 * two tap targets put the row's PublishMsg in CustomApp.object before starting AwardsActivity or
 * PublishActivity, so those screens can read the whole item from there.
 */
package com.calritia.pudding.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.activity.AwardsActivity;
import com.calritia.pudding.activity.PublishActivity;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.PublishMsg;
import com.calritia.pudding.dataBean.ScratchCardMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ScratchCardHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.ShowImage;

import java.util.ArrayList;

public class ScratchCenterAdapter extends BaseAdapter implements RemindDialog.RemindDialogCallBack{
	private Context context;
	/**
	 * The constructor keeps the caller's list itself, so getCount and getView read the caller's
	 * current contents; changes show after notifyDataSetChanged.
	 */
	private ArrayList<PublishMsg> publishMsgList;
	/**
	 * Holds the row of the last tapped takedown button. The dialog confirm reads it; the async
	 * request result uses the item captured when the request was sent.
	 */
	private int offPosition;  //下架某一个刮刮卡的标记

	public ScratchCenterAdapter(Context context, ArrayList<PublishMsg> publishMsgList) {
		this.context = context;
		this.publishMsgList = publishMsgList;

	}

	@Override
	public int getCount() {
		return publishMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return publishMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row is inflated and has its children looked up. A recycled row reuses the
		// ViewHolder stored in its tag, so every value below must be set on each call, or the row
		// would still show the previous card.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_scratch_center, null);
			viewHolder.iv_itemScratchCenter_header = (ImageView)convertView.findViewById(R.id.iv_itemScratchCenter_header);
			viewHolder.tv_itemScratchCenter_name = (TextView)convertView.findViewById(R.id.tv_itemScratchCenter_name);
			viewHolder.tv_itemScratchCenter_create = (TextView)convertView.findViewById(R.id.tv_itemScratchCenter_create);
			viewHolder.tv_itemScratchCenter_off = (TextView)convertView.findViewById(R.id.tv_itemScratchCenter_off);
			viewHolder.tv_itemScratchCenter_join = (TextView)convertView.findViewById(R.id.tv_itemScratchCenter_join);
			viewHolder.tv_itemScratchCenter_awards = (TextView)convertView.findViewById(R.id.tv_itemScratchCenter_awards);
			viewHolder.tv_scratchCenter_show = (TextView)convertView.findViewById(R.id.tv_scratchCenter_show);
			viewHolder.ll_itemScratchCenter_contain = (LinearLayout)convertView.findViewById(R.id.ll_itemScratchCenter_contain);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below keep this row's item rather than looking the position
		// up again later.
		final PublishMsg publishMsg = publishMsgList.get(position);
		ScratchCardMsg scratchCardMsg = publishMsg.getScratchCardMsg();
		// 刮刮卡的状态
		String status = publishMsg.getStatus();
		//加载头像
		String url = scratchCardMsg.getImage_url();
		ShowImage.showImage(viewHolder.iv_itemScratchCenter_header,url);
		//刮刮卡的名称
		viewHolder.tv_itemScratchCenter_name.setText(scratchCardMsg.getName()+"刮刮卡");
		//刮刮卡的创建时间
		String createTime = DataUtils.stampToDate("yyyy/MM/dd",publishMsg.getCreated());
		viewHolder.tv_itemScratchCenter_create.setText("创建时间："+createTime);
		//参与人数
		viewHolder.tv_itemScratchCenter_join.setText(publishMsg.getPlay_number_real()+"人");
		//获奖人数
		viewHolder.tv_itemScratchCenter_awards.setText(publishMsg.getHit_prize_number()+"人");

		//点击下架按钮  下架某一个刮刮卡
		viewHolder.tv_itemScratchCenter_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// entryCallBack gets no position, so the row must be recorded here before the
				// dialog opens; ScratchCardUpdateStatus reads it back from this field.
				offPosition = position;
				new RemindDialog(context,"下架").setMid("是否下架该刮刮卡？下架后刮刮卡将立即消失。").setTitle("温馨提示")
						.setCancelColor(R.color.white_background).setEntryColor(R.color.white_background).setTv_cancel_dialog_text("取消")
						.setTv_entry_dialog_text("立即下架").setCallBack(ScratchCenterAdapter.this).showDialog();
			}
		});
		//进入获奖页面
		viewHolder.tv_scratchCenter_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = publishMsg.getShop_scratch_card_id();
				// Only the id goes into the intent extras; the full item travels through the
				// shared CustomApp.object field.
				CustomApp.object = publishMsg;
				Intent intent  = new Intent(context, AwardsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id",id);
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
		viewHolder.ll_itemScratchCenter_contain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomApp.object = publishMsg;
				Intent intent = new Intent(context, PublishActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", "center");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// "-1" is the status that ScratchCardUpdateStatus sends and sets. Both branches set the
		// background and the text, so a recycled row never keeps the other state's look.
		if(status.equals("-1")){
			viewHolder.tv_itemScratchCenter_off.setBackground(context.getResources().getDrawable(R.drawable.textboder_off_ed));
			viewHolder.tv_itemScratchCenter_off.setText("已下架");
		}else{
			viewHolder.tv_itemScratchCenter_off.setBackground(context.getResources().getDrawable(R.drawable.textboder_off));
			viewHolder.tv_itemScratchCenter_off.setText("下架");
		}
		return convertView;
	}
	//下架刮刮卡
	private void ScratchCardUpdateStatus(){
		// The item is taken when the confirm fires and kept as final, so the response updates that
		// same object even if another tap changes offPosition before it arrives.
		final PublishMsg publishMsg = publishMsgList.get(offPosition);
		String id = publishMsg.getShop_scratch_card_id();
		ScratchCardHttp.ScratchCardUpdateStatus(CustomApp.shopId, id, "-1", new ReListener(context){
			@Override
			public void result(int flag, Object result) {
				// ReListener's own handling runs first. Only flag 0 changes the local status; for
				// any other flag the row keeps its current status and look.
				super.result(flag, result);
				if(flag == 0){
					publishMsg.setStatus("-1");
					notifyDataSetChanged();
				}
			}
		});
	}
	private class ViewHolder{
		private ImageView iv_itemScratchCenter_header;
		private TextView tv_itemScratchCenter_name;
		private TextView tv_itemScratchCenter_create;
		private TextView tv_itemScratchCenter_off;
		private TextView tv_itemScratchCenter_join;
		private TextView tv_itemScratchCenter_awards;
		private TextView tv_scratchCenter_show;
		private LinearLayout ll_itemScratchCenter_contain;
	}

	/**
	 * Cancelling does nothing; offPosition keeps its value until the next takedown tap overwrites
	 * it.
	 */
	@Override
	public void cancelCallBack(String tag) {

	}

	@Override
	public void entryCallBack(String tag) {
		// Dispatches on the tag given to the RemindDialog constructor; only "下架" is handled, and
		// any other tag is ignored.
		switch (tag) {
			case "下架":
				ScratchCardUpdateStatus();
				break;
		}
	}
}
