package com.braveto.connector;

import android.bluetooth.BluetoothAdapter;

class BleHelper {

    /** The phone's own Bluetooth MAC as 6 bytes; Android 6+ reports 02:00:00:00:00:00. */
    static byte[] getSelfBlueMac() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String mac = adapter == null ? null : adapter.getAddress();
        return HexUtil.hexStringToBytes((mac == null ? "02:00:00:00:00:00" : mac).replace(":", ""));
    }
}
