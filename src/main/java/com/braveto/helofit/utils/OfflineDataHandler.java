/*
 * Keeps two offline queues as JSON array strings in DataPreferenceHelper: heart-rate samples and
 * pending HTTP requests. Samples are appended one by one, and getHrData reads the whole batch and
 * clears it. Requests are appended as {"url", "map"} objects. peekHttpRequest reads the head from
 * App's in-memory copy, and successfullDequee removes it from storage and memory. Callers
 * therefore enqueue, peek, send, then dequeue only on success. The synchronized methods share the
 * class lock, so a read-modify-write never interleaves with another one.
 */
package com.braveto.helofit.utils;

import android.util.Log;

import com.braveto.helofit.App;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDataHandler {
    /**
     * Appends one sample stamped with the wall-clock time in milliseconds. If a put throws, the
     * fields put before it are still stored.
     */
    public static synchronized void saveHRInfo(int hr,double lat, double lng,float calories, int steps,double speed, double altitude) {
        JSONArray jsonArray = JSONHelper.jsonArray(DataPreferenceHelper.getInstance().getHRData());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hr_value",hr);
            jsonObject.put("latitude",lat);
            jsonObject.put("longitude",lng);
            jsonObject.put("calories",calories);
            jsonObject.put("steps",steps);
            jsonObject.put("speed",speed);
            jsonObject.put("altitude",altitude);
            jsonObject.put("current_timestamp",System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        Log.e("Array---",jsonArray.toString());
        Log.e("Jsonp---",jsonObject.toString());
        // Writes the whole array back, so the stored string grows with each sample until getHrData
        // drains it.
        DataPreferenceHelper.getInstance().setHRData(String.valueOf(jsonArray));
    }

    /**
     * Read and clear under the class lock: the caller gets every sample stored so far, and a
     * sample saved afterwards lands in the next batch instead of being lost between the read and
     * the reset.
     */
    public static synchronized String getHrData() {
        String data = DataPreferenceHelper.getInstance().getHRData();
        DataPreferenceHelper.getInstance().setHRData(new JSONArray().toString());
        return data;
    }
    /**
     * True when the stored sample array has at least one entry.
     */
    public static boolean hasHRData() {

        return JSONHelper.jsonArray(DataPreferenceHelper.getInstance().getHRData()).length() > 0;
    }
    /**
     * The read-append-write runs on the caller's thread under the class lock, so records enqueued
     * at once (details and end at stop) are all kept, in order.
     */
    public static synchronized void enqueHttpRequest(final String url, final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                App app = App.getInstance();
                // Reloads the in-memory queue from storage first, so the append builds on what is
                // persisted rather than on an older copy.
                app.enqueueRequestArray =  JSONHelper.jsonArray(DataPreferenceHelper.getInstance().getHttpData());
                Log.e("url",url);
                JSONObject jsonObject = new JSONObject();
                JSONObject paramList = new JSONObject();
                try {
                    jsonObject.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = params.get(key);
                    try {
                        paramList.put(key,value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Wraps the params object in a one-element array, so each entry looks like {"url":
                // u, "map": [{key: value, ...}]}.
                JSONArray arr = new JSONArray();
                arr.put(paramList);
                JSONHelper.put(jsonObject,"map",arr);
                JSONHelper.put(app.enqueueRequestArray,jsonObject);
                DataPreferenceHelper.getInstance().setHttpData(App.getInstance().enqueueRequestArray.toString());
                try {
                    Log.e("Data", App.getInstance().enqueueRequestArray.toString());
                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }).run();

    }

    /**
     * Reads the in-memory copy, not storage, so it reflects the last enqueue or dequeue in this
     * process; null when the queue is empty.
     */
    public static JSONObject peekHttpRequest() {
        return App.getInstance().enqueueRequestArray.length()> 0 ? JSONHelper.json(App.getInstance().enqueueRequestArray, 0) : null;
    }
    /**
     * Drops the head of the stored queue once its request has succeeded. An empty queue is written
     * back as an empty array, and the in-memory array is set to what is left, so the next
     * peekHttpRequest returns the next request.
     */
    public static synchronized void successfullDequee() {
        JSONArray tempArray =  JSONHelper.jsonArray(DataPreferenceHelper.getInstance().getHttpData());
        if(tempArray.length() > 0) {
            tempArray.remove(0);
        }
        DataPreferenceHelper.getInstance().setHttpData(tempArray.toString());
        App.getInstance().enqueueRequestArray = tempArray;
    }
    /**
     * Checks storage rather than the in-memory array.
     */
    public static boolean hasHttpData() {
        return JSONHelper.jsonArray(DataPreferenceHelper.getInstance().getHttpData()).length() > 0;
    }


}
