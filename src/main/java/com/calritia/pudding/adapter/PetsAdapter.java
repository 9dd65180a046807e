/*
 * Lists a member's pets in the platform's two-line list row, with the pet's name on the first line
 * and its species name on the second.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calritia.pudding.dataBean.PetsMsg;

import java.util.ArrayList;

/**
 * A member's pets for the member edit screen: name and species name per row.
 */
public class PetsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PetsMsg> petsMsgList;

    public PetsAdapter(Context context, ArrayList<PetsMsg> petsMsgList) {
        this.context = context;
        this.petsMsgList = petsMsgList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, so the list shows no rows instead of failing on the
        // count.
        return petsMsgList == null ? 0 : petsMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return petsMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform row has no holder: a recycled row is reused and its two lines are
            // looked up again and overwritten for each position.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PetsMsg petsMsg = petsMsgList.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(petsMsg.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(petsMsg.getSpecies_name());
        return convertView;
    }
}
