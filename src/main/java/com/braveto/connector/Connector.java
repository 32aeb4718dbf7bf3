/*
 * A singleton that the app drives for sign-in and band control. login, verifyPin and
 * CallBack_Phone each leave an identity (phone or email) in fields; request builds a form from
 * those fields, posts it on a new thread and hands the parsed reply to answer on the main looper.
 * verifyPin reuses whatever identity the last call stored. A positive user_helo_id in a successful
 * reply is saved under UserIDHelo, which isLoggedIn reads. Band calls forward to the NewScanBLE
 * set by initialize, so initialize must come first.
 */
package com.braveto.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braveto.helofit.http.HttpPostClient;
import com.braveto.helofit.http.HttpServerResponse;
import com.braveto.helofit.utils.HttpConfig;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The connector's front for the app: sign-in with the Helo server (POST helofit_login.php on
 * HttpConfig.API_END_POINT) and the band through NewScanBLE.
 * Each sign-in call runs on a background thread and ends in one callback on the main thread.
 */
public class Connector {
    /**
     * Created lazily by getInstance; the synchronized method makes every thread get the same
     * object.
     */
    private static Connector connector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NewScanBLE scanBLE;
    private boolean isPhone;
    /**
     * These start as empty strings rather than null, so no form value is ever null.
     */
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
            // Any stored id other than "0" means logged in. A missing key yields the default "0",
            // and any error while reading the preference counts as logged out.
            return !"0".equals(SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0"));
        } catch (Exception e) {
            return false;
        }
    }

    public void login(String email, ILoginCallback callback) {
        // Email sign-in clears the phone fields, so the form carries is_phone 0 with an empty
        // prefix and number.
        setIdentity(false, "", "", email);
        request("login", null, callback);
    }

    public void login(String countryPrefix, String phone, ILoginCallback callback) {
        setIdentity(true, countryPrefix, phone, "");
        request("login", null, callback);
    }

    /** Checks the PIN for the identity of the last login. */
    public void verifyPin(String pin, IPinCallback callback) {
        // This does not call setIdentity: the form carries the identity stored by the last login
        // or CallBack_Phone call, plus the pin.
        request("verify_pin", pin, callback);
    }

    /** Asks the server to send the PIN again. */
    public void CallBack_Phone(boolean isEmail, String prefix, String phoneOrEmail, ICallbackPin callback) {
        // Whichever of phone or email is unused is cleared; for example, isEmail true sends
        // is_phone 0 with an empty prefix and number and the address in email.
        setIdentity(!isEmail, isEmail ? "" : prefix, isEmail ? "" : phoneOrEmail, isEmail ? phoneOrEmail : "");
        request("resend_pin", null, callback);
    }

    public static boolean isPaired(Context context, String mac) {
        // checkBluetoothAddress guards getRemoteDevice, which rejects malformed addresses. It
        // accepts only uppercase hex, so a lowercase "aa:bb:cc:dd:ee:ff" returns false.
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
        // The flag is set before the start command and cleared only after the stop command, so it
        // stays true for the whole stream.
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
        scanBLE.disablePwNotifications();
    }

    private void setIdentity(boolean isPhone, String prefix, String phone, String email) {
        this.isPhone = isPhone;
        // digits only: "+39", "(0039)" and "0039" all become "39"
        String digits = prefix == null ? "" : prefix.replaceAll("[^0-9]", "");
        // Only one leading "00" is removed: "0039" becomes "39", while "039" stays "039".
        this.countryPrefix = digits.startsWith("00") ? digits.substring(2) : digits;
        this.phoneNumber = phone == null ? "" : phone;
        this.email = email == null ? "" : email;
    }

    private void request(String action, String pin, final Object callback) {
        // The form is built on the caller's thread from the current fields, so a later setIdentity
        // does not change a request that has already started.
        final HashMap<String, String> form = new HashMap<>();
        form.put("action", action);
        form.put("is_phone", isPhone ? "1" : "0");
        form.put("country_prefix", countryPrefix);
        form.put("phone_number", phoneNumber);
        form.put("email", email);
        if (pin != null) {
            form.put("pin", pin);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking POST, which is why it runs on this background thread.
                HttpServerResponse response = HttpPostClient.postRequest(HttpConfig.API_END_POINT + "helofit_login.php", form);
                JSONObject reply = null;
                // Starts as the transport error. Whenever the body parses as JSON, the server's
                // description replaces it, and optString gives "" if description is absent.
                String message = response.error();
                try {
                    reply = new JSONObject(response.response());
                    message = reply.optString("description");
                } catch (Exception e) {
                    // no reply: the message stays the request's error
                }
                final JSONObject answer = reply;
                final String failure = message;
                // Posting to the main looper lets the callbacks touch views directly.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(answer, failure, callback);
                    }
                });
            }
        }).start();
    }

    private void answer(JSONObject reply, String message, Object callback) {
        // optInt returns 0 when success is missing or not a number, so only an explicit 1 counts
        // as success.
        boolean success = reply != null && reply.optInt("success") == 1;
        long heloId = success ? reply.optLong("user_helo_id") : 0;
        // Saved before any callback runs, so isLoggedIn already returns true inside onSuccess.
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
            // For PIN checks only the id decides, so a success reply without a positive id still
            // ends in onFailure.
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
