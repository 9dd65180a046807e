/*
 * Lists members in a ListView, one row per VipBean with name, phone and last-service time. With
 * CustomApp.customerPhone off, each phone shows as a fixed mask; with it on, the real number is
 * shown with dashes inserted. A tap on a row's RelativeLayout passes that row's position to the
 * listener set by setMyItemClickListener; onClick calls it directly, so it must be set first.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.VipBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VipListAdapetr extends BaseAdapter {
    private Context context;
    private ArrayList<VipBean> vipList;


    /**
     * Row-click receiver; only the position is passed, so the caller reads the member from its own
     * list.
     */
    private OnMyItemClickListener listener;

    public interface OnMyItemClickListener {
        void onItemClick(int position);

    }


    public VipListAdapetr(Context context, ArrayList<VipBean> vipList) {
        this.context = context;
        this.vipList = vipList;
    }

    @Override
    public int getCount() {
        return vipList.size();
    }

    @Override
    public Object getItem(int position) {
        return vipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows look up their views once and keep them in the tag; recycled rows reuse the
        // tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_itemVip_name = (TextView) convertView.findViewById(R.id.tv_itemVip_name);
            viewHolder.tv_itemVip_phone = (TextView) convertView.findViewById(R.id.tv_itemVip_phone);
            viewHolder.rl_itemVip = (RelativeLayout) convertView.findViewById(R.id.rl_itemVip);
            viewHolder.tv_lastService = (TextView) convertView.findViewById(R.id.tv_lastService);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // getUpdated is a seconds count held as a string; it is multiplied by 1000 into
        // milliseconds and formatted in the device's default time zone. A null or non-numeric
        // value throws NumberFormatException out of getView.
        String lastServiceTime = sdf.format(Long.valueOf(Long.parseLong(vipList.get(position).getUpdated()) * 1000L));
        viewHolder.tv_lastService.setText(lastServiceTime);


        String vipName = vipList.get(position).getName();
        String vipPhone = "";

        // With the flag off, the member's phone is never read; every row shows the same mask.
        if (CustomApp.customerPhone) {
            vipPhone = vipList.get(position).getPhone();
        } else {
            vipPhone = "1** **** ****";
        }

        // A null name becomes empty text so a recycled row doesn't keep the previous member's
        // name.
        if (vipName == null) {
            viewHolder.tv_itemVip_name.setText("");
        } else {
            viewHolder.tv_itemVip_name.setText(vipName);
        }
        // Null can only happen here when the flag is on and the member has no phone.
        if (vipPhone == null) {
            viewHolder.tv_itemVip_phone.setText("");
        } else if (!CustomApp.customerPhone) {
            viewHolder.tv_itemVip_phone.setText(vipPhone);
        } else {
            // Adds dashes after the 3rd and 7th original characters; index 8 already counts the
            // first dash. "13812345678" becomes "138-1234-5678". Numbers shorter than 7 characters
            // throw, and the number is shown without dashes.
            try {
                StringBuilder sb = new StringBuilder(vipPhone);
                sb.insert(3, "-");
                sb.insert(8, "-");

                viewHolder.tv_itemVip_phone.setText(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.tv_itemVip_phone.setText(vipPhone);
            }
        }

        ArrayList<PetsMsg> petsMsgList = vipList.get(position).getPets();

        MemberPetAdapter memberPetAdapter = new MemberPetAdapter(context, petsMsgList);
        // Replaced on every bind so the captured position matches the member now shown.
        viewHolder.rl_itemVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        return convertView;
    }


    public void setMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the four row views looked up in getView.
     */
    private class ViewHolder {
        private RelativeLayout rl_itemVip;
        private TextView tv_itemVip_name;
        private TextView tv_itemVip_phone;
        private TextView tv_lastService;

    }


}
