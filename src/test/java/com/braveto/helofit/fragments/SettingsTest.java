/*
 * Drives the dashboard's settings and voice-settings pages under Robolectric against the test
 * server. It checks that values load from the server, save back and come back on reload, and that
 * a failed request arriving after the activity is destroyed throws nothing. Each test starts from
 * setUp's fresh sign-in and reaches a page through menu(), which builds the dashboard once through
 * open() and clicks a drawer row. leaveAndFail() destroys the activity and clears the dashboard
 * field, so the next menu() or open() call builds a new one. Waits go through waitFor, keyed to a
 * slider value, a text or a toast.
 */
package com.braveto.helofit.fragments;

import static com.braveto.helofit.HeloTestSupport.idle;
import static com.braveto.helofit.HeloTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braveto.band.HeloBand;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.HeloTestSupport;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.server.HeloServer;
import com.braveto.helofit.utils.AvgPeaceMaintainer;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.PreferenceHelper;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static {
        // Called once when the class loads, so the server is in place before any test's setUp
        // signs in.
        HeloTestSupport.server();
    }

    /**
     * Endpoint the failure tests make unreachable; both the slider page (row 3) and the voice page
     * (row 4) fail their loads while it is down.
     */
    private static final String SETTINGS = "helofitpro_user_settings.php";
    /**
     * Null until open() runs and again after leaveAndFail(); the controller is kept so the same
     * activity can later be paused, stopped and destroyed.
     */
    private HeloFitDashBoardNew dashboard;
    private ActivityController<HeloFitDashBoardNew> controller;

    @Before
    public void setUp() {
        // Static fields keep their values from one test to the next, so the notification list, its
        // seen flag and the band state are reset here.
        Constants.SYSTEM_NOTIFICATIONS.clear();
        Constants.IS_NOTIFICATION_SEEN = "no";
        App.bleState = App.BleState.HELO_UNBONDED;
        // The user has been through the walkthroughs before.
        PreferenceHelper.getInstance().setString(PreferenceHelper.LOAD_DASHBOARD_TIPTARGET_VIEW, "Done");
        PreferenceHelper.getInstance().setString(PreferenceHelper.LOAD_SESSION_TIPTARGET_VIEW, "Done");
        // The nanoTime suffix gives a new address on every run of setUp, so settings saved by an
        // earlier test belong to another user.
        HeloTestSupport.signIn("settings" + System.nanoTime() + "@example.com");
    }

    private void open() {
        // Builds the dashboard through Robolectric's full setup lifecycle only when none is open,
        // so several menu() calls in one test reuse one activity.
        if (dashboard == null) dashboard = (controller = Robolectric.buildActivity(HeloFitDashBoardNew.class).setup()).get();
    }

    /** Opens a drawer row of the dashboard and returns the shown page's view. */
    private View menu(int row) {
        open();
        ListView menu = (ListView) dashboard.findViewById(R.id.drawer_list);
        // The clicked view is not needed here, so null is passed, and position and id are both the
        // row index; idle() lets the fragment transaction commit before the container is read.
        menu.performItemClick(null, row, row);
        idle();
        // Returns the view of whichever fragment the container holds after the click: row 3 gives
        // the slider page, row 4 the voice page and row 1 the system tabs, as the tests below use
        // them.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboard_container).getView();
    }

    private static void waitForToast(final String text) {
        // Only the most recent toast is compared, so a matching toast left over from earlier in
        // the test would end the wait at once.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsLoadFromServerSaveBackAndSetTheDistanceUnit() {
        // The slider values arrive asynchronously, so the test waits until the heart-rate maximum
        // shows the server's 180 before reading any other field.
        View page = menu(3);
        final RangeSeekBar hr = (RangeSeekBar) page.findViewById(R.id.range_slider_hr);
        waitFor("the settings", () -> hr.getSelectedMaxValue().intValue() == 180);
        RangeSeekBar cal = (RangeSeekBar) page.findViewById(R.id.range_slider_calories);
        assertEquals(60, hr.getSelectedMinValue().intValue());
        assertEquals(500, cal.getSelectedMaxValue().intValue());
        assertEquals(100, ((RangeSeekBar) page.findViewById(R.id.range_slider_speed)).getSelectedMaxValue().intValue());
        ToggleButton km = (ToggleButton) page.findViewById(R.id.toggleMileKm);
        assertTrue(km.isChecked());
        // 600 over 1.609 is 372.9, so while km is on, the asserted 372 is the per-kilometre pace
        // for one mile in ten minutes, cut to a whole number. After the toggle, 1609 metres count
        // as one mile, which gives 600.
        assertEquals(372, new AvgPeaceMaintainer().calculatePace(1609, 600));

        // New limits of 70 to 150 and 800 calories, and the unit toggle switched off km; Save
        // sends them all, and the toast marks the server's reply.
        hr.setSelectedMinValue(70);
        hr.setSelectedMaxValue(150);
        cal.setSelectedMaxValue(800);
        km.performClick();
        page.findViewById(R.id.txt_Save).performClick();
        waitForToast("Settings saved");
        // Sessions now count in miles: the pace is per mile.
        assertEquals(600, new AvgPeaceMaintainer().calculatePace(1609, 600));

        // Opening the row again loads the page anew, so values that match the edits show the save
        // went through rather than merely staying in the widgets.
        page = menu(3);
        final RangeSeekBar hr2 = (RangeSeekBar) page.findViewById(R.id.range_slider_hr);
        waitFor("the saved settings", () -> hr2.getSelectedMaxValue().intValue() == 150);
        assertEquals(70, hr2.getSelectedMinValue().intValue());
        assertEquals(800, ((RangeSeekBar) page.findViewById(R.id.range_slider_calories)).getSelectedMaxValue().intValue());
        assertFalse(((ToggleButton) page.findViewById(R.id.toggleMileKm)).isChecked());
    }

    @Test
    public void voiceSettingsLoadFromServerSaveBackAndKeepTheThresholdsOnThePhone() {
        // The step interval reading 1000 marks the load as done; the defaults asserted here are
        // stop off, calories on and a 5% phone threshold.
        View page = menu(4);
        final TextView steps = (TextView) page.findViewById(R.id.txtEveryStepsVal);
        waitFor("the voice settings", () -> "1000".equals(steps.getText().toString()));
        assertFalse(((ToggleButton) page.findViewById(R.id.imgWhenStop)).isChecked());
        assertTrue(((ToggleButton) page.findViewById(R.id.imgCalories)).isChecked());
        assertEquals("5%", text(page, R.id.txtPhoneBatteryLowVal));

        // Each arrow press moves its value by one step and each toggle flips. Steps go from 1000
        // to 990 and the phone battery from 5% to 10%, and the band threshold is pressed twice to
        // reach 15%.
        page.findViewById(R.id.imgEveryMinuteHigh).performClick();
        page.findViewById(R.id.imgEveryStepsLow).performClick();
        page.findViewById(R.id.imgWhenStop).performClick();
        page.findViewById(R.id.imgCalories).performClick();
        page.findViewById(R.id.imgPhoneBatteryLowHIgh).performClick();
        page.findViewById(R.id.imgHeloBatteryLowHigh).performClick();
        page.findViewById(R.id.imgHeloBatteryLowHigh).performClick();
        page.findViewById(R.id.imgLostBt).performClick();
        page.findViewById(R.id.txt_Save).performClick();
        waitForToast("Settings saved");

        page = menu(4);
        // Final copy of page for the lambda, which cannot capture the reassigned local.
        final View reloaded = page;
        waitFor("the saved voice settings", () -> "990".equals(text(reloaded, R.id.txtEveryStepsVal)));
        assertEquals("6", text(page, R.id.txtEveryMinuteVal));
        assertTrue(((ToggleButton) page.findViewById(R.id.imgWhenStop)).isChecked());
        assertFalse(((ToggleButton) page.findViewById(R.id.imgCalories)).isChecked());
        assertEquals("10%", text(page, R.id.txtPhoneBatteryLowVal));
        assertEquals("15%", text(page, R.id.txtHeloBatteryLowVal));
        assertTrue(((ToggleButton) page.findViewById(R.id.imgLostBt)).isChecked());
    }

    /** Runs the step, then the main looper until a toast, here a failed request's, is shown. */
    private static void waitForFailure(Runnable step) {
        // Counts the toasts before the step, so only a toast shown after it ends the wait.
        int toasts = ShadowToast.shownToastCount();
        step.run();
        waitFor("the failure", () -> ShadowToast.shownToastCount() > toasts);
    }

    /** The screen goes (as on rotation) while a request is out, and the request then fails. */
    private void leaveAndFail() {
        waitForFailure(() -> {
            // Pause, stop and destroy take the activity down while its request is still out;
            // clearing dashboard makes the next open() build a new one.
            controller.pause().stop().destroy();
            dashboard = null;
        });
    }

    @Test
    public void settingsThatFailAfterTheScreenIsGoneCrashNothing() {
        HeloServer server = HeloTestSupport.server();
        // From here every request to the settings endpoint fails; the finally block restores it so
        // later tests get answers again.
        server.unreachable(SETTINGS, true);
        try {
            open();
            ((ListView) dashboard.findViewById(R.id.drawer_list)).performItemClick(null, 3, 3);
            dashboard.getSupportFragmentManager().executePendingTransactions();
            leaveAndFail();
            // A one-element array lets the lambda hand back the page built inside it.
            View[] page = {null};
            // This time the page stays open while its load fails; Save then sends a request that
            // fails only after the activity is gone. The test passes if none of this throws.
            waitForFailure(() -> page[0] = menu(3));
            page[0].findViewById(R.id.txt_Save).performClick();
            leaveAndFail();
        } finally {
            server.unreachable(SETTINGS, false);
        }
    }

    @Test
    public void voiceSettingsThatFailToLoadShowThePhoneThresholdsAndAFailedSaveAfterLeavingCrashesNothing() throws Exception {
        // Thresholds already stored on the phone; with the load failing, the voice page has only
        // these to show.
        SafePreferences.getInstance().saveStringToSecurePref(Constants.LOST_BT_CONNECTION, "true");
        SafePreferences.getInstance().saveStringToSecurePref(Constants.HELO_BATTERY_BELOW, "15");
        SafePreferences.getInstance().saveStringToSecurePref(Constants.PHONE_BATTERY_BELOW, "10");
        HeloServer server = HeloTestSupport.server();
        server.unreachable(SETTINGS, true);
        try {
            View[] page = {null};
            waitForFailure(() -> page[0] = menu(4));
            assertTrue(((ToggleButton) page[0].findViewById(R.id.imgLostBt)).isChecked());
            assertEquals("15%", text(page[0], R.id.txtHeloBatteryLowVal));
            assertEquals("10%", text(page[0], R.id.txtPhoneBatteryLowVal));
            page[0].findViewById(R.id.txt_Save).performClick();
            leaveAndFail();
            // The stored band threshold is still 15 after the save failed with the screen gone.
            assertEquals("15", SafePreferences.getInstance().getStringFromSecurePref(Constants.HELO_BATTERY_BELOW, ""));
        } finally {
            server.unreachable(SETTINGS, false);
        }
    }

    @Test
    public void systemTabShowsThePhoneAndBandBatteryAsRecorded() {
        PreferenceHelper.getInstance().setPairedDeviceMac("C0:FF:EE:00:00:12");
        // A band answering at the paired address with battery 40, so that open() lets the
        // dashboard connect to it.
        HeloBand.install("C0:FF:EE:00:00:12").setBattery(40);
        open();
        waitFor("the band", () -> App.bleState == App.BleState.HELO_CONNECTED
                && com.braveto.connector.Constants.BATTERY_VALUE == 40);
        // A battery-changed broadcast with level 55 supplies the phone's own battery reading.
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 55));
        idle();

        // Row 1 holds a pager whose bottom list has two rows, the phone first and the band second;
        // each row is built straight from the adapter.
        ListView list = (ListView) menu(1).findViewById(R.id.viewPager).findViewById(R.id.listBottomItem);
        assertEquals(2, list.getAdapter().getCount());
        View phone = list.getAdapter().getView(0, null, list), band = list.getAdapter().getView(1, null, list);
        // Label and value are separate views, joined here with one space.
        assertEquals("Phone Battery 55 %", text(phone, R.id.txt_message) + " " + text(phone, R.id.txt_message_action));
        assertEquals("Helo Battery 40 %", text(band, R.id.txt_message) + " " + text(band, R.id.txt_message_action));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
