/*
 * Lists members in a ListView, showing each member's name and phone plus a nested ListView of
 * their pets. When CustomApp.customerPhone is off, every phone is replaced by a fixed mask. The
 * nested list is hidden when a member has no pets; otherwise it gets a MemberPetAdapter and a
 * height matching its rows. Tapping the row or any pet calls the listener set by
 * setMyItemClickListener with that member's position and VipBean; the call is direct, so the
 * listener must be set first.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.VipBean;
import com.calritia.pudding.utils.ListviewUtils;

import java.util.ArrayList;

public class VipListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VipBean> vipList;


    private OnMyItemClickListener listener;

    /**
     * Passes the VipBean along with its position so the caller needn't index its own list.
     */
    public interface OnMyItemClickListener {
        void onItemClick(int position, VipBean vipBean);
    }

    public VipListAdapter(Context context, ArrayList<VipBean> vipList) {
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
        // A new row finds its views once and keeps them in the tag; a recycled row reuses that
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip, null);
            viewHolder = new ViewHolder();
            viewHolder.lv_itemVip_pet = (ListView) convertView.findViewById(R.id.lv_itemVip_pet);
            viewHolder.tv_itemVip_name = (TextView) convertView.findViewById(R.id.tv_itemVip_name);
            viewHolder.tv_itemVip_phone = (TextView) convertView.findViewById(R.id.tv_itemVip_phone);
            viewHolder.rl_itemVip = (RelativeLayout) convertView.findViewById(R.id.rl_itemVip);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String vipName = vipList.get(position).getName();
        String vipPhone = "";

        // With the flag off, the real phone is never read and every row gets the same mask.
        if (CustomApp.customerPhone) {
            vipPhone = vipList.get(position).getPhone();
        } else {
            vipPhone = "1** **** ****";
        }

        // Null name or phone becomes empty text so a recycled row drops the previous member's
        // values.
        if (vipName == null) {
            viewHolder.tv_itemVip_name.setText("");
        } else {
            viewHolder.tv_itemVip_name.setText(vipName);
        }
        if (vipPhone == null) {
            viewHolder.tv_itemVip_phone.setText("");
        } else {
            // The phone is shown as stored, with no dashes added.
            viewHolder.tv_itemVip_phone.setText(vipPhone);
        }

        ArrayList<PetsMsg> petsMsgList = vipList.get(position).getPets();
        // A null or empty pet list hides the nested list, so no adapter is attached for that row.
        if (petsMsgList == null || petsMsgList.size() == 0) {
            viewHolder.lv_itemVip_pet.setVisibility(View.GONE);
        } else {
            viewHolder.lv_itemVip_pet.setVisibility(View.VISIBLE);
            //设置listview 高度 解决不能滑动问题。
            MemberPetAdapter memberPetAdapter = new MemberPetAdapter(context, petsMsgList);


            viewHolder.lv_itemVip_pet.setAdapter(memberPetAdapter);
            // Measured after setAdapter because the height comes from the adapter's rows; without
            // it the nested list inside the row would not show all pets.
            ListviewUtils.setListViewHeightBasedOnChildren(viewHolder.lv_itemVip_pet);
            viewHolder.lv_itemVip_pet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    // Reports the outer member's position; the tapped pet's position1 is not
                    // passed on.
                    listener.onItemClick(position, vipList.get(position));
                }
            });
        }
        // Replaced on every bind so the captured position matches the member now shown.
        viewHolder.rl_itemVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, vipList.get(position));
            }
        });
        return convertView;
    }


    public void setMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row views found in getView.
     */
    private class ViewHolder {
        private ListView lv_itemVip_pet;
        private RelativeLayout rl_itemVip;
        private TextView tv_itemVip_name;
        private TextView tv_itemVip_phone;
    }


}
