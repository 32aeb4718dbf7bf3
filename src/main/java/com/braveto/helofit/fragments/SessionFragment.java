/*
 * Shows a running session pushed from SessionService through the callback methods, keeps the
 * latest numbers in fields, and drives pause, resume and stop through App. The static instance
 * links the view now on screen to the service side: onCreateView sets it, onDestroyView clears it,
 * and serviceBinded and pauseIt use it when called with no reference. The callback is registered
 * either right away, if the service has already started, or later through serviceBinded once
 * binding completes. The cached numbers are what a pause writes to the "App" preferences.
 */
package com.braveto.helofit.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.model.SessionReportModel;
import com.braveto.helofit.service.SessionService;
import com.braveto.helofit.utils.PreferenceHelper;

import java.util.List;
import java.util.Locale;

/**
 * Live session page: timer, heart rate, steps, calories, distance, pace and route from
 * SessionService, with Pause/Resume and Stop.
 */
public class SessionFragment extends Fragment implements SessionService.ISessionServiceCallback,
        OnMapReadyCallback, View.OnClickListener {

    /**
     * Set only while a view exists. onDestroyView clears it only if it still points to this
     * fragment, so a newer fragment's registration survives an older one's teardown.
     */
    private static SessionFragment instance;
    private TextView timer, heartRate, steps, calories, distance, pace;
    private Button pauseButton;
    private GoogleMap googleMap;
    /**
     * Last values received from the service, kept so a pause can save them; paceValue is stored as
     * a float.
     */
    private int hour, minutes, seconds, stepCount, meters, paceValue;
    private float cal;

    public SessionFragment() {
    }

    /**
     * Returns a new fragment on each call, not the shared instance; instance is set only once the
     * view is created.
     */
    public static SessionFragment getInstance() {
        return new SessionFragment();
    }

    /**
     * Called by App once SessionService is bound.
     */
    public static void serviceBinded() {
        // With no view yet nothing is registered; onCreateView registers itself if the service has
        // started.
        if (instance != null) App.getInstance().setServiceCallback(instance);
    }

    /**
     * Called by SessionService when it restores a session that was paused.
     */
    public static void pauseIt() {
        // Only changes the button label; pauseButton exists whenever instance is set, since
        // onCreateView sets both.
        if (instance != null) instance.onStateUpdate(SessionService.STATE.PAUSE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session, container, false);
        timer = (TextView) view.findViewById(R.id.live_timer);
        heartRate = (TextView) view.findViewById(R.id.live_hr);
        steps = (TextView) view.findViewById(R.id.live_steps);
        calories = (TextView) view.findViewById(R.id.live_calories);
        distance = (TextView) view.findViewById(R.id.live_distance);
        pace = (TextView) view.findViewById(R.id.live_pace);
        pauseButton = (Button) view.findViewById(R.id.btn_live_pause);
        pauseButton.setOnClickListener(this);
        view.findViewById(R.id.btn_live_stop).setOnClickListener(this);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.live_map)).getMapAsync(this);
        instance = this;
        if (SessionService.started) App.getInstance().setServiceCallback(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (instance == this) {
            instance = null;
            // Unregisters so the service stops calling into views that are gone.
            App.getInstance().setServiceCallback(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Override
    public void onClick(View v) {
        // With no running session, both buttons do nothing and no preferences are written.
        if (!SessionService.started) return;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("App", Context.MODE_PRIVATE).edit();
        if (v.getId() == R.id.btn_live_pause) {
            // The toggle follows the service's state, not the button label.
            if (SessionService.ispause()) {
                App.getInstance().restartSession();
                editor.putBoolean("Pause", false);
            } else {
                App.getInstance().pauseSession();
                // What SessionService restores if it is recreated while paused.
                editor.putBoolean("Pause", true).putInt("hours", hour).putInt("minutess", minutes)
                        .putInt("secondss", seconds).putInt("stepss", stepCount).putInt("distances", meters)
                        .putFloat("avg_peace", paceValue).putFloat("cals", cal);
            }
            // apply writes in the background; one write covers the flag and the saved counters.
            editor.apply();
        } else if (v.getId() == R.id.btn_live_stop) {
            // Clears Pause so a recreated service does not bring this session back as paused.
            editor.putBoolean("Pause", false).apply();
            // The service sends the end of the session and then syncs the session list.
            App.getInstance().stopSession(true, App.getInstance().session_id);
            ((HeloFitDashBoardNew) getActivity()).onPageBack();
        }
    }

    /**
     * Read on every update, so a change of unit shows up with the next value.
     */
    private static boolean miles() {
        return PreferenceHelper.getInstance().getBoolean(PreferenceHelper.SESSION_DISTANCE_PRIORITY_MI, false);
    }

    @Override
    public void onPaceUpdate(int pace) {
        paceValue = pace;
        // The unit picks the format string, and the pace is its single argument.
        this.pace.setText(getString(miles() ? R.string.live_pace_mi : R.string.live_pace_km, pace));
    }

    @Override
    public void onStateUpdate(SessionService.STATE state) {
        pauseButton.setText(state == SessionService.STATE.PAUSE ? R.string.live_resume : R.string.live_pause);
    }

    @Override
    public void onNewLocation(LatLng latLng) {
        // Zoom 16 centers on the newest point; skipped until the map is ready.
        if (googleMap != null) googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
    }

    @Override
    public void onUpdate(int hour, int minutes, int seconds) {
        this.hour = hour;
        this.minutes = minutes;
        this.seconds = seconds;
        // Locale.US keeps Western digits whatever the device locale; 1, 5, 9 shows as 01:05:09.
        timer.setText(String.format(Locale.US, "%02d:%02d:%02d", hour, minutes, seconds));
    }

    @Override
    public void onDistanceUpdate(int distance) {
        meters = distance;
        // The unconverted value is stored before display, so what a pause saves does not depend on
        // the chosen unit.
        this.distance.setText(miles() ? String.format(Locale.US, "%.2f Mi", SessionReportModel.toMiles(distance))
                : String.format(Locale.US, "%.2f Km", SessionReportModel.toKm(distance)));
    }

    @Override
    public void onCaloriesUpdate(float value) {
        cal = value;
        // One decimal place: 123.456 shows as 123.5.
        calories.setText(String.format(Locale.US, "%.1f", value));
    }

    @Override
    public void onBPMUpdate(int value) {
        // Heart rate is not cached, so a pause does not save it.
        heartRate.setText(String.valueOf(value));
    }

    @Override
    public void onSteps(int steps) {
        stepCount = steps;
        this.steps.setText(String.valueOf(steps));
    }

    @Override
    public void onMapResults(List<LatLng> pointsArray, LatLng point1, LatLng point2) {
        if (googleMap == null || pointsArray == null) return;
        // Redraws the whole route on each call: clear drops the old line before the full list is
        // drawn, and the camera follows point2.
        googleMap.clear();
        googleMap.addPolyline(new PolylineOptions().addAll(pointsArray).width(8).color(Color.BLUE));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point2, 16f));
    }
}
