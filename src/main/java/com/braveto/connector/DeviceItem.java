/*
 * A mutable bean for a scanned or chosen device.
 */
package com.braveto.connector;

/**
 * A Helo device seen or chosen by the app. Two items are equal when their MACs are.
 */
public class DeviceItem {
    private String deviceMac;
    private String deviceName;
    private int rssi;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null MAC into "null", so two items without MACs are equal. Name
        // and RSSI are ignored, so the same device seen twice with different RSSI still matches.
        return o instanceof DeviceItem && String.valueOf(deviceMac).equals(String.valueOf(((DeviceItem) o).deviceMac));
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, keeping the two consistent for sets and
        // maps.
        return String.valueOf(deviceMac).hashCode();
    }
}
