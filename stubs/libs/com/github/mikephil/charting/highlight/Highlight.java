// Stand-in for MPAndroidChart (v2 API): a highlighted point (type only; nothing is highlighted).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
