// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.Legend): keeps the legend
// settings; the stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {
    private LegendPosition position = LegendPosition.RIGHT_OF_CHART;
    private float xEntrySpace;
    private float yEntrySpace;
    private float formSize;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }

    public enum LegendPosition {
        RIGHT_OF_CHART
    }
}
