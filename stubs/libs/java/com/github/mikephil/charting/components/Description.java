// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.Description).
package com.github.mikephil.charting.components;

public class Description {
}
