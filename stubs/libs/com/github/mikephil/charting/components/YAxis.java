// Stand-in for MPAndroidChart (v2 API): a y axis's settings (nothing is drawn).
package com.github.mikephil.charting.components;

public class YAxis {
    public void setTextColor(int color) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}
