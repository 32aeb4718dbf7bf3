// Stand-in for Google Maps: a circle kept on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
