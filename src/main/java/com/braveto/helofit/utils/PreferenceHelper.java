/*
 * Exposes one shared instance over the "app_cache" preferences file, with key names and typed
 * wrappers for session sync state and the paired device address. Each wrapper fixes the default a
 * missing key yields.
 */
package com.braveto.helofit.utils;

import android.content.Context;

import com.braveto.helofit.App;

public class PreferenceHelper extends PreferenceBase {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static PreferenceHelper instance = null;

    private PreferenceHelper() {
    }

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    @Override
    public Context getContext() {
        // The context is looked up through App on each access, not stored here.
        return App.getAppContext();
    }

    public static final String PAIRED_DEVICE_MAC = "paired_device_mac";
    public static final String SESSION_SYNC_REQUIRED = "session_sync_required";
    public static final String SESSION_RESPONSE = "session_response";
    public static final String SESSION_SYNC_TIME = "session_sync_time";
    public static final String SESSION_DISTANCE_PRIORITY_MI = "session_distance_priority_miles";
    public static final String LOAD_DASHBOARD_TIPTARGET_VIEW = "load_tiptarget";
    public static final String LOAD_SESSION_TIPTARGET_VIEW = "load_tiptarget_session";
    public static final String LOAD_ACTIVITY_TRACKER_TIPTARGET_VIEW = "load_tiptarget_activity";
    public static final String USER_HELO_ID = "user_helo_id";
    public static final String SELECTED_TYPE = "selected_type";
    public static final String CONNECTED_MAC = "connected_ble_mac";

    @Override
    public String prefName() {
        // Every key of this helper lives in this one file, so clear() drops all of them together.
        return "app_cache";
    }

    public void setSessionSyncRequired(boolean syncRequired) {
        this.setBoolean(SESSION_SYNC_REQUIRED, syncRequired);
    }

    public boolean isSessionSyncRequired() {
        // Defaults to true, so when the key was never set or was removed, a sync is reported as
        // needed.
        return this.getBoolean(SESSION_SYNC_REQUIRED, true);
    }

    public void setSessionResponse(String response) {
        this.setString(SESSION_RESPONSE, response);
    }

    public String getSessionResponse() {
        return this.getString(SESSION_RESPONSE, "");
    }

    public void setSessionSyncTime(long sysnTime) {
        this.setLong(SESSION_SYNC_TIME, sysnTime);
    }

    public long getSessionSyncTime(long timeNow) {
        // With no stored time, the caller's value comes back: passing the current time makes the
        // elapsed time since the last sync zero.
        return this.getLong(SESSION_SYNC_TIME, timeNow);
    }

    public String getPairedDeviceMac() {
        // Returns an empty string, not null, when no address was stored.
        return this.getString(PAIRED_DEVICE_MAC, "");
    }

    public void setPairedDeviceMac(String macAddress) {
        this.setString(PAIRED_DEVICE_MAC, macAddress);
    }
}
