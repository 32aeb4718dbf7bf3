// Stand-in for Google Maps: a circle on a GoogleMap (nothing is drawn).
package com.google.android.gms.maps.model;

public final class Circle {
    public void setCenter(LatLng center) {
    }
}
