/*
 * Renders member spending ranking rows, numbering them from 1 by layout position and colouring the
 * top three ranks differently from the rest.
 */
package com.calritia.pudding.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.api.bean.ConsumptionRankingBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 会员消费排行adapter
 */

public class ConsumptionRankingAdapter extends BaseQuickAdapter<ConsumptionRankingBean.DataBean, BaseViewHolder> {
    public ConsumptionRankingAdapter(List<ConsumptionRankingBean.DataBean> data) {
        super(R.layout.product_ranking_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConsumptionRankingBean.DataBean item) {
        // Layout position is 0-based, so adding 1 gives the displayed rank; the first row shows
        // rank 1.
        final int position = helper.getLayoutPosition() + 1;
        // Ranks 1, 2 and 3 each get their own colour on the rank and both money fields.
        switch (position) {
            case 1:
                ((TextView)helper.getView(R.id.tv_ranking)).setTextColor(Color.rgb(235, 82, 80));
                ((TextView)helper.getView(R.id.tv_totalMoney)).setTextColor(Color.rgb(235, 82, 80));
                ((TextView)helper.getView(R.id.tv_money)).setTextColor(Color.rgb(235, 82, 80));
                break;
            case 2:
                ((TextView)helper.getView(R.id.tv_ranking)).setTextColor(Color.rgb(253, 167, 80));
                ((TextView)helper.getView(R.id.tv_totalMoney)).setTextColor(Color.rgb(253, 167, 80));
                ((TextView)helper.getView(R.id.tv_money)).setTextColor(Color.rgb(253, 167, 80));
                break;
            case 3:
                ((TextView)helper.getView(R.id.tv_ranking)).setTextColor(Color.rgb(249, 214, 69));
                ((TextView)helper.getView(R.id.tv_totalMoney)).setTextColor(Color.rgb(249, 214, 69));
                ((TextView)helper.getView(R.id.tv_money)).setTextColor(Color.rgb(249, 214, 69));
                break;
            // Every other rank is set to grey, so a recycled row that once showed a top-three
            // colour does not keep it.
            default:
                ((TextView)helper.getView(R.id.tv_ranking)).setTextColor(Color.rgb(204, 204, 204));
                ((TextView)helper.getView(R.id.tv_totalMoney)).setTextColor(Color.rgb(204, 204, 204));
                ((TextView)helper.getView(R.id.tv_money)).setTextColor(Color.rgb(204, 204, 204));
                break;
        }
        // The card name falls back to the placeholder when the level or its name is null or empty.
        String cardName = "无";
        if (item.getLevel() != null && !item.getLevel().equals("") && item.getLevel().getName() != null && !item.getLevel().getName().equals("")) {
            cardName = item.getLevel().getName();
        }
        ((ImageView) helper.getView(R.id.iv_productPic)).setImageResource(R.drawable.vip_girl);
        // The rank and spending are turned into text by concatenation, since these setText calls
        // take text.
        helper.setText(R.id.tv_ranking, position + "")
                .setText(R.id.tv_productName, item.getName())
                .setText(R.id.tv_serverNumber, "会员卡:" + cardName)
                .setText(R.id.tv_totalMoney, item.getSpending() + "");
    }
}
