/*
 * Shows scratch cards in a RecyclerView, each item sized to a third of CustomApp.with and showing
 * a name and an image. onBindViewHolder loads the image through the shared Universal Image Loader
 * instance, and AnimateFirstDisplayListener fades an image in the first time its URI finishes
 * loading. Tapping an item forwards its position and card to the listener set through
 * setOnMyItemClickListener.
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
import com.calritia.pudding.dataBean.ScratchCardMsg;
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

public class ScratchCardAdapter extends RecyclerView.Adapter<ScratchCardAdapter.ViewHolder> {
    private ArrayList<ScratchCardMsg> scratchCardMsgList;
    private Context context;

    /**
     * Holds the caller's list by reference; getItemCount and binding read it directly, so changes
     * to it need a notify call before they show.
     */
    public ScratchCardAdapter(Context context, ArrayList<ScratchCardMsg> scratchCardMsgList) {
        this.context = context;
        this.scratchCardMsgList = scratchCardMsgList;

    }

    /**
     * Inflates against the parent with attachToRoot false, so the RecyclerView attaches the item
     * itself; ViewHolder then replaces the layout params.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scratch_card, parent,
                false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ScratchCardMsg scratchCardMsg = scratchCardMsgList.get(position);
        holder.tv_itemScratchCard_name.setText(scratchCardMsg.getName());

        String url = scratchCardMsg.getImage_url();
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, and IN_SAMPLE_INT
        // decodes the image at an integer down-sampling factor.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.preparing) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.preparing) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.preparing) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        imageLoader.displayImage(url, holder.iv_itemScratchCard_header, options,
                animateFirstListener);

        // The handler captures this bind's position and card; listener must be set before the
        // first tap.
        holder.ll_itemScratchCard_contain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMyItemClick(position, scratchCardMsg);
            }
        });
    }

    @Override
    public int getItemCount(){
        return scratchCardMsgList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_itemScratchCard_header;
        private TextView tv_itemScratchCard_name;
        private LinearLayout ll_itemScratchCard_contain;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_itemScratchCard_header = (ImageView) itemView.findViewById(R.id.iv_itemScratchCard_header);
            tv_itemScratchCard_name = (TextView) itemView.findViewById(R.id.tv_itemScratchCard_name);
            ll_itemScratchCard_contain = (LinearLayout) itemView.findViewById(R.id.ll_itemScratchCard_contain);
            // Integer division sets the width, e.g. 1080 gives 360 and 1000 gives 333; the height
            // wraps its content.
            int with = CustomApp.with;
            with = with / 3;
            DensityUtil.dip2px(context, 60);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(with, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(linearParams);
        }
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The URI list is static and synchronized, so every adapter instance shares it for the life of
     * the class; the same URL bound in two items fades only in the first one to finish loading.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A null bitmap leaves the URI unrecorded, so a later successful load still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);// 渐显
                    displayedImages.add(imageUri);
                }
            }
        }
    }


    /**
     * Receives item taps; it stays null until setOnMyItemClickListener is called.
     */
    private OnMyItemClickListener listener;

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMyItemClickListener {
        void onMyItemClick(int position, ScratchCardMsg scratchCardMsg);
    }
}
