/*
 * Reads location once, in the constructor, by asking every enabled provider for its last known fix
 * and keeping the newest. Later moves are not tracked; a new instance must be created to get a
 * fresh fix.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The newest last-known location among the enabled providers, read once when created.
 */
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                // Strictly greater, so a tie keeps the provider seen first; with a GPS fix at time
                // 1000 and a network fix at 2000, the network fix is kept.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // No location permission: tracking stays disabled.
            Log.log("GPSTracker", e.toString());
        }
    }

    /**
     * True when at least one provider returned a fix, even if the loop was then cut short by a
     * SecurityException.
     */
    public boolean getIsGPSTrackingEnabled() {
        return location != null;
    }

    /**
     * Call only after getIsGPSTrackingEnabled returns true; otherwise location is null and both
     * getters throw NullPointerException.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
