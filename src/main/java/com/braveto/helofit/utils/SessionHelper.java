/*
 * Keeps a locally cached session report in step with the server through PreferenceHelper, which
 * holds the shared state: a sync-required flag, the last sync time and the last response.
 * syncSession fetches only when that flag is set or the last sync is old enough, and on a
 * non-empty reply stores it, stamps the time and clears the flag. deleteSession posts a delete for
 * one session, then sets the flag and calls syncSession so the cached report is refetched at once.
 */
package com.braveto.helofit.utils;

import android.text.TextUtils;

import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.http.HttpAsyncTask;
import com.braveto.helofit.http.HttpPostListener;

public class SessionHelper {
    /**
     * Minimum age of the cached report, in milliseconds (five minutes), before syncSession fetches
     * again.
     */
    public static final long SYNC_INTERVAL = 300000;
    static String TAG = "SessionHelper";

    public static void syncSession() {
        boolean sessionSyncRequired = PreferenceHelper.getInstance().isSessionSyncRequired();
        if(!sessionSyncRequired) {
            long current = System.currentTimeMillis();
            long syncTime = PreferenceHelper.getInstance().getSessionSyncTime(current);
            // A stored time equal to current, or older than the interval, forces a fetch; for
            // example, last sync at 1,000,000 and now 1,400,000 gives 400,000, above 300,000, so
            // it syncs.
            if (syncTime == current || (current - syncTime) > SYNC_INTERVAL) {
                sessionSyncRequired = true;
            }
        }

        if(!sessionSyncRequired){
            return;
        }

        new HttpAsyncTask(HttpConfig.session_api(), HttpConfig.param_session_report(), new HttpPostListener() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    Log.log(TAG, "syncSession");
                    HeloFitDashBoardNew.sessionSynced();
                    PreferenceHelper.getInstance().setSessionResponse(response);
                    PreferenceHelper.getInstance().setSessionSyncTime(System.currentTimeMillis());
                    PreferenceHelper.getInstance().setSessionSyncRequired(false);
                } else {
                    // An empty reply leaves the flag, sync time and stored response as they were.
                    Log.log(TAG, "syncSession onError");
                }
            }

            @Override
            public void onError(String error) {
                Log.log(TAG, "syncSession onError " + error);
            }
        }).start();
    }

    public interface ISessionDeleteListener {
        public void onSuccess();
        public void onError();
    }

    public static void deleteSession(long sessionId, final ISessionDeleteListener delegate) {

        new HttpAsyncTask(HttpConfig.session_api(),HttpConfig.param_session_delete(sessionId), new HttpPostListener() {
            @Override
            public void onSuccess(String response) {

                if (!TextUtils.isEmpty(response)) {
                    Log.log(TAG, "deleteSession");
                    // delegate may be null; then only the log and the resync happen.
                    if(delegate != null)
                    delegate.onSuccess();
                    // Setting the flag first makes the following syncSession skip the interval
                    // check and fetch right away.
                    PreferenceHelper.getInstance().setSessionSyncRequired(true);

                    syncSession();

                } else {
                    Log.log(TAG, "deleteSession onError ");
                    if(delegate != null)
                    delegate.onError();
                }
            }

            @Override
            public void onError(String error) {
                Log.log(TAG, "deleteSession onError " + error);
                if(delegate != null)
                delegate.onError();
            }
        }).start();
    }
}
