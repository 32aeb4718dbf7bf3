/*
 * Holds app-wide static state and preference key strings. These cover the API base URL, login and
 * tab markers, the created and invited schedule lists, flags set by receivers such as
 * BootUpReceiver, list positions set by adapters, and key names for voice info, frequency and
 * alert settings. No field is final, so any class can reassign any value, and each one lives for
 * as long as the process.
 */
package com.braveto.helofit.utils;

import com.braveto.helofit.model.ListOfScheduleDetail;

import java.util.ArrayList;
import java.util.TimeZone;

public class Constants {

    public static String BASEURL = HttpConfig.API_END_POINT;
    public static String FROM_TAB;
    public static String LOGIN_VIA = "";
    public static ArrayList<ListOfScheduleDetail> CREATED_SCHEDULE = new ArrayList<>();
    public static ArrayList<ListOfScheduleDetail> INVITED_SCHEDULE = new ArrayList<>();
    /**
     * Computed once at class load from the default zone's raw offset in milliseconds, which
     * excludes daylight saving; a later change of zone is not reflected.
     */
    public static String TIMEZONE = "time-zone: " + TimeZone.getDefault().getRawOffset();
    public static ArrayList<String> SYSTEM_NOTIFICATIONS = new ArrayList<>();
    public static Boolean ONCE_BACKGROUND = false;
    public static Boolean DEVICE_RESTARTED = false;

    //Voice info
    public static String AVG_PACE = "Avg_peace";
    public static String CALORIES = "Calories";
    public static String DURATION = "Duration";
    public static String NUMBER_OF_STEPS = "Number_of_steps";
    public static String OUT_TEMP_HUMIDITY = "Out_of_temp";
    /**
     * IS_SCREEN_ON stays null until assigned, so unboxing it before then throws.
     */
    public static Boolean IS_SCREEN_ON;
    public static int POS_SCHEDULE = 0;
    /**
     * Set by AchievedListAdapter to the tapped row's position just before it switches the
     * dashboard to the achieved-session view.
     */
    public static int POS_SCHEDULE_ACHIEVE = 0;

    //voice freq
    public static String EVERY_STEPS = "Every_Step";
    public static String EVERY_CALS_BURN = "Every_cal";
    public static String EVERY_MINUTE = "Every_minute";

    //voice alert
    public static String LOST_BT_CONNECTION = "Lost_bt_con";
    public static String HEART_BEAT_OUT = "Heart_beat_out";
    public static String WHEN_STOP = "When_stop";
    public static String HELO_BATTERY_BELOW = "Helo_battery_low";
    public static String PHONE_BATTERY_BELOW = "Phone_battery_low";
    public static String HEART_BEAT_MAX = "Heart_beat_max";
    public static String HEART_BEAT = "Heart_beat";
    public static String HEART_BEAT_MIN = "Heart_beat_min";
    public static String DISTANCE_TYPE = "distance";
    public static String IS_NOTIFICATION_SEEN = "no";

    public static int SCHEDULE_ID_FOR_WALL = 0;
}
