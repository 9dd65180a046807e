// Stand-in for Android-PickerView 2.x (com.bigkoo.pickerview.TimePickerView): a date and time
// picker dialog (see BasePickerView). Its wheels, by content description, are "year", "month"
// (1-12), "day" and, for Type.ALL, "hour" and "minute". "确定" hands onTimeSelect the picked time,
// with seconds 0; fields the type does not show keep the value given by setTime.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    private final Type type;
    private final NumberPicker year;
    private final NumberPicker month;
    private NumberPicker day;
    private NumberPicker hour;
    private NumberPicker minute;
    private final Calendar time = Calendar.getInstance();
    private int startYear = 1990;
    private int endYear = 2100;
    private boolean cyclic = true;
    private OnTimeSelectListener listener;

    public enum Type {
        ALL, YEAR_MONTH_DAY, YEAR_MONTH
    }

    public TimePickerView(Context context, Type type) {
        super(context);
        this.type = type;
        year = addWheel("year");
        month = addWheel("month");
        if (type != Type.YEAR_MONTH) {
            day = addWheel("day");
        }
        if (type == Type.ALL) {
            hour = addWheel("hour");
            minute = addWheel("minute");
        }
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        year.setOnValueChangedListener(dayRange);
        month.setOnValueChangedListener(dayRange);
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTime(Date date) {
        time.setTime(date == null ? new Date() : date);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onShow() {
        setWheelRange(year, startYear, endYear, time.get(Calendar.YEAR));
        setWheelRange(month, 1, 12, time.get(Calendar.MONTH) + 1);
        if (day != null) {
            updateDayRange();
            day.setValue(Math.min(day.getMaxValue(), time.get(Calendar.DAY_OF_MONTH)));
        }
        if (hour != null) {
            setWheelRange(hour, 0, 23, time.get(Calendar.HOUR_OF_DAY));
            setWheelRange(minute, 0, 59, time.get(Calendar.MINUTE));
        }
        for (int i = 0; i < wheels.getChildCount(); i++) {
            ((NumberPicker) wheels.getChildAt(i)).setWrapSelectorWheel(cyclic);
        }
    }

    private void updateDayRange() {
        if (day == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        setWheelRange(day, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), day.getValue());
        day.setWrapSelectorWheel(cyclic);
    }

    @Override
    protected void onSubmit() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        int d = day != null ? day.getValue() : time.get(Calendar.DAY_OF_MONTH);
        int h = hour != null ? hour.getValue() : time.get(Calendar.HOUR_OF_DAY);
        int m = minute != null ? minute.getValue() : time.get(Calendar.MINUTE);
        picked.set(year.getValue(), month.getValue() - 1, 1, h, m, 0);
        picked.set(Calendar.DAY_OF_MONTH, Math.min(d, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        time.setTime(picked.getTime());
        if (listener != null) {
            listener.onTimeSelect(picked.getTime());
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
