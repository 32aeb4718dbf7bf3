// Stand-in for MPAndroidChart (v2 API): a value at an x index (the index is not kept).
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;

    public Entry(float val, int xIndex) {
        this.val = val;
    }

    public float getVal() {
        return val;
    }
}
