// Stand-in for the RandomColor library (com.github.lzyzsd.randomcolor): a random bright colour.
package com.github.lzyzsd.randomcolor;

import android.graphics.Color;

import java.util.Random;

public class RandomColor {
    private final Random random = new Random();

    public int randomColor() {
        float[] hsv = {random.nextInt(360), 0.5f + random.nextFloat() * 0.5f, 0.7f + random.nextFloat() * 0.3f};
        return Color.HSVToColor(hsv);
    }
}
