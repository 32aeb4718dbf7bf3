/*
 * Filters Bluetooth LE scan results by signal strength and by an exact, case-sensitive list of
 * advertised names. Each match becomes a DeviceItem for the ConnectionListener. GATT connection,
 * service discovery and characteristic events are passed to that same listener unchanged. The
 * instance scan filter reads the name list the constructor builds, so a scan must not report
 * devices before construction completes.
 */
package com.braveto.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;

import java.util.ArrayList;
import java.util.List;

class ConnectionCallBacks {

    private ConnectionListener connectionListener;
    private static ScanCallback sCallback;

    ConnectionCallBacks(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        // Fills the list the scan callback filters against; without this call deviceNames stays
        // null, and the first named device seen would throw a NullPointerException in
        // checkDeviceName.
        getDeviceNames();
    }

    private List<String> deviceNames;

    /**
     * Replaces deviceNames with a fresh list on each call; the constructor ignores the return
     * value and relies on the field.
     */
    private List<String> getDeviceNames() {
        deviceNames = new ArrayList<>();
        deviceNames.add("Helo");
        deviceNames.add("seedmorn");
        deviceNames.add("HeloHL01");
        deviceNames.add("HelolX");
        deviceNames.add("HeloHL02");
        deviceNames.add("HeloLX");
        deviceNames.add("HeloLX+");
        return deviceNames;
    }

    final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            // Drops weak advertisements: an rssi of -101 is ignored, while -100 passes.
            if (rssi >= -100) {
                // Devices with no advertised name are skipped. Matching is exact, so "helo" or
                // "Helo-1" do not pass.
                if (device.getName() != null && checkDeviceName(deviceNames, device.getName())) {
                    DeviceItem deviceItem = new DeviceItem();
                    deviceItem.setDeviceMac(device.getAddress());
                    deviceItem.setRssi(rssi);
                    deviceItem.setDeviceName(device.getName());
                    connectionListener.onDeviceFound(deviceItem);
                }
            }
        }
    };

    /**
     * Works without an instance by rebuilding its own copy of the same names on every call; a null
     * deviceName returns false because equals(null) is false.
     */
    public static boolean checkDeviceName(String deviceName) {
        ArrayList<String> deviceNames = new ArrayList<>();
        deviceNames.add("Helo");
        deviceNames.add("seedmorn");
        deviceNames.add("HeloHL01");
        deviceNames.add("HelolX");
        deviceNames.add("HeloHL02");
        deviceNames.add("HeloLX");
        deviceNames.add("HeloLX+");

        for (String name : deviceNames) {
            if (name.equals(deviceName)) return true;
        }
        return false;
    }

    /**
     * Returns true at the first exact match; an empty list always gives false.
     */
    private boolean checkDeviceName(List<String> deviceNamesToCompare, String deviceName) {
        for (String name : deviceNamesToCompare) {
            if (name.equals(deviceName)) return true;
        }
        return false;
    }

    /**
     * Each overridden GATT event goes to the listener with its original arguments, so interpreting
     * status and newState is left to the listener.
     */
    public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            connectionListener.onConnectionStateChange(gatt, status, newState);

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            connectionListener.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            connectionListener.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            connectionListener.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            connectionListener.onCharacteristicChanged(gatt, characteristic);
        }

    };
}
