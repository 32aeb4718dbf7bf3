/*
 * Robolectric tests of three things the app does in the background: periodic low-battery warnings,
 * both spoken and posted as notifications; clearing the saved session state when the boot
 * broadcast arrives; and writing an uncaught error to a crash file and the log. The battery test
 * starts from RestartedApp, so the voice settings are stored before the app starts. It then drives
 * time with the main looper's clock, in two-minute steps, and counts what text-to-speech has
 * spoken after each step.
 */
package com.braveto.helofit.utils;

import static com.braveto.helofit.HeloTestSupport.idle;
import static com.braveto.helofit.HeloTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.braveto.band.HeloBand;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.HeloTestSupport;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.service.SessionService;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    static {
        // Runs once, when the test class is first initialised, so every test in this class shares
        // what it sets up.
        HeloTestSupport.server();
    }

    /** The app as it starts again after the voice settings saved a 2-minute period and 15% / 10% thresholds. */
    public static class RestartedApp extends App {
        @Override
        public void onCreate() {
            // The three values are written before super.onCreate(), so App's own start-up finds
            // them already stored, as it would after a real restart.
            com.braveto.connector.Connector.getInstance().initialize(this, APP_KEY_DEV, APP_TOKEN);
            SafePreferences.getInstance().saveStringToSecurePref(Constants.EVERY_MINUTE, "2");
            SafePreferences.getInstance().saveStringToSecurePref(Constants.PHONE_BATTERY_BELOW, "15");
            SafePreferences.getInstance().saveStringToSecurePref(Constants.HELO_BATTERY_BELOW, "10");
            super.onCreate();
        }
    }

    /**
     * Only EXTRA_LEVEL is put on the intent. Robolectric delivers broadcasts through the main
     * looper, so idle() follows to let the receivers run before the caller checks anything.
     */
    private static void phoneBattery(int level) {
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
        idle();
    }

    /**
     * Collects the EXTRA_TEXT of every posted notification. A notification without text shows up
     * as "null" through String.valueOf.
     */
    private static List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    @Config(application = RestartedApp.class)
    public void lowBatteryWarningsAreSpokenAndNotifiedAtTheSetPeriod() {
        // The shared static state is set explicitly, so the test starts with no connected band and
        // outside a session.
        App.bleState = App.BleState.HELO_UNBONDED;
        SessionService.started = false;
        PreferenceHelper.getInstance().setString(PreferenceHelper.LOAD_DASHBOARD_TIPTARGET_VIEW, "Done");
        PreferenceHelper.getInstance().setString(PreferenceHelper.LOAD_SESSION_TIPTARGET_VIEW, "Done");
        // The paired MAC must match the installed band. Its battery of 8 is below the 10% Helo
        // threshold.
        PreferenceHelper.getInstance().setPairedDeviceMac("C0:FF:EE:00:00:14");
        HeloBand.install("C0:FF:EE:00:00:14").setBattery(8);
        Robolectric.buildActivity(HeloFitDashBoardNew.class).setup();
        waitFor("the band", () -> App.bleState == App.BleState.HELO_CONNECTED
                && com.braveto.connector.Constants.BATTERY_VALUE == 8);
        // At 50 the phone is above its 15% threshold. Nothing has been spoken yet, because
        // warnings come at the end of each period, not on connect.
        phoneBattery(50);
        List<String> spoken = shadowOf(App.getInstance().tts).getSpokenTextList();
        assertEquals(0, spoken.size());

        // Two minutes is one period of the saved "2", so exactly one Helo warning is spoken and
        // notified.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("[Your Helo battery is at 8%]", shadowOf(App.getInstance().tts).getSpokenTextList().toString());
        assertEquals("[Your Helo battery is at 8%]", notifications().toString());

        // At 12 the phone is now below 15%. Speech joins both warnings into one sentence, while
        // the notifications keep them as separate texts.
        phoneBattery(12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        spoken = shadowOf(App.getInstance().tts).getSpokenTextList();
        assertEquals("Your phone battery is at 12%, your Helo battery is at 8%", spoken.get(spoken.size() - 1));
        assertTrue(notifications().contains("Your Helo battery is at 8%"));
        assertTrue(notifications().contains("Your phone battery is at 12%"));

        // While a session runs, the session speaks its own warnings; afterwards these resume.
        SessionService.started = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The spoken count stays at 2 through a whole period, so no warning was spoken during the
        // session. The next period after it ends brings the count to 3.
        assertEquals(2, shadowOf(App.getInstance().tts).getSpokenTextList().size());
        SessionService.started = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(3, shadowOf(App.getInstance().tts).getSpokenTextList().size());
    }

    @Test
    public void bootClearsTheSavedSessionState() {
        Context app = App.getInstance();
        // What a paused session leaves behind.
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("Service", true).putLong("session_id", 12)
                .putInt("minutess", 3).putInt("stepss", 200).putFloat("cals", 9f).commit();
        new SharedPreference().addFavorite(app, new LatLng(45.46, 9.19));

        // The keys and the favourite stored above stand for what a paused session leaves behind.
        // The boot broadcast must clear them.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        SharedPreferences saved = app.getSharedPreferences("App", Context.MODE_PRIVATE);
        // The default here is true, so this only passes if "Service" is still stored with the
        // value false, not if it was removed.
        assertFalse(saved.getBoolean("Service", true));
        // The four counters must be removed, not just zeroed.
        assertFalse(saved.contains("session_id") || saved.contains("minutess") || saved.contains("stepss") || saved.contains("cals"));
        assertTrue(new SharedPreference().loadFavorites(app).isEmpty());
    }

    @Test
    public void uncaughtErrorIsWrittenToTheCrashFileAndTheLog() throws Exception {
        // The external storage is marked as mounted, so the crash file can go to
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("frame out of range"));
        } catch (NullPointerException none) {
            // CrashHandler last hands on to the handler it found (on a phone, the one that ends the
            // process); this JVM had none.
        }
        File dir = App.getInstance().getExternalFilesDir(null);
        File[] crashes = dir.listFiles((d, name) -> name.startsWith("helofit_crash_"));
        // Exactly one file with the helofit_crash_ prefix is expected. It must hold the exception
        // text and the "Android.MODEL" device line, and helofit_log.txt must hold the exception
        // too.
        assertEquals(1, crashes.length);
        String crash = new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(crash, crash.contains("IllegalStateException: frame out of range") && crash.contains("Android.MODEL"));
        String log = new String(Files.readAllBytes(new File(dir, "helofit_log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("IllegalStateException: frame out of range"));
    }
}
