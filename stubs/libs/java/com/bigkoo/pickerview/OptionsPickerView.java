// Stand-in for Android-PickerView 2.x (com.bigkoo.pickerview.OptionsPickerView): a picker dialog
// for one or two linked lists (see BasePickerView). Its wheels, by content description, are
// "options1" and, when a second list is set, "options2", which lists the sub-items of the item
// picked in "options1". Items show getPickerViewText() when they are IPickerViewData, else
// toString(). "确定" hands onOptionsSelect the picked indexes (option2 is 0 without a second list,
// options3 is always 0).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private ArrayList<T> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<T>> options2Items;
    private boolean linkage;
    private int select1;
    private int select2;
    private boolean cyclic = true;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        wheel1 = addWheel("options1");
        wheel2 = addWheel("options2");
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    fillWheel2(0);
                }
            }
        });
    }

    public void setPicker(ArrayList<T> options1Items) {
        setPicker(options1Items, null, false);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.options1Items = options1Items == null ? new ArrayList<T>() : options1Items;
        this.options2Items = options2Items;
        this.linkage = linkage;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        this.select1 = option1;
        this.select2 = option2;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onShow() {
        fill(wheel1, options1Items, select1);
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        fillWheel2(select2);
    }

    private void fillWheel2(int selected) {
        if (options2Items == null) {
            return;
        }
        int index = linkage ? wheel1.getValue() : 0;
        List<T> items = index < options2Items.size() ? options2Items.get(index) : null;
        fill(wheel2, items, selected);
    }

    private void fill(NumberPicker wheel, List<T> items, int selected) {
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(1, count)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        setWheelRange(wheel, 0, 0, 0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(texts.length - 1, selected)));
        wheel.setWrapSelectorWheel(cyclic);
        wheel.setEnabled(count > 0);
    }

    @Override
    protected void onSubmit() {
        int option1 = wheel1.getValue();
        int option2 = options2Items == null ? 0 : wheel2.getValue();
        select1 = option1;
        select2 = option2;
        if (listener != null) {
            listener.onOptionsSelect(option1, option2, 0);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
