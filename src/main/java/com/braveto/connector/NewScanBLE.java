/*
 * Keeps one shared Bluetooth LE link to a wrist device. A scan collects advertisers whose name is
 * on a fixed list. When the scan ends, it either reports the strongest one or reconnects to the
 * MAC stored under "mac"; connection-state callbacks then set the GlobalData flags, discover
 * services and enable notifications. Each completed characteristic write is fed back into
 * callNextWrite, whose byte 3 picks the next command, so the start-up handshake runs as a chain of
 * writes. Incoming notifications are turned into a string of "XX " hex tokens and routed by
 * service and characteristic UUID to bind, firmware, ECG, PPG or measurement handlers, which
 * broadcast intents or pass frames to DataParser. A measurement request raises a flag, and the
 * first matching frame arms a delayed Runnable that hands the latest frame to DataParser and
 * lowers the flags again.
 */
package com.braveto.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NewScanBLE implements HeloGattCallBackListenter, BleCompatScannerCallback {
    /**
     * The single instance built by getInstance; it keeps the Context passed on the first call, and
     * later contexts are ignored.
     */
    private static NewScanBLE scanBLE;
    /**
     * Static FIFO of token chunks. callNextWrite removes one chunk each time a 0x1D or 0x1E write
     * completes, so chunks go out in insertion order. It is created only if still null when the
     * constructor runs.
     */
    public static Queue<WriteProperties> writeQueue;
    private static Handler mMatchHandler;
    /**
     * Monitor taken by getInstance around its second null check, so concurrent first calls
     * construct under one lock.
     */
    private static String LOCK = "lock";
    private static String WRTAG = "Wrtag";
    private static final String TAG = NewScanBLE.class.getSimpleName();
    private final int leScanTime = 10000;
    Context context;
    private BleCompatScanner bleCompatScanner;
    private HeloGattCallback heloGattCallback;
    /**
     * Devices seen in the current scan, one entry per DeviceItem.equals match. scan creates it,
     * and connectNearestDevice empties it after each decision. It stays null until the first scan.
     */
    private ArrayList<DeviceItem> mDevices;
    private BluetoothAdapter bluetoothAdapter;
    private ScanCallBack scanCallBack;
    /**
     * The current link, replaced on each connect. onConnectionStateChange nulls it only when the
     * dropped link is this one. WriteToDevice commands receive it, so calls made before any
     * connection pass null.
     */
    private BluetoothGatt bluetoothGatt;
    private Context mContext;
    private static volatile boolean isMeasuring=false;
    byte[] decode;

    /************************************
     * ecg data
     ******************************************/
    private StringBuilder ecgVideo = new StringBuilder();
    /**
     * Last frame of type 42, sent together with the sample string when the ECG timer fires, then
     * reset to empty.
     */
    private String ecgdata = "";
    private String saveFileTime;
    /**
     * Latest frame per measurement type. Each later frame overwrites the earlier one, so the timer
     * Runnable parses only the last frame seen in its window.
     */
    private String bpData = "";
    private String hrData = "";
    private String moodData = "";
    private String fatigueData = "";
    private String brData = "";

    /**
     * Advertised names accepted during scanning, filled by getDeviceNames in the constructor.
     */
    private List<String> heloDeviceNames = new ArrayList<>();
    /**
     * True while a measurement's delayed Runnable is posted; it keeps later frames of the same
     * type from posting a second one.
     */
    private boolean isEcgRunning = false;
    private boolean isSleepRunning = false;
    private boolean isBpRunning = false;
    private boolean isHrRunning = false;
    private boolean isMoodRunning = false;
    private boolean isFatigueRunning = false;
    private boolean isBrRunning = false;

    /**
     * Raised by a successful measure request and lowered by the matching Runnable. BP, breath and
     * fatigue frames are stored only while their flag is up. HR and mood frames are stored
     * regardless, but they arm the timer only while the flag is set.
     */
    private boolean hrMeasure = false;
    private boolean brMeasure = false;
    private boolean ecgMeasure = false;
    private boolean moodMeasure = false;
    private boolean fatigueMeasure = false;
    private boolean bpMeasure = false;
    private boolean stepsMeasure = false;

    /**
     * Handler is used to support the pending commands to Helo device for each measurement
     */
    private Handler ecgHandler = new Handler();
    /**
     * Each Handler uses the no-argument constructor, so it posts to the Looper of the thread that
     * first builds this singleton. That thread must have a Looper, or construction throws.
     */
    private Handler bpHandler = new Handler();
    private Handler hrHandler = new Handler();
    private Handler sleepHandler = new Handler();
    private Handler moodHandler = new Handler();
    private Handler fatigueHandler = new Handler();
    private Handler brHandler = new Handler();

    /**
     * MAC strings decoded from the JSON list under "macdevicekey". The list stays empty when the
     * preference is absent or fails to parse.
     */
    private List<String> allowedHeloDevices = new ArrayList<>();
    private String br = "";
    private ArrayList<Float> pwdataAllList = new ArrayList<>();
    private List<String> pwDataSaveStr = new ArrayList<>();
    private String pwDataFileText = null;
    public boolean isHeart = false;
    public boolean isMatchInfo = false;
    public String connectionState = "";

    /**
     * The scanner and the GATT callback both get this object as their listener, so scan and link
     * events come back through the override methods at the end of the class.
     */
    private NewScanBLE(Context context) {
        this.context = context;
        mContext = context;
        if (writeQueue == null) {
            writeQueue = new LinkedList<WriteProperties>();
        }

        bleCompatScanner = new BleCompatScanner(this);
        heloGattCallback = new HeloGattCallback(this);
        getDeviceNames();
        getAllowedHeloDevices();
    }

    /**
     * Double-checked creation: the unlocked check skips locking once the instance exists, and the
     * locked check stops a second construction when two first calls race.
     */
    public static NewScanBLE getInstance(Context context) {
        if (scanBLE == null) {
            synchronized (LOCK) {
                if (scanBLE == null) {
                    scanBLE = new NewScanBLE(context);
                }
            }
        }
        return scanBLE;
    }

    /**
     * Does nothing while GlobalData forbids searching or a link is up. Otherwise it starts a fresh
     * device list and re-reads the adapter, so results from an earlier scan never count toward the
     * next choice made in connectNearestDevice.
     */
    public void scan(ScanCallBack scanCallBack) {
        if (!GlobalData.canSearchNewDevice || GlobalData.status_Connected) {
            return;
        }

        this.scanCallBack = scanCallBack;
        mDevices = new ArrayList<>();
        getDefaultBTadapter();
        startScan();
    }

    /**
     * Any current link is dropped first. The result is false when there is no adapter or
     * connectGatt returns null. True only means the attempt started; the outcome arrives in
     * onConnectionStateChange.
     */
    public boolean connect(DeviceItem deviceItem) {

        if (GlobalData.status_Connected) {
            disconnect();
        }
        return connectToDevice(deviceItem);
    }

    /**
     * Only when WriteToDevice.ackForBindRequest(0, ...) returns 1 does it broadcast the unbonded
     * action and drop the link; any other result leaves the link up and sends nothing.
     */
    public void disconnectDevice() {
        if (WriteToDevice.ackForBindRequest(0, bluetoothGatt) == 1) {
            sendBroadcast("com.braveto.connector.ACTION_HELO_UNBONDED");
            disconnect();
        }
    }

    private void startScan() {

        bleCompatScanner.startScan(bluetoothAdapter);
    }

    /**
     * Guards the case where no adapter has been fetched yet.
     */
    private void stopScan() {
        if (bluetoothAdapter != null) {
            bleCompatScanner.stopScan(bluetoothAdapter);
        }
    }


    /**
     * Reads the adapter from the system BluetoothManager; it can be null on hardware without
     * Bluetooth, which the callers check.
     */
    private void getDefaultBTadapter() {

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }


    /**
     * Runs when a scan ends. With no stored MAC, it offers the strongest valid device to the
     * callback or rescans. With a stored MAC, it connects straight away if that device was seen,
     * or reports it missing and rescans, so this repeats each scan until the device appears or the
     * MAC is cleared.
     */
    private void connectNearestDevice() {

        if (bluetoothAdapter == null) {
            return;
        }

        String mac = "";


        try {
            mac = SafePreferences.getInstance().getStringFromSecurePref("mac", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (mac) {
            case "":

                scanCallBack.onScanFinished();
                // Example: devices at -70 and -55 dBm with valid MACs give maxDeviceRssi -70, then
                // -55, so the -55 device is offered.
                int maxDeviceRssi = -100;
                String maxDeviceMac = "";
                DeviceItem deviceItem = null;
                for (DeviceItem item : mDevices) {
                    // The comparison is strict, so a device at exactly -100 is never picked and
                    // the first of two equal RSSIs stays. Names that fail the MAC pattern are
                    // skipped.
                    if (item.getRssi() > maxDeviceRssi && checkMAC(item.getDeviceMac())) {
                        maxDeviceRssi = item.getRssi();
                        maxDeviceMac = item.getDeviceMac();
                        deviceItem = item;
                        item.getDeviceName();
                    }
                }
                // An empty MAC means no candidate passed both checks, so scanning restarts instead
                // of reporting.
                if (maxDeviceMac.equals("")) {
                    startScan();
                } else {
                    scanCallBack.onLedeviceFound(deviceItem);
                    GlobalData.canSearchNewDevice = true;
                }
                mDevices.clear();

                break;
            default:
                DeviceItem item = new DeviceItem();
                item.setDeviceMac(mac);
                // contains relies on DeviceItem.equals against an item that holds only the MAC.
                if (mDevices.contains(item)) {
                    // The MAC is already stored, so this path connects without saving it again,
                    // then stops scanning.
                    bluetoothGatt = bluetoothAdapter.getRemoteDevice(mac).connectGatt(context, false, heloGattCallback);
                    mDevices.clear();
                    stopScan();
                } else {
                    scanCallBack.onPairedDeviceNotFound();
                    mDevices.clear();
                    startScan();
                }

                break;
        }


    }

    /**
     * Saves the MAC only when connectGatt returns a link. That stored MAC later drives automatic
     * rescans after a drop and the reconnect branch of connectNearestDevice.
     */
    private boolean connectToDevice(DeviceItem deviceItem) {
        getDefaultBTadapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(deviceItem.getDeviceMac()).connectGatt(context, false, heloGattCallback);

        if (bluetoothGatt != null) {

            SafePreferences.getInstance().saveStringToSecurePref("mac", deviceItem.getDeviceMac());
            return true;
        }

        return false;
    }


    /**
     * Accepts exactly six pairs of hex digits joined by five colons, in either case. A value
     * without colons, or with a seventh pair, fails because matches() needs the whole string to
     * fit.
     */
    private boolean checkMAC(String mac) {
        String regex = "[0-9a-fA-F][0-9a-fA-F]:[0-9a-fA-F][0-9a-fA-F]:[0-9a-fA-F][0-9a-fA-F]:[0-9a-fA-F][0-9a-fA-F]:[0-9a-fA-F][0-9a-fA-F]:[0-9a-fA-F][0-9a-fA-F]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mac);
        return matcher.matches();
    }

    /**
     * Only stops scanning and requests the drop. Closing the link and clearing the field happen
     * later in onConnectionStateChange. Any exception, such as from a link that is still null, is
     * only logged.
     */
    private void disconnect() {
        try {

            bleCompatScanner.stopScan(bluetoothAdapter);
            bluetoothGatt.disconnect();

        } catch (Exception e) {

            Log.e("Exception", e.toString());
        }
    }

    /**
     * Continues the handshake after a write completes, choosing the next command from the id in
     * byte 3 of the value just written. Ids not listed end the chain.
     */
    private void callNextWrite(byte[] data) {

        // Byte 3 is read below, so values of fewer than four bytes cannot be routed.
        if (data == null || data.length < 4) {
            return;
        }
        switch (data[3]) {
            case 0x13:
                WriteToDevice.initDeviceLoadCode(bluetoothGatt);
                break;
            case 0x12:
                String token = "";
                try {
                    token = SafePreferences.getInstance().getStringFromSecurePref("decry_token", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stored token is decoded with Base64.NO_PADDING. An empty stored token yields
                // an empty array, so a length of 0 is announced.
                byte[] tokenbyte = Base64.decode(token.getBytes(), Base64.NO_PADDING);
                WriteToDevice.getDecryTokenContent(tokenbyte);
                WriteToDevice.startSendDecryToken(tokenbyte.length, bluetoothGatt);
                break;
            case 0x1D:
            case 0x1E:
                // One chunk goes out per completed chunk write, until the queue is empty.
                if (writeQueue.size() > 0) {
                    WriteToDevice.sendDecryTokenContent(writeQueue.poll().getData(), bluetoothGatt);
                }
                break;
            case 0x1A:
                // Sends this phone's own Bluetooth MAC as a hex string.
                WriteToDevice.matchInfo(WriteToDevice.bytesToHexString(BleHelper.getSelfBlueMac()), bluetoothGatt);
                break;
            case 0x1B:
                // Only a value of 1 in byte 5 triggers the time update; other values, or a value
                // too short to have byte 5, do nothing.
                if (data.length > 5) {
                    switch (data[5]) {
                        case 1:
                            WriteToDevice.UpdateNewTime(bluetoothGatt);
                            break;
                    }
                }
                break;
        }

    }

    /**
     * Broadcasts a step count taken from bytes 9 to 12 of a formatted frame. Frames shorter than
     * 38 characters are ignored.
     */
    public void sendDynamicStepseasurement(String strData) {
        if (strData == null || strData.length() < 38) {
            return;
        }
        // Each byte takes three characters ("XX "), so characters 27 to 37 are bytes 9, 10, 11 and
        // 12 without the trailing space.
        String valueHex = strData.substring(27, 38);

        Intent intent = new Intent();
        // The four pairs are joined in reverse, reading a little-endian value: "10 27 00 00"
        // becomes "00002710", which is 10000. A long holds values above the int range.
        long steps = Long.parseLong(valueHex.substring(9, 11) + valueHex.substring(6, 8) + valueHex.substring(3, 5) + valueHex.substring(0, 2), 16);
        intent.setAction("com.braveto.connector.DYNAMIC_STEPS_MEASUREMENT");
        intent.putExtra("STEPS_MEASUREMENT", Long.toString(steps));
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts a live heart-rate value decoded by parseSingeData. Frames shorter than 38
     * characters are ignored.
     */
    public void sendDynamicHeartRateMeasurement(String strData) {
        if (strData == null || strData.length() < 38) {
            return;
        }

        Intent intent = new Intent();
        String heartRate = parseSingeData(strData);
        intent.setAction("com.braveto.connector.DYNAMIC_HR_MEASUREMENT");
        intent.putExtra("HR_MEASUREMENT", heartRate);
        context.sendBroadcast(intent);
    }


    /**
     * Collects raw ECG samples for one session. The first frame starts a two-minute window, and
     * every frame until ecgRunnable fires is appended to ecgVideo.
     */
    private synchronized void sendEcgDataAll(String strData) {
        // 48 characters equal 16 formatted bytes, the least the five slices below need.
        if (strData.length() < 48) {
            return;
        }
        if (!isEcgRunning) {
            isEcgRunning = true;
            ecgHandler.postDelayed(ecgRunnable, 2 * 60 * 1000);
        }

        if (isEcgRunning) {
            // Each slice is four bytes (11 characters) and skips the space between groups; the
            // fifth slice takes everything from byte 16 on. Each value gets a leading comma, and
            // ecgRunnable later strips the first one.
            ecgVideo.append("," + DataParser.getInstance().parseEcgAlldata(strData.substring(0, 11)));
            ecgVideo.append("," + DataParser.getInstance().parseEcgAlldata(strData.substring(12, 23)));
            ecgVideo.append("," + DataParser.getInstance().parseEcgAlldata(strData.substring(24, 35)));
            ecgVideo.append("," + DataParser.getInstance().parseEcgAlldata(strData.substring(36, 47)));
            ecgVideo.append("," + DataParser.getInstance().parseEcgAlldata(strData.substring(48)));
        }
    }

    /**
     * Handles frames from the bind service, keyed on the type in byte 3 and a result in byte 5.
     */
    private void sendBindBroadcast(String strData) {
        DebugLogger.i(TAG, "sendBindBroadcast");
        if (strData.length() < 11) {
            return;
        }
        String dataType = strData.substring(9, 11);
        if (dataType.equals("37") && strData.length() >= 17) {
            //统计：匹配-第二次
            DebugLogger.i(TAG, "74 匹配响应");
            GlobalData.isMatchInfo = true;
            // Characters 15 and 16 are byte 5, the device's match result.
            String resultHex = strData.substring(15, 17);
            long datavalue = Long.valueOf(resultHex, 16);
            DebugLogger.i(TAG, "sendBindBroadcast datavalue " + datavalue);
            // A result of 1 confirms the match with secondMach(1). Any other value broadcasts a
            // reset and answers with secondMach(0).
            if (datavalue == 1) {
                callBindSuccessCallbacks();

            } else {
                Intent intent = new Intent();
                intent.setAction("com.braveto.connector.ACTION_HELO_DEVICE_RESET");
                context.sendBroadcast(intent);
                WriteToDevice.secondMach(0, bluetoothGatt);
            }
        } else if (dataType.equals("38") && strData.length() >= 17) {
            String resultHex = strData.substring(15, 17);
            DebugLogger.i(TAG, "80 解绑响应");
            Long datavalue = Long.valueOf(resultHex, 16);
        } else if (dataType.equals("23")) {
            DebugLogger.i(TAG, "Need to show bind dialog");
            DebugLogger.d("sqs", "收到请求绑定 IS_MATCH_INFO_FROM_DEVICE");
            // The device asked to bind. It is answered with 1, and the bonded or unbonded action
            // is broadcast depending on whether that write returns 1.
            if (WriteToDevice.ackForBindRequest(1, bluetoothGatt) == 1) {
                sendBroadcast("com.braveto.connector.ACTION_HELO_BONDED");
            } else {
                sendBroadcast("com.braveto.connector.ACTION_HELO_UNBONDED");
            }

        }
    }

    /**
     * Handles frames from the firmware service, keyed on the type in byte 3. Only type 39
     * (firmware version) and type 3E (segment data) act; the other types are logged.
     */
    private void sendUpdataFirmInfo(String strData) {
        DebugLogger.v(TAG, "139 离线通道 :" + strData);
        if (strData.length() < 11) {
            return;
        }
        String dataType = strData.substring(9, 11);
        // Frames without a byte 5 get an empty status, so a short 3E frame matches no case.
        String status = strData.length() >= 17 ? strData.substring(15, 17) : "";
        if (dataType.equals("3A")) {
            DebugLogger.i(TAG, "dataType.equals('3A')");
            if (status.equals("01")) {
                //成功
                DebugLogger.i(TAG, "145  ACTION_MAIN_DATA_FIR_SUCCESS");

            } else {
                //失败
                DebugLogger.i(TAG, "148 ACTION_MAIN_DATA_FIR_FAULT");

            }

        } else if (dataType.equals("39") && strData.length() >= 26) {


            String[] byt = new String[4];

            // Bytes 5 to 8, each taken without its trailing space.
            byt[0] = strData.substring(15, 17);
            byt[1] = strData.substring(18, 20);
            byt[2] = strData.substring(21, 23);
            byt[3] = strData.substring(24, 26);

            // Reversed to read little-endian. For example, "04 03 02 01" becomes "01020304", which
            // is 16909060.
            String versionCore = byt[3] + byt[2] + byt[1] + byt[0];

            DebugLogger.d(TAG, "str:versioncore = " + versionCore);
            DebugLogger.d(TAG, "版本号 int:versioncore = " + Long.valueOf(versionCore, 16));

            int version;
            // "FFFFFFFF" exceeds the signed int range, so Integer.valueOf would throw; it is
            // stored as 0 instead.
            if (versionCore.equals("FFFFFFFF")) {
                DebugLogger.d(TAG, "版本号 保存为零" + versionCore);
                version = 0;
            } else {
                version = Integer.valueOf(versionCore, 16);
            }
            // Kept in GlobalData and, as a decimal string, under "firmware".
            // onConnectionStateChange resets the GlobalData copy to -1 on disconnect.
            GlobalData.VERSION_FIRM = version;
            SafePreferences.getInstance().saveStringToSecurePref("firmware", version + "");


            Intent intent = new Intent();
            intent.setAction("com.braveto.connector.ACTION_HELO_FIRMWARE");
            intent.putExtra("HELO_FIRMWARE", version);
            context.sendBroadcast(intent);
            DebugLogger.d("firmware", "firmware " + version);
            DebugLogger.i(TAG, "167 ACTION_DEVICE_FIRMVERSION = " + version);

        }
        //段数据
        else if (dataType.equals("3E")) {
            switch (status) {
                case "01":
                    // In dynamic mode the frame is broadcast as a live step count; otherwise it is
                    // stored as schedule data.
                    if (GlobalData.isDynamic)
                        sendDynamicStepseasurement(strData);
                    else
                        DataParser.getInstance().loadScheduleData(strData, context);
                    break;
            }
        } else if (dataType.equals("44")) {
            DebugLogger.i(TAG, "sleepdata");
        } else if (dataType.equals("4F")) {
            DebugLogger.d("sqs", "接收到设备端传来噪音4F数据..." + strData);
        }

    }


    private void callBindSuccessCallbacks() {
        DebugLogger.i(TAG, "callBindSuccessCallbacks");
        WriteToDevice.secondMach(1, bluetoothGatt);
    }

    /**
     * Reads byte 1 for logging only; both paths return false. It needs at least five characters.
     */
    private boolean isNewSleep(String notificationData) {
        DebugLogger.d("sqs", "新睡眠 data1 = " + notificationData);
        String data2 = notificationData.substring(3, 5);
        if ("44".equals(data2)) {

            DebugLogger.d("sqs", "新睡眠 data2 = " + notificationData);
            return false;
        }
        return false;
    }

    //订阅
    public boolean setCharacteristicNotification(String UUIDServer, String UUIDChar, boolean enable) {
        // Returns false when there is no adapter, link, service or characteristic; otherwise it
        // returns the result from BluetoothGatt. UUID.fromString throws on a malformed string.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            DebugLogger.w(TAG, "Characteristicnotification  BluetoothAdapter not initialized");
            return false;
        }
        BluetoothGattService mBluetoothGattService = bluetoothGatt.getService(UUID.fromString(UUIDServer));
        if (mBluetoothGattService == null) {
            DebugLogger.i(TAG, "Characteristicnotification GATT  null Service");
            return false;
        }
        BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(UUID.fromString(UUIDChar));
        if (mBluetoothGattCharacteristic == null) {
            DebugLogger.i(TAG, "Characteristicnotification :GATT  null Characteristic");
            return false;
        }
        boolean setOn = bluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, enable);
        DebugLogger.i(TAG, "Characteristicnotification  :Characteristic on status = " + setOn);
        return setOn;
    }


    //notification get data

    private void sendDataBroadcast(String notificationData) {
        // Routes general notification frames by the type in byte 3. Measurement types are buffered
        // behind 30-second timers, and live, battery and other frames go straight to the parser.
        DebugLogger.i(TAG, "sendDataBroadcast " + notificationData);
        // Frames under 11 characters (fewer than four bytes) have no type byte.
        if (notificationData.equals("CF") || notificationData.length() < 11) {
            return;
        } else {
            String dataType = notificationData.substring(9, 11);
            switch (dataType) {
                case "3B":
                    // The mood frame is stored even without a request; only the timer depends on
                    // moodMeasure.
                    if (moodMeasure && !isMoodRunning) {
                        isMoodRunning = true;
                        moodHandler.postDelayed(moodRunnable, 30000);
                    }
                    moodData = notificationData;
                    break;
                case "3C":
                    if (fatigueMeasure) {
                        if (!isFatigueRunning) {
                            isFatigueRunning = true;
                            fatigueHandler.postDelayed(fatigueRunnable, 30000);
                        }
                        fatigueData = notificationData;
                    }
                    break;
                case "3D":
                    if (brMeasure) {
                        if (!isBrRunning) {
                            isBrRunning = true;
                            brHandler.postDelayed(brRunnable, 30000);
                        }
                        brData = notificationData;
                    }
                    break;
                case "41":
                    if (bpMeasure) {
                        if (!isBpRunning) {
                            isBpRunning = true;
                            bpHandler.postDelayed(bpRunnable, 30000);
                        }
                        bpData =  notificationData;
                    }
                    break;
                case "32":
                    // Stored before branching, so both the live broadcast and a later hrRunnable
                    // see this frame. In dynamic mode no timer is armed.
                    hrData = notificationData;
                    if (GlobalData.isDynamic)
                        sendDynamicHeartRateMeasurement(hrData);
                    else {
                        if (!isHrRunning && hrMeasure) {
                            isHrRunning = true;
                            hrHandler.postDelayed(hrRunnable, 30000);
                        }
                    }
                    break;
                case "31":
                    if (GlobalData.isDynamic)
                        sendDynamicStepseasurement(notificationData);
                    else
                        DataParser.getInstance().dataMeasurementParser(notificationData, context);

                    break;
                case "42":
                    // Kept for ecgRunnable, which sends it with the collected samples.
                    ecgdata = notificationData;
                    break;
                case "33":
                    // Byte 5 is kept as the battery level before the frame is also parsed.
                    Constants.BATTERY_VALUE = pareseBatteryData(notificationData);
                    DataParser.getInstance().dataMeasurementParser(notificationData, context);
                    break;

                default:
                    // Types without a case are parsed as soon as they arrive.
                    DataParser.getInstance().dataMeasurementParser(notificationData, context);
                    break;
            }

        }


    }

    private Runnable sleepRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Fires 30 seconds after the first BP frame and parses whichever frame arrived last. It then
     * lowers both flags, so further BP frames are ignored until measureBP is called again.
     */
    private Runnable bpRunnable = new Runnable() {
        @Override
        public void run() {
            DataParser.getInstance().dataMeasurementParser(bpData, context);
            isBpRunning = false;
            bpMeasure = false;

        }
    };

    /**
     * Same 30-second hand-off for heart rate. hrData keeps being overwritten by every 32 frame, so
     * the last one before the timer fires is parsed.
     */
    private Runnable hrRunnable = new Runnable() {
        @Override
        public void run() {
            DataParser.getInstance().dataMeasurementParser(hrData, context);
            isHrRunning = false;
            hrMeasure = false;

        }
    };

    /**
     * Same hand-off for mood, started only when moodMeasure was set at the first frame.
     */
    private Runnable moodRunnable = new Runnable() {
        @Override
        public void run() {
            DataParser.getInstance().dataMeasurementParser(moodData, context);
            isMoodRunning = false;
            moodMeasure = false;

        }
    };

    /**
     * Same hand-off for fatigue; measureMF raises both this flag and the mood flag together.
     */
    private Runnable fatigueRunnable = new Runnable() {
        @Override
        public void run() {
            DataParser.getInstance().dataMeasurementParser(fatigueData, context);
            isFatigueRunning = false;
            fatigueMeasure = false;

        }
    };

    /**
     * Same hand-off for breath rate.
     */
    private Runnable brRunnable = new Runnable() {
        @Override
        public void run() {
            DataParser.getInstance().dataMeasurementParser(brData, context);
            isBrRunning = false;
            brMeasure = false;

        }
    };

    /**
     * Ends an ECG session two minutes after its first sample.
     */
    private Runnable ecgRunnable = new Runnable() {
        @Override
        public void run() {
            // the samples arrive on the Bluetooth thread (sendEcgDataAll), this runs on the main one
            synchronized (NewScanBLE.this) {
                // replace(0, 1, "") strips the leading comma, so ",12,15" is sent as "12,15". A
                // new builder then starts the next session empty.
                DataParser.getInstance().sendEcg(context, ecgdata, ecgVideo.replace(0, 1, "").toString());
                ecgdata = "";
                ecgVideo = new StringBuilder();
                isEcgRunning = false;
                ecgMeasure = false;
            }

        }
    };

    /**
     * Reads byte 5 as an unsigned hex value; "5A" gives 90.
     */
    private int pareseBatteryData(String frame) {
        String batteryHex = frame.substring(15, 17);
        int battery = Integer.parseInt(batteryHex, 16);
        return battery;

    }

    /**
     * Uses the same byte 9 to 12 little-endian decode as the steps frame, but through
     * Integer.parseInt, so the value must fit a signed 32-bit int; "48 00 00 00" gives 72.
     */
    private String parseSingeData(String strData) {

        String valueHex = strData.substring(27, 38);
        long value = Integer.parseInt(valueHex.substring(9, 11) + valueHex.substring(6, 8) + valueHex.substring(3, 5) + valueHex.substring(0, 2), 16);
        return value + "";
    }

    /**
     * Without a link, it clears the stored MAC and reports the device as unbonded. With a link, it
     * does so only after WriteToDevice.stopMeasuring returns 1; any other value returns false and
     * changes nothing.
     */
    public boolean unbindDevice() {
        if (GlobalData.status_Connected) {
            if (WriteToDevice.stopMeasuring(bluetoothGatt) == 1) {
                WriteToDevice.unbindDevice(bluetoothGatt);
                // Clearing the MAC keeps onConnectionStateChange from starting a reconnect scan
                // when this link drops.
                SafePreferences.getInstance().saveStringToSecurePref("mac", "");
                bluetoothGatt.disconnect();
                // Set here right away rather than waiting for the disconnect callback, so connect
                // and scan see the new state at once.
                GlobalData.status_Connected = false;

                Intent intent = new Intent();
                intent.setAction("com.braveto.connector.ACTION_HELO_UNBONDED");
                context.sendBroadcast(intent);
                bleCompatScanner.stopScan(bluetoothAdapter);
                stopScan();
                return true;
            } else {
                return false;
            }

        } else {
            SafePreferences.getInstance().saveStringToSecurePref("mac", "");
            Intent intent = new Intent();
            intent.setAction("com.braveto.connector.ACTION_HELO_UNBONDED");
            context.sendBroadcast(intent);
            stopScan();
            return true;
        }
    }


    /**
     * Returns digits 3 to 8 of versionCode; 10203040 gives "203040". A versionCode with fewer than
     * eight digits makes substring throw.
     */
    private String getAppVersion() {
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionCode = pi.versionCode + "";
        DebugLogger.i(TAG, "OldVersionCore1 = " + versionCode);

        String oldVersion = versionCode.substring(2, 8);

        DebugLogger.i(TAG, "OldVersionCore2 = " + oldVersion);
        return oldVersion;

    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }


    /**
     * Names are compared exactly and case-sensitively in checkDeviceName, so each spelling needed
     * must be listed.
     */
    private List<String> getDeviceNames() {
        heloDeviceNames = new ArrayList<>();
        heloDeviceNames.add("Helo");
        heloDeviceNames.add("seedmorn");
        heloDeviceNames.add("HeloHL01");
        heloDeviceNames.add("HelolX");
        heloDeviceNames.add("HeloHL02");
        heloDeviceNames.add("HeloLX");
        heloDeviceNames.add("HeloLX+");

        return heloDeviceNames;

    }

    /**
     * The default "[]" gives an empty list. A parse failure is caught and leaves the list as it
     * was.
     */
    private void getAllowedHeloDevices() {
        try {
            String heloDeviceStr = SafePreferences.getInstance().getStringFromSecurePref("macdevicekey", "[]");
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            allowedHeloDevices = new Gson().fromJson(heloDeviceStr, type);
            DebugLogger.i("allowedHeloDevices", allowedHeloDevices.size() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exact, case-sensitive match; an empty list matches nothing.
     */
    private boolean checkDeviceName(List<String> deviceNames, String scannedDeviceName) {

        for (String deviceName : deviceNames) {


            if (deviceName.equals(scannedDeviceName)) {


                return true;

            }

        }
        return false;

    }

    /**
     * On a successful write, hrMeasure is raised so the first 32 frame arms the 30-second timer.
     * On failure, a failure message is broadcast instead.
     */
    public boolean getHeartRate() {
        if (WriteToDevice.heartRate(bluetoothGatt)) {
            hrMeasure = true;
            return true;
        } else {
            sendMeasureFailureBroadcast("Heart rate measurement request to Helo device failed. Please try again.");
            return false;
        }
    }

    /**
     * No flag is raised; the reply arrives as a type 33 frame, which sendDataBroadcast stores in
     * Constants.BATTERY_VALUE.
     */
    public boolean getBattery() {
        if (WriteToDevice.getBattery(bluetoothGatt)) {
            return true;
        } else {
            sendMeasureFailureBroadcast("Battery request to Helo device failed. Please try again.");
            return false;
        }

    }

    private void sendMeasureFailureBroadcast(String message) {
        Intent intent = new Intent();
        intent.setAction("com.braveto.connector.MEASURE_WRITE_FAILURE");
        intent.putExtra("MEASUREMENT_WRITE_FAILURE", message);
        context.sendBroadcast(intent);
    }


    /**
     * Maps the int from WriteToDevice to a boolean: 1 is true, and anything else is false.
     */
    public boolean updateNewTime() {
        if (WriteToDevice.UpdateNewTime(bluetoothGatt) == 1) {
            return true;
        } else {
            return false;
        }
    }


    public boolean measureHR() {
        if (WriteToDevice.measureHr(bluetoothGatt)) {
            hrMeasure = true;
            return true;
        } else {
            sendMeasureFailureBroadcast("Heart rate measurement request to Helo device failed. Please try again.");
            return false;
        }

    }

    /**
     * bpMeasure is raised before the write is attempted, so it is already set when the write's
     * result is known.
     */
    public boolean measureBP() {

        bpMeasure = true;
        if (WriteToDevice.measureBp(bluetoothGatt)) {

            return true;
        } else {
            sendMeasureFailureBroadcast("Breath rate measurement request to Helo device failed. Please try again.");
            return false;
        }

    }


    /**
     * Returns true only when WriteToDevice.bpReset returns 1.
     */
    public boolean bpReset() {

        if (WriteToDevice.bpReset(bluetoothGatt) == 1) {

            return true;
        } else {
            return false;
        }

    }


    /**
     * ecgMeasure is raised on success. Sample collection in sendEcgDataAll starts on the first
     * frame from the ECG characteristic and does not check this flag.
     */
    public boolean measureECG() {

        if (WriteToDevice.measureECG(bluetoothGatt)) {
            ecgMeasure = true;
            return true;
        } else {
            sendMeasureFailureBroadcast("ECG measurement request to Helo device failed. Please try again.");
            return false;
        }
    }

    /**
     * On success, brMeasure lets 3D frames be stored and arms their 30-second timer.
     */
    public boolean measureBr() {
        if (WriteToDevice.measureBr(bluetoothGatt)) {
            brMeasure = true;
            return true;
        } else {
            sendMeasureFailureBroadcast("Breath rate measurement request to Helo device failed. Please try again.");
            return false;
        }
    }

    /**
     * One request arms collection for both mood (3B) and fatigue (3C) frames.
     */
    public boolean measureMF() {

        if (WriteToDevice.measureMF(bluetoothGatt)) {
            moodMeasure = true;
            fatigueMeasure = true;
            return true;
        } else {
            sendMeasureFailureBroadcast("Mood and Fatigue measurement request to Helo device failed. Please try again.");
            return false;
        }
    }

    /**
     * Sets the flag in GlobalData rather than the local stepsMeasure field.
     */
    public boolean getStepsData() {
        if (WriteToDevice.getSteps(bluetoothGatt)) {
            GlobalData.stepsMeasure = true;
            return true;
        } else {
            sendMeasureFailureBroadcast("Steps measurement request to Helo device failed. Please try again.");
            return false;
        }
    }

    /**
     * Returns true only when WriteToDevice.sleepTime returns 1.
     */
    public boolean sleepTime() {
        if (WriteToDevice.sleepTime(bluetoothGatt) == 1) {
            return true;
        } else {
            return false;
        }

    }

    public boolean sendReviseAutoTimeData() {
        // The call passes 2 as its fixed second argument; only a return of 1 counts as success.
        if (WriteToDevice.sendReviseAutoTime(bluetoothGatt, 2) == 1) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * Per the failure messages, option 0 stops and option 1 starts dynamic mode. A failed write
     * with any other option returns false without a broadcast.
     */
    public boolean getDynamicStepsHeartRateMeasure(int option) {


        if (WriteToDevice.dynamicStepsHeartRateMeasure(option, bluetoothGatt)) {
            return true;
        } else {
            switch (option) {
                case 0:
                    sendMeasureFailureBroadcast("Stop Dynamic measurement request to Helo device failed. Please try again.");
                    break;
                case 1:
                    sendMeasureFailureBroadcast("Start Dynamic measurement request to Helo device failed. Please try again.");
                    break;
            }

            return false;
        }


    }

    /**
     * No measurement flag is raised, so replies go through sendDataBroadcast's default parsing.
     */
    public boolean getUV() {
        if (WriteToDevice.getUVMeasurement(bluetoothGatt)) {

            return true;
        } else {
            sendMeasureFailureBroadcast("UV measurement request to Helo device failed. Please try again.");
            return false;
        }

    }

    public boolean getOxygen() {
        if (WriteToDevice.getOxygenMeasurement(bluetoothGatt)) {

            return true;
        } else {
            sendMeasureFailureBroadcast("Oxygen measurement request to Helo device failed. Please try again.");
            return false;
        }
    }

    /**
     * Raises no flag; PPG frames on characteristic 0005 go straight to DataParser from
     * onCharacteristicChanged.
     */
    public boolean getPW() {
        if (WriteToDevice.measurePW(bluetoothGatt)) {
            return true;
        } else {
            sendMeasureFailureBroadcast("Oxygen measurement request to Helo device failed. Please try again.");
            return false;
        }
    }


    /**
     * Turns off the two characteristics that onCharacteristicChanged routes to PPG (0005) and ECG
     * samples (0004), plus 0002 on the same service.
     */
    public void disablePwNotifications() {
        WriteToDevice.setCharacteristicNotification(bluetoothGatt, "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0005-facebeadaaaa", false);
        WriteToDevice.setCharacteristicNotification(bluetoothGatt, "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0004-facebeadaaaa", false);
        WriteToDevice.setCharacteristicNotification(bluetoothGatt, "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
    }


    /**
     * Calls the hidden BluetoothGatt refresh method through reflection to clear the device cache.
     *
     * @return the refresh method's result; false without a link or when the call fails
     */
    private boolean refreshDeviceCache() {
        Log.i(TAG, "234 清空系统蓝牙缓存 BluetoothLeService refreshDeviceCache");
        BluetoothGatt gatt = this.bluetoothGatt;
        if (gatt != null) {
            try {
                Log.i(TAG, "237 mBluetoothGatt服务器不为空 BleService.refreshDeviceCache : mBluetoothGatt != null");

                // getMethod throws when the platform lacks the method; the catch then logs it and
                // the method returns false.
                Method refresh = gatt.getClass().getMethod("refresh");

                if (refresh != null) {
                    return (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                Log.i(TAG, "102 在更新设备的过程中发生不可捕获的异常 An exception occured while refreshing device");
                e.printStackTrace();
            }

        }
        return false;

    }

    /**
     * On connect, the first callback sets the link flags, starts service discovery and broadcasts
     * the MAC and name. On disconnect, it resets the flags, clears the cache, closes the link and
     * rescans when a MAC is still stored.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        DebugLogger.i(TAG, "onConnectionStateChange");
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            //newState == 2 是已经连接
            GlobalData.GET_BLE_NAME = gatt.getDevice().getName();
            String sourceDeviceType = gatt.getDevice().getName();

            // The guard keeps a repeated connected callback from discovering services or
            // broadcasting twice.
            if (!GlobalData.status_Connected) {
                GlobalData.canSearchNewDevice = true;
                GlobalData.status_Connected = true;
                DebugLogger.i(TAG, "onConnectionStateChange STATE_CONNECTED");
                // The result arrives in onServicesDiscovered, which enables notifications and
                // starts the write chain.
                gatt.discoverServices();
                String strMac = gatt.getDevice().getAddress();

                Intent intent = new Intent();
                intent.setAction("com.braveto.connector.ACTION_HELO_CONNECTED");
                intent.putExtra("HELO_MAC", strMac);
                intent.putExtra("source_device_type", sourceDeviceType);
                context.sendBroadcast(intent);
                LocationValues.getInstance(context).registerLocation();

            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Clears the connection flags and cached firmware and name, so scan and connect work
            // again.
            GlobalData.canSearchNewDevice = true;
            GlobalData.status_Connected = false;
            GlobalData.VERSION_FIRM = -1;
            GlobalData.GET_BLE_NAME = "";
            DebugLogger.i(TAG, "onConnectionStateChange STATE_DISCONNECTED");
            // Runs while the field may still refer to this link, before it is nulled below.
            refreshDeviceCache();
            // close the link that went down; a newer one made by connect stays open
            gatt.close();
            if (bluetoothGatt == gatt) {
                bluetoothGatt = null;
            }
            String macAddress = "";
            try {
                macAddress = SafePreferences.getInstance().getStringFromSecurePref("mac", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendBroadcast("com.braveto.connector.ACTION_HELO_DISCONNECTED");


            // A stored MAC plus an earlier scan callback triggers a new scan, whose end reconnects
            // through the stored-MAC branch of connectNearestDevice.
            if (!macAddress.equals("") && scanCallBack != null) {
                startScan();
            }

        }


    }

    /**
     * Checks for the bind service and its two characteristics and drops the link when any is
     * missing or discovery failed. Otherwise it enables six notifications and sends the first
     * command.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        DebugLogger.i(TAG, "onServicesDiscovered");

        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService bindService = gatt.getService(UUID.fromString("1aabcdef-1111-2222-0000-facebeadaaaa"));
            if (bindService == null) {
                disconnect();
                return;
            }
            BluetoothGattCharacteristic rxCharac = bindService.getCharacteristic(UUID.fromString("facebead-ffff-eeee-0010-facebeadaaaa"));
            if (rxCharac == null) {
                disconnect();
                return;
            }

            BluetoothGattCharacteristic txCharac = bindService.getCharacteristic(UUID.fromString("facebead-ffff-eeee-0020-facebeadaaaa"));
            if (rxCharac == null) {
                disconnect();
                return;
            }

            if (txCharac == null) {
                disconnect();
                return;
            }


            // Subscribes on the firmware service (2aab...), the bind service (1aab...) and the
            // data service (0aab...), matching the routes in onCharacteristicChanged.
            setCharacteristicNotification("2aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0100-facebeadaaaa", true);
            setCharacteristicNotification("1aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0010-facebeadaaaa", true);
            setCharacteristicNotification("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", true);

            setCharacteristicNotification("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0003-facebeadaaaa", true);
            setCharacteristicNotification("2aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0200-facebeadaaaa", true);
            setCharacteristicNotification("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0005-facebeadaaaa", true);
            // This first write's completion reaches callNextWrite, which continues the handshake.
            WriteToDevice.initDeviceLoadCode(bluetoothGatt);

        } else {
            disconnect();
        }

    }

    /**
     * Formats the written value for the log, then passes it on so the next handshake command
     * follows each completed write.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        final StringBuilder stringBuilder = new StringBuilder(value.length);
        for (byte byteChar : value)
            stringBuilder.append(String.format("%02X ", byteChar));


        DebugLogger.i("onCharacteristicWrite", characteristic.getUuid().toString() + "  " + characteristic.getService().getUuid().toString() + " " + stringBuilder.toString() + " " + status);

        // The write status is not consulted; a value shorter than four bytes ends the chain inside
        // callNextWrite.
        callNextWrite(value);


    }

    /**
     * Formats each notification as "XX " tokens, the layout every parser here indexes by three
     * characters per byte.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        DebugLogger.i(TAG, "onCharacteristicChanged");
        byte[] value = characteristic.getValue();
        final StringBuilder stringBuilder = new StringBuilder(value.length);
        for (byte byteChar : value)
            stringBuilder.append(String.format("%02X ", byteChar));

        // A type 26 in byte 3 is only logged.
        if (value.length > 3 && String.format("%02X", value[3]).equals("26"))
            DebugLogger.i(TAG + "btn", "Button command");
        String charUUID = characteristic.getUuid().toString();
        String servUUID = characteristic.getService().getUuid().toString();
        DebugLogger.i("oncharchanged", characteristic.getUuid().toString() + "  " + characteristic.getService().getUuid().toString() + " " + stringBuilder.toString());
        DebugLogger.i("Loggerr ", "oncharchanged " + characteristic.getUuid().toString() + "  " + characteristic.getService().getUuid().toString() + " " + stringBuilder.toString());
        // Routing goes by service UUID first. On the data service, characteristics 0004 and 0005
        // take their own paths. All other characteristics, and all other services, fall through to
        // sendDataBroadcast.
        if (servUUID.equals("2aabcdef-1111-2222-0000-facebeadaaaa")) {
            sendUpdataFirmInfo(stringBuilder.toString());
        }else if(servUUID.equals("0aabcdef-1111-2222-0000-facebeadaaaa") && charUUID.equals("facebead-ffff-eeee-0004-facebeadaaaa")){
        DebugLogger.i(TAG + "ecgvdo", stringBuilder.toString());
        sendEcgDataAll(stringBuilder.toString());
            
        }else if(servUUID.equals("0aabcdef-1111-2222-0000-facebeadaaaa") && charUUID.equals("facebead-ffff-eeee-0005-facebeadaaaa")){
        DebugLogger.i(TAG + "ppg", stringBuilder.toString());
        Log.e(TAG + "ppg---->", stringBuilder.toString());
         DataParser.getInstance().sendPwDataAll(context,stringBuilder.toString());
        }else if (servUUID.equals("1aabcdef-1111-2222-0000-facebeadaaaa")) {
            sendBindBroadcast(stringBuilder.toString());
        } else {
            sendDataBroadcast(stringBuilder.toString());
        }
    }

    /**
     * Forwards to the callback given to scan; scan must have been called first.
     */
    @Override
    public void onScanStarted() {
        scanCallBack.onScanStarted();
    }

    @Override
    public void onScanFinished() {
        // Every scan end re-runs the selection, which may start another scan.
        connectNearestDevice();
    }

    /**
     * Keeps only named devices at -100 dBm or stronger whose name is on the accepted list. A
     * repeat sighting of a device is dropped by contains, so its first RSSI is kept.
     */
    @Override
    public void onLedeviceFound(BluetoothDevice bluetoothDevice, int rssi) {

        if (rssi >= -100) {

            if (bluetoothDevice.getName() != null) {
                boolean isCorrectDeviceName = checkDeviceName(heloDeviceNames, bluetoothDevice.getName());
                if (isCorrectDeviceName) {
                    DeviceItem deviceItem = new DeviceItem();

                    deviceItem.setDeviceMac(bluetoothDevice.getAddress());
                    deviceItem.setRssi(rssi);
                    deviceItem.setDeviceName(bluetoothDevice.getName());
                    if (!mDevices.contains(deviceItem)) {
                        mDevices.add(deviceItem);
                    }
                }
            }


        }
    }


}
