/*
 * Runs one timed BLE scan. startScan stores the adapter, starts the legacy LE scan and posts
 * finishScan on the main looper, so after SCAN_TIME the scan stops and onScanFinished fires. Each
 * advertisement in between goes to onLedeviceFound with its RSSI, and the scan record is dropped.
 * stopScan cancels the pending timeout before stopping, so a stop by the caller never ends in
 * onScanFinished.
 */
package com.braveto.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a BLE scan for a fixed time, reporting each advertisement, then reports the end.
 */
class BleCompatScanner {
    /**
     * In milliseconds: 10000 ms is a 10 s scan.
     */
    private static final long SCAN_TIME = 10000;
    private final BleCompatScannerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            callback.onLedeviceFound(device, rssi);
        }
    };

    private final Runnable finishScan = new Runnable() {
        @Override
        public void run() {
            // Uses the adapter stored by startScan. The removeCallbacks inside stopScan is
            // harmless here because this runnable is already running.
            stopScan(adapter);
            callback.onScanFinished();
        }
    };

    BleCompatScanner(BleCompatScannerCallback callback) {
        this.callback = callback;
    }

    void startScan(BluetoothAdapter adapter) {
        this.adapter = adapter;
        adapter.startLeScan(leScanCallback);
        callback.onScanStarted();
        handler.postDelayed(finishScan, SCAN_TIME);
    }

    void stopScan(BluetoothAdapter adapter) {
        handler.removeCallbacks(finishScan);
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
    }
}
