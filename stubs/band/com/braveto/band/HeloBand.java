// Stand-in for the Helo wristband: a GATT peripheral on Robolectric's ShadowBluetoothDevice and
// ShadowBluetoothGatt. It offers the three Helo services, answers each write of the bind chain
// (bind request, match result, firmware version, battery) and, while the app's live mode is on,
// sends heart-rate and cumulative step frames once a second and on each push().
// Frames: byte 3 = type, bytes 5-8 and 9-12 = little-endian values, as NewScanBLE parses them.
package com.braveto.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HeloBand {
    public static final String NAME = "Helo";
    public static final int FIRMWARE = 0x0102;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int tokenLeft;
    private boolean streaming;
    private int heartRate = 72;
    private long steps;
    private int battery = 85;
    private int matchResult = 1;

    /** Makes the band with this MAC (upper case) reachable through BluetoothAdapter.getRemoteDevice, bonded to the phone. */
    public static HeloBand install(String mac) {
        final HeloBand band = new HeloBand();
        ShadowBluetoothDevice device = Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        device.setName(NAME);
        device.setBondState(BluetoothDevice.BOND_BONDED);
        device.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                band.attach(gatt);
            }
        });
        return band;
    }

    /** Sets the live heart rate and the cumulative step count; sent at once while live mode is on. Any thread. */
    public void push(final int heartRate, final long steps) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HeloBand.this.heartRate = heartRate;
                HeloBand.this.steps = steps;
                if (streaming) {
                    sendLive();
                }
            }
        });
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /** The match result the band answers (1 = matched; anything else tells the app the band was reset). */
    public void setMatchResult(int matchResult) {
        this.matchResult = matchResult;
    }

    private void attach(final BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = Shadows.shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        streaming = false;
        shadow.addDiscoverableService(service(shadow, "1aabcdef-1111-2222-0000-facebeadaaaa", 0x0010, 0x0020));
        shadow.addDiscoverableService(service(shadow, "0aabcdef-1111-2222-0000-facebeadaaaa", 0x0001, 0x0003, 0x0005));
        shadow.addDiscoverableService(service(shadow, "2aabcdef-1111-2222-0000-facebeadaaaa", 0x0100, 0x0200));
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] written = c.getValue().clone();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(written);
                    }
                });
                app.onCharacteristicWrite(g, c, status);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                newGatt.connect();
            }
        });
    }

    /** 0x0020 takes writes; every other characteristic notifies without a CCCD write. */
    private BluetoothGattService service(ShadowBluetoothGatt shadow, String uuid, int... ids) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int id : ids) {
            boolean write = id == 0x0020;
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(String.format("facebead-ffff-eeee-%04x-facebeadaaaa", id)),
                    write ? BluetoothGattCharacteristic.PROPERTY_WRITE : BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    write ? BluetoothGattCharacteristic.PERMISSION_WRITE : BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
            characteristics.put(id, c);
        }
        return service;
    }

    private void answer(byte[] written) {
        switch (written[3]) {
            case 0x1D: // token length
                tokenLeft = (written[5] & 0xFF) | (written[6] & 0xFF) << 8;
                if (tokenLeft <= 0) notify(0x0010, frame(0x23, 0, 0));
                break;
            case 0x1E: // token chunk; when complete, ask the phone to bind
                tokenLeft -= written.length - 5;
                if (tokenLeft <= 0) notify(0x0010, frame(0x23, 0, 0));
                break;
            case 0x1C: // match info: the match result
                notify(0x0010, frame(0x37, matchResult, 0));
                break;
            case 0x14: // time set: report firmware and battery
                notify(0x0100, frame(0x39, FIRMWARE, 0));
                notify(0x0001, frame(0x33, battery, 0));
                break;
            case 0x33:
                notify(0x0001, frame(0x33, battery, 0));
                break;
            case 0x32:
                notify(0x0001, frame(0x32, 0, heartRate));
                break;
            case 0x31:
                notify(0x0003, frame(0x31, 0, steps));
                break;
            case 0x34: // live mode on (1) or off (0)
                streaming = written[5] == 1;
                handler.removeCallbacks(stream);
                if (streaming) stream.run();
                break;
            case 0x38:
                notify(0x0010, frame(0x38, 1, 0));
                break;
        }
    }

    private final Runnable stream = new Runnable() {
        @Override
        public void run() {
            if (streaming && Shadows.shadowOf(gatt).isConnected()) {
                sendLive();
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void sendLive() {
        notify(0x0001, frame(0x32, 0, heartRate));
        notify(0x0003, frame(0x31, 0, steps));
    }

    private void notify(int id, byte[] frame) {
        if (gatt == null || !Shadows.shadowOf(gatt).isConnected()) {
            return;
        }
        BluetoothGattCharacteristic c = characteristics.get(id);
        c.setValue(frame);
        app.onCharacteristicChanged(gatt, c);
    }

    private static byte[] frame(int type, long at5, long at9) {
        byte[] frame = new byte[13];
        frame[0] = (byte) 0xAB;
        frame[2] = 8;
        frame[3] = (byte) type;
        for (int i = 0; i < 4; i++) {
            frame[5 + i] = (byte) (at5 >> 8 * i);
            frame[9 + i] = (byte) (at9 >> 8 * i);
        }
        return frame;
    }
}
