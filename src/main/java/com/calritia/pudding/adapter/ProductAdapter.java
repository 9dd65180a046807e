/*
 * Binds each ProductsMsg to a list row showing its name, price, an optional stock figure and a
 * rounded thumbnail. getView reuses recycled rows through a ViewHolder stored in the row's tag,
 * then rewrites every field so no stale data survives recycling. Thumbnails go through the shared
 * ImageLoader singleton. AnimateFirstDisplayListener keeps one static list of URIs already shown,
 * shared by every ProductAdapter instance, so each URI fades in only once per process.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProductAdapter extends BaseAdapter{

    private Context context;
    /**
     * Rebuilt on every getView call that has a usable URL; the field only holds the latest build.
     */
    private DisplayImageOptions options;
    /**
     * Each adapter gets its own listener, but the record of displayed URIs is static and therefore
     * shared.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Held by reference and read on every call, so getCount and getView reflect the caller's
     * current list contents.
     */
    private ArrayList<ProductsMsg> productsMsgList;
    public ProductAdapter(Context context,ArrayList<ProductsMsg> productsMsgList) {
        this.context = context;
        this.productsMsgList = productsMsgList;
    }

    @Override
    public int getCount() {
        return productsMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return productsMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no recycled row: inflate one and cache its child views
        // in a holder. Otherwise the holder comes back from the tag, which skips repeated
        // findViewById lookups.
        if(null == convertView){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
            viewHolder.iv_itemProduct_defualt = (ImageView) convertView.findViewById(R.id.iv_itemProduct_defualt);
            viewHolder.tv_itemProduct_type = (TextView)convertView.findViewById(R.id.tv_itemProduct_type);
            viewHolder.tv_itemProduct_price = (TextView) convertView.findViewById(R.id.tv_itemProduct_price);
            viewHolder.tv_itemProduct_stork = (TextView) convertView.findViewById(R.id.tv_itemProduct_stork);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProductsMsg product = productsMsgList.get(position);
        viewHolder.tv_itemProduct_type.setText(product.getName());
        viewHolder.tv_itemProduct_price.setText(product.getOut_price());
        // Stock is shown only when is_server is exactly "1". INVISIBLE keeps the row layout
        // stable. Both branches set visibility because a recycled row keeps whatever state its
        // previous item left.
        if (product.getIs_server().equals("1")){
            viewHolder.tv_itemProduct_stork.setVisibility(View.VISIBLE);
            viewHolder.tv_itemProduct_stork.setText(product.getStocks());
        }else{
            viewHolder.tv_itemProduct_stork.setVisibility(View.INVISIBLE);
        }

        String imageurl = product.getImage_url();
        // Null, empty and the literal text "null" all count as no image and fall through to the
        // default picture.
        if (imageurl != null && !imageurl.equals("") && !imageurl.equals("null")) {
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.goods_default_pic)
                    .showImageForEmptyUri(R.drawable.goods_default_pic)
                    .showImageOnFail(R.drawable.goods_default_pic).cacheInMemory(true)
                    .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new RoundedBitmapDisplayer(5))
                    .build();
            // The URL gets "-100" appended before loading, so "a.jpg" is requested as "a.jpg-100".
            // That suffixed string is also what the listener records as imageUri.
            imageLoader.displayImage(imageurl+"-100", viewHolder.iv_itemProduct_defualt,options,
                    animateFirstListener);
        }else{
            // Setting the default drawable explicitly replaces any image a recycled row still
            // shows from an earlier item.
            viewHolder.iv_itemProduct_defualt.setImageDrawable(context
                    .getResources().getDrawable(
                            R.drawable.goods_default_pic));
        }
        return convertView;
    }

    private class ViewHolder{
        private TextView tv_itemProduct_type;
        private TextView tv_itemProduct_price;
        private TextView tv_itemProduct_stork;
        private ImageView iv_itemProduct_defualt;
    }
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * A synchronized list because load callbacks may come from the loader's threads. It grows
         * by one entry for each distinct URI shown.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was decoded, so there is nothing to animate or record.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades in over 500 ms only on first display. If the same URI is shown again
                    // later, for example after scrolling back, it appears without the fade.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
