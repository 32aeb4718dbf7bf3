/*
 * Writes verbose logcat lines only while the public DEBUG switch, seeded from
 * BuildConfig.DEBUG_MODE, is true.
 */
package com.braveto.helofit.utils;

import com.braveto.helofit.BuildConfig;

public class Log {

    public static boolean DEBUG = BuildConfig.DEBUG_MODE;

    public static void log(String tag, String value) {
        if (DEBUG) {
            android.util.Log.v(tag, value);
        }
    }
}
