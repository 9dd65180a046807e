/*
 * Shows a list of ShopsMsg entries, one row per shop, with only the shop name. getView inflates
 * item_add_store_popup only when there is no row to recycle. It keeps the name TextView in a
 * ViewHolder set as the row's tag, so reused rows skip the view lookup. The list is held by
 * reference, so changes to it appear once the owner refreshes the view.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ShopsMsg;

import java.util.ArrayList;

/**
 * 功能描述：弹出选择市场界面的适配
 */

public class PopupAdapter extends BaseAdapter {
    private ArrayList<ShopsMsg> shopsMsgList;
    private LayoutInflater mInflater;
    private Context context;

    public PopupAdapter(Context context, ArrayList<ShopsMsg> shopsMsgList) {
        this.context = context;
        this.shopsMsgList = shopsMsgList;
    }

    @Override
    public int getCount() {
        return this.shopsMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.shopsMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id matches the same shop only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so one is inflated and given a new
        // holder; otherwise the holder is read back from the tag set here.
        if (convertView == null) {
            mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.item_add_store_popup, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_storName = (TextView) convertView.findViewById(R.id.tv_itemadd_storeName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String stroename = shopsMsgList.get(position).getShopName();
        viewHolder.tv_storName.setText(stroename);
        return convertView;
    }

    public class ViewHolder {
        private TextView tv_storName;
    }
}
