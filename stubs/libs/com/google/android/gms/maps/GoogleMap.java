// Stand-in for Google Maps: draws nothing, keeps the polylines and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap() {
    }

    /**
     * The options are ignored and the marker is not kept on the map.
     */
    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle();
    }

    public void clear() {
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    /**
     * Moves at once and notifies the camera listener before returning, unlike Google Maps, which
     * animates over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }
}
