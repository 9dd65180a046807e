package com.calritia.pudding.dataBean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * A top-level product category as shown in the category picker. The picker shows the name.
 */
public class CategoryBean implements IPickerViewData {

    private String name;

    public CategoryBean() {
    }

    public CategoryBean(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
