/*
 * Runs one form-style POST request off the main thread and reports the outcome to an
 * HttpPostListener. The constructors copy the given parameters into a private HashMap, and the add
 * methods merge more pairs into it; start() then hands the task to AsyncTaskHelper.execute.
 * doInBackground runs the optional IPreThread hook, logs the request when print is set, calls
 * HttpPostClient.postRequest with the URL and map, and replaces a null result. onPostExecute then
 * calls either onError or onSuccess. Parameters must be added before start(), because the worker
 * thread reads the map.
 */
package com.braveto.helofit.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.braveto.helofit.utils.AsyncTaskHelper;
import com.braveto.helofit.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpAsyncTask extends AsyncTask<Void, Void, HttpServerResponse> {

    /**
     * Logged ahead of the URL and parameters, but only when print is true and the text is
     * non-empty.
     */
    public String description;
    /**
     * Gates both the request logging in print(String) and response.print() in doInBackground;
     * defaults to false.
     */
    public boolean print;
    private String url;
    private HashMap<String, String> map;
    private IPreThread preThread;
    /**
     * May be null, in which case the result is computed but silently dropped.
     */
    private HttpPostListener delegate;

    public HttpAsyncTask(String url, Map<String, String> pair, HttpPostListener delegate) {
        this.url = url;
        this.delegate = delegate;
        this.map = new HashMap<>();
        this.map.putAll(pair);
    }

    public HttpAsyncTask(String url, Map<String, String> pair, IPreThread preThread, HttpPostListener delegate) {
        this.url = url;
        this.preThread = preThread;
        this.delegate = delegate;
        this.map = new HashMap<>();
        this.map.putAll(pair);
    }

    public void add(String key, String value) {
        map.put(key, value);
    }

    public void add(String key, long value) {
        map.put(key, String.valueOf(value));
    }

    /**
     * Copies every entry; keys already present are overwritten, so the value from pair wins.
     */
    public void add(HashMap<String, String> pair) {
        Set<String> set = pair.keySet();
        for (String key : set) {
            this.map.put(key, pair.get(key));
        }
    }

    public void start() {
        AsyncTaskHelper.execute(this);
    }

    /**
     * The description is logged together with the request (URL with parameters) when print is enabled.
     *
     * @param description text logged before the request
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HttpServerResponse doInBackground(Void... voids) {
        // Called on the worker thread just before the request, so the hook must not touch views.
        if (preThread != null) {
            preThread.onThreadStart();
        }

        print(description);
        HttpServerResponse response = HttpPostClient.postRequest(this.url, map);
        // A null result from the client becomes an HttpServerResponse built with true, so the
        // print step and onPostExecute always get an object from here.
        if (response == null) {
            response = new HttpServerResponse(true);
        }
        if (print) {
            response.print(); //print server response
        }
        return response;
    }

    /**
     * Logs the description, the URL and map.toString() under the "Helo_fit_session" tag; parameter
     * order follows HashMap iteration, not insertion.
     */
    public void print(String description) {
        if (print) {
            String parameters = this.map.toString();
            if (!TextUtils.isEmpty(description)) {
                Log.log("Helo_fit_session", description);
            }
            Log.log("Helo_fit_session", url);
            Log.log("Helo_fit_session", parameters);
        }
    }

    @Override
    protected void onPostExecute(HttpServerResponse httpServerResponse) {
        super.onPostExecute(httpServerResponse);

        if (httpServerResponse == null) {
            httpServerResponse = new HttpServerResponse();
            httpServerResponse.setConnectionError(true);
        }

        // hasError() alone picks the callback: onError gets error(), and onSuccess gets
        // response().
        if (httpServerResponse.hasError()) {
            if (delegate != null) {
                delegate.onError(httpServerResponse.error());
            }
        } else {
            if (delegate != null) {
                delegate.onSuccess(httpServerResponse.response());
            }
        }
    }

    /**
     * Optional hook supplied through the four-argument constructor.
     */
    public interface IPreThread {
        void onThreadStart();
    }

}
