package com.braveto.connector;

/**
 * Hex text and byte conversions.
 */
public class HexUtil {

    /** "0A1B" to {0x0A, 0x1B}; the text has no spaces. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** {0x0A, 0x1B} to "0A1B". */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /** The first length bytes as an int, least significant byte first when littleEndian. */
    public static int getInt(byte[] bytes, boolean littleEndian, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (bytes[littleEndian ? length - 1 - i : i] & 0xFF);
        }
        return value;
    }
}
