/*
 * On receiving a broadcast, it sets Constants.DEVICE_RESTARTED. It also turns off the Service flag
 * in the App shared preferences, deletes the stored session progress keys and clears the favorites
 * held by SharedPreference.
 */
package com.braveto.helofit.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Constants.DEVICE_RESTARTED = true;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("App", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            // The Service flag is committed synchronously before any session key is removed.
            mEditor.putBoolean("Service", false);
            mEditor.commit();

            //Clear all session saved memory
            mEditor.remove("secondss").apply();
            // Each removal is applied on its own through the same editor, and key names must match
            // exactly the names used when the session values were stored.
            mEditor.remove("minutess").apply();
            mEditor.remove("hours").apply();
            mEditor.remove("stepss").apply();
            mEditor.remove("distances").apply();
            mEditor.remove("avg_peace").apply();
            mEditor.remove("cals").apply();
            mEditor.remove("session_id").apply();

            // Any exception is only logged, so a failure partway through leaves the earlier steps
            // in place.
            new SharedPreference().removeAllFavorite(context);

        } catch (Exception exception) {
            android.util.Log.e("BootReceiver", exception.toString());
        }
    }
}
