// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.PieDataSet): the slices with
// their colours and text settings.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float valueTextSize;
    private int valueTextColor;
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values == null ? new ArrayList<PieEntry>() : values;
        this.label = label;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    /**
     * Stored only: this stub's chart draws no gaps between slices and no value text.
     */
    public void setSliceSpace(float space) {
        this.sliceSpace = space;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setSelectionShift(float shift) {
        this.selectionShift = shift;
    }

    public int getEntryCount() {
        return values.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    public int getColor(int index) {
        return colors == null || colors.isEmpty() ? 0xff888888 : colors.get(index % colors.size());
    }
}
