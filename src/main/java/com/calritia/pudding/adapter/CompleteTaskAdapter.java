/*
 * Draws the finished-task list: each TaskMsg row shows a task-kind label and icon chosen from its
 * type code, the action time, the member's name, a remark and the first assigned user. The adapter
 * keeps the caller's list and reads it again on every getView, so edits to that list show after
 * notifyDataSetChanged. Recycled rows keep their child views in a ViewHoder stored as the view's
 * tag.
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

/**
 * 已完成任务
 */
public class CompleteTaskAdapter extends BaseAdapter {
    /**
     * Created in the constructor and created again from the same context each time a new row is
     * inflated.
     */
    private LayoutInflater mInflater;
    /**
     * The caller's list, used without copying; getCount and getView read it directly.
     */
    private ArrayList<TaskMsg> mList;
    private Context context;

    public CompleteTaskAdapter(Context context, ArrayList<TaskMsg> mList) {
        mInflater = LayoutInflater.from(context);
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position boxed as an Integer, not the TaskMsg, so callers must index the
        // list themselves to reach the task.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when items are inserted or removed ahead
        // of it.
        return position;
    }

    /**
     * Only the first user in getUsers() is shown as executor; a null or empty list shows an empty
     * name. The time is formatted as day of month plus 24-hour time. getMember() must be non-null.
     * The name and mark are cleared when empty.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        // Child views are looked up only for a newly inflated row; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.item_complete_task, null);
            viewHoder = new ViewHoder();
            viewHoder.iv_completetask_Cosmetology = convertView.findViewById(R.id.iv_completetask_Cosmetology);
            viewHoder.tv_completetask_Cosmetology = convertView.findViewById(R.id.tv_completetask_Cosmetology);
            viewHoder.tv_completetask_time = convertView.findViewById(R.id.tv_completetask_time);
            viewHoder.tv_completetask_name = convertView.findViewById(R.id.tv_completetask_name);
            viewHoder.tv_completetask_mark = convertView.findViewById(R.id.tv_completetask_mark);
            viewHoder.iv_completetask_carryout = convertView.findViewById(R.id.iv_completetask_carryout);
            convertView.setTag(viewHoder);
        } else viewHoder = (ViewHoder) convertView.getTag();
        //任务类型
        String typeName = mList.get(position).getType();
        //根据不同的类型显示不同任务类型名称
        switch (typeName == null ? "" : typeName) {
            // The type is a string code from 1 to 4, each with its own label and icon. A null type
            // is treated like any other unknown code.
            case "1":
                // Each case sets both the label text and the icon background, so the two always
                // change together.
                viewHoder.tv_completetask_Cosmetology.setText("面部护理");
                viewHoder.iv_completetask_Cosmetology.setBackgroundResource(R.drawable.face_icon);
                break;
            case "2":
                viewHoder.tv_completetask_Cosmetology.setText("身体护理");
                viewHoder.iv_completetask_Cosmetology.setBackgroundResource(R.drawable.body_icon);
                break;
            case "3":
                viewHoder.tv_completetask_Cosmetology.setText("预约咨询");
                viewHoder.iv_completetask_Cosmetology.setBackgroundResource(R.drawable.ask_icon);
                break;
            case "4":
                viewHoder.tv_completetask_Cosmetology.setText("预约提醒");
                viewHoder.iv_completetask_Cosmetology.setBackgroundResource(R.drawable.matter_icon);
                break;
            // An unmatched code sets neither the label nor the icon.
            default:
                break;
        }
        //任务时间
        String typeTime = mList.get(position).getAction_time();
        //执行人
        String carryName;
        //判断是否有执行人
        if (mList.get(position).getUsers() == null || mList.get(position).getUsers().size() == 0)
            carryName = "";
        else carryName = mList.get(position).getUsers().get(0).getTruename();
        //将时间戳转成日期
        String longTime = DataUtils.stampToDate("dd日 HH:mm", typeTime);
        //会员姓名
        if (mList.get(position).getMember().getName() != null && !mList.get(position).getMember().getName().equals(""))
            viewHoder.tv_completetask_name.setText(mList.get(position).getMember().getName());
        else viewHoder.tv_completetask_name.setText("");
        //备注
        if (mList.get(position).getMark() != null && !mList.get(position).getMark().equals(""))
            viewHoder.tv_completetask_mark.setText(mList.get(position).getMark());
        else viewHoder.tv_completetask_mark.setText("");
        //时间
        viewHoder.tv_completetask_time.setText(longTime);
        //执行人
        viewHoder.iv_completetask_carryout.setText(carryName);
        return convertView;
    }

    /**
     * Holds the six child views found at inflation; its fields are private but still readable by
     * the enclosing adapter, as Java allows for nested classes.
     */
    public final class ViewHoder {
        private TextView tv_completetask_Cosmetology;
        private ImageView iv_completetask_Cosmetology;
        private TextView tv_completetask_time;
        private TextView tv_completetask_name;
        private TextView tv_completetask_mark;
        private TextView iv_completetask_carryout;
    }
}
