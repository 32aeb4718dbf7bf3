package com.braveto.helofit.utils;

import android.content.Context;

/**
 * Installs the uncaught-exception handling: the callback gets the stack trace first, then
 * CrashHandler logs it, writes the crash and logcat files and hands on to the earlier handler.
 */
public class ErrorReporter {

    public interface IErrorReporter {
        void onErrorReport(String errorMessage);
    }

    public void Init(Context context, final IErrorReporter reporter) {
        // CrashHandler keeps the handler in place when it is first created, so it is created
        // before the new one is installed.
        final CrashHandler crashHandler = CrashHandler.getInstance();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                reporter.onErrorReport(android.util.Log.getStackTraceString(e));
                crashHandler.uncaughtException(t, e);
            }
        });
    }
}
