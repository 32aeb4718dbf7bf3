/*
 * Callbacks for a scan: its start and finish, a found device, and a paired device not found.
 */
package com.braveto.connector;

public interface ScanCallBack {
    void onScanStarted();

    void onScanFinished();

    void onLedeviceFound(DeviceItem deviceItem);

    void onPairedDeviceNotFound();
}
