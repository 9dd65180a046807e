/*
 * Lists per-use cards from a list the caller owns; the adapter keeps that list by reference, so
 * callers must call notifyDataSetChanged after changing it. Each row shows the product's category
 * and name, a per-use price, the remaining uses, the product image and a rounded two-color
 * gradient background. Inflated rows keep their looked-up child views in a ViewHolder stored as
 * the view tag, so a recycled row skips findViewById.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.OnceCardMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class OnceCardAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<OnceCardMsg> mList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Consumed in pairs as gradient start and end colors; getView reads index and index+1, which
	 * stays in range only while the length is even.
	 */
	private int[] colorAll = new int[]{-6124079, -343573, -86618, -9510, -8077828, -3547137, -5917740, -2562829, -6572578, -400153};
	
	public OnceCardAdapter(Context context, ArrayList<OnceCardMsg> mList){
		this.context = context;
		this.mList = mList;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_once_card, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_onceCard_name = (TextView) convertView.findViewById(R.id.tv_onceCard_name);
			viewHolder.tv_onceCard_smallName = (TextView) convertView.findViewById(R.id.tv_onceCard_smallName);
			viewHolder.tv_onceCard_outPrice = (TextView) convertView.findViewById(R.id.tv_onceCard_outPrice);
            viewHolder.tv_onceCard_times = (TextView) convertView.findViewById(R.id.tv_onceCard_times);
			viewHolder.iv_onceCard_image = (ImageView) convertView.findViewById(R.id.iv_onceCard_image);
			viewHolder.ll_onceCard_item = (LinearLayout) convertView.findViewById(R.id.ll_onceCard_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

        viewHolder.tv_onceCard_name.setText(mList.get(position).getProductsMsg().getCategory_name());
		viewHolder.tv_onceCard_smallName.setText(mList.get(position).getProductsMsg().getName());

		// A missing price counts as "0"; any other value must parse as a double or parseDouble
		// throws, and whole numbers print with a fraction, e.g. "12" shows as 12.0.
		String outp = mList.get(position).getProductsMsg().getOut_price();
		if (outp == null){
		    outp = "0";
        }

		double out_price = Double.parseDouble(outp);
		viewHolder.tv_onceCard_outPrice.setText("价格：¥"+out_price+"/次");

		// The balance is cut at the first dot with no rounding, so "5.00" and "5.9" both show as
		// ×5.
		String blance = mList.get(position).getBalance();
		if(blance.contains(".")){
            String b = blance.substring(0,blance.indexOf("."));
            viewHolder.tv_onceCard_times.setText("×"+b+"次");
        } else {
            viewHolder.tv_onceCard_times.setText("×"+blance+"次");
        }


		String url = mList.get(position).getProductsMsg().getImage_url();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.goods_defualt)
				.showImageForEmptyUri(R.drawable.goods_defualt)
				.showImageOnFail(R.drawable.goods_defualt).cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		// A null, empty or literal "null" URL counts as no image; otherwise "-100" is appended to
		// the URL before loading.
		if (url != null && !url.equals("null") && !url.equals("")) {
			Glide.with(CustomApp.getInstance())
					.load(url + "-100")
					.placeholder(R.drawable.goods_default_pic)
					.into(viewHolder.iv_onceCard_image);
		} else {
			// Clearing cancels any load still pending for this recycled ImageView, so an earlier
			// row's image cannot replace the default drawable later.
			Glide.clear(viewHolder.iv_onceCard_image);
			viewHolder.iv_onceCard_image.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.goods_default_pic));
		}
		// The pair is chosen from the position, so a row keeps the same colors whenever it is bound.
		int colorIndex = (position * 2) % colorAll.length;
		// Example: position 3 gives index 6 and colors 6 and 7, and position 5 wraps to index 0,
		// so the pattern repeats every five rows.
		int[] colors = new int[]{colorAll[colorIndex], colorAll[colorIndex + 1]};
		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		// Eight values give an x and a y radius for each of the four corners, 20 px each.
		float[] corners = {20, 20, 20, 20, 20, 20, 20, 20};
		g.setCornerRadii(corners);
		g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		viewHolder.ll_onceCard_item.setBackground(g);

		return convertView;
	}
	
	
	private class ViewHolder{
		private TextView tv_onceCard_name;
		private TextView tv_onceCard_smallName;
		private TextView tv_onceCard_outPrice;
        private TextView tv_onceCard_times;
		private ImageView iv_onceCard_image;
		private LinearLayout ll_onceCard_item;
	}

}
