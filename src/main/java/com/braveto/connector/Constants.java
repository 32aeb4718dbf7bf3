package com.braveto.connector;

public class Constants {
    /** Battery of the band in percent, set from the band's battery frame. */
    public static Integer BATTERY_VALUE = 0;
    public static boolean SERVICE_STARTED = false;
}
