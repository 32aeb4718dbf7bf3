/*
 * Records sessions through the session API in start, samples, end order, syncs them down, then
 * opens the dashboard to check the history list and one session's details page. syncAndLaunch
 * waits for the sync flag to clear before building the activity, so the screens read synced data.
 * A Turin geocoder shadow, a simulated location fix and fixed heart-rate bounds make the city
 * names, route colours and weather predictable. Charts are switched with touch events, and the
 * route is read from the map's polylines.
 */
package com.braveto.helofit.fragments;

import static com.braveto.helofit.HeloTestSupport.idle;
import static com.braveto.helofit.HeloTestSupport.sessionApi;
import static com.braveto.helofit.HeloTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.HeloTestSupport;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.model.Weather;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.HttpConfig;
import com.braveto.helofit.utils.OfflineDataHandler;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.SessionHelper;
import com.braveto.helofit.utils.WeatherApi;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** Session history (list, delete) and one session's details (summary, charts, route, weather). */
@RunWith(RobolectricTestRunner.class)
public class SessionHistoryTest {
    static {
        HeloTestSupport.server();
    }

    private static final String TURIN = "Piazza Castello, Via Po ,Turin ,Piedmont", LYON = "Hall 3, Rue Garibaldi ,Lyon ,Rhone";
    /**
     * Latitude for each sample index, with longitude fixed at 7.68. Because LAT has four entries,
     * record accepts at most four heart rates.
     */
    private static final double[] LAT = {45.070, 45.071, 45.072, 45.073};
    private HeloFitDashBoardNew activity;
    private ActivityController<HeloFitDashBoardNew> controller;

    /** The device's geocoder: every place is in Turin. */
    @Implements(Geocoder.class)
    public static class GeocoderAtTurin {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.US);
            a.setLocality("Turin");
            return Collections.singletonList(a);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Name lookups return the same single Turin address as coordinate lookups.
            return getFromLocation(0, 0, max);
        }
    }

    @Before
    public void setUp() {
        PreferenceHelper.getInstance().setString("load_tiptarget", "Done");
        PreferenceHelper.getInstance().setString("load_tiptarget_session", "Done");
        // Cleared before each test so no stored session response from an earlier test is read.
        PreferenceHelper.getInstance().setSessionResponse("");
    }

    private static long at(int month, int day, int hour, int minute) {
        // month is 1-based here and shifted for GregorianCalendar's 0-based month; the time is
        // local to the default zone. Example: at(5, 14, 7, 30) is 14 May 2023 at 07:30.
        return new GregorianCalendar(2023, month - 1, day, hour, minute).getTimeInMillis();
    }

    /** Records a session as SessionService does: start, the samples (one per heart rate), stop. */
    private static void record(String type, String place, long start, int... hr) {
        long id = sessionApi(HttpConfig.param_session_start(start, type, place));
        // Sample i stores heart rate hr[i], LAT[i], then 10*i, 100*i, i and 240+i. The details
        // test charts these last four as calories, steps, speed and altitude.
        for (int i = 0; i < hr.length; i++) OfflineDataHandler.saveHRInfo(hr[i], LAT[i], 7.68, 10f * i, 100 * i, i, 240 + i);
        sessionApi(HttpConfig.param_session_hr_details(id, OfflineDataHandler.getHrData()));
        // These end values reappear on the details page: 754000 ms shows as 12.34 min, 3218 as
        // 2.00 Mi when miles are chosen, 6 as pace 6.0, and 245.5 as 245.50.
        sessionApi(HttpConfig.param_session_end(id, 754000, 4200, 3218, 6, 245.5f));
    }

    private void syncAndLaunch() {
        // The flag is set first and the wait relies on it turning false, which marks this sync as
        // finished.
        PreferenceHelper.getInstance().setSessionSyncRequired(true);
        SessionHelper.syncSession();
        waitFor("the session sync", () -> !PreferenceHelper.getInstance().isSessionSyncRequired());
        // The controller is kept so a test can destroy the activity on its own schedule.
        activity = (controller = Robolectric.buildActivity(HeloFitDashBoardNew.class).setup()).get();
        idle();
    }

    /** Opens the history from the dashboard and waits for its rows. */
    private ListView history(int rows) {
        activity.findViewById(R.id.dairy_linear_layout).performClick();
        return rows((ListView) activity.findViewById(R.id.session_report_listview), rows);
    }

    private static ListView rows(ListView list, int rows) {
        waitFor(rows + " history rows", () -> {
            // Sleeps 50 ms of real time per poll, where ScheduleTest's settle advances the
            // looper's clock instead.
            SystemClock.sleep(50);
            return list.getChildCount() == rows;
        });
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertRow(ListView list, int i, String type, String city, String time, String date) {
        View row = list.getChildAt(i);
        assertEquals(type + " " + city + " " + time + " " + date, text(row, R.id.session_report_list_item_title) + " "
                + text(row, R.id.session_report_list_item_location).trim() + " " + text(row, R.id.session_report_list_item_time)
                + " " + text(row, R.id.session_report_list_item_date));
    }

    @Test
    public void historyListsSessionsNewestFirstAndDeleteSticks() {
        HeloTestSupport.signIn("history@example.com");
        // Recorded out of date order (14th, 10th, 12th) so the expected rows prove the
        // newest-first sort.
        record("Fast Walk", TURIN, at(5, 14, 7, 30));
        record("Work Out", LYON, at(5, 10, 18, 5));
        record("Running", LYON, at(5, 12, 6, 45));
        syncAndLaunch();

        ListView list = history(3);
        assertRow(list, 0, "Fast Walk", "Turin", "07:30am", "05.14.2023");
        assertRow(list, 1, "Running", "Lyon", "06:45am", "05.12.2023");
        assertRow(list, 2, "Work Out", "Lyon", "06:05pm", "05.10.2023");

        list.getChildAt(0).findViewById(R.id.session_report_list_item_delete_button).performClick();
        rows(list, 2);
        // Waiting for the sync after the delete makes the reopened history come from synced data,
        // so the delete must have taken effect on the server.
        waitFor("the sync after the delete", () -> !PreferenceHelper.getInstance().isSessionSyncRequired());
        activity.onBackPressed();
        list = history(2);
        assertRow(list, 0, "Running", "Lyon", "06:45am", "05.12.2023");
        assertRow(list, 1, "Work Out", "Lyon", "06:05pm", "05.10.2023");
    }

    /** The screen goes (as on rotation) before the server confirms a delete. */
    @Test
    public void deleteConfirmedAfterTheScreenIsGoneCrashesNothing() {
        HeloTestSupport.signIn("gone@example.com");
        record("Running", LYON, at(5, 12, 6, 45));
        syncAndLaunch();
        history(1).getChildAt(0).findViewById(R.id.session_report_list_item_delete_button).performClick();
        // The activity is torn down straight after the click, before the delete is confirmed. The
        // test passes if the later sync completes without a crash and the stored response no
        // longer mentions the session.
        controller.pause().stop().destroy();
        waitFor("the sync after the delete", () -> !PreferenceHelper.getInstance().getSessionResponse().contains("Running"));
    }

    private Fragment shown() {
        // idle lets a pending fragment transaction commit before the container is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
    }

    private static List<Polyline> route(Fragment details) {
        // A one-element array lets the lambda store the map; idle runs the async callback, and a
        // map that never arrives fails with a NullPointerException.
        GoogleMap[] map = {null};
        ((SupportMapFragment) details.getChildFragmentManager().findFragmentById(R.id.initial_map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0].getPolylines();
    }

    private static void assertChart(View details, int button, String description, float... values) {
        // A single ACTION_DOWN touch switches the chart, with no click involved.
        details.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        LineChart chart = (LineChart) details.findViewById(R.id.lineChart);
        assertEquals(description, chart.getDescription());
        LineDataSet set = chart.getData().getDataSetByIndex(0);
        assertEquals(values.length, set.getYVals().size());
        for (int i = 0; i < values.length; i++) assertEquals(values[i], set.getYVals().get(i).getVal(), 0.01);
    }

    private static void assertLine(Polyline line, int color, int... points) {
        assertEquals(color, line.getColor());
        assertEquals(points.length, line.getPoints().size());
        // Each expected point is LAT at the given sample index, paired with the fixed longitude.
        for (int i = 0; i < points.length; i++) assertEquals(new LatLng(LAT[points[i]], 7.68), line.getPoints().get(i));
    }

    @Test
    @Config(shadows = GeocoderAtTurin.class)
    public void detailsShowSummaryChartsRouteAndWeather() throws Exception {
        HeloTestSupport.signIn("details@example.com");
        record("Work Out", LYON, at(5, 10, 18, 5), 100, 110);
        // before and after bracket the second recording, and the shown end time must match the
        // minute of either one, which covers a minute boundary crossed in between.
        long before = System.currentTimeMillis();
        record("Fast Walk", TURIN, at(5, 14, 7, 30), 90, 120, 210, 220);
        long after = System.currentTimeMillis();
        // Heart rates from 60 to 180 count as in range for the route colouring.
        SafePreferences.getInstance().saveIntToSecurePref(Constants.HEART_BEAT_MIN, 60);
        SafePreferences.getInstance().saveIntToSecurePref(Constants.HEART_BEAT_MAX, 180);
        // Miles, as SettingsFragment saves the unit (toggle off).
        PreferenceHelper.getInstance().setBoolean(PreferenceHelper.SESSION_DISTANCE_PRIORITY_MI, true);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.07);
        here.setLongitude(7.68);
        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        syncAndLaunch();

        // The dashboard's last session is the newest one.
        activity.findViewById(R.id.heartbeat_linear_layout).performClick();
        Fragment details = shown();
        View v = details.getView();
        SimpleDateFormat hour = new SimpleDateFormat("hh.mm a", Locale.US);
        String end = text(v, R.id.session_end_value);
        assertTrue(end, end.equals(hour.format(before).toLowerCase()) || end.equals(hour.format(after).toLowerCase()));
        int[] ids = {R.id.text_fastWalk, R.id.session_date, R.id.session_start_value, R.id.session_duration_value,
                R.id.session_steps_value, R.id.session_distance_value, R.id.session_calories_value,
                R.id.session_avg_pace_value, R.id.session_hrmax_value, R.id.session_hrmin_value};
        // Fast Walk is the session with four samples, so its maximum and minimum heart rates are
        // 220 and 90.
        String[] expected = {"Fast Walk", "05.14.2023", "07.30 am", "12.34 min", "4200", "2.00  Mi", "245.50", "6.0", "220Bpm", "90Bpm"};
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], text(v, ids[i]));
        // The session's altitude, its last sample's, not the device's (0 here).
        assertEquals("243.0", text(v, R.id.session_altitude_value));

        // HR data is the chart shown before any button is touched.
        assertEquals("HR data", ((LineChart) v.findViewById(R.id.lineChart)).getDescription());
        assertChart(v, R.id.txt_cal, "Calories data", 0, 10, 20, 30);
        assertChart(v, R.id.txt_steps, "Steps data", 0, 100, 200, 300);
        assertChart(v, R.id.txt_speed, "Speed data", 0, 1, 2, 3);
        assertChart(v, R.id.txt_altitude, "Altitude data", 240, 241, 242, 243);
        assertChart(v, R.id.txt_hr, "HR data", 90, 120, 210, 220);

        // In the 60-180 range the route is blue, then red from the last blue point on.
        List<Polyline> lines = route(details);
        // With samples 90, 120, 210 and 220, the first two are in range and the last two are above
        // it. The blue line covers samples 0 to 1, and the red line starts at sample 1, so the two
        // lines join.
        assertEquals(2, lines.size());
        assertLine(lines.get(0), Color.BLUE, 0, 1);
        assertLine(lines.get(1), Color.RED, 1, 2, 3);

        // The weather the server gives for the place the device (and the session) is in.
        Weather.Channel turin = WeatherApi.Factory.getInstance().getWeather("text=\"Turin\" and u='c'", "json")
                .execute().body().getQuery().getResults().getChannel();
        String humidity = turin.getAtmosphere().getHumidity() + "%";
        // The weather loads after the page opens, so the test waits for the humidity before
        // reading the temperature.
        waitFor("the weather", () -> humidity.equals(text(v, R.id.session_humidity_value)));
        assertEquals(turin.getItem().getForecast().get(0).getHigh() + "\u00B0C", text(v, R.id.session_temp_value));

        // A Work Out from the history: no route, the map hidden.
        activity.onBackPressed();
        ListView list = history(2);
        // History is newest first, so row 1 is the earlier Work Out.
        list.performItemClick(list.getChildAt(1), 1, 0);
        details = shown();
        assertEquals("Work Out", text(details.getView(), R.id.text_fastWalk));
        assertEquals(View.GONE, details.getView().findViewById(R.id.map_layout1).getVisibility());
        assertEquals(0, route(details).size());
    }
}
