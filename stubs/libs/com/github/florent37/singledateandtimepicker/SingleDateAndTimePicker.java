// Stand-in for SingleDateAndTimePicker: a vertical LinearLayout holding Android's DatePicker and/or TimePicker.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.widget.LinearLayout;

public class SingleDateAndTimePicker extends LinearLayout {
    public SingleDateAndTimePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
