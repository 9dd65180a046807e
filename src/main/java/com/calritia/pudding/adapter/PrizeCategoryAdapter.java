/*
 * Lists prize categories in a RecyclerView, each item showing the category image and its name. A
 * category whose isChoose is true gets orange text, and every other category gets black text. A
 * tap passes both the position and the PrizeCategoryMsg to the listener, which can change the
 * choose flags and refresh the list. The adapter never changes those flags itself.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.PrizeCategoryMsg;
import com.calritia.pudding.utils.DensityUtil;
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
 * 功能描述：发起悬赏分类适配器
 */
public class PrizeCategoryAdapter extends RecyclerView.Adapter<PrizeCategoryAdapter.ViewHolder> {
    //上下文
    private Context context;
    private ArrayList<PrizeCategoryMsg> prizeCategoryMsgList;
    private OnMyItemClickListener listener;
    //图片加载类
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener =
            new AnimateFirstDisplayListener();

    public PrizeCategoryAdapter(Context context, ArrayList<PrizeCategoryMsg> prizeCategoryMsgList) {
        this.context = context;
        this.prizeCategoryMsgList = prizeCategoryMsgList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_prize_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PrizeCategoryMsg prizeCategoryMsg = prizeCategoryMsgList.get(position);
        // Both branches set the color, so a recycled holder does not keep the color of the item it
        // showed earlier.
        if (prizeCategoryMsg.isChoose()){
            holder.iv_itemPrizeCategory_name.setTextColor(context.getResources().getColor(R.color.Orange));
        }else {
            holder.iv_itemPrizeCategory_name.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.iv_itemPrizeCategory_name.setText(prizeCategoryMsg.getName());
        String url = prizeCategoryMsg.getImage_url();
        // Same settings as the prize list: the preparing drawable for stub, empty and failed URIs,
        // memory and disc caching, RGB_565 decoding and whole-number subsampling.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.preparing)
                .showImageForEmptyUri(R.drawable.preparing)
                .showImageOnFail(R.drawable.preparing)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // The image loads asynchronously into the header, and animateFirstListener fades it in
        // only on the first successful load of that URI.
        imageLoader.displayImage(url, holder.iv_itemPrizeCategory_header, options, animateFirstListener);
        holder.ll_itemPrizeCategory_contain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the object read at bind time together with the position, so the listener
                // gets the item without indexing the list again.
                listener.onMyItemClick(position,prizeCategoryMsg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return prizeCategoryMsgList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_itemPrizeCategory_contain;
        private ImageView iv_itemPrizeCategory_header;
        private TextView iv_itemPrizeCategory_name;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_itemPrizeCategory_contain = (LinearLayout) itemView.findViewById(R.id.ll_itemPrizeCategory_contain);
            iv_itemPrizeCategory_header = (ImageView) itemView.findViewById(R.id.iv_itemPrizeCategory_header);
            iv_itemPrizeCategory_name = (TextView) itemView.findViewById(R.id.iv_itemPrizeCategory_name);
            // Four categories per CustomApp.with, e.g. 1080 pixels gives 270 per item; height
            // wraps the image and name.
            int with = CustomApp.with / 4;
            DensityUtil.dip2px(context, 100);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(linearParams);
        }
    }

    /**
     * Fades an image in over 500 ms on the first completed load of each URI. Its static,
     * synchronized record is separate from the prize list's because this is a distinct nested
     * class. A null bitmap is neither animated nor recorded.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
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

    /**
     * 设置Item点击监听
     */
    public interface OnMyItemClickListener {
        void onMyItemClick(int position,PrizeCategoryMsg prizeCategoryMsg);
    }

    /**
     * Must be called before the first tap, since the click handler calls the field directly; a
     * later call replaces the earlier listener for every item.
     */
    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }
}
