/*
 * Feeds a ListView with one row per ClerkMsg, showing the clerk's real name, phone and an avatar
 * picked from the sex field. The adapter keeps the list it was given and reads it on every call,
 * so callers change the rows by editing that list and then calling notifyDataSetChanged. New rows
 * are inflated once and later reused through a ViewHolder kept in the view's tag.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ClerkMsg;

import java.util.ArrayList;

/**
 * 员工设置
 */
public class ClerkAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's own list, not a copy, so getCount and getView follow any change the
     * caller makes to it.
     */
    private ArrayList<ClerkMsg> mList;

    public ClerkAdapter(Context context, ArrayList<ClerkMsg> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated; a recycled row gets its
        // holder back from the tag, so findViewById runs once per inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_clerk_seting, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_clerkseting_name = convertView.findViewById(R.id.tv_clerkseting_name);
            viewHolder.tv_clerkseting_phone = convertView.findViewById(R.id.tv_clerkseting_phone);
            viewHolder.iv_clerkseting_image = convertView.findViewById(R.id.iv_clerkseting_image);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        //获取员工姓名
        String clerk_name = mList.get(position).getTruename();
        //获取员工电话
        String clerk_phone = mList.get(position).getPhone();
        //根据员工性别显示头像
        if (mList.get(position).getSex().equals("1")) viewHolder.iv_clerkseting_image.setImageDrawable(context.getResources().getDrawable(R.drawable.clerk_boy));
        else viewHolder.iv_clerkseting_image.setImageDrawable(context.getResources().getDrawable(R.drawable.clerk_girl));
        // Only the exact string "1" picks clerk_boy and every other value picks clerk_girl;
        // getSex() must not be null, since equals is called on it.
        viewHolder.tv_clerkseting_name.setText(clerk_name);
        viewHolder.tv_clerkseting_phone.setText(clerk_phone);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_clerkseting_name;
        private TextView tv_clerkseting_phone;
        private ImageView iv_clerkseting_image;
    }
}
