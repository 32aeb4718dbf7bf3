package com.braveto.connector;

public class Constants {
    /** Battery of the band in percent, set from the band's battery frame. */
    public static Integer BATTERY_VALUE = 0;
    public static boolean SERVICE_STARTED = false;
    /** Only senders holding this signature permission (this app, or one signed alike) are heard on the band's data actions. */
    public static final String BAND_DATA_PERMISSION = "com.braveto.connector.permission.BAND_DATA";
}
