// Stand-in for SingleDateAndTimePicker's dialog: an AlertDialog over Android's DatePicker/TimePicker honouring the builder's options.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    public static class Builder {
        private final Context context;
        private Date minDate, maxDate, defaultDate;
        private boolean days = true, hours = true, minutes = true, mustBeOnFuture;
        private String title;
        private DisplayListener displayListener;
        private Listener listener;
        private AlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * bottomSheet, curved and the three colour setters ignore their calls in this stub, unlike
         * the library, which changes how its picker looks and opens.
         */
        public Builder bottomSheet() {
            return this;
        }

        public Builder curved() {
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder backgroundColor(int color) {
            return this;
        }

        public Builder mainColor(int color) {
            return this;
        }

        public Builder minDateRange(Date date) {
            minDate = date;
            return this;
        }

        public Builder maxDateRange(Date date) {
            maxDate = date;
            return this;
        }

        public Builder defaultDate(Date date) {
            defaultDate = date;
            return this;
        }

        public Builder displayDays(boolean display) {
            days = display;
            return this;
        }

        public Builder displayHours(boolean display) {
            hours = display;
            return this;
        }

        public Builder displayMinutes(boolean display) {
            minutes = display;
            return this;
        }

        public Builder mustBeOnFuture() {
            mustBeOnFuture = true;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder displayListener(DisplayListener listener) {
            displayListener = listener;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            final Calendar cal = Calendar.getInstance();
            if (defaultDate != null) cal.setTime(defaultDate);
            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
            final DatePicker datePicker = new DatePicker(context);
            final TimePicker timePicker = new TimePicker(context);
            long now = System.currentTimeMillis();
            Date min = mustBeOnFuture && (minDate == null || minDate.getTime() < now) ? new Date(now) : minDate;
            if (min != null) datePicker.setMinDate(min.getTime());
            if (maxDate != null) datePicker.setMaxDate(maxDate.getTime());
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            if (days) picker.addView(datePicker);
            if (hours || minutes) picker.addView(timePicker);
            dialog = new AlertDialog.Builder(context).setTitle(title).setView(picker)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (days) cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            if (hours) cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            if (minutes) cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                            if (listener != null) listener.onDateSelected(cal.getTime());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // The listener receives a LinearLayout of Android pickers here, not the library's
            // wheel picker, so its wheel settings have no counterpart.
            if (displayListener != null) displayListener.onDisplayed(picker);
        }

        public void dismiss() {
            if (dialog != null) dialog.dismiss();
        }
    }
}
