// Stand-in for Google Maps: a polyline kept on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.points);
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    /**
     * Ignored here; Google Maps applies it.
     */
    public void setJointType(int jointType) {
    }
}
