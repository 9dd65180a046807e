/*
 * Shows occupation choices as single-choice text tags on the VIP filter screen. Each bind appends
 * the row's text and background views to txtList and llList. A tap saves the tapped position as a
 * string in VipFilterActivity.mOccupationSelectPosition, then setSelect walks those lists by index
 * to mark that row blue with white text and turn all others grey. setUnSelect resets a single row
 * to grey while the saved position stays as it was.
 */
package com.calritia.pudding.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.activity.VipFilterActivity;

import java.util.ArrayList;
import java.util.List;

public class FilterOccupationActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEAD = 0;  // head类型
    public static final int TYPE_BODY = 1;  // body类型
    public static final int TYPE_FOOT = 2;  // foot类型

    private List<String> mStrLists = new ArrayList<>();
    /**
     * The view at index j stands for position j when setSelect runs, which is true when positions
     * are first bound in order from 0; later rebinds append further entries.
     */
    private List<TextView> txtList = new ArrayList<TextView>();
    private List<LinearLayout> llList = new ArrayList<LinearLayout>();

    public FilterOccupationActivityAdapter(List<String> mStrLists) {
        this.mStrLists = mStrLists;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is a body row, so onCreateViewHolder only takes its TYPE_BODY branch and never
        // returns the null holder of the head or foot cases.
        int type = TYPE_BODY;       // 默认为body类型
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {             // 根据不同的类型创建不同的ViewHolder
            case TYPE_HEAD:
                break;
            case TYPE_BODY:
                View view_body = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_activity, parent, false);
                holder = new BodyHolder(view_body);
                break;
            case TYPE_FOOT:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Each bind, first or repeated, adds the holder's views to the lists.
        if (holder instanceof BodyHolder) {
            txtList.add(((BodyHolder) holder).tvText);
            llList.add(((BodyHolder) holder).llTxt);
            ((BodyHolder) holder).tvText.setText(mStrLists.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mStrLists.size();
    }

    // 自定义body显示的内容
    class BodyHolder extends RecyclerView.ViewHolder {
        TextView tvText;
        LinearLayout llTxt;

        public BodyHolder(View itemView) {
            super(itemView);

            tvText = (TextView) itemView.findViewById(R.id.tv_txt);
            llTxt = (LinearLayout) itemView.findViewById(R.id.ll_txt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A negative layout position marks a holder that is not laid out, and the tap
                    // is then skipped.
                    int postion = getLayoutPosition();
                    if (postion < 0)
                        return;
                    VipFilterActivity.mOccupationSelectPosition = Integer.toString(postion);
                    setSelect(postion);
                }
            });
        }
    }

    public void setSelect(int i) {
        // For five occupations and a tap on position 3, only row 3 becomes white text on blue and
        // rows 0 to 2 and 4 become grey text on grey; txtList and llList must hold an entry for
        // each position.
        for (int j = 0; j < mStrLists.size(); j++) {
            if (j == i) {
                txtList.get(j).setTextColor(Color.WHITE);
                llList.get(j).setBackgroundResource(R.drawable.item_vip_card_blue_shape);
            } else {
                txtList.get(j).setTextColor(Color.GRAY);
                llList.get(j).setBackgroundResource(R.drawable.item_vip_card_grey_shape);
            }
        }
    }

    public void setUnSelect(int i) {
        for (int j = 0; j < mStrLists.size(); j++) {
            // Affects just row i; when i lies outside the list, no row changes.
            if (j == i) {
                txtList.get(j).setTextColor(Color.GRAY);
                llList.get(j).setBackgroundResource(R.drawable.item_vip_card_grey_shape);
            }
        }
    }
}
