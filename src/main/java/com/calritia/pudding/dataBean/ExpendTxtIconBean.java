package com.calritia.pudding.dataBean;

/**
 * A text with a drawable id, as shown in the expense-type and privilege grids.
 */
public class ExpendTxtIconBean {

    private int iconId;
    private String title;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
