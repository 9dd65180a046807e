/*
 * Binds finished daily tasks to the everyday_todo_finish_item layout through BaseQuickAdapter,
 * which calls convert once per row. convert maps the numeric type to a short label and shows or
 * hides the mark along with its two side views. It then turns the hours bitmask into an hour text
 * and joins the executors' names into one line.
 */
package com.calritia.pudding.adapter;

import android.view.View;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.api.bean.TodoEveryDayBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ToDoCompleteAdapter extends BaseQuickAdapter<TodoEveryDayBean.DataBean.TasksBean, BaseViewHolder> {

    public ToDoCompleteAdapter(List<TodoEveryDayBean.DataBean.TasksBean> data) {
        super(R.layout.everyday_todo_finish_item, data);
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
        // A single set bit i gives hour i. Hours 512 (bit 9) gives "9", then "9 : 00 am"; 16384
        // (bit 14) gives "14", then "14 : 00 pm". With no bit set the text is "" and no suffix is
        // added.
        String dateStr = convertHour(item.getHours());
        if (!dateStr.equals("") && dateStr != null) {
            if (Integer.parseInt(dateStr) < 12) {
                dateStr = dateStr + " : 00 am";
            } else {
                dateStr = dateStr + " : 00 pm";
            }
        }
        String carryName = "执行人:";
        // getUsers() must hold at least one user, since get(0) is read before the loop. Any user
        // with a blank name is shown as 店长 and also turns firstCarryName into 店长.
        String firstCarryName = item.getUsers().get(0).getTruename();
        for (int i = 0; i < item.getUsers().size(); i++) {
            if (item.getUsers().get(i).getTruename() != null && !item.getUsers().get(i).getTruename().equals("")) {
                carryName = carryName + item.getUsers().get(i).getTruename() + ",";
            } else {
                carryName = carryName + "店长" + ",";
                firstCarryName = "店长";
            }
        }
        // Drops the trailing comma: users "A" and a blank one give "执行人:A,店长".
        carryName = carryName.substring(0, carryName.length() - 1);
        helper.setText(R.id.tv_time, dateStr).setText(R.id.tv_type, typrStr).setText(R.id.tv_name, "." + item.getMember().getName()).setText(R.id.tv_itemtodo_carryout, carryName)
                .setText(R.id.tv_itemtodo_carryout2, firstCarryName);
    }

    /**
     * Tests bits 1 to 21 and appends the index of each set bit; bit 0 and higher bits are ignored,
     * so hours 1 gives "".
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
