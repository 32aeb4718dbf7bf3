package com.braveto.connector;

import android.content.Context;
import android.content.Intent;

public class BroadcastHelper {

    /** Sends the intent to this app only. */
    public static void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Sends the intent to every app, e.g. the other Helo apps. */
    public static void sendSysBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
