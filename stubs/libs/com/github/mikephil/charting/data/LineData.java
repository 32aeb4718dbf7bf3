// Stand-in for MPAndroidChart (v2 API): one data set (the x labels are not kept).
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
    private final LineDataSet dataSet;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index == 0 ? dataSet : null;
    }
}
