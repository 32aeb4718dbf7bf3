/*
 * Collects PW samples from broadcasts into a comma-separated text buffer and writes that buffer to
 * a timestamped file on external storage. All state is static, so every instance and caller shares
 * one receiver, one value list and one pending text. onCreate stores the activity as the context
 * that the static start and stop methods use. startReceiving registers the receiver, and each
 * matching broadcast parses five hex fields and appends one row to pwDataFileText. stopReceiving
 * unregisters the receiver and flushes that text through savePWData2File1, which clears it after a
 * successful write.
 */
package com.braveto.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Serves both as the broadcast action the filter matches and as the name of the string extra
     * that carries the sample payload.
     */
    private final static String ACTION_MAIN_DATA_PW = "com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW";

    private static volatile boolean isMeasuring;

    /**
     * Holds every parsed value received, newest first; nothing in this class clears it, so it
     * gains five entries per broadcast for the life of the process.
     */
    private static ArrayList<Float> pwdataAllList = new ArrayList<>();
    /**
     * Holds one comma-terminated row per broadcast, inserted at index 0, so the row just built is
     * always get(0).
     */
    private static List<String> pwDataSaveStr = new ArrayList<>();
    /**
     * Concatenation of all rows since the last successful save; null means nothing is pending, and
     * savePWData2File1 then writes nothing.
     */
    private static String pwDataFileText;
    /**
     * Set by onCreate; startReceiving and stopReceiving use it, so an instance must have been
     * created first, otherwise the NullPointerException is caught and only logged.
     */
    private static Context mContext;
    private static String saveFileTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MAIN_DATA_PW);
        return intentFilter;

    }

    /**
     * Registers the shared receiver with BAND_DATA_PERMISSION, so only senders holding that
     * permission reach it, and with a null handler, so onReceive runs on the main thread. Any
     * failure is logged and swallowed.
     */
    public static void startReceiving() {
        try {
            mContext.registerReceiver(BrReceiver, makeGattUpdateIntentFilter(), Constants.BAND_DATA_PERMISSION, null);
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Unregistering and saving share one try: if the receiver was not registered,
     * unregisterReceiver throws, the save is skipped and pwDataFileText stays pending.
     */
    public static void stopReceiving() {
        try {
            mContext.unregisterReceiver(BrReceiver);
            savePWData2File1();
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    private static final BroadcastReceiver BrReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Receiver", "->Regiestered");
            final String action = intent.getAction();
            // The payload needs at least 59 characters: five 11-character fields at offsets 0, 12,
            // 24, 36 and 48, with one skipped separator between them. A shorter string throws
            // StringIndexOutOfBoundsException from substring or parsePwdata, and nothing here
            // catches it.
            if (ACTION_MAIN_DATA_PW.equals(action)) {
                String s_PWData = intent.getStringExtra(ACTION_MAIN_DATA_PW);
                if (s_PWData != null) {
                    Log.e("Receiver", "->Getting PW Data");
                    if (pwdataAllList == null) {
                        Log.e("Receiver", "->Adding Pw data");
                        pwdataAllList.add(parsePwdata(s_PWData.substring(48)));
                        pwdataAllList.add(parsePwdata(s_PWData.substring(36, 47)));
                        pwdataAllList.add(parsePwdata(s_PWData.substring(24, 35)));
                        pwdataAllList.add(parsePwdata(s_PWData.substring(12, 23)));
                        pwdataAllList.add(parsePwdata(s_PWData.substring(0, 11)));
                        float ppg48 = pwdataAllList.get(0);
                        float ppg36 = pwdataAllList.get(1);
                        float ppg24 = pwdataAllList.get(2);
                        float ppg12 = pwdataAllList.get(3);
                        float ppg0 = pwdataAllList.get(4);
                        String data1 = String.valueOf((int) ppg48);
                        String data2 = String.valueOf((int) ppg36);
                        String data3 = String.valueOf((int) ppg24);
                        String data4 = String.valueOf((int) ppg12);
                        String data5 = String.valueOf((int) ppg0);

                        pwDataSaveStr.add(0, data1 + "," + data2 + "," + data3 + "," + data4 + "," + data5 + ",");

                    } else {
                        Log.e("Receiver", "-> Re adding PW data");
                        // Each value is inserted at index 0, so after the five calls index 0 holds
                        // the field at offset 48 and index 4 the field at offset 0; the reads
                        // below take exactly these five newest values.
                        pwdataAllList.add(0, parsePwdata(s_PWData.substring(0, 11)));
                        pwdataAllList.add(0, parsePwdata(s_PWData.substring(12, 23)));
                        pwdataAllList.add(0, parsePwdata(s_PWData.substring(24, 35)));
                        pwdataAllList.add(0, parsePwdata(s_PWData.substring(36, 47)));
                        pwdataAllList.add(0, parsePwdata(s_PWData.substring(48)));
                        float ppg48 = pwdataAllList.get(0);
                        float ppg36 = pwdataAllList.get(1);
                        float ppg24 = pwdataAllList.get(2);
                        float ppg12 = pwdataAllList.get(3);
                        float ppg0 = pwdataAllList.get(4);
                        // The int cast truncates each value toward zero before it is formatted.
                        String data1 = String.valueOf((int) ppg48);
                        String data2 = String.valueOf((int) ppg36);
                        String data3 = String.valueOf((int) ppg24);
                        String data4 = String.valueOf((int) ppg12);
                        String data5 = String.valueOf((int) ppg0);

                        // Writing data5 first restores payload order: fields at offsets 0 to 48
                        // that parse to 1, 2, 3, 4, 5 give "1,2,3,4,5,". Rows end in a comma with
                        // no line break, so the file is one continuous comma-separated run.
                        pwDataSaveStr.add(0, data5 + "," + data4 + "," + data3 + "," + data2 + "," + data1 + ",");
                    }

                    if (pwDataSaveStr.size() != 0) {
                        // Appends only get(0), the row just built, never the older rows.
                        pwDataFileText = pwDataFileText == null ? pwDataSaveStr.get(0) : pwDataFileText + pwDataSaveStr.get(0);
                        Log.e("Receiver", "->Data added in data Array");
                    }
                }
            }
        }
    };

    /**
     * Keeps characters 0-1, 3-4, 6-7 and 9-10 of an 11-character field and joins the pairs last
     * first, so "01 02 03 04" becomes "04030201". The resulting bytes go to HexUtil.getInt with
     * false and 4, and the int it returns is widened to float. Nothing here catches exceptions, so
     * a field shorter than 11 characters throws into onReceive.
     */
    protected static float parsePwdata(String data) {

        String pwdata = data.substring(9, 11) + data.substring(6, 8) + data.substring(3, 5)
                + data.substring(0, 2);
        Log.d("sqs", "hex:  " + pwdata);
        byte[] pwdatabytes = HexUtil.hexStringToBytes(pwdata);
        Log.d("sqs", "PPG+bytesToString:  " + HexUtil.bytesToHexString(pwdatabytes));
        int pwdataInt = HexUtil.getInt(pwdatabytes, false, 4);
        Log.d("sqs", "PPG+bytesToInt" + pwdataInt);
        return pwdataInt;
    }

    /**
     * Saving PW data in to file save
     * */

    public static void savePWData2File1() {
        // The name has one-second resolution. Two saves within the same second get the same name,
        // and the FileOutputStream below replaces the earlier file.
        saveFileTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",
                Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        FileOutputStream fileOutputStream = null;
        try {

            if (pwDataFileText != null) {

                // The folder is PWData at the root of the primary external storage; mkdirs also
                // creates any missing parent folders.
                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PWData";

                File fileDirectory = new File(dirPath);
                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs();
                }
                File file = new File(dirPath, "pw" + saveFileTime + ".txt");

                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(pwDataFileText.getBytes());
                // The text is cleared only after write returns. If opening or writing the file
                // throws, the text stays pending, and the next save writes it together with any
                // newer rows.
                pwDataFileText = null;

                Log.e("Receiver", "File created");

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Receiver", e.toString());

        } finally {
            // Closing in finally releases the stream after both success and failure; an error on
            // close is only logged.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Receiver", e.toString());
                }
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("LogFor Receiver", "un----Registered");
        try {
            // unregisterReceiver throws for a receiver that is not registered; that exception is
            // logged and ignored, so destroying an activity that never started receiving does not
            // crash.
            unregisterReceiver(BrReceiver);
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }


}
