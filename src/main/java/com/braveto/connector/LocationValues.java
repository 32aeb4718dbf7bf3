/*
 * A per-context singleton that subscribes once to network-provider location updates and keeps the
 * newest fix. getInstance builds a new instance whenever a different Context object is passed, and
 * that instance starts unregistered and with no location, so callers need to pass one stable
 * context. Updates arrive on the main looper with a 60 s minimum-time hint and no minimum
 * distance.
 */
package com.braveto.connector;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the phone's last location while a band is connected.
 */
class LocationValues implements LocationListener {
    private static LocationValues instance;
    private final Context context;
    private boolean registered;
    Location lastLocation;

    private LocationValues(Context context) {
        this.context = context;
    }

    static synchronized LocationValues getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new LocationValues(context);
        }
        return instance;
    }

    void registerLocation() {
        if (registered) {
            return;
        }
        // requestLocationUpdates throws without location permission or when the network provider
        // is absent. The failure is only logged and registered stays false, so a later call tries
        // again.
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, this, Looper.getMainLooper());
            registered = true;
        } catch (Exception e) {
            DebugLogger.w("LocationValues", e.toString());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null until the first update arrives.
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
