// Stand-in for MPAndroidChart (v2 API): the x axis settings (nothing is drawn).
package com.github.mikephil.charting.components;

public class XAxis {
    public void setPosition(XAxisPosition position) {
    }

    public enum XAxisPosition {
        BOTTOM
    }
}
