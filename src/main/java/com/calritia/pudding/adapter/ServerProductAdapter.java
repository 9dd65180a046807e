/*
 * Shows products as list rows with a name, a price prefixed with "¥  ", and the first entry of the
 * product's image list, loaded through Universal Image Loader. Rows without a usable URL show
 * goods_default_pic directly instead of starting a load. Images fade in only the first time each
 * URI finishes loading, tracked in a static list shared by all instances.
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

public class ServerProductAdapter extends BaseAdapter{
	private Context context;
	private List<ProductsMsg> productsMsgs;
	private DisplayImageOptions options;
	/**
	 * The listener object belongs to this adapter, but the record of shown URIs it checks is
	 * static and shared.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();


	public ServerProductAdapter(Context context,List<ProductsMsg> productsMsgs) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_service_product, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_serviceProduct_defualt = (ImageView)convertView.findViewById(R.id.iv_serviceProduct_defualt);
			viewHolder.tv_serviceProduct_categoryName = (TextView)convertView.findViewById(R.id.tv_serviceProduct_categoryName);
			viewHolder.tv_serviceProduct_price = (TextView)convertView.findViewById(R.id.tv_serviceProduct_price);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Only the first image is used. A null or empty list leaves imageurl null, which sends the
		// row to the placeholder branch below.
		List<String> imagelists = productsMsgs.get(position).getImageList();
		String imageurl  = null;
		if(imagelists!=null&&imagelists.size()!=0){
			imageurl = imagelists.get(0);
		}else{
			imageurl = null;
		}
		String name = productsMsgs.get(position).getName();
		String price = productsMsgs.get(position).getOut_price();
		viewHolder.tv_serviceProduct_categoryName.setText(name);
		viewHolder.tv_serviceProduct_price.setText("¥  "+price);
		/**
		 *load image
		 */
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.goods_default_pic)
				.showImageForEmptyUri(R.drawable.goods_default_pic)
				.showImageOnFail(R.drawable.goods_default_pic)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5)).build();
		// A URL counts as usable only if it is non-null, non-empty and not the literal text
		// "null". "-100" is appended before loading. The stub, empty-URI and failure images are
		// all goods_default_pic, and loaded bitmaps get corners rounded with radius 5.
		if(imageurl!=null&&!imageurl.equals("")&&!imageurl.equals("null")){
			imageLoader.displayImage(imageurl+"-100", viewHolder.iv_serviceProduct_defualt,
					options,
					animateFirstListener);          //load the picture
		}else{
			// This branch is also needed so a recycled row does not keep the previous product's
			// picture.
			viewHolder.iv_serviceProduct_defualt.setImageDrawable(context.getResources().getDrawable(R.drawable.goods_default_pic));
		}


		return convertView;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Never cleared, so within one process a given URI fades in at most once across all rows
		 * and adapters. The synchronized wrapper guards contains and add.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded, so a later successful load of that
			// URI still fades in. For example, the first completion of URI A fades in over 500 ms
			// and adds A; a second completion of A is shown without the fade.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	public class ViewHolder{
		private ImageView iv_serviceProduct_defualt;
		private TextView  tv_serviceProduct_categoryName;
		private TextView  tv_serviceProduct_price;

	}
}
