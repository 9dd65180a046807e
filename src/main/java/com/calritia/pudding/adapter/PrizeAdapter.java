/*
 * Shows prize entries, each either filled in or showing a placeholder, decided field by field from
 * its PrizeMsg. A null total number shows the default panel instead of the quantity panel. A null
 * prize name shows the add panel instead of the category picture and name. Every control forwards
 * its click, with the bound position, to one OnMyItemClickListener, so the owner edits the list
 * and refreshes the adapter. getList exposes that same list, and getTotalNumber sums the
 * quantities of entries that have an image URL.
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
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dataBean.PrizeMsg;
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
public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.ViewHolder> implements
        CustomDialog.CustomDialogCallBack {
    //上下文
    private Context context;
    private ArrayList<PrizeMsg> prizeMsgList;
    private OnMyItemClickListener listener;
    //图片加载类
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * One fade-in listener shared by all items of this adapter; its record of shown URIs is
     * static, so it outlives the adapter.
     */
    private ImageLoadingListener animateFirstListener =
            new AnimateFirstDisplayListener();

    public PrizeAdapter(Context context, ArrayList<PrizeMsg> prizeMsgList) {
        this.context = context;
        this.prizeMsgList = prizeMsgList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_prize, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PrizeMsg prizeMsg = prizeMsgList.get(position);
        // A null count means no quantity yet, so the default panel replaces the quantity panel;
        // both visibilities are set each time because the holder may be recycled.
        if (prizeMsg.getTotalNumber() == null) {
            holder.ll_itemPrize_prize.setVisibility(View.GONE);
            holder.ll_itemPrize_default.setVisibility(View.VISIBLE);
        } else {
            holder.ll_itemPrize_prize.setVisibility(View.VISIBLE);
            holder.ll_itemPrize_default.setVisibility(View.GONE);
            holder.tv_itemPrize_number.setText(prizeMsg.getTotalNumber());
        }

        // A null prize name marks an unchosen prize: the add panel is shown, the category panel is
        // hidden and no image is loaded.
        if (prizeMsg.getPrizeName() == null) {
            holder.ll_itemPrize_add.setVisibility(View.VISIBLE);
            holder.ll_itemPrize_category.setVisibility(View.GONE);
        } else {
            holder.ll_itemPrize_add.setVisibility(View.GONE);
            holder.ll_itemPrize_category.setVisibility(View.VISIBLE);
            String url = prizeMsg.getImageUrl();
            // The stub, empty-URI and failure images are all the preparing drawable; results are
            // cached in memory and on disc, decoded as RGB_565 and subsampled by whole-number
            // factors.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.preparing)
                    .showImageForEmptyUri(R.drawable.preparing)
                    .showImageOnFail(R.drawable.preparing)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
            imageLoader.displayImage(url, holder.iv_itemPrize_header, options, animateFirstListener);
            holder.tv_itemPrize_name.setText(prizeMsg.getPrizeName());
        }

        holder.tv_itemPrize_number.setText(prizeMsg.getTotalNumber());

        // Each control reports the position captured at this bind, and the listener must be set
        // before the first click. The add panel and the category panel both go to onChooseClick,
        // so choosing a prize and choosing it again use one callback.
        holder.tv_itemPrize_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNumberChange(position);
            }
        });

        holder.ll_itemPrize_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick(position);
            }
        });

        holder.iv_itemPrize_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelClick(position);
            }
        });

        holder.ll_itemPrize_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChooseClick(position);
            }
        });
        holder.ll_itemPrize_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChooseClick(position);
            }
        });
        holder.iv_itemPrize_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReduceClick(position);
            }
        });
        holder.iv_itemPrize_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddNumberClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return prizeMsgList.size();
    }

    @Override
    public void cancelCallBack(String tag, String input) {
    }

    @Override
    public void entryCallBack(String tag, String input) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_itemPrize_delete;
        private LinearLayout ll_itemPrize_add;
        private ImageView iv_itemPrize_reduce;
        private TextView tv_itemPrize_number;
        private ImageView iv_itemPrize_add;
        private LinearLayout ll_itemPrize_prize;
        private LinearLayout ll_itemPrize_default;
        private LinearLayout ll_itemPrize_category;
        private ImageView iv_itemPrize_header;
        private TextView tv_itemPrize_name;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_itemPrize_delete = (ImageView) itemView.findViewById(R.id.iv_itemPrize_delete);
            ll_itemPrize_add = (LinearLayout) itemView.findViewById(R.id.ll_itemPrize_add);
            iv_itemPrize_reduce = (ImageView) itemView.findViewById(R.id.iv_itemPrize_reduce);
            tv_itemPrize_number = (TextView) itemView.findViewById(R.id.tv_itemPrize_number);
            iv_itemPrize_add = (ImageView) itemView.findViewById(R.id.iv_itemPrize_add);
            ll_itemPrize_prize = (LinearLayout) itemView.findViewById(R.id.ll_itemPrize_prize);
            ll_itemPrize_default = (LinearLayout) itemView.findViewById(R.id.ll_itemPrize_default);
            ll_itemPrize_category = (LinearLayout) itemView.findViewById(R.id.ll_itemPrize_category);
            iv_itemPrize_header = (ImageView) itemView.findViewById(R.id.iv_itemPrize_header);
            tv_itemPrize_name = (TextView) itemView.findViewById(R.id.tv_itemPrize_name);
            // Each entry is half of CustomApp.with wide and 120 dp tall, converted to pixels, e.g.
            // 1080 gives two 540-pixel columns.
            int with = CustomApp.with / 2;
            int height = DensityUtil.dip2px(context, 120);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(with, height);
            itemView.setLayoutParams(linearParams);
        }
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading in this process;
     * later loads of the same URI appear without animation. A null bitmap is neither animated nor
     * recorded.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so all instances share one record and concurrent adds and
         * lookups take turns; entries are only ever added, and contains scans the whole list.
         */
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
        void onChooseClick(int position);

        void onNumberChange(int position);

        void onAddClick(int position);

        void onDelClick(int position);

        void onReduceClick(int position);

        void onAddNumberClick(int position);
    }

    /**
     * Replaces any earlier listener; bound items read the field at click time, so the new one
     * takes effect without rebinding.
     */
    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 获取数据
     *
     * @return ArrayList<PrizeMsg>
     */
    public ArrayList<PrizeMsg> getList() {
        // Returns the adapter's own list rather than a copy, so edits made through it change what
        // is shown once the adapter is notified.
        return prizeMsgList;
    }

    /**
     * 求总数
     *
     * @return 有图片的奖品数量之和
     */
    public double getTotalNumber() {
        // Example: counts of "2" with an image URL, "3" without one and "1.5" with one give 3.5,
        // because the middle entry is skipped. Entries with a null count are skipped as well, and
        // a count that is not a number makes parseDouble throw NumberFormatException. An empty
        // list gives 0.0.
        double number = 0.0;
        for (int i = 0; i < prizeMsgList.size(); i++) {
            PrizeMsg prizeMsg = prizeMsgList.get(i);
            if (prizeMsg.getImageUrl() != null && prizeMsg.getTotalNumber() != null) {
                number += Double.parseDouble(prizeMsg.getTotalNumber());
            }
        }
        return number;
    }
}
