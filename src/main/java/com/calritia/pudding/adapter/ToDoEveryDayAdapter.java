package com.calritia.pudding.adapter;

import android.view.View;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.api.bean.TodoEveryDayBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ToDoEveryDayAdapter extends BaseQuickAdapter<TodoEveryDayBean.DataBean.TasksBean, BaseViewHolder> {

    public ToDoEveryDayAdapter(List<TodoEveryDayBean.DataBean.TasksBean> data) {
        super(R.layout.everyday_todo_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TodoEveryDayBean.DataBean.TasksBean item) {
        String typrStr = "";
        int type = item.getType();
        switch (type) {
            case 1:
                typrStr = "面部";
                break;
            case 2:
                typrStr = "身体";
                break;
            case 3:
                typrStr = "预约";
                break;
            case 4:
                typrStr = "提醒";
                break;
        }
        if (item.getMark() != null && !item.getMark().equals("")) {
            TextView tvMark = helper.getView(R.id.tv_mark);
            tvMark.setText(item.getMark());
            helper.getView(R.id.tv_left).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_right).setVisibility(View.VISIBLE);
        } else {
            helper.setText(R.id.tv_mark, "");
            TextView left = helper.getView(R.id.tv_left);
            left.setVisibility(View.GONE);
            TextView right = helper.getView(R.id.tv_right);
            right.setVisibility(View.GONE);
        }
        // convertHour returns the indices of set bits 1 to 21. Bit 7 (hours 128) gives "7 : 00
        // am", and bit 20 (hours 1048576) gives "20 : 00 pm".
        String dateStr = convertHour(item.getHours());
        if (!dateStr.equals("") && dateStr != null) {
            if (Integer.parseInt(dateStr) < 12) {
                dateStr = dateStr + " : 00 am";
            } else {
                dateStr = dateStr + " : 00 pm";
            }
        }
        String carryName = "执行人:";
        // The first user is read without a guard, so the users list must not be empty. A blank
        // truename at any position shows as 店长 in both executor fields.
        String firstCarryName = item.getUsers().get(0).getTruename();
        for (int i = 0; i < item.getUsers().size(); i++) {
            if (item.getUsers().get(i).getTruename() != null && !item.getUsers().get(i).getTruename().equals("")) {
                carryName = carryName + item.getUsers().get(i).getTruename() + ",";
            } else {
                carryName = carryName + "店长" + ",";
                firstCarryName = "店长";
            }
        }
        // Removes the last comma added by the loop, so "执行人:A,B," becomes "执行人:A,B".
        carryName = carryName.substring(0, carryName.length() - 1);
        String name = "";
        // With no member, name stays "" and the row shows just the dot.
        if (item.getMember() != null) {
            name = item.getMember().getName();
        }
        helper.setText(R.id.tv_time, dateStr).setText(R.id.tv_type, typrStr).setText(R.id.tv_name, "." + name).setText(R.id.tv_itemtodo_carryout, carryName)
                .setText(R.id.tv_itemtodo_carryout2, firstCarryName);
    }

    /**
     * Builds the hour text by appending i for each i from 1 to 21 whose bit 2^i is set in hours;
     * 2^i fits in an int for all of these i.
     */
    public String convertHour(int hours) {
        String hourStr = "";
        for (int i = 1; i < 22; i++) {
            int v = (int) Math.pow(2, i);
            if ((hours & v) == v) {
                hourStr += i;
            }
        }
        return hourStr;
    }
}
