/*
 * Feeds a sticky-header list of message records grouped by day. getHeaderId turns each record's
 * day string into a timestamp using the "yyyy-MM-dd" pattern. The sticky-header list gives one
 * header to each run of adjacent rows that share an id, so records must be ordered by day for each
 * day to get a single header. getHeaderView shows the day text, and getView shows the phone, the
 * created time as hours and minutes, and the content. Header views and rows are both recycled
 * through holders kept in the view tag.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.MessageRecord;
import com.calritia.pudding.utils.DataUtils;

import java.text.ParseException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MessageRecordAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    private ArrayList<MessageRecord> messageRecords;

    private OnMyItemClickListener listener;


    public MessageRecordAdapter(Context context, ArrayList<MessageRecord> messageRecords) {
        this.context = context;
        this.messageRecords = messageRecords;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderView headerView;
        if (convertView == null) {
            headerView = new HeaderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_order_header, parent, false);
            headerView.tv_orderheader_data = (TextView) convertView.findViewById(R.id.tv_orderheader_data);
            headerView.tv_orderheader_num = (TextView) convertView.findViewById(R.id.tv_orderheader_num);
            convertView.setTag(headerView);
        } else {
            headerView = (HeaderView) convertView.getTag();
        }
        headerView.tv_orderheader_data.setText(messageRecords.get(position).getDay());
        // The count field in the header is left blank on every bind.
        headerView.tv_orderheader_num.setText("");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The day must match the pattern. DataUtils.dateToStamp returns the stamp as a string,
        // which is then read as a long. Two records with the same day string therefore get the
        // same id and share one header.
        String time = null;
        try {
            time = DataUtils.dateToStamp("yyyy-MM-dd", messageRecords.get(position).getDay());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return Long.parseLong(time);
    }

    @Override
    public int getCount() {
        return messageRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return messageRecords.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_record, null);
            viewHolder.tv_messageRecord_phone = (TextView) convertView.findViewById(R.id.tv_messageRecord_phone);
            viewHolder.tv_messageRecord_name = (TextView) convertView.findViewById(R.id.tv_messageRecord_name);
            viewHolder.tv_messageRecord_time = (TextView) convertView.findViewById(R.id.tv_messageRecord_time);
            viewHolder.tv_messageRecord_content = (TextView) convertView.findViewById(R.id.tv_messageRecord_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MessageRecord messageRecord = messageRecords.get(position);
        viewHolder.tv_messageRecord_phone.setText(messageRecord.getPhone());
        // Only the time of day is shown, because the header above already gives the day.
        String time = DataUtils.stampToDate("HH:mm", messageRecord.getCreated());
        viewHolder.tv_messageRecord_time.setText(time);
        // The name field is cleared on every bind, so a recycled row never keeps an earlier name.
        viewHolder.tv_messageRecord_name.setText("");
        viewHolder.tv_messageRecord_content.setText(messageRecord.getContent());

        return convertView;
    }

    public class ViewHolder {
        private TextView tv_messageRecord_phone;
        private TextView tv_messageRecord_name;
        private TextView tv_messageRecord_time;
        private TextView tv_messageRecord_content;
    }

    /**
     * Holds the header's two views, stored in the header view's tag.
     */
    public class HeaderView {
        private TextView tv_orderheader_data;
        private TextView tv_orderheader_num;
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback contract for a click and a long click, each passing a tag and an object.
     */
    public interface OnMyItemClickListener {
        void onMyItemClick(int tag, Object object);

        void onMyItemLongClick(int tag, Object object);
    }
}
