package com.braveto.connector;

import android.content.Context;
import android.content.Intent;

/**
 * Turns band frames ("XX " per byte, type in byte 3) into the connector's broadcasts.
 */
class DataParser {
    private static final String TAG = DataParser.class.getSimpleName();
    private static DataParser dataParser;

    static synchronized DataParser getInstance() {
        if (dataParser == null) {
            dataParser = new DataParser();
        }
        return dataParser;
    }

    /** One 4-byte little-endian sample, "XX XX XX XX". */
    int parseEcgAlldata(String sample) {
        return HexUtil.getInt(HexUtil.hexStringToBytes(sample.replace(" ", "")), true, 4);
    }

    /** Stored step segments (0x3E) arrive outside a session; nothing in the app reads them. */
    void loadScheduleData(String frame, Context context) {
        DebugLogger.d(TAG, "schedule data " + frame);
    }

    void dataMeasurementParser(String frame, Context context) {
        if (frame == null || frame.length() < 11) {
            return;
        }
        switch (frame.substring(9, 11)) {
            case "32":
                if (frame.length() >= 38) {
                    send(context, new Intent("com.braveto.connector.HR_MEASUREMENT").putExtra("HR_MEASUREMENT", Long.toString(valueAt9(frame))));
                }
                break;
            case "33":
                send(context, new Intent("com.braveto.connector.BATTERY").putExtra("BATTERY", Constants.BATTERY_VALUE.intValue()));
                break;
            default:
                DebugLogger.d(TAG, "not parsed " + frame);
                break;
        }
    }

    void sendEcg(Context context, String result, String ecgData) {
        send(context, new Intent("com.braveto.connector.ECG_MEASUREMENT").putExtra("ECG_RESULT", result).putExtra("ECG_DATA", ecgData));
    }

    /** The raw PPG frame text (five little-endian samples) under its own action name. */
    void sendPwDataAll(Context context, String frame) {
        send(context, new Intent("com.braveto.connector.ACTION_PWD").putExtra("com.braveto.connector.ACTION_PWD", frame));
    }

    /** Bytes 9 to 12, little-endian. */
    private long valueAt9(String frame) {
        return Long.parseLong(frame.substring(36, 38) + frame.substring(33, 35) + frame.substring(30, 32) + frame.substring(27, 29), 16);
    }

    private void send(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
