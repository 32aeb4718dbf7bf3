/*
 * A thin static wrapper that passes tag and message straight to android.util.Log at info, debug,
 * verbose or warning level, with no filtering.
 */
package com.braveto.connector;

import android.util.Log;

/**
 * Log wrapper of the connector.
 */
class DebugLogger {

    static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
