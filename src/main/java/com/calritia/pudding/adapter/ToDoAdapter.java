/*
 * Fills a ListView with task rows from a TaskMsg list, one row per entry. getView reuses a
 * recycled row through the holder kept in its tag. It then writes the task's type label and icon,
 * its formatted action time, the member's name, the mark and the first executor's name.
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
import com.calritia.pudding.dataBean.TaskMsg;
import com.calritia.pudding.utils.DataUtils;

import java.util.ArrayList;

//代办任务适配器
public class ToDoAdapter extends BaseAdapter {

    private ArrayList<TaskMsg> mList; //数据源
    private Context context;
    private LayoutInflater mInflater; //布局装载器对象

    //构造函数
    public ToDoAdapter(Context context, ArrayList<TaskMsg> list) {

        //根据context上下文加载布局
        mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.context = context;
    }

    @Override
    //获取mList里的对象个数
    public int getCount() {
        return mList.size();
    }

    @Override
    //返回position本身
    public Object getItem(int position) {
        return position;
    }

    @Override
    //根据position返回对应的Id;
    public long getItemId(int position) {
        return position;
    }

    @Override
    //根据相应的position返回一个View对象，并对convertView进行数据的绑定，用position指定绑定mList里的第几个值
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHoder viewHoder;
        //convertView缓存的View,如果是层次很多，会加快页面的加载速度
        if (convertView == null) {
            mInflater = LayoutInflater.from(context);
            //获得相应的布局
            convertView = mInflater.inflate(R.layout.item_todo_list, null);
            viewHoder = new ViewHoder();
            //根据对于的布局资源，获得布局空间id
            viewHoder.tv_itemto_Cosmetology = (TextView) convertView.findViewById(R.id.tv_itemto_Cosmetology);
            viewHoder.tv_itemto_time = (TextView) convertView.findViewById(R.id.tv_itemto_time);
            viewHoder.tv_itemtodo_name = (TextView) convertView.findViewById(R.id.tv_itemtodo_name);
            viewHoder.iv_itemtodo_carryout = (TextView) convertView.findViewById(R.id.iv_itemtodo_carryout);
            viewHoder.tv_itemtodo_mark = (TextView) convertView.findViewById(R.id.tv_itemtodo_mark);
            viewHoder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            // The holder is stored as the tag, so a recycled row skips the findViewById lookups
            // through the else branch.
            convertView.setTag(viewHoder);

        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        //绑定数据
        String typeName = mList.get(position).getType();
        // A null type becomes "" so the switch on a String does not throw. Codes other than "1" to
        // "4", null included, leave the label and icon untouched.
        switch (typeName == null ? "" : typeName){
            case "1":
                viewHoder.tv_itemto_Cosmetology.setText("面部护理");
                viewHoder.iv_icon.setImageResource(R.drawable.face_icon_blue);
                break;
            case "2":
                viewHoder.tv_itemto_Cosmetology.setText("身体护理");
                viewHoder.iv_icon.setImageResource(R.drawable.body_icon_blue);
                break;
            case "3":
                viewHoder.tv_itemto_Cosmetology.setText("预约咨询");
                viewHoder.iv_icon.setImageResource(R.drawable.ask_icon_blue);
                break;
            case "4":
                viewHoder.tv_itemto_Cosmetology.setText("预约提醒");
                viewHoder.iv_icon.setImageResource(R.drawable.matter_icon_blue);
                break;
        }

        String typeTime = mList.get(position).getAction_time();
        int carrySize = 0;
        String carryName = "";
        // tv_itemto_time is always written, from the action time passed through
        // DataUtils.stampToDate with this day-and-time pattern.
        String longTime = DataUtils.stampToDate("dd日 HH:mm", typeTime);
        // Only the first user's truename is shown. With a null or empty users list the executor
        // text is set to "", so a reused row carries no earlier name.
        if (mList.get(position).getUsers() != null) {
            carrySize = mList.get(position).getUsers().size();
        }
        if (carrySize != 0){
            carryName = mList.get(position).getUsers().get(0).getTruename();
        }
        // Name and mark are written when non-empty and cleared otherwise. getMember() must not
        // return null.
        if (mList.get(position).getMember().getName() != null && !mList.get(position).getMember().getName().equals("")){
            viewHoder.tv_itemtodo_name.setText(mList.get(position).getMember().getName());
        } else {
            viewHoder.tv_itemtodo_name.setText("");
        }
        // Same rule as the name: a null or empty mark clears the field instead of leaving a reused
        // row's text.
        if (mList.get(position).getMark() != null && !mList.get(position).getMark().equals("")){
            viewHoder.tv_itemtodo_mark.setText(mList.get(position).getMark());
        } else {
            viewHoder.tv_itemtodo_mark.setText("");
        }
        viewHoder.tv_itemto_time.setText(longTime);
        viewHoder.iv_itemtodo_carryout.setText(carryName);
        return convertView;
    }

    /**
     * Holds the six views of one row; an instance stays in the row's tag for as long as the row is
     * recycled.
     */
    public final class ViewHoder {
        private TextView tv_itemto_Cosmetology;
        private TextView tv_itemto_time;
        private TextView tv_itemtodo_name;
        private TextView iv_itemtodo_carryout;
        private TextView tv_itemtodo_mark;
        private ImageView iv_icon;
    }
}
