package com.braveto.connector;

/**
 * One queued chunk to write to the band.
 */
class WriteProperties {
    private final byte[] data;

    WriteProperties(byte[] data) {
        this.data = data;
    }

    byte[] getData() {
        return data;
    }
}
