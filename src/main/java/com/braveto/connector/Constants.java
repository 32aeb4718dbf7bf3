package com.braveto.connector;

public class Constants {
    /** Battery of the band in percent, set from the band's battery frame. */
    public static Integer BATTERY_VALUE = 0;
    public static boolean SERVICE_STARTED = false;
    /** Sign-in server used when the system property "helofit.server" is not set. */
    public static final String DEFAULT_SERVER = "https://helofit.heloappstore.com/";
}
