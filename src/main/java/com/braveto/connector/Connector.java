package com.braveto.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The connector's front for the app: sign-in with the Helo server (POST helofit_login.php on the
 * base URL of the system property "helofit.server") and the band through NewScanBLE.
 * Each sign-in call runs on a background thread and ends in one callback on the main thread.
 */
public class Connector {
    private static Connector connector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NewScanBLE scanBLE;
    private boolean isPhone;
    private String countryPrefix = "";
    private String phoneNumber = "";
    private String email = "";

    public static synchronized Connector getInstance() {
        if (connector == null) {
            connector = new Connector();
        }
        return connector;
    }

    /** Must run on the main thread: NewScanBLE makes its handlers there. */
    public void initialize(Context context, String appKey, String appToken) {
        Context appContext = context.getApplicationContext();
        SafePreferences.init(appContext);
        scanBLE = NewScanBLE.getInstance(appContext);
        scanBLE.context = appContext;
    }

    public boolean isLoggedIn() {
        try {
            return !"0".equals(SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0"));
        } catch (Exception e) {
            return false;
        }
    }

    public void login(String email, ILoginCallback callback) {
        setIdentity(false, "", "", email);
        request("login", null, callback);
    }

    public void login(String countryPrefix, String phone, ILoginCallback callback) {
        setIdentity(true, countryPrefix, phone, "");
        request("login", null, callback);
    }

    /** Checks the PIN for the identity of the last login. */
    public void verifyPin(String pin, IPinCallback callback) {
        request("verify_pin", pin, callback);
    }

    /** Asks the server to send the PIN again. */
    public void CallBack_Phone(boolean isEmail, String prefix, String phoneOrEmail, ICallbackPin callback) {
        setIdentity(!isEmail, isEmail ? "" : prefix, isEmail ? "" : phoneOrEmail, isEmail ? phoneOrEmail : "");
        request("resend_pin", null, callback);
    }

    public static boolean isPaired(Context context, String mac) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)
                && adapter.getRemoteDevice(mac).getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean connect(DeviceItem deviceItem) {
        return scanBLE.connect(deviceItem);
    }

    public void disconnect() {
        scanBLE.disconnectDevice();
    }

    public boolean unbindDevice() {
        return scanBLE.unbindDevice();
    }

    public boolean checkDeviceName(String deviceName) {
        return ConnectionCallBacks.checkDeviceName(deviceName);
    }

    public void startStepsHRDynamicMeasurement() {
        GlobalData.isDynamic = true;
        scanBLE.getDynamicStepsHeartRateMeasure(1);
    }

    public void stopStepsHRDynamicMeasurement() {
        scanBLE.getDynamicStepsHeartRateMeasure(0);
        GlobalData.isDynamic = false;
    }

    public void measurePW() {
        scanBLE.getPW();
    }

    public void stopMeasurePW() {
        scanBLE.setPw();
    }

    private void setIdentity(boolean isPhone, String prefix, String phone, String email) {
        this.isPhone = isPhone;
        // digits only: "+39", "(0039)" and "0039" all become "39"
        String digits = prefix == null ? "" : prefix.replaceAll("[^0-9]", "");
        this.countryPrefix = digits.startsWith("00") ? digits.substring(2) : digits;
        this.phoneNumber = phone == null ? "" : phone;
        this.email = email == null ? "" : email;
    }

    private void request(String action, String pin, final Object callback) {
        final String form = "action=" + action + "&is_phone=" + (isPhone ? "1" : "0")
                + "&country_prefix=" + Uri.encode(countryPrefix) + "&phone_number=" + Uri.encode(phoneNumber)
                + "&email=" + Uri.encode(email) + (pin == null ? "" : "&pin=" + Uri.encode(pin));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                String message;
                try {
                    reply = post(form);
                    message = reply.optString("description");
                } catch (Exception e) {
                    message = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final JSONObject answer = reply;
                final String failure = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(answer, failure, callback);
                    }
                });
            }
        }).start();
    }

    private JSONObject post(String form) throws Exception {
        String server = System.getProperty("helofit.server", Constants.DEFAULT_SERVER);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "helofit_login.php").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() >= 400) {
                throw new IOException("Server error " + connection.getResponseCode());
            }
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } finally {
            connection.disconnect();
        }
    }

    private void answer(JSONObject reply, String message, Object callback) {
        boolean success = reply != null && reply.optInt("success") == 1;
        long heloId = success ? reply.optLong("user_helo_id") : 0;
        if (heloId > 0) {
            SafePreferences.getInstance().saveStringToSecurePref("UserIDHelo", Long.toString(heloId));
        }
        if (callback instanceof ILoginCallback) {
            ILoginCallback loginCallback = (ILoginCallback) callback;
            if (!success) {
                loginCallback.onFailure(message);
            } else if (heloId > 0) {
                loginCallback.onSuccess(heloId);
            } else {
                loginCallback.onPinverification();
            }
        } else if (callback instanceof IPinCallback) {
            if (heloId > 0) {
                ((IPinCallback) callback).onSuccess(heloId);
            } else {
                ((IPinCallback) callback).onFailure(message);
            }
        } else if (success) {
            ((ICallbackPin) callback).onPinverification();
        } else {
            ((ICallbackPin) callback).onFailure(message);
        }
    }
}
