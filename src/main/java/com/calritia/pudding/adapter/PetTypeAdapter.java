/*
 * Backs a sticky-header list of pet types. Each row shows a type name, and the row's header
 * string, parsed as a long, decides which group the row falls under. The header view shows the
 * headerName of the row the library passes in, so rows that share a header value should carry the
 * same header name. Taps on a row's container go to a listener registered through
 * setOnMyItemClickListener.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.PetTypeMsg;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PetTypeAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<PetTypeMsg> petTypeMsgList;
    /**
     * Row taps call this without checking it, so it must be set before the list can be tapped.
     */
    private OnMyItemClickListener listener;

    public PetTypeAdapter(Context context, ArrayList<PetTypeMsg> petTypeMsgList) {
        this.context = context;
        this.petTypeMsgList = petTypeMsgList;
        this.mInflater = LayoutInflater.from(context);
    }

    public class HeaderView {
        private TextView tv_headerType_type;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderView headerView;
        if (convertView == null) {
            headerView = new HeaderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.header_pet_type, parent, false);
            headerView.tv_headerType_type = (TextView) convertView.findViewById(R.id.tv_headerType_type);
            convertView.setTag(headerView);
        } else {
            headerView = (HeaderView) convertView.getTag();
        }
        headerView.tv_headerType_type.setText(petTypeMsgList.get(position).getHeaderName());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header must be a decimal long, e.g. "3" gives id 3; a null or non-numeric value
        // makes parseLong throw NumberFormatException.
        String id = petTypeMsgList.get(position).getHeader();
        return Long.parseLong(id);
    }


    @Override
    public int getCount() {
        return petTypeMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return petTypeMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the layout_* attributes on the item's root element are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_pet_type, null);
            viewHolder.rl_petType_name = (RelativeLayout) convertView.findViewById(R.id.rl_petType_name);
            viewHolder.tv_petType_name = (TextView) convertView.findViewById(R.id.tv_petType_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every getView so that the listener reports the position this recycled view
        // now shows.
        viewHolder.rl_petType_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMyItemClick(position, petTypeMsgList.get(position));
            }
        });
        viewHolder.tv_petType_name.setText(petTypeMsgList.get(position).getName());

        return convertView;
    }

    private class ViewHolder {
        private TextView tv_petType_name;
        private RelativeLayout rl_petType_name;
    }

    public interface OnMyItemClickListener {
        void onMyItemClick(int position, Object item);
    }

    /**
     * 设置Item点击监听
     */
    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }
}
