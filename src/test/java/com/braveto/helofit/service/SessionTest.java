/*
 * Runs whole workout sessions under Robolectric: the dashboard starts a session, SessionService
 * records it from simulated band pushes, location fixes and main-looper time, and each stop ends
 * in a report read back from PreferenceHelper. The system's side of service binding is played by
 * hand. newService registers the service's binder, serviceCreated creates the service once Start
 * has bound, and stop destroys it, so a test that runs a second session must call newService
 * again. network() switches connectivity, and the call queue in DataPreferenceHelper and the
 * server's request log show what was held back and what was replayed.
 */
package com.braveto.helofit.service;

import static com.braveto.helofit.HeloTestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.braveto.band.HeloBand;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.HeloTestSupport;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.DataPreferenceHelper;
import com.braveto.helofit.utils.HttpConfig;
import com.braveto.helofit.utils.JSONHelper;
import com.braveto.helofit.utils.PreferenceHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Workout sessions (jobs 5-9) through the dashboard, the session page and SessionService; server and band answer. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    static {
        // Called once when the class loads, so the server exists before any setUp signs in.
        HeloTestSupport.server();
    }

    /**
     * Replaced in each test: service by newService, activity by open, and band only when open
     * pairs one.
     */
    private App app;
    private ServiceController<SessionService> service;
    private HeloFitDashBoardNew activity;
    private HeloBand band;

    @Before
    public void setUp() throws Exception {
        app = App.getInstance();
        // Location permissions are granted up front so the session's use of location is not
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Static state outlives one test, so the started flag, the screen flag and the private
        // isSessionOffline field are reset, the last through reflection.
        SessionService.started = false;
        Constants.IS_SCREEN_ON = null;
        Field offline = SessionService.class.getDeclaredField("isSessionOffline");
        offline.setAccessible(true);
        offline.setInt(null, 0);
        HeloTestSupport.signIn("runner@helo.test");
        PreferenceHelper.getInstance().setString("load_tiptarget", "Done");
        PreferenceHelper.getInstance().setString("load_tiptarget_session", "Done");
        newService();
    }

    /** Robolectric creates no service on bindService: serviceCreated() plays the system's part. */
    private void newService() {
        service = Robolectric.buildService(SessionService.class);
        // onBind(null) gives the binder that bindService will hand to the connection; the service
        // itself is not yet created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionService.class), service.get().onBind(null));
    }

    @Test
    public void startsWithTheBandAndShowsAndUploadsTheSession() throws Exception {
        startWithTheBand();
        Notification notification = notification();
        // Notification 20 is titled with the session type and flagged as ongoing.
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).endsWith("Fast Walk"));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Two fixes 61 seconds apart, 0.001 degrees of latitude apart, which the map below draws.
        walkTo(45.0);
        idleFor(61);
        walkTo(45.001);
        // Heart rate shows the latest push, 104; steps are the second push's 1100 less the first's
        // 1000.
        assertEquals("104", text(R.id.live_hr));
        assertEquals("100", text(R.id.live_steps));
        assertEquals("4.1", text(R.id.live_calories));
        // 0.08 Km is the report's 76 m rounded to two places.
        assertEquals("0.08 Km", text(R.id.live_distance));
        assertEquals("13 min/Km", text(R.id.live_pace));
        // Either 60 or 61 seconds, as the timer moves on whole-second ticks.
        assertTrue(text(R.id.live_timer).matches("00:01:0[01]"));
        // The route is drawn only while the dashboard says the screen is on (Constants.IS_SCREEN_ON).
        final GoogleMap[] map = new GoogleMap[1];
        // Pager pages are found by the adapter's android:switcher tag; position 3 is the live
        // page.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.dashboard_pager + ":3");
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.live_map)).getMapAsync(googleMap -> map[0] = googleMap);
        HeloTestSupport.idle();
        // Two points on the route, one for each simulated fix.
        assertEquals(2, map[0].getPolylines().get(0).getPoints().size());

        JSONObject session = stop();
        // The ongoing notification is gone once the session has stopped.
        assertNull(notification());
        assertEquals("Fast Walk", session.getString("session_type"));
        assertEquals(100, session.getInt("steps_count"));
        assertEquals(76, session.getInt("distance_travel"));
        assertEquals(104, session.getInt("max_hr"));
        assertEquals(6, session.getJSONArray("hr_details_list").length());
    }

    @Test
    public void eachSessionSavesAWaveformFileOfItsOwnSamplesOnly() throws Exception {
        // Waveform files go under PWData on external storage; the loop runs two sessions and
        // expects exactly one file after each.
        File dir = new File(Environment.getExternalStorageDirectory(), "PWData");
        for (String sample : new String[]{"1", "2"}) {
            startWithTheBand();
            String frame = "";
            // Five four-byte groups, each led by the sample's byte; the saved file holds that
            // value five times, each followed by a comma.
            for (int i = 0; i < 5; i++) frame += "0" + sample + " 00 00 00 ";
            app.sendBroadcast(new Intent("com.braveto.connector.ACTION_PWD").putExtra("com.braveto.connector.ACTION_PWD", frame));
            HeloTestSupport.idle();
            stop();
            File[] files = dir.listFiles();
            assertEquals(1, files.length);
            assertEquals(sample + "," + sample + "," + sample + "," + sample + "," + sample + ",", new String(Files.readAllBytes(files[0].toPath())));
            // Deleting the file and binding a fresh service lets the second round show that its
            // file carries none of the first session's samples.
            assertTrue(files[0].delete());
            newService();
        }
    }

    @Test
    public void withoutTheBandWarnsFirstThenProceedStartsTheSession() {
        open(false);
        // Cancel leaves no bound connection, so no session was started.
        warning().findViewById(R.id.tv_dialog_cancel).performClick();
        HeloTestSupport.idle();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        tap(R.id.btn_dashboard_startnow);
        warning().findViewById(R.id.tv_dialog_proceed).performClick();
        // Proceed binds the service; once it is created the session runs, the pager moves to the
        // live page at index 3 and the dialog is gone.
        serviceCreated();
        assertTrue(SessionService.started);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.dashboard_pager)).getCurrentItem());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void pausesResumesThenStopsAndSavesTheTotals() throws Exception {
        startWithTheBand();
        idleFor(10);
        // Pause calls logged by the server before this pause, so exactly one more is expected at
        // the end.
        int pauses = count("session_pause");
        tap(R.id.btn_live_pause);
        assertEquals(app.getString(R.string.live_resume), text(R.id.btn_live_pause));
        // Twenty seconds spent paused leave the timer unchanged.
        String paused = text(R.id.live_timer);
        idleFor(20);
        assertEquals(paused, text(R.id.live_timer));
        tap(R.id.btn_live_pause);
        assertEquals(app.getString(R.string.live_pause), text(R.id.btn_live_pause));
        idleFor(35);
        // The clock moves on one-second ticks, and a pause keeps the time of the last tick.
        assertTrue(text(R.id.live_timer).matches("00:00:4[345]"));
        JSONObject session = stop();
        assertEquals(pauses + 1, count("session_pause"));
        // About 45 s of running time, 10 before the pause and 35 after, within 2 s; the 20 paused
        // seconds are left out.
        assertEquals(45, session.getLong("total_time") / 1000.0, 2.0);
        assertEquals(100, session.getInt("steps_count"));
        // One sample before the pause, three after the resume.
        assertEquals(4, session.getJSONArray("hr_details_list").length());
    }

    @Test
    public void withoutTheBandTheDistanceIsThePathWalkedOutAndBack() throws Exception {
        open(false);
        warning().findViewById(R.id.tv_dialog_proceed).performClick();
        serviceCreated();
        // Out to 45.001 and back is two legs of 0.001 degree of latitude, about 111 m each, so
        // about 222 m, shown as 0.22 Km.
        walkTo(45.0);
        idleFor(3);
        walkTo(45.001);
        idleFor(3);
        walkTo(45.0);
        assertEquals("0.22 Km", text(R.id.live_distance));
        assertEquals(222, stop().getInt("distance_travel"), 1);
    }

    @Test
    public void aSessionRecreatedAfterItWasKilledGoesOnFromItsSavedTime() throws Exception {
        // A real session id on the server, so the resumed session can go on posting under it.
        long id = HeloTestSupport.sessionApi(HttpConfig.param_session_start(System.currentTimeMillis(), "Fast Walk", "NA"));
        // What a session paused at 5:00, resumed and then killed leaves behind.
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("Service", true).putBoolean("Pause", false)
                .putLong("session_id", id).putInt("minutess", 5).putString("SessionType", "Fast Walk").commit();
        // The timer then reads 5:00 plus the 10 seconds idled, with tick slack, and the total
        // comes to about 310 s under the old id, so the saved minutes carry over into the new run.
        startWithTheBand();
        idleFor(10);
        assertTrue(text(R.id.live_timer), text(R.id.live_timer).matches("00:05:(09|1[01])"));
        JSONObject session = stop();
        assertEquals(id, session.getLong("session_id"));
        assertEquals(310, session.getLong("total_time") / 1000.0, 2.0);
    }

    @Test
    public void speaksSummariesAtTheSetPeriodAndOnStop() throws Exception {
        // A summary every 2 minutes that includes steps, and one more on stop.
        SafePreferences.getInstance().saveStringToSecurePref(Constants.EVERY_MINUTE, "2");
        SafePreferences.getInstance().saveStringToSecurePref(Constants.NUMBER_OF_STEPS, "true");
        SafePreferences.getInstance().saveStringToSecurePref(Constants.WHEN_STOP, "true");
        startWithTheBand();
        // 119 seconds is just short of the 2-minute mark; the short real sleep gives other threads
        // time before the spoken list is read.
        idleFor(119);
        Thread.sleep(200);
        // The start message comes first, and two texts are spoken before the period ends.
        assertEquals(app.getString(R.string.session_started), spoken().get(0));
        assertEquals(2, spoken().size());
        // One more second reaches 120 s; the summary begins with the steps phrase and 100, so the
        // wait matches a prefix.
        idleFor(1);
        waitSpoken(app.getString(R.string.have_covered) + "100" + app.getString(R.string.steps));
        stop();
        // The stop summary begins with the stop phrase and 76, the distance these band sessions
        // report.
        waitSpoken(app.getString(R.string.session_stop) + "76");
    }

    @Test
    public void afterAnOnlineSessionQueuesCallsWithoutNetworkAndReplaysThemAtTheNextStart() throws Exception {
        open(false); // an online session first, in the same run
        warning().findViewById(R.id.tv_dialog_proceed).performClick();
        serviceCreated();
        // Ending that session and binding a new service leaves the next one to start with the
        // network off.
        stop();
        newService();
        network(false);
        // Start calls the server has logged so far; while offline none more may arrive.
        int starts = count("start_session");
        startWithTheBand();
        idleFor(31);
        tap(R.id.btn_live_stop);
        service.destroy();
        // Four calls are held, and replaying them later adds exactly one start to the server's
        // log.
        assertEquals(4, queued());
        assertEquals(starts, count("start_session"));

        network(true);
        PreferenceHelper.getInstance().setSessionResponse("");
        app.onCreate(); // the app's next start
        // The replayed calls deliver the session: its report carries the band's 100 steps and
        // three samples, and the queue ends empty.
        JSONObject session = lastReport();
        assertEquals(100, session.getInt("steps_count"));
        assertEquals(3, session.getJSONArray("hr_details_list").length());
        assertEquals(0, queued());
        assertEquals(starts + 1, count("start_session"));
    }

    @Test
    public void anOnlineSessionThatLosesTheNetworkSendsEveryQueuedCallWhenItReturns() throws Exception {
        startWithTheBand();
        idleFor(31);
        // The start already reached the server while online, so only the calls made after this are
        // queued.
        network(false);
        PreferenceHelper.getInstance().setSessionResponse("");
        tap(R.id.btn_live_stop);
        service.destroy();
        // The stored response was cleared before the stop, so lastReport waits for the replay's
        // report.
        assertEquals(2, queued()); // the last samples and the end
        network(true);
        idleFor(10); // the app's retry timer
        JSONObject session = lastReport();
        assertEquals(100, session.getInt("steps_count"));
        assertEquals(3, session.getJSONArray("hr_details_list").length());
        assertEquals(0, queued());
    }

    @Test
    public void aLoneQueuedStartIsReplayedOnlyOnce() {
        network(false);
        int starts = count("start_session");
        open(false);
        warning().findViewById(R.id.tv_dialog_proceed).performClick();
        serviceCreated();
        service.destroy();
        // The session was destroyed without a stop, so its start is the only call held.
        assertEquals(1, queued());
        network(true);
        app.onCreate();
        // Waiting for an empty queue before the second onCreate means that call finds nothing to
        // send, so the server logs a single start.
        HeloTestSupport.waitFor("the replayed start", () -> queued() == 0);
        app.onCreate();
        assertEquals(starts + 1, count("start_session"));
    }

    /** Opens the dashboard; with the band paired, the dashboard connects it. Then taps Start. */
    private void open(boolean withBand) {
        if (withBand) {
            // The installed band and the paired address must match for the dashboard to connect.
            band = HeloBand.install("C0:FF:EE:00:00:09");
            PreferenceHelper.getInstance().setPairedDeviceMac("C0:FF:EE:00:00:09");
        }
        activity = Robolectric.buildActivity(HeloFitDashBoardNew.class).setup().get();
        HeloTestSupport.idle();
        // The connection state must match whether a band was paired before Start is tapped.
        assertEquals(withBand, app.isBleConnected());
        activity.findViewById(R.id.btn_dashboard_startnow).performClick();
    }

    /** What the system does for BIND_AUTO_CREATE: creates the service before it reports the connection. */
    private void serviceCreated() {
        // Creating the service and then idling lets the pending bind report its connection to the
        // dashboard.
        service.create();
        HeloTestSupport.idle();
    }

    private void startWithTheBand() {
        open(true);
        serviceCreated();
        // Two pushes of heart rate and a running count; the sessions' 100 steps are 1100 less
        // 1000, and 104 is the highest rate.
        band.push(96, 1000);
        HeloTestSupport.idle();
        band.push(104, 1100);
        HeloTestSupport.idle();
    }

    private JSONObject stop() throws Exception {
        // Cleared first, so lastReport waits for this stop's report and not an older one.
        PreferenceHelper.getInstance().setSessionResponse("");
        tap(R.id.btn_live_stop);
        // The service is destroyed by hand, just as it was created by hand.
        service.destroy();
        return lastReport();
    }

    private JSONObject lastReport() throws Exception {
        // A non-empty response without session_list does not end the wait.
        HeloTestSupport.waitFor("the synced report", () -> PreferenceHelper.getInstance().getSessionResponse().contains("session_list"));
        return new JSONObject(PreferenceHelper.getInstance().getSessionResponse()).getJSONArray("session_list").getJSONObject(0);
    }

    private Dialog warning() {
        HeloTestSupport.idle();
        // The warning is the DialogFragment tagged dialog; idling first lets its transaction
        // commit.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private Notification notification() {
        // Id 20 is the session's ongoing notification; the shadow returns null once nothing is
        // posted under it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20);
    }

    private void walkTo(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(9.0);
        // Stamped with the current elapsed-realtime clock, so each fix carries the time at which
        // it was simulated.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        HeloTestSupport.idle();
    }

    private void idleFor(int seconds) {
        // Advances the main looper's clock and runs every task falling due, so timers and
        // one-second ticks fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        HeloTestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int queued() {
        // Length of the stored JSON array of calls held for replay.
        return JSONHelper.jsonArray(DataPreferenceHelper.getInstance().getHttpData()).length();
    }

    private int count(String action) {
        // Counts the server's log lines for one session API action; tests compare the count before
        // and after.
        return (int) HeloTestSupport.server().log().stream().filter(line -> line.endsWith("helofit_session_api.php " + action)).count();
    }

    private List<String> spoken() {
        // Robolectric's TextToSpeech shadow records each spoken text in order.
        return shadowOf(app.tts).getSpokenTextList();
    }

    private void waitSpoken(final String start) {
        // Matches a prefix, since the summaries go on past the part the tests know.
        HeloTestSupport.waitFor("spoken " + start, () -> spoken().stream().anyMatch(text -> text.startsWith(start)));
    }
}
