// Stand-in for Android-PickerView 2.x: the item interface its pickers display
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
