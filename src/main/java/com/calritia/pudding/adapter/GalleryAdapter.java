/*
 * Binds a list of ImageMsg entries to item_gallery rows, passing each entry's image URL to
 * ShowImage together with the preparing drawable. Clicking a row's container hands its position to
 * the listener registered through setOnMyItemClickListener, so the caller looks up the ImageMsg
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

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ImageMsg;
import com.calritia.pudding.utils.ShowImage;

import java.util.ArrayList;

/** 图片列表 recycleview适配器 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

	private ArrayList<ImageMsg> imageMsgList;
	private Context context;
	private OnMyItemClickListener listener;

	public GalleryAdapter(ArrayList<ImageMsg> imageMsgList, Context context) {
		this.context = context;
		this.imageMsgList = imageMsgList;
	}

	@Override
	public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(GalleryAdapter.ViewHolder holder, final int position) {
		final ImageMsg imageMsg = imageMsgList.get(position);
		ShowImage.showImage(holder.iv_itemGalley_header, imageMsg.getImage_url(), R.drawable.preparing);
		// The click listener captures the bound position, so a new one is set on every bind to
		// keep it matching the row's current item.
		holder.ll_itemGalley_contain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a check, so setOnMyItemClickListener must have
				// been called before any row is clicked.
				listener.onMyItemClick(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return imageMsgList.size();
	}

	public void setOnMyItemClickListener(OnMyItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnMyItemClickListener {
		void onMyItemClick(int position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView iv_itemGalley_header;
		private LinearLayout ll_itemGalley_contain;

		public ViewHolder(View itemView) {
			super(itemView);
			ll_itemGalley_contain = (LinearLayout) itemView.findViewById(R.id.ll_itemGalley_contain);
			iv_itemGalley_header = (ImageView) itemView.findViewById(R.id.iv_itemGalley_header);
		}
	}
}
