package com.braveto.helofit.utils;

import android.os.AsyncTask;

/**
 * Runs tasks on the thread pool, so they do not wait behind each other.
 */
public class AsyncTaskHelper {

    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
