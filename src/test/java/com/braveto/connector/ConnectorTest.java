/*
 * Robolectric tests that drive Connector the way the app does and observe it through the
 * broadcasts it sends. setUp registers a receiver for the connector's actions, which collects
 * every broadcast into received, and initializes Connector before each test. Broadcasts and
 * callbacks are delivered on the main looper, so each test calls idle() after an action before it
 * inspects received or outcome. The tests cover connecting and streaming from a band, PIN sign-in
 * against HeloServer, and the saving of PPG samples to files.
 */
package com.braveto.connector;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.braveto.band.HeloBand;
import com.braveto.helofit.server.HeloServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The band SDK as the app calls it, against the stand-in band (and server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectorTest {
    /**
     * The address the band is installed under and the address the test connects to.
     */
    private static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * Every broadcast in arrival order; last() searches it from the newest entry back.
     */
    private final List<Intent> received = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // Each name gets the "com.braveto.connector." prefix, and only these actions reach
        // received.
        for (String action : new String[]{"ACTION_HELO_CONNECTED", "ACTION_HELO_BONDED", "ACTION_HELO_FIRMWARE", "BATTERY",
                "DYNAMIC_HR_MEASUREMENT", "DYNAMIC_STEPS_MEASUREMENT", "ACTION_HELO_DISCONNECTED"}) {
            filter.addAction("com.braveto.connector." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        // Runs before every test, so each test starts with Connector initialized against this
        // application.
        Connector.getInstance().initialize(app, "YOUR_APP_KEY_DEV", "YOUR_APP_TOKEN");
    }

    @Test
    public void connectsByMacBondsAndStreamsHeartRateAndSteps() {
        HeloBand band = HeloBand.install(MAC);
        assertTrue(Connector.isPaired(app, MAC));
        DeviceItem item = new DeviceItem();
        item.setDeviceMac(MAC);
        // The device name is left empty, and the device type is checked later from the connected
        // broadcast's source_device_type extra.
        item.setDeviceName("");
        assertTrue(Connector.getInstance().connect(item));
        // Delivers the queued connect, bond, firmware and battery broadcasts before they are
        // inspected.
        idle();

        Intent connected = last("ACTION_HELO_CONNECTED");
        assertEquals(MAC, connected.getStringExtra("HELO_MAC"));
        assertTrue(Connector.getInstance().checkDeviceName(connected.getStringExtra("source_device_type")));
        assertNotNull(last("ACTION_HELO_BONDED"));
        assertEquals(HeloBand.FIRMWARE, last("ACTION_HELO_FIRMWARE").getIntExtra("HELO_FIRMWARE", -1));
        assertNotNull(last("BATTERY"));
        // Checks the static battery value that the connector fills, in addition to the BATTERY
        // broadcast.
        assertEquals(85, Constants.BATTERY_VALUE.intValue());

        Connector.getInstance().startStepsHRDynamicMeasurement();
        // push takes a heart rate and a step count; they arrive as the string extras "96" and
        // "1200".
        band.push(96, 1200);
        idle();
        assertEquals("96", last("DYNAMIC_HR_MEASUREMENT").getStringExtra("HR_MEASUREMENT"));
        assertEquals("1200", last("DYNAMIC_STEPS_MEASUREMENT").getStringExtra("STEPS_MEASUREMENT"));
        band.push(104, 1275);
        idle();
        assertEquals("104", last("DYNAMIC_HR_MEASUREMENT").getStringExtra("HR_MEASUREMENT"));
        assertEquals("1275", last("DYNAMIC_STEPS_MEASUREMENT").getStringExtra("STEPS_MEASUREMENT"));

        Connector.getInstance().stopStepsHRDynamicMeasurement();
        // Snapshot of the broadcast count: after stopping, a push must add nothing, so the size
        // must stay equal.
        int count = received.size();
        band.push(110, 1300);
        idle();
        assertEquals(count, received.size());

        Connector.getInstance().disconnect();
        idle();
        assertNotNull(last("ACTION_HELO_DISCONNECTED"));
    }

    @Test
    public void signsInWithThePrintedPinAndRefusesAWrongOne() throws Exception {
        HeloServer server = HeloServer.start();
        assertFalse(Connector.getInstance().isLoggedIn());
        final List<String> outcome = new ArrayList<>();
        Connector.getInstance().login("+39", "3331234567", new ILoginCallback() {
            @Override
            public void onSuccess(long heloId) {
                outcome.add("success " + heloId);
            }

            @Override
            public void onPinverification() {
                outcome.add("pin");
            }

            @Override
            public void onFailure(String message) {
                outcome.add("failure " + message);
            }
        });
        // The first callback must ask for a PIN, not report success or failure.
        assertEquals("pin", await(outcome));
        String pin = null;
        for (String line : server.log()) {
            if (line.startsWith("this is your confidential PIN: ")) {
                // The prefix "this is your confidential PIN: " is 31 characters long, so
                // substring(31) keeps only the PIN; if several lines match, the last one wins.
                pin = line.substring(31);
            }
        }
        assertNotNull(pin);

        IPinCallback pinCallback = new IPinCallback() {
            @Override
            public void onSuccess(long heloId) {
                outcome.add("success " + heloId);
            }

            @Override
            public void onFailure(String message) {
                outcome.add("failure " + message);
            }
        };
        // A wrong PIN must fail with "Invalid PIN" and leave the user logged out.
        Connector.getInstance().verifyPin("00000", pinCallback);
        assertEquals("failure Invalid PIN", await(outcome));
        assertFalse(Connector.getInstance().isLoggedIn());

        Connector.getInstance().verifyPin(pin, pinCallback);
        String success = await(outcome);
        assertTrue(success, success.startsWith("success "));
        // substring(8) strips "success " (seven letters plus a space), leaving the heloId, which
        // must equal the value stored under UserIDHelo.
        assertEquals(success.substring(8), SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0"));
        assertTrue(Connector.getInstance().isLoggedIn());
    }

    @Test
    public void eachPpgMeasurementIsSavedToItsOwnFileWithItsOwnSamplesOnly() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "PWData");
        // Two rounds, each with its own samples; each saved file must hold only its own round's
        // values.
        for (String samples : new String[]{"1,2,3,4,5,", "6,7,8,9,10,"}) {
            BaseFragment.startReceiving(app);
            String frame = "";
            for (String sample : samples.split(",")) {
                // Each sample becomes a four-byte group with the value in the first byte, so 10
                // gives "0A 00 00 00 " and round one's frame starts "01 00 00 00 02 00 00 00 ".
                frame += String.format("%02X 00 00 00 ", Integer.parseInt(sample));
            }
            DataParser.getInstance().sendPwDataAll(app, frame);
            idle();
            BaseFragment.stopReceiving(app);
            File[] files = dir.listFiles();
            // Exactly one file per round; deleting it afterwards keeps the next round's listing to
            // its own file.
            assertEquals(1, files.length);
            assertEquals(samples, new String(Files.readAllBytes(files[0].toPath())));
            assertTrue(files[0].delete());
        }
    }

    /** Waits for the one callback, which arrives on the main looper. */
    private String await(List<String> outcome) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 seconds, idling the looper each time so the
        // callback can arrive.
        for (int i = 0; i < 1000 && outcome.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Exactly one callback is expected; removing it leaves the list empty for the next await.
        assertEquals(1, outcome.size());
        return outcome.remove(0);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent last(String action) {
        // Scans from the newest entry back, so the most recent broadcast of that action is
        // returned; if none exists, the AssertionError lists everything received.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getAction().equals("com.braveto.connector." + action)) {
                return received.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action + " in " + received);
    }
}
