/*
 * Receives BleCompatScanner's events: the scan's start, its timed end, and each advertising device
 * with its RSSI.
 */
package com.braveto.connector;

import android.bluetooth.BluetoothDevice;

interface BleCompatScannerCallback {
    void onScanStarted();

    void onScanFinished();

    void onLedeviceFound(BluetoothDevice bluetoothDevice, int rssi);
}
