/*
 * Shows a member's point history in a RecyclerView. Each row shows the record's mark, the creation
 * stamp formatted with year, month, day, hour and minute, and the point amount with its sign
 * reversed. A stored negative amount is shown as a gain in orange, and any other amount is shown
 * as a spend in light gray. An empty mark or amount is shown as a dash.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.PointMsg;
import com.calritia.pudding.utils.DataUtils;

import java.util.ArrayList;

public class PointRecordAdapter extends RecyclerView.Adapter<PointRecordAdapter.ViewHolder> {
    private Context context;
    private ArrayList<PointMsg> pointMsgList;

    public PointRecordAdapter(Context context, ArrayList<PointMsg> pointMsgList) {
        this.context = context;
        this.pointMsgList = pointMsgList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_point_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PointMsg pointMsg = pointMsgList.get(position);
        // A null or empty mark is shown as a dash instead of blank text.
        if(pointMsg.getMark() != null && !pointMsg.getMark().equals("")) {
            holder.tv_pointRecord_type.setText(pointMsg.getMark());
        } else {
            holder.tv_pointRecord_type.setText("——");
        }
        String time = pointMsg.getCreated();
        time = DataUtils.stampToDate("yyyy年MM月dd日 HH:mm" , time);
        holder.tv_pointRecord_time.setText(time);

        String number = pointMsg.getUse_integral();
        if(number != null && !number.equals("")){
            // Example: "-20" splits into "" and "20" and shows "+20". A bare "-" splits into no
            // pieces, so the length check leaves b empty and the row shows just "+".
            if (number.contains("-")){
                String[] s = number.split("-");
                String b = "";
                if (s.length > 1){
                    b = s[1];
                }

                holder.tv_pointRecord_record.setText("+"+b);
                holder.tv_pointRecord_record.setTextColor(context.getResources().getColor(R.color.Orange));
            } else {
                // Amounts without a minus sign, such as "30", show as "-30".
                holder.tv_pointRecord_record.setText("-"+number);
                holder.tv_pointRecord_record.setTextColor(context.getResources().getColor(R.color.light_gray));
            }
        } else {
            holder.tv_pointRecord_record.setText("——");
            holder.tv_pointRecord_record.setTextColor(context.getResources().getColor(R.color.light_gray));
        }
    }

    @Override
    public int getItemCount() {
        return pointMsgList.size();
    }

    /**
     * Looks up the three text views once, when the holder is created in onCreateViewHolder, so
     * onBindViewHolder only sets their text and color.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_pointRecord_type;
        private TextView tv_pointRecord_time;
        private TextView tv_pointRecord_record;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_pointRecord_type = (TextView) itemView.findViewById(R.id.tv_pointRecord_type);
            this.tv_pointRecord_time = (TextView) itemView.findViewById(R.id.tv_pointRecord_time);
            this.tv_pointRecord_record = (TextView) itemView.findViewById(R.id.tv_pointRecord_record);
        }
    }
}
