// Stand-in for SingleDateAndTimePicker's double dialog: only the Builder type and dismiss() (the app never builds one).
package com.github.florent37.singledateandtimepicker.dialog;

public class DoubleDateAndTimePickerDialog {
    public static class Builder {
        public void dismiss() {
        }
    }
}
