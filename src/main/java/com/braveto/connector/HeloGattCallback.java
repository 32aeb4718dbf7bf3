/*
 * Adapts the framework's BluetoothGattCallback class to the HeloGattCallBackListenter interface:
 * each of the four overridden events calls the listener with exactly the same arguments. Events
 * not overridden here, such as characteristic reads or descriptor writes, keep the base class's
 * empty handling and reach no listener.
 */
package com.braveto.connector;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Passes every GATT event NewScanBLE uses to its listener unchanged.
 */
class HeloGattCallback extends BluetoothGattCallback {
    /**
     * Set once in the constructor; with a null listener, every forwarded event would throw a
     * NullPointerException.
     */
    private final HeloGattCallBackListenter listener;

    HeloGattCallback(HeloGattCallBackListenter listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        listener.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        listener.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        listener.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        listener.onCharacteristicChanged(gatt, characteristic);
    }
}
