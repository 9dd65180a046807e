package com.calritia.pudding.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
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
 * Clerk rows of the "choose sales staff" dialog. Each row shows the clerk's name and a tick
 * (R.id.iv_choose) that is selected when the clerk is in the selected list, matched by phone.
 * The caller toggles the tick and the selected list on item clicks.
 */
public class DialogSelectSaleManAdapter extends BaseAdapter {
    private ArrayList<ClerkMsg> clerkMsgList;
    private ArrayList<ClerkMsg> selectedMsgList;

    public DialogSelectSaleManAdapter(ArrayList<ClerkMsg> clerkMsgList, ArrayList<ClerkMsg> selectedMsgList) {
        this.clerkMsgList = clerkMsgList;
        this.selectedMsgList = selectedMsgList;
    }

    @Override
    public int getCount() {
        return clerkMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return clerkMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            Context context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_select_sale_man, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_dialogSaleMan_name = (TextView) convertView.findViewById(R.id.tv_dialogSaleMan_name);
            viewHolder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
            // The tick follows the view's selected state, which the caller flips on a click.
            StateListDrawable tick = new StateListDrawable();
            tick.addState(new int[]{android.R.attr.state_selected}, context.getResources().getDrawable(R.drawable.choose_contact));
            tick.addState(new int[]{}, context.getResources().getDrawable(R.drawable.uchoose_contacts));
            viewHolder.iv_choose.setImageDrawable(tick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ClerkMsg clerkMsg = clerkMsgList.get(position);
        viewHolder.tv_dialogSaleMan_name.setText(clerkMsg.getTruename());
        viewHolder.iv_choose.setSelected(isSelected(clerkMsg));
        return convertView;
    }

    private boolean isSelected(ClerkMsg clerkMsg) {
        if (selectedMsgList == null) {
            return false;
        }
        for (ClerkMsg selected : selectedMsgList) {
            if (selected == clerkMsg || (selected.getPhone() != null && selected.getPhone().equals(clerkMsg.getPhone()))) {
                return true;
            }
        }
        return false;
    }

    private class ViewHolder {
        private TextView tv_dialogSaleMan_name;
        private ImageView iv_choose;
    }
}
