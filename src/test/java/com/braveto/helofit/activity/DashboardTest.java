/*
 * Builds HeloFitDashBoardNew under Robolectric and checks what it shows: the last session, the
 * chosen type, the map, the music track, the walkthrough tips and the band state. setUp marks the
 * band as unbonded and stores "Done" under both walkthrough keys. Only tests that clear
 * load_tiptarget therefore see tips. tearDown disconnects the Connector and drains the looper, so
 * no band link carries into the next test. tip finds a TapTargetView by walking the view tree, and
 * tap touches it above a target's centre. Both rely on idleFor moving the looper clock so the tip
 * animations finish.
 */
package com.braveto.helofit.activity;

import static com.braveto.helofit.HeloTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.band.HeloBand;
import com.braveto.connector.Connector;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.HeloTestSupport;
import com.braveto.helofit.R;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.HttpConfig;
import com.braveto.helofit.utils.PreferenceHelper;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The dashboard as a user sees it: last session, session type, map, music, walkthrough and band. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    static {
        // The static initializer runs once, when the class loads and before any @Before, so the
        // server is up for every test here.
        HeloTestSupport.server();
    }

    private static final String MAC = "C0:FF:EE:00:00:09";
    /**
     * launch replaces this with a freshly built activity each time; nothing here destroys the
     * earlier one.
     */
    private HeloFitDashBoardNew activity;

    @Before
    public void setUp() {
        // App.bleState is a static field, so it is reset before each test.
        App.bleState = App.BleState.HELO_UNBONDED;
        // With "Done" under both keys no tips appear; the walkthrough tests set load_tiptarget
        // back to "" to bring them back.
        PreferenceHelper.getInstance().setString("load_tiptarget", "Done");
        PreferenceHelper.getInstance().setString("load_tiptarget_session", "Done");
    }

    @After
    public void tearDown() {
        // Disconnect first, then idle, so the disconnect's queued work runs before the next test
        // begins.
        Connector.getInstance().disconnect();
        idle();
    }

    private void launch() {
        // setup() takes the activity through create, start, resume and visible; idle then runs the
        // tasks those steps posted.
        activity = Robolectric.buildActivity(HeloFitDashBoardNew.class).setup().get();
        idle();
    }

    private String shown(int id) {
        // Assumes the id names a TextView in this activity; any other view fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so callers compare
        // it with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsLastSessionSelectedTypeCurrentPlaceAndTrack() {
        HeloTestSupport.signIn("dash@example.com");
        // A session of type Running is started and then ended on the server; the 1234 passed to
        // the end form is what the dashboard later shows as the step count.
        long id = HeloTestSupport.sessionApi(HttpConfig.param_session_start(System.currentTimeMillis(), "Running", "NA"));
        HeloTestSupport.sessionApi(HttpConfig.param_session_end(id, 600, 1234, 800, 5, 40f));
        // Overrides the default type, which chosenSessionTypeShowsOnTheDashboard shows as "Fast
        // Walk".
        PreferenceHelper.getInstance().setString("selected_type", "Work Out");
        // Fine location is granted and a GPS fix is simulated, so the map can centre on that
        // point.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.4642);
        here.setLongitude(9.19);
        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        launch();
        // The last session arrives from the server asynchronously, so the test polls until the
        // step text reaches 1234.
        HeloTestSupport.waitFor("the last session", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(R.id.last_session_setps).equals("1234");
            }
        });
        assertEquals(R.drawable.ic_running, icon(R.id.last_session));
        assertEquals("Work Out", shown(R.id.text_fastWalk));
        assertEquals(R.drawable.ic_wordout, icon(R.id.walk_type));
        // The map sits in the pager's page 0, which is found by the tag "android:switcher:<pager
        // id>:0". Its camera target is read in the map-ready callback, which runs once the looper
        // is idled.
        final LatLng[] camera = {null};
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.dashboard_pager + ":0")
                .getChildFragmentManager().findFragmentById(R.id.initial_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                camera[0] = map.getCameraPosition().target;
            }
        });
        idle();
        // Compared with a 1e-6 tolerance, since the coordinates are doubles.
        assertEquals(45.4642, camera[0].latitude, 1e-6);
        assertEquals(9.19, camera[0].longitude, 1e-6);

        // The track extra of this music broadcast goes to text_classic, and the source label
        // becomes the media string.
        activity.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Blue in Green"));
        idle();
        assertEquals("Blue in Green", shown(R.id.text_classic));
        assertEquals(activity.getString(R.string.media), shown(R.id.text_musicType));
    }

    @Test
    public void walkthroughShowsItsFiveTargetsOnceThenNeverAgain() {
        PreferenceHelper.getInstance().setString("load_tiptarget", "");
        launch();
        // The five targets are tapped in order; each tap looks up the tip on screen at that
        // moment, because finishing one tip brings up the next.
        for (int target : new int[]{R.id.walk_dairy_layout, R.id.dairy_linear_layout, R.id.music_heartrate_layout,
                R.id.heartbeat_linear_layout, R.id.btn_dashboard_startnow}) {
            tap(tip(activity.getWindow().getDecorView()), activity.findViewById(target));
        }
        // After the fifth tap no tip is left. The second launch reads the same preferences, so
        // this checks that the end of the walkthrough was stored.
        assertNull(tip(activity.getWindow().getDecorView()));
        launch();
        assertNull(tip(activity.getWindow().getDecorView()));
    }

    @Test
    public void interruptedWalkthroughEndsAndDoesNotComeBack() {
        PreferenceHelper.getInstance().setString("load_tiptarget", "");
        launch();
        tap(tip(activity.getWindow().getDecorView()), activity.findViewById(R.id.walk_dairy_layout));
        // A key down followed by a key up makes one full back press, which interrupts the
        // walkthrough after its first target.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Two seconds of looper time let the cancel dialog and its tip appear.
        idleFor(2);
        // The "you cancelled" dialog; the tip over its button is a window of its own.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TapTargetView dialogTip = null;
        // The dialog's tip is its own window, not a child of the activity's decor view, so it is
        // looked for among the window manager's views; the last TapTargetView found is kept.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window instanceof TapTargetView) dialogTip = (TapTargetView) window;
        }
        tap(dialogTip, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Tapping through the tip over the positive button closes the dialog, and a fresh launch
        // then shows no tip.
        assertFalse(dialog.isShowing());
        launch();
        assertNull(tip(activity.getWindow().getDecorView()));
    }

    @Test
    public void chosenSessionTypeShowsOnTheDashboard() {
        launch();
        // With no selected_type stored, the default type is shown.
        assertEquals("Fast Walk", shown(R.id.text_fastWalk));
        activity.findViewById(R.id.walk_dairy_layout).performClick();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.dashboard_pager);
        // Tapping the session-type block pages the pager to item 1, where the type list is.
        assertEquals(1, pager.getCurrentItem());
        ListView list = (ListView) activity.findViewById(R.id.session_type_listview);
        // Clicks position 1 with item id 0. The pager goes back to page 0, and the dashboard shows
        // Running with its icon.
        list.performItemClick(list.getChildAt(1), 1, 0);
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Running", shown(R.id.text_fastWalk));
        assertEquals(R.drawable.ic_running, icon(R.id.walk_type));
    }

    @Test
    public void bandConnectsByStoredMacAndReportsBatteryUntilDisconnected() throws Exception {
        // The band is installed under MAC, and that same MAC is stored as paired, so launch
        // connects to it.
        HeloBand.install(MAC);
        PreferenceHelper.getInstance().setPairedDeviceMac(MAC);
        launch();
        assertEquals(activity.getString(R.string.dash_band_connected), shown(R.id.text_band_state));
        // The connected band's firmware value ends up in the secure preferences under "firmware".
        assertEquals(String.valueOf(HeloBand.FIRMWARE), SafePreferences.getInstance().getStringFromSecurePref("firmware", ""));
        // The System notifications list the phone's and the band's battery on each phone battery change.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50));
        // Level 50 becomes the first entry, "50 %"; the second entry is the band's level as
        // HeloBand reports it.
        idle();
        assertEquals(Arrays.asList("50 %", "85 %"), Constants.SYSTEM_NOTIFICATIONS);
        // Dropping the connection sets the label back to not connected.
        Connector.getInstance().disconnect();
        idle();
        assertEquals(activity.getString(R.string.dash_band_not_connected), shown(R.id.text_band_state));
    }

    @Test
    public void anotherHeloAppsBandIsTakenAndABadMatchAsksForAReset() {
        HeloTestSupport.signIn("band@example.com");
        // With the match result set to 0, the installed band is not connected at launch.
        HeloBand.install(MAC).setMatchResult(0);
        launch();
        assertEquals(activity.getString(R.string.dash_band_not_connected), shown(R.id.text_band_state));
        // The broadcast names another package, this MAC and the band's device name; the dashboard
        // then stores the MAC as paired and connects.
        activity.sendBroadcast(new Intent("app_connected_to_helo").putExtra("source_identifier", "com.braveto.helo")
                .putExtra("ble_mac", MAC).putExtra("source_device_type", HeloBand.NAME));
        idle();
        assertEquals(MAC, PreferenceHelper.getInstance().getPairedDeviceMac());
        // The latest dialog is the support-library AlertDialog shown after that connection. Its
        // positive button clears the stored MAC to an empty string and drops the connection.
        assertEquals(activity.getString(R.string.dash_band_connected), shown(R.id.text_band_state));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", PreferenceHelper.getInstance().getPairedDeviceMac());
        assertEquals(activity.getString(R.string.dash_band_not_connected), shown(R.id.text_band_state));
    }

    /**
     * Depth-first over the children in order; returns the first TapTargetView found, or null when
     * there is none.
     */
    private static TapTargetView tip(View view) {
        if (view instanceof TapTargetView) return (TapTargetView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TapTargetView found = tip(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Lets the tip finish its expand animation, then touches it over the centre of its target. */
    private static void tap(TapTargetView tip, View target) {
        assertNotNull("no walkthrough tip", tip);
        idleFor(2);
        // Coordinates are made relative to the tip: the target's screen position minus the tip's,
        // plus half the target's size. For example, a target at (100, 300) sized 200 by 80 under a
        // tip at (0, 50) gives x = 200, y = 290.
        int[] at = new int[2], origin = new int[2];
        target.getLocationOnScreen(at);
        tip.getLocationOnScreen(origin);
        float x = at[0] - origin[0] + target.getWidth() / 2f, y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down followed by an up 50 ms later at the same point makes one tap.
        tip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the tip's dismiss animation finish and the next tip, if any, come up.
        idleFor(2);
    }

    private static void idleFor(int seconds) {
        // Unlike idle(), this advances the looper clock by the given seconds and runs the delayed
        // tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
