/*
 * Binds a list of ProductsMsg entries into RecyclerView rows inflated from item_goods_manage,
 * showing each product's name, stock, price and first image. Images go through the shared
 * ImageLoader singleton with rounded corners, and the default goods picture stands in while
 * loading, for an empty URI and on failure. A single static listener fades an image in only the
 * first time its URI finishes loading, across all instances of the adapter. The adapter reads the
 * caller's list directly, so the caller owns it and must notify the adapter after changing it.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class DemoAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<ProductsMsg> productsMsgs;
    private DisplayImageOptions options;

    /**
     * One listener instance serves every row; the set of URIs it has already faded in is static,
     * so it is shared beyond this adapter.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater mLayoutInflater;

    public DemoAdapter(Context context, List<ProductsMsg> productsMsgs) {
        this.context = context;
        this.productsMsgs = productsMsgs;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = mLayoutInflater.inflate(R.layout.item_goods_manage, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // getImageList() must not return null, since size() is called on it; an empty list leaves
        // imageurl null.
        List<String> imagelists = productsMsgs.get(position).getImageList();
        String imageurl = null;
        if (imagelists.size() != 0) {
            imageurl = imagelists.get(0);
        }
        String name = productsMsgs.get(position).getName();
        String stocks = productsMsgs.get(position).getStocks();
        String price = productsMsgs.get(position).getOut_price();

        viewHolder.name.setText(name);
        viewHolder.stocks.setText(stocks);
        viewHolder.price.setText("¥  " + price);

        // Rebuilt into the field on every bind, though nothing in it depends on the position.
        // RGB_565 stores two bytes per pixel, IN_SAMPLE_INT subsamples by an integer factor, and
        // corners are rounded with radius 5.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.goods_default_pic)
                .showImageForEmptyUri(R.drawable.goods_default_pic)
                .showImageOnFail(R.drawable.goods_default_pic)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

        // A null URL stays null, so the empty-URI default picture shows; otherwise "-100" is
        // appended to the first image URL, which also becomes the key the fade listener remembers.
        imageLoader.displayImage(imageurl == null ? null : imageurl + "-100", viewHolder.image, options, animateFirstListener);
    }

    @Override
    public int getItemCount() {
        return productsMsgs.size();
    }

    /**
     * Looks up the four views once per inflated row so binding only sets their contents.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView stocks;
        private TextView price;
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_itemgoodsmag_defualt);
            name = (TextView)itemView.findViewById(R.id.tv_itemgoodsmag_type);
            stocks = (TextView)itemView.findViewById(R.id.tv_itemgoodsmag_stork);
            price = (TextView)itemView.findViewById(R.id.tv_itemgoodsmag_price);
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Grows by one entry per distinct URI and nothing in this file removes entries.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is skipped, so a failed load does not mark the URI as shown and a
            // later success still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // For example, the first completion for a URI fades in over 500 ms; when the same
                // row is rebound after scrolling, the URI is already listed and the image appears
                // without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
}

}
