/*
 * Four GATT events with BluetoothGattCallback's own signatures, so HeloGattCallback can forward
 * each one without conversion. ConnectionListener adds characteristic reads and found devices on
 * top of this set.
 */
package com.braveto.connector;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives the GATT events that HeloGattCallback forwards.
 */
interface HeloGattCallBackListenter {
    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
