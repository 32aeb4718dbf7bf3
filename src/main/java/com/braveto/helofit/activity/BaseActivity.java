/*
 * Each activity holds at most one progress dialog and at most one local finish receiver.
 * registerFinishListener subscribes the activity to ACTION_FINISH through LocalBroadcastManager,
 * so finishBackActivity called from any activity finishes every registered one, including the
 * sender if it registered. onDestroy dismisses the dialog and unregisters the receiver.
 */
package com.braveto.helofit.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.braveto.helofit.BaseAppCompactActivity;

/**
 * Common base of the app's activities: a progress dialog and a "finish" broadcast that closes every
 * activity which registered for it (used to close the welcome screens once registration is done).
 */
public class BaseActivity extends BaseAppCompactActivity {

    public static final String ACTION_FINISH = "finish";
    private ProgressDialog progressDialog;
    private BroadcastReceiver finishReceiver;

    public void registerFinishListener() {
        // Without this check, a second call would register a second receiver.
        if (finishReceiver != null) return;
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
    }

    public void finishBackActivity() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_FINISH));
    }

    public void showProgress(String title, String message) {
        // Dismissing first keeps a single dialog on screen; the new one is indeterminate and
        // cannot be cancelled by the user.
        dismiss();
        progressDialog = ProgressDialog.show(this, title, message, true, false);
    }

    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next check starts from nothing.
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        dismiss();
        // LocalBroadcastManager would otherwise keep holding the destroyed activity through its
        // receiver.
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
        super.onDestroy();
    }
}
