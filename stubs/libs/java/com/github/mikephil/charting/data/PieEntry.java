// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.PieEntry): one slice value.
package com.github.mikephil.charting.data;

public class PieEntry {
    private final float value;
    private final Object data;

    public PieEntry(float value, Object data) {
        this.value = value;
        this.data = data;
    }

    public float getValue() {
        return value;
    }
}
