/*
 * Shows a list of prize redemption records and lets the user redeem an unredeemed prize from its
 * row. getView fills each row from an AwardMsg, and a tap on an unredeemed row opens a
 * RemindDialog. Confirming that dialog calls entryCallBack, which runs awardPrize to send the
 * request through ScratchCardHttp. On success the record is marked as used and the list redraws,
 * so the row shows "已兑换".
 */
package com.calritia.pudding.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.AwardMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ScratchCardHttp;
import com.calritia.pudding.utils.ShowImage;

import java.util.ArrayList;

/**
 *   Description ：    奖品列表的适配器
 */
public class AwardAdapter extends BaseAdapter implements RemindDialog.RemindDialogCallBack{
	/**
	 * Stored by reference, not copied. getCount, getView and awardPrize all index into it, so
	 * changes the caller makes show up after the next notifyDataSetChanged.
	 */
	private ArrayList<AwardMsg> awardMsgList;
	private Context context;
	/**
	 * Index into awardMsgList, set by the click handler. It is zero until the first tap.
	 */
	private int choosePosition;
	public AwardAdapter(Context context, ArrayList<AwardMsg> awardMsgList) {
		super();
		this.context = context;
		this.awardMsgList = awardMsgList;
	}

	@Override
	public int getCount() {
		return awardMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return awardMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * setBackground(Drawable) only exists from API 16, and this annotation declares that level for
	 * the method.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_award,null);
			viewHolder.iv_award_header = (ImageView) convertView.findViewById(R.id.iv_award_header);
			viewHolder.tv_award_name = (TextView) convertView.findViewById(R.id.tv_award_name);
			viewHolder.tv_award_code = (TextView) convertView.findViewById(R.id.tv_award_code);
			viewHolder.tv_award_prize = (TextView) convertView.findViewById(R.id.tv_award_prize);
			viewHolder.tv_award_exchange = (TextView) convertView.findViewById(R.id.tv_award_exchange);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final AwardMsg awardMsg = awardMsgList.get(position);
		String url = awardMsg.getHead_img_url();
		ShowImage.showImage(viewHolder.iv_award_header, url);
		viewHolder.tv_award_name.setText("微信昵称："+awardMsg.getNickname());
		viewHolder.tv_award_code.setText("兑换码："+awardMsg.getCode());
		viewHolder.tv_award_prize.setText("奖品："+awardMsg.getPrize_name());
		// "0" means unredeemed and awardPrize writes "1" after redemption. Any value other than
		// "0" is shown as redeemed and its button does nothing.
		final String used = awardMsg.getUsed();
		if(used.equals("0")){
			viewHolder.tv_award_exchange.setText("兑换");
			viewHolder.tv_award_exchange.setBackground(context.getResources().getDrawable(R.drawable.textboder_off));
		}else{
			viewHolder.tv_award_exchange.setText("已兑换");
			viewHolder.tv_award_exchange.setBackground(context.getResources().getDrawable(R.drawable.textboder_off_ed));
		}
		// The listener is replaced on every bind, so a recycled row never keeps the position or
		// awardMsg of the item it showed before.
		viewHolder.tv_award_exchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(used.equals("0")){
					// choosePosition keeps the row of the last tapped unredeemed prize; awardPrize
					// reads it when the dialog is confirmed, so rows should keep their order until
					// then.
					choosePosition = position;
					// entryCallBack matches the tag "兑奖" given here to start redemption.
					// cancelCallBack has no action.
					new RemindDialog(context, "兑奖")
					.setMid("是否为"+awardMsg.getNickname()+"兑奖？")
					.setMid1("兑奖码："+awardMsg.getCode())
					.setTitle("温馨提示").setCancelColor(R.color.white_background)
					.setEntryColor(R.color.white_background)
					.setTv_cancel_dialog_text("取消").setTv_entry_dialog_text("立即兑换")
					.setCallBack(AwardAdapter.this).showDialog();
				}
			}
		});
		return convertView;
	}
	private class ViewHolder{
		private ImageView iv_award_header;
		private TextView tv_award_name,tv_award_code,tv_award_prize,tv_award_exchange;
	}
	
	@Override
	public void cancelCallBack(String tag) {
	}

	@Override
	public void entryCallBack(String tag) {
		// Only the "兑奖" tag triggers redemption. Any other tag reaching this callback is ignored.
		switch (tag) {
		case "兑奖":
			awardPrize();
			break;

		default:
			break;
		}
	}
	// 奖品兑换
	private void awardPrize() {
		// The item is captured before the request is sent. The success callback therefore marks
		// this same object even if another tap changes choosePosition while the request is
		// pending.
		final AwardMsg chosenMsg = awardMsgList.get(choosePosition);
		String log_id = chosenMsg.getLog_id();
		//商家Id
		String shop_id = CustomApp.shopId;
		ScratchCardHttp.awardPrize(shop_id, log_id, new ReListener(context){
			@Override
			public void result(int code, Object result) {
				super.result(code, result);
				// Only code 0 counts as success. The item flips to "1" and notifyDataSetChanged
				// rebinds its row with the redeemed text and background. Any other code leaves the
				// item unchanged.
				if(code==0){
					//更新使用状态  0为未使用  1为使用过
					chosenMsg.setUsed("1");
					notifyDataSetChanged();
				}
			}
		});
	}
}
