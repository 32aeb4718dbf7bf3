/*
 * Runs the same static receive-and-save pipeline for PW samples as the activity variant, but it
 * listens for a different action and takes the Context as a parameter of startReceiving and
 * stopReceiving. Callers must therefore pass the same context to both methods. Each broadcast
 * payload is split into five hex fields, each field is parsed to an int, and the results are
 * joined into a comma-terminated row that is appended to the static pwDataFileText. stopReceiving
 * unregisters the receiver, and then savePWData2File1 writes that text to a timestamped file on
 * external storage. Unlike the activity variant, parsePwdata returns 0 for a malformed field
 * instead of throwing.
 */
package com.braveto.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braveto.helofit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseFragment extends Fragment {

    /**
     * Used both as the filtered action and as the name of the string extra that carries the
     * payload.
     */
    private static final String ACTION_PWD = "com.braveto.connector" + ".ACTION_PWD";
    private View mOriginalContentView;
    private static Context mContext;
    private static volatile boolean isMeasuring;

    private static String saveFileTime;
    private static String pwDataFileText;

    /**
     * Static, so all fragment instances share the same parsed values, newest first; nothing in
     * this class clears the list.
     */
    private static ArrayList<Float> pwdataAllList = new ArrayList<>();
    private static List<String> pwDataSaveStr = new ArrayList<>();

    /**
     * The framework needs this public no-argument constructor to recreate the fragment;
     * getInstance only calls it.
     */
    public BaseFragment() {
    }

    public static BaseFragment getInstance() {
        return new BaseFragment();
    }

    /**
     * Registers with BAND_DATA_PERMISSION, so only senders holding it are delivered, and with a
     * null handler, so onReceive runs on the main thread. A null context throws
     * NullPointerException, which is logged and swallowed.
     */
    public static void startReceiving(Context context) {
        try {
            context.registerReceiver(BrReceiver, makeGattUpdateIntentFilter(), Constants.BAND_DATA_PERMISSION, null);
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Must get the same context that startReceiving used. Otherwise unregisterReceiver throws, and
     * because the save sits in the same try, nothing is written and the text stays pending.
     */
    public static void stopReceiving(Context context) {
        try {
            context.unregisterReceiver(BrReceiver);
            savePWData2File1();
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PWD);
        return intentFilter;

    }

    private static final BroadcastReceiver BrReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Receiver", "->Regiestered");
            final String action = intent.getAction();
            if (ACTION_PWD.equals(action)) {
                String s_PWData = intent.getStringExtra(ACTION_PWD);
                if (s_PWData != null) {
                    Log.e("pw", s_PWData);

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
                        // Each value is inserted at index 0, so once all five are in, index 0
                        // holds the field at offset 48 and index 4 the field at offset 0. The
                        // payload needs at least 48 characters. At exactly 48, substring(48) is
                        // empty, and the catch in parsePwdata turns it into 0.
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
                        String data1 = String.valueOf((int) ppg48);
                        String data2 = String.valueOf((int) ppg36);
                        String data3 = String.valueOf((int) ppg24);
                        String data4 = String.valueOf((int) ppg12);
                        String data5 = String.valueOf((int) ppg0);

                        // Listing data5 to data1 restores payload order: fields at offsets 0 to 48
                        // that parse to 10, 20, 30, 40, 50 produce "10,20,30,40,50,". The int cast
                        // truncates each value.
                        pwDataSaveStr.add(0, data5 + "," + data4 + "," + data3 + "," + data2 + "," + data1 + ",");
                    }

                    if (pwDataSaveStr.size() != 0) {

                        // Appends get(0), the row just built, but only if it is non-null,
                        // non-empty and not the text "null" in any case.
                        if (pwDataSaveStr.get(0) != null && !pwDataSaveStr.get(0).equalsIgnoreCase("") &&
                                !pwDataSaveStr.get(0).equalsIgnoreCase("null")) {
                            pwDataFileText = pwDataFileText == null ? pwDataSaveStr.get(0) : pwDataFileText + pwDataSaveStr.get(0);
                        }
                        Log.e("Receiver", "->Data added in data Array");
                    }
                }
            }
        }
    };

    /**
     * Takes an 11-character field such as "0A 0B 0C 0D", keeps characters 0-1, 3-4, 6-7 and 9-10
     * and joins them last pair first, giving "0D0C0B0A". These bytes go to HexUtil.getInt with
     * false and 4. Any exception, such as one from a field shorter than 11 characters, is logged
     * and yields 0, so one bad field does not stop the row.
     */
    protected static float parsePwdata(String pwdata) {
        int pwdataInt;
        try {
            String hex = pwdata.substring(9, 11) + pwdata.substring(6, 8) + pwdata.substring(3, 5)
                    + pwdata.substring(0, 2);
            Log.d("sqs", "hex:  " + hex);
            byte[] pwdatabytes = HexUtil.hexStringToBytes(hex);
            Log.d("sqs", "PPG+bytesToString:  " + HexUtil.bytesToHexString(pwdatabytes));
            pwdataInt = HexUtil.getInt(pwdatabytes, false, 4);
            Log.d("sqs", "PPG+bytesToInt" + pwdataInt);
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            return 0.0F;
        }

        return pwdataInt;
    }

    /**
     * Saving PW data in to file save
     */

    public static void savePWData2File1() {
        // The name has one-second resolution: two saves in the same second get the same name, and
        // FileOutputStream replaces the earlier file.
        saveFileTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        FileOutputStream fileOutputStream = null;
        try {

            if (pwDataFileText != null) {

                // The folder is PWData at the root of the primary external storage; it is created
                // along with any missing parents when absent.
                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PWData";

                File fileDirectory = new File(dirPath);
                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs();
                }
                File file = new File(dirPath, "pw" + saveFileTime + ".txt");

                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(pwDataFileText.getBytes());
                // The text is cleared only after write returns. If creating or writing the file
                // throws, the text is kept, and the next save writes it together with any newer
                // rows.
                pwDataFileText = null;

                Log.e("Receiver-->End", "File created");

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Receiver", e.toString());

        } finally {
            // Closing in finally releases the stream after both success and failure; close errors
            // are only logged.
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching (false) because the fragment manager adds the
        // returned view to the container itself. The reference is kept for getView.
        mOriginalContentView = inflater.inflate(R.layout.layout_base, container, false);
        return mOriginalContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View getView() {
        return mOriginalContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
