/*
 * Fills item_goods_manage rows of a ListView with each product's first image, name, stock and
 * price. getView reuses a recycled row when one is given, pulling its views back from the
 * ViewHolder stored as the row's tag, and only inflates and looks up views for new rows. Images
 * load through the shared Universal Image Loader instance with rounded corners, using the default
 * goods picture for stubs, empty URIs and failures. A listener shared by all instances fades each
 * URL in the first time it is shown.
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
import com.calritia.pudding.dataBean.ProductsMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** 商品管理 listview适配器 */
public class GoodsMagAdapter extends BaseAdapter {
	private Context context;
	private List<ProductsMsg> productsMsgs;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public GoodsMagAdapter(Context context, List<ProductsMsg> productsMsgs) {
		this.context = context;
		this.productsMsgs = productsMsgs;
	}

	@Override
	public int getCount() {
		return productsMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return productsMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the index into productsMsgs.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
				R.layout.item_goods_manage, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
				.findViewById(R.id.iv_itemgoodsmag_defualt);
			viewHolder.name = (TextView) convertView
				.findViewById(R.id.tv_itemgoodsmag_type);
			viewHolder.stocks = (TextView) convertView
				.findViewById(R.id.tv_itemgoodsmag_stork);
			viewHolder.price = (TextView) convertView
				.findViewById(R.id.tv_itemgoodsmag_price);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An empty image list leaves image null, which later selects the default picture.
		List<String> imagelists = productsMsgs.get(position).getImageList();
		String image;
		if (imagelists.size() == 0) {
			image = null;
		} else {
			image = imagelists.get(0);
		}
		String type = productsMsgs.get(position).getName();

		String stock;
		// Stock text shows only for is_server "0"; "1" and any other value give an empty string.
		if (productsMsgs.get(position).getIs_server().equals("0")) {
			stock = productsMsgs.get(position).getStocks();
		} else if (productsMsgs.get(position).getIs_server().equals("1")) {
			stock = "";
		} else {
			stock = "";
		}

		// out_price must parse as a number; parsing and concatenating turns "12" into "¥  12.0"
		// and "9.50" into "¥  9.5".
		double out_price = Double
			.parseDouble(productsMsgs.get(position).getOut_price());
		viewHolder.name.setText(type);
		viewHolder.stocks.setText(stock);
		viewHolder.price.setText("¥  " + out_price);

		// RGB_565 and IN_SAMPLE_INT keep decoded bitmaps small; these options are rebuilt on every
		// getView call.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.goods_default_pic)
			.showImageForEmptyUri(R.drawable.goods_default_pic)
			.showImageOnFail(R.drawable.goods_default_pic)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(5)).build();
		// The literal string "null" is treated like a missing URL; any other URL gets "-100"
		// appended before loading.
		if (image != null && !image.equals("null")) {
			imageLoader.displayImage(image + "-100", viewHolder.image, options,
				animateFirstListener);
		} else {
			viewHolder.image.setImageDrawable(context.getResources()
				.getDrawable(R.drawable.goods_default_pic));
		}
		return convertView;
	}

	public class ViewHolder {
		private ImageView image;
		private TextView name, stocks, price;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URLs is shared by every adapter, and wrapped so that each
		 * call on the list is synchronized across loader callback threads.
		 */
		static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
		                              Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms only the first time it completes; later loads of the
				// same URI appear without the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
