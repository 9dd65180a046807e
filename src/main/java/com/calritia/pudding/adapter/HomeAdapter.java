/*
 * Shows HomeData entries as item_home tiles, each with a drawable resource as its picture and a
 * name beneath. A tile click passes both the position and the name to the listener set through
 * setOnMyItemClickListener, so the receiver can branch on the name without looking the item up
 * again.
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
import com.calritia.pudding.dataBean.HomeData;

import java.util.ArrayList;

/** 主界面显示 recycleview适配器 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

	private ArrayList<HomeData> homeDatas;
	private Context context;
	private OnMyItemClickListener listener;

	public HomeAdapter(Context context, ArrayList<HomeData> homeDatas) {
		this.context = context;
		this.homeDatas = homeDatas;
	}

	@Override
	public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_home, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(HomeAdapter.ViewHolder holder, final int position) {
		final HomeData homeData = homeDatas.get(position);
		// getPicture supplies a drawable resource id, which is passed straight to setImageResource
		// rather than loaded from a URL.
		holder.iv_home_header.setImageResource(homeData.getPicture());
		holder.tv_home_name.setText(homeData.getName());
		// A fresh listener is attached on each bind so the captured position and homeData match
		// the row being shown.
		holder.ll_home_contain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is used without a check, so setOnMyItemClickListener must
				// have been called before any tile is clicked.
				listener.onMyItemClick(position, homeData.getName());
			}
		});
	}

	@Override
	public int getItemCount() {
		return homeDatas.size();
	}

	public void setOnMyItemClickListener(OnMyItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnMyItemClickListener {
		void onMyItemClick(int position, String name);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_home_name;
		private ImageView iv_home_header;
		private LinearLayout ll_home_contain;

		public ViewHolder(View itemView) {
			super(itemView);
			iv_home_header = (ImageView) itemView.findViewById(R.id.iv_home_header);
			tv_home_name = (TextView) itemView.findViewById(R.id.tv_home_name);
			ll_home_contain = (LinearLayout) itemView.findViewById(R.id.ll_home_contain);
		}
	}
}
