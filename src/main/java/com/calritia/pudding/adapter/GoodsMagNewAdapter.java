/*
 * Binds ProductsMsg items to the same item_goods_manage layout as GoodsMagAdapter, using
 * BaseQuickAdapter, which calls convert once for each bound row. Stock shows only for non-service
 * products, images load through Glide, and the name, stock and price views are set in one chained
 * call.
 */
package com.calritia.pudding.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/** 商品管理 recycleview适配器 */

public class GoodsMagNewAdapter extends BaseQuickAdapter<ProductsMsg, BaseViewHolder> {


    public GoodsMagNewAdapter(List<ProductsMsg> data) {
        super(R.layout.item_goods_manage, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductsMsg item) {
        String stock;
        // Only is_server "0" shows the stock count; "1" and any other value leave the field empty.
        if (item.getIs_server().equals("0")) {
            stock = item.getStocks();
        } else if (item.getIs_server().equals("1")) {
            stock = "";
        } else {
            stock = "";
        }
        // With no images the default picture is loaded. Otherwise the first URL plus "-100" is loaded
        // with the application context, so the load is not tied to an activity.
        if (item.getImageList().size() != 0) {
            Glide.with(CustomApp.getInstance()).load(item.getImageList().get(0) + "-100").placeholder(R.drawable.goods_default_pic).into((ImageView) helper.getView(R.id.iv_itemgoodsmag_defualt));
        } else {
            Glide.with(CustomApp.getInstance()).load(R.drawable.goods_default_pic).into((ImageView) helper.getView(R.id.iv_itemgoodsmag_defualt));
        }
        // out_price must parse as a double; "20" is shown as "¥  20.0" and "9.50" as "¥  9.5".
        helper.setText(R.id.tv_itemgoodsmag_type, item.getName()).
                setText(R.id.tv_itemgoodsmag_stork, stock).
                setText(R.id.tv_itemgoodsmag_price, "¥  " + Double.parseDouble(item.getOut_price()));
    }

}
