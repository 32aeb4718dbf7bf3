// Stand-in for Google Maps: polyline joint types (the real library's values).
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int ROUND = 2;

    private JointType() {
    }
}
