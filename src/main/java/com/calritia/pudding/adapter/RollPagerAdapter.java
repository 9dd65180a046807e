/*
 * Supplies banner pages for a looping RollPagerView from CustomApp.bannerMsglist, loading each
 * image with Universal Image Loader and opening BannerActivity with the banner's link on tap. The
 * banner count is captured once in the constructor, so bannerMsglist must be filled before the
 * adapter is created.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.activity.BannerActivity;
import com.calritia.pudding.customview.RollPagerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RollPagerAdapter extends LoopPagerAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private int count;
    private Context context;

    public RollPagerAdapter(Context context, RollPagerView viewPager) {
        super(viewPager);
        this.context = context;
        // getRealCount returns this snapshot rather than the live list size.
        this.count=CustomApp.bannerMsglist.size();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // index minus one is used below, so the list is read at position itself; position must
        // stay below the banner count.
        final int index = position + 1;
        ImageView view = new ImageView(container.getContext());

        String imageurl = CustomApp.bannerMsglist.get(index-1).getImage();

        // Images are cached in memory and on disc, so revisiting a page can be served from the
        // cache.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        imageLoader.displayImage(imageurl,view, options );

        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read from the shared list when the tap happens and passed to
                // BannerActivity under the key url.
                String url=CustomApp.bannerMsglist.get(index-1).getUrl();
                Intent intent=new Intent(context, BannerActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("url",url);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public int getRealCount() {
        return count;
    }
}
