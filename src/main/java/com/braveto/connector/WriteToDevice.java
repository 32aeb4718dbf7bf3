/*
 * Static helpers that each wrap one command into a frame through write and send it as a single
 * characteristic write. They return whether the write was started, and the int variants map that
 * to 1 or 0. Token delivery has three steps: getDecryTokenContent cuts the token into 16-byte
 * chunks in NewScanBLE.writeQueue, startSendDecryToken announces the total length, and
 * sendDecryTokenContent sends one chunk per frame. Android refuses a new write while one is
 * pending, so each chunk must wait for the previous write to finish.
 */
package com.braveto.connector;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * Writes command frames to the band's tx characteristic (0020 of service 1aabcdef).
 * Frame: byte 0 = 0xAB, byte 2 = payload length, byte 3 = type, payload from byte 5.
 * NewScanBLE.callNextWrite picks the next step of the bind chain by the type just written:
 * 0x12 load code, 0x1D/0x1E token, 0x1A bind ack, 0x1C match info, 0x1B second match, 0x14 time.
 */
class WriteToDevice {
    private static final String SERVICE = "1aabcdef-1111-2222-0000-facebeadaaaa";
    private static final String TX = "facebead-ffff-eeee-0020-facebeadaaaa";
    /**
     * The token chunk size: a 40-byte token gives chunks of 16, 16 and 8 bytes.
     */
    private static final int CHUNK = 16;

    private static boolean write(BluetoothGatt gatt, int type, byte... payload) {
        // With no connection or no service yet, nothing is sent and false is returned.
        if (gatt == null || gatt.getService(UUID.fromString(SERVICE)) == null) {
            return false;
        }
        BluetoothGattCharacteristic tx = gatt.getService(UUID.fromString(SERVICE)).getCharacteristic(UUID.fromString(TX));
        if (tx == null) {
            return false;
        }
        // Bytes 1 and 4 stay 0. For example, type 0x1A with payload 01 gives the frame AB 00 01 1A
        // 00 01.
        byte[] frame = new byte[5 + payload.length];
        frame[0] = (byte) 0xAB;
        // The length takes one byte, so payloads are meant to be at most 255 bytes; token chunks
        // are at most 16.
        frame[2] = (byte) payload.length;
        frame[3] = (byte) type;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        tx.setValue(frame);
        // Reports only whether the write was started. Whether the band accepted it arrives later
        // through onCharacteristicWrite.
        return gatt.writeCharacteristic(tx);
    }

    private static int result(boolean written) {
        return written ? 1 : 0;
    }

    static int ackForBindRequest(int option, BluetoothGatt gatt) {
        return result(write(gatt, 0x1A, (byte) option));
    }

    static void initDeviceLoadCode(BluetoothGatt gatt) {
        write(gatt, 0x12);
    }

    static void getDecryTokenContent(byte[] token) {
        // Cleared first, so no chunks from an earlier token are left in the queue.
        NewScanBLE.writeQueue.clear();
        for (int i = 0; i < token.length; i += CHUNK) {
            NewScanBLE.writeQueue.add(new WriteProperties(Arrays.copyOfRange(token, i, Math.min(token.length, i + CHUNK))));
        }
    }

    static void startSendDecryToken(int length, BluetoothGatt gatt) {
        // The length is sent as two little-endian bytes: 300 (0x012C) is sent as 2C 01.
        write(gatt, 0x1D, (byte) length, (byte) (length >> 8));
    }

    static void sendDecryTokenContent(byte[] chunk, BluetoothGatt gatt) {
        write(gatt, 0x1E, chunk);
    }

    static String bytesToHexString(byte[] bytes) {
        return HexUtil.bytesToHexString(bytes);
    }

    static void matchInfo(String phoneMacHex, BluetoothGatt gatt) {
        // Takes the MAC as hex without colons; "AABBCCDDEEFF" becomes a 6-byte payload.
        write(gatt, 0x1C, HexUtil.hexStringToBytes(phoneMacHex));
    }

    static void secondMach(int option, BluetoothGatt gatt) {
        write(gatt, 0x1B, (byte) option);
    }

    static int UpdateNewTime(BluetoothGatt gatt) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1. The year is sent as its offset from 2000 so it
        // fits in one byte, and every field uses the phone's default time zone.
        return result(write(gatt, 0x14, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)));
    }

    static int stopMeasuring(BluetoothGatt gatt) {
        return result(write(gatt, 0x35));
    }

    static void unbindDevice(BluetoothGatt gatt) {
        write(gatt, 0x38);
    }

    static boolean heartRate(BluetoothGatt gatt) {
        return write(gatt, 0x32);
    }

    static boolean measureHr(BluetoothGatt gatt) {
        return write(gatt, 0x32);
    }

    static boolean getBattery(BluetoothGatt gatt) {
        return write(gatt, 0x33);
    }

    static boolean measureBp(BluetoothGatt gatt) {
        return write(gatt, 0x41);
    }

    static boolean measureECG(BluetoothGatt gatt) {
        return write(gatt, 0x42);
    }

    static boolean measureBr(BluetoothGatt gatt) {
        return write(gatt, 0x3D);
    }

    static boolean measureMF(BluetoothGatt gatt) {
        return write(gatt, 0x3B);
    }

    static boolean getSteps(BluetoothGatt gatt) {
        return write(gatt, 0x31);
    }

    static boolean getUVMeasurement(BluetoothGatt gatt) {
        return write(gatt, 0x45);
    }

    static boolean getOxygenMeasurement(BluetoothGatt gatt) {
        return write(gatt, 0x46);
    }

    static boolean measurePW(BluetoothGatt gatt) {
        return write(gatt, 0x47);
    }

    /** option 1 starts, 0 stops the live heart-rate and steps stream. */
    static boolean dynamicStepsHeartRateMeasure(int option, BluetoothGatt gatt) {
        return write(gatt, 0x34, (byte) option);
    }

    static int bpReset(BluetoothGatt gatt) {
        return result(write(gatt, 0x40));
    }

    static int sleepTime(BluetoothGatt gatt) {
        return result(write(gatt, 0x44));
    }

    static int sendReviseAutoTime(BluetoothGatt gatt, int value) {
        // Only the low byte of value is sent.
        return result(write(gatt, 0x36, (byte) value));
    }

    static boolean setCharacteristicNotification(BluetoothGatt gatt, String service, String characteristic, boolean enable) {
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(UUID.fromString(service));
        BluetoothGattCharacteristic gattCharacteristic = gattService == null ? null : gattService.getCharacteristic(UUID.fromString(characteristic));
        // Returns false when the gatt, service or characteristic is missing, or when the framework
        // refuses. Android's setCharacteristicNotification itself only switches local delivery of
        // changes.
        return gattCharacteristic != null && gatt.setCharacteristicNotification(gattCharacteristic, enable);
    }
}
