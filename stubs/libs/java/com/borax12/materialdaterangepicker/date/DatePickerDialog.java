// Stand-in for MaterialDateRangePicker (com.borax12.materialdaterangepicker.date.DatePickerDialog):
// a dialog fragment for picking a date range. It shows the start title over a DatePicker with
// content description "start", the end title over a DatePicker with content description "end",
// and the buttons "取消" and "确定". Both pickers open on the date given to newInstance; "确定"
// hands onDateSet the start and the end date (months count from 0, as in Calendar), and the next
// showing opens on that range.
package com.borax12.materialdaterangepicker.date;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DatePickerDialog extends DialogFragment {
    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private int yearEnd;
    private int monthEnd;
    private int dayEnd;
    private int accentColor = Color.rgb(0, 150, 136);
    private String startTitle = "";
    private String endTitle = "";

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        dialog.yearEnd = year;
        dialog.monthEnd = monthOfYear;
        dialog.dayEnd = dayOfMonth;
        return dialog;
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
    }

    public void setStartTitle(String title) {
        this.startTitle = title;
    }

    public void setEndTitle(String title) {
        this.endTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        final DatePicker start = addPicker(content, startTitle, "start", year, month, day);
        final DatePicker end = addPicker(content, endTitle, "end", yearEnd, monthEnd, dayEnd);

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(getActivity());
        cancel.setText("取消");
        cancel.setTextColor(accentColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(getActivity());
        ok.setText("确定");
        ok.setTextColor(accentColor);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next showing opens on the range picked now.
                year = start.getYear();
                month = start.getMonth();
                day = start.getDayOfMonth();
                yearEnd = end.getYear();
                monthEnd = end.getMonth();
                dayEnd = end.getDayOfMonth();
                if (listener != null) {
                    listener.onDateSet(DatePickerDialog.this, year, month, day, yearEnd, monthEnd, dayEnd);
                }
                dismiss();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(bar);

        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(content);
        return scroll;
    }

    private DatePicker addPicker(LinearLayout content, String title, String description, int y, int m, int d) {
        TextView label = new TextView(getActivity());
        label.setText(title);
        label.setTextColor(accentColor);
        content.addView(label);
        DatePicker picker = new DatePicker(getActivity());
        picker.setContentDescription(description);
        picker.updateDate(y, m, d);
        content.addView(picker);
        return picker;
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }
}
