/*
 * Static helpers for random numbers, number parsing, timestamp text, applying cached fonts to text
 * views, and converting between media positions in milliseconds, percentages and timer text. The
 * progress helpers work in whole seconds, so sub-second parts are dropped before any arithmetic.
 */
package com.braveto.helofit.utils;

import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Util {

    public static int random(int min, int max){
        // Both ends are inclusive: random(3, 5) is 3 + nextInt(3), giving 3, 4 or 5; if max is
        // below min, the bound is not positive and nextInt throws.
        return min + new Random().nextInt(max - min + 1);
    }

    public static String normalize(String data) {
        int counter = 0;
        if(!TextUtils.isEmpty(data)) {
            String[] temp = data.split("\\s+");
            counter = temp.length;

        }

        return data;
    }

    public static String getdateTime(){
        Format formatter;
        // Day and month without leading zeros and no year, then a 12-hour clock with the AM/PM
        // marker, in the default locale.
        formatter = new SimpleDateFormat("d/M hh:mm:ss a");
        return formatter.format(new Date());
    }

    public static int parseInt(String value){
        int result = 0;
        try {
            result = Integer.parseInt(value);
        }catch (Exception e){
        }
        // Any failure, including null or non-numeric text, yields 0, so a 0 result cannot tell "0"
        // from bad input.
        return result;
    }

    public static void applyTypeFace(TextView... textViews){
        Typeface font = FontCache.getInstance().getdeaultfont();
        for(TextView txt : textViews) {
            applyTypeFace(txt,font);
        }
    }
    public static void applyTypeFaceAll(View... views){
        Typeface font = FontCache.getInstance().getdeaultfont();
        for(View txt : views) {
            applyTypeFace(txt,font);
        }
    }

    public static void applyTypeFaceBold(TextView... textViews){
        Typeface font = FontCache.getInstance().getdeaultBoldfont();
        for(TextView txt : textViews) {
            applyTypeFace(txt,font);
        }
    }

    public static void applyTypeFace(View view, Typeface typeface) {
        // AppCompatTextView is a TextView, so the first branch covers it; views of other types are
        // left unchanged.
        if(view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }else if (view instanceof AppCompatTextView) {
            ((AppCompatTextView) view).setTypeface(typeface);
        }
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        // Only whole seconds count: 30,500 of 120,999 ms becomes 30 of 120 and returns 25. A total
        // under 1000 ms gives 0 seconds, and the division yields NaN (intValue 0) or Infinity
        // (intValue Integer.MAX_VALUE).
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * @param milliseconds
     */
    public static String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds and the text "1:2:05";
        // only seconds get a leading zero, and hours appear only when nonzero.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to convert progress percentage to a position in milliseconds
     * @param progress
     * @param totalDuration
     * */
    public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The duration is cut to whole seconds first: progress 50 of 125,500 ms uses 125 s, and
        // 62.5 truncates to 62, returning 62,000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
