/*
 * Singleton over PreferenceBase, stored under the preference name app_cache. It keeps two
 * JSON-array strings, one for heart-rate data and one for HTTP data. A missing key reads back as
 * an empty array string, and clearHttpData writes an empty array rather than removing the key.
 * Values are stored as given, with no JSON check.
 */
package com.braveto.helofit.utils;

import android.content.Context;

import com.braveto.helofit.App;

import org.json.JSONArray;

public class DataPreferenceHelper extends PreferenceBase {
    @Override
    public Context getContext() {
        return App.getAppContext();
    }

    private DataPreferenceHelper() {
    }

    public static final String KEY_HR_DATA = "KEY_HR_DATA";
    private static DataPreferenceHelper instance;

    public static DataPreferenceHelper getInstance() {
        if (instance == null)
            instance = new DataPreferenceHelper();

        return instance;
    }

    @Override
    public String prefName() {
        return "app_cache";
    }

    /**
     * getHRData, setHRData and getHttpData lock the singleton, so these calls run one at a time;
     * setHttpData and clearHttpData take no lock.
     */
    public synchronized String getHRData(){
        return getString(KEY_HR_DATA, new JSONArray().toString());
    }

    public synchronized void setHRData(String data){
        setString(KEY_HR_DATA, data);
    }

    public synchronized String getHttpData(){
        return getString(KEY_HTTP_DATA_DATA, new JSONArray().toString());
    }

    public static final String KEY_HTTP_DATA_DATA = "KEY_HTTP_DATA_DATA";
    public void setHttpData(String data){
        setString(KEY_HTTP_DATA_DATA, data);
    }

    public void clearHttpData(){
        setString(KEY_HTTP_DATA_DATA, new JSONArray().toString());
    }
}
