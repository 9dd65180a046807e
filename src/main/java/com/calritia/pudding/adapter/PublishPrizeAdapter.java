/*
 * Binds PrizeMsg entries to list rows showing a numbered label, the prize name, a total count and
 * an image. getView follows the ViewHolder recycling pattern and overwrites every field on each
 * bind. Images load through the ImageLoader singleton, and the nested listener fades each URI in
 * only the first time it is shown. Its URI list is static and separate from the one in
 * ProductAdapter.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.PrizeMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 发刮刮卡中的奖品适配器
 */
public class PublishPrizeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PrizeMsg> prizeMsgList;
   protected ImageLoader imageLoader = ImageLoader.getInstance();
   private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	/**
	 * Unlike the other adapters here, the list comes before the context in the parameter order.
	 */
	public PublishPrizeAdapter(ArrayList<PrizeMsg> prizeMsgList, Context context) {
		this.context = context;
		this.prizeMsgList = prizeMsgList;
	}

	@Override
	public int getCount() {
		return prizeMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return prizeMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// With no recycled row, inflate one and cache its views in a holder kept in the tag.
		// Otherwise reuse the cached holder.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_publish, null);
			viewHolder.iv_publish_header = (ImageView) convertView
					.findViewById(R.id.iv_publish_header);
			viewHolder.tv_publish_prizeNumber = (TextView) convertView
					.findViewById(R.id.tv_publish_prizeNumber);
			viewHolder.tv_publish_name = (TextView) convertView
					.findViewById(R.id.tv_publish_name);
			viewHolder.tv_publish_playNumber = (TextView) convertView
					.findViewById(R.id.tv_publish_playNumber);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PrizeMsg prizeMsg = prizeMsgList.get(position);
		String url = prizeMsg.getImageUrl();

		// The label numbers rows by list order: position 0 shows the prefix followed by 1.
		// Removing an item renumbers every row after it.
		viewHolder.tv_publish_prizeNumber.setText("奖品" + (position + 1));
		viewHolder.tv_publish_name.setText(prizeMsg.getPrizeName());
		viewHolder.tv_publish_playNumber.setText(prizeMsg.getTotalNumber());


		// Built anew on each bind with identical settings. No URL check is done first, so a null
		// or empty URL falls to the empty-URI image and a failed load falls to the failure image,
		// both the same scratch default.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.scratch_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.scratch_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.scratch_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
				.build();
		imageLoader.displayImage(url,
				viewHolder.iv_publish_header, options, animateFirstListener);
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_publish_header;
		private TextView tv_publish_prizeNumber;
		private TextView tv_publish_name;
		private TextView tv_publish_playNumber;

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by all instances of this adapter and guarded by synchronization for callbacks
		 * from loader threads. It grows with each distinct URI displayed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The fade runs only when a bitmap was actually loaded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The URI is recorded after the first 500 ms fade, so later displays of it
					// skip the animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
