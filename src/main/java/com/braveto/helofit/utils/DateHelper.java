/*
 * Formats epoch-millisecond times in the default time zone into date and time strings with
 * lower-case am and pm markers. Each method catches every exception and falls back to empty
 * strings.
 */
package com.braveto.helofit.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
    public static String[] getDateTime(long time){
        String[] split = {"",""};
        // A zero or negative time returns two empty strings. Any other time is formatted as
        // MM.dd.yyyy-hh:mma and split on the single dash into a date part and a time part; 7:05 in
        // the evening gives a time part of 07:05pm.
        if(time<=0) return split;

        try{
            SimpleDateFormat df = new SimpleDateFormat("MM.dd.yyyy-hh:mma");
            // Symbols come from the default locale, and only the am/pm strings are replaced.
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            String[] ampm = new String[2];
            ampm[0] = "am"; ampm[1] = "pm";
            symbols.setAmPmStrings(ampm);
            df.setDateFormatSymbols(symbols);

            String date_time = df.format(new Date(time));
            split = date_time.split("-");
        }catch (Exception e){}

        return split;
    }

    /**
     * This method has no guard on the time, so 0 formats the epoch's local date rather than
     * returning an empty string.
     */
    public static String parseDate(long time){
        String date = "";

        try{
            SimpleDateFormat df = new SimpleDateFormat("MM.dd.yyyy");
            date = df.format(new Date(time));
        }catch (Exception e){}

        return date;
    }

    public static String parseTime(long time){
        String date = "";

        try{
            // The pattern has a dot and a space, so 19:05 gives 07.05 pm.
            SimpleDateFormat df = new SimpleDateFormat("hh.mm a");
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            String[] ampm = new String[2];
            ampm[0] = "am"; ampm[1] = "pm";
            symbols.setAmPmStrings(ampm);
            df.setDateFormatSymbols(symbols);

            date = df.format(new Date(time));
        }catch (Exception e){}

        return date;
    }
}
