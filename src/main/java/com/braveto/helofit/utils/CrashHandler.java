/*
 * Acts as the uncaught-exception handler. It appends device model, release and build fingerprint
 * to the throwable's stack trace and logs the text both directly and through LoggingManager. When
 * external storage is mounted, it also writes that text and a logcat dump to timestamped files in
 * the app's external files directory. Finally it passes the throwable to the handler that was the
 * default when the singleton was first created.
 */
package com.braveto.helofit.utils;

import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;

import com.braveto.helofit.App;
import com.braveto.helofit.utils.logging.LoggingManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "HeloFit-CrashHandler";

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * The previous default is captured at construction, so the singleton must be created before it
     * is installed with Thread.setDefaultUncaughtExceptionHandler; created afterwards, defaultUEH
     * would point back to this handler.
     */
    private CrashHandler() {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);

        final StackTraceElement[] stackTrace = e.getStackTrace();
        // Three extra frames are added after the real ones, with class Android, a label as method
        // name, the value in the file-name slot and line -1, so printStackTrace prints the device
        // details at the end of the trace.
        final StackTraceElement[] newStackTrace = new StackTraceElement[stackTrace.length + 3];
        System.arraycopy(stackTrace, 0, newStackTrace, 0, stackTrace.length);
        newStackTrace[stackTrace.length + 0] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
        newStackTrace[stackTrace.length + 1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
        newStackTrace[stackTrace.length + 2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);

        // The throwable itself is changed, so the default handler called at the end also sees the
        // extended trace.
        e.setStackTrace(newStackTrace);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        Log.log(TAG, stacktrace);

        LoggingManager.getInstance().logAsync(stacktrace);
        Log.log("Inside Crash","Inside crash");

        // Save to external storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StringBuilder pathBuilder = new StringBuilder();
            // The crash file and the logcat file share this directory; each method adds a
            // timestamp and an extension, so repeated crashes create new files instead of
            // overwriting.
            pathBuilder.append(App.getAppContext().getExternalFilesDir(null).getAbsolutePath()).append("/helofit_crash");
            writeLog(stacktrace, pathBuilder.toString());

            pathBuilder = new StringBuilder();
            pathBuilder.append(App.getAppContext().getExternalFilesDir(null).getAbsolutePath()).append("/helofit_logcat");
            writeLogcat(pathBuilder.toString());
        }

        // Forwarding comes last so that the default handling runs only after the logs and files
        // are written.
        defaultUEH.uncaughtException(t, e);
    }

    /**
     * Creates missing parent directories, then writes the log and a newline to
     * file_MMdd_kkmmss.txt. Failures are printed and swallowed so that crash handling continues.
     */
    private void writeLog(String log, String file) {
        File dir = new File(file).getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        StringBuilder filePathFormatBuilder = new StringBuilder();
        filePathFormatBuilder.append(file).append("_")
                .append(DateFormat.format("MMdd_kkmmss", System.currentTimeMillis()))
                .append(".txt");

        FileOutputStream fout = null;
        try {
            // If the file can't be opened, nothing is written and the method returns.
            fout = new FileOutputStream(filePathFormatBuilder.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        OutputStreamWriter osw = new OutputStreamWriter(fout);
        BufferedWriter out = new BufferedWriter(osw);

        try {

            out.write(log);
            out.newLine();
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            // The flush and close are nested in finally blocks, so close still runs when the flush
            // throws, and neither error is reported.
            try {
                out.flush();

            } catch (IOException ie) {
            } finally {
                try {
                    out.close();
                } catch (IOException cl) {
                }
            }
        }
    }

    /**
     * Writes the logcat dump to path_yyyyMMdd_kkmmss.log through Logcat. An IOException is only
     * logged.
     */
    private void writeLogcat(String path) {
        StringBuilder filePathFormatBuilder = new StringBuilder();
        filePathFormatBuilder.append(path).append("_")
                .append(DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()))
                .append(".log");

        try {
            Logcat.writeLogcat(filePathFormatBuilder.toString());
        } catch (IOException e) {
            Log.log(TAG, "Cannot write logcat to disk");
        }
    }
}
