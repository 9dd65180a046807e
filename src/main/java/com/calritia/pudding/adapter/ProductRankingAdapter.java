/*
 * Fills a ranking list in which each row shows its rank, product name, service count, total amount
 * and first image. BaseQuickAdapter calls convert for each bound holder. The rank comes from the
 * holder's layout position, and the top three ranks get distinct highlight colours.
 */
package com.calritia.pudding.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.api.bean.ProductRankingBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ProductRankingAdapter extends BaseQuickAdapter<ProductRankingBean.DataBean.ListBean, BaseViewHolder> {

    public ProductRankingAdapter(List<ProductRankingBean.DataBean.ListBean> data) {
        super(R.layout.product_ranking_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductRankingBean.DataBean.ListBean item) {
        // Layout position is zero-based, so the first row (position 0) displays rank 1.
        int position = helper.getLayoutPosition() + 1;
        // Every branch recolours all three text views. A recycled holder keeps its old colours, so
        // a holder first bound at rank 2 and later at rank 7 must be reset to grey here.
        switch (position) {
            case 1:
                ((TextView) helper.getView(R.id.tv_ranking)).setTextColor(Color.rgb(235, 82, 80));
                ((TextView) helper.getView(R.id.tv_totalMoney)).setTextColor(Color.rgb(235, 82, 80));
                ((TextView) helper.getView(R.id.tv_money)).setTextColor(Color.rgb(235, 82, 80));
                break;
            case 2:
                ((TextView) helper.getView(R.id.tv_ranking)).setTextColor(Color.rgb(253, 167, 80));
                ((TextView) helper.getView(R.id.tv_totalMoney)).setTextColor(Color.rgb(253, 167, 80));
                ((TextView) helper.getView(R.id.tv_money)).setTextColor(Color.rgb(253, 167, 80));
                break;
            case 3:
                ((TextView) helper.getView(R.id.tv_ranking)).setTextColor(Color.rgb(249, 214, 69));
                ((TextView) helper.getView(R.id.tv_totalMoney)).setTextColor(Color.rgb(249, 214, 69));
                ((TextView) helper.getView(R.id.tv_money)).setTextColor(Color.rgb(249, 214, 69));
                break;
            default:
                ((TextView) helper.getView(R.id.tv_ranking)).setTextColor(Color.rgb(204, 204, 204));
                ((TextView) helper.getView(R.id.tv_totalMoney)).setTextColor(Color.rgb(204, 204, 204));
                ((TextView) helper.getView(R.id.tv_money)).setTextColor(Color.rgb(204, 204, 204));
                break;
        }
        // Guards against a null list, an empty list and a null first element. Only the first image
        // is ever used.
        if (item.getImages() != null && !item.getImages().isEmpty() && item.getImages().get(0) != null) {
            // The placeholder shows while the request loads.
            Glide.with(CustomApp.getInstance()).load(item.getImages().get(0).getImage_url()).placeholder(R.drawable.goods_default_pic).into((ImageView) helper.getView(R.id.iv_productPic));
        } else {
            // Loading the default drawable through Glide also replaces whatever image the recycled
            // view held.
            Glide.with(CustomApp.getInstance()).load(R.drawable.goods_default_pic).into((ImageView) helper.getView(R.id.iv_productPic));
        }
        // Rank and total are turned into strings by concatenation with "". setText returns the
        // helper, which lets the four updates chain.
        helper.setText(R.id.tv_ranking, position + "")
                .setText(R.id.tv_productName, item.getName())
                .setText(R.id.tv_serverNumber, "服务次数:" + item.getCount())
                .setText(R.id.tv_totalMoney, item.getSum_actual_price() + "");
    }
}
