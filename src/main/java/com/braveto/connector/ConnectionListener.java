package com.braveto.connector;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Listener of ConnectionCallBacks: the GATT events plus reads and found devices.
 */
interface ConnectionListener extends HeloGattCallBackListenter {
    void onDeviceFound(DeviceItem deviceItem);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
