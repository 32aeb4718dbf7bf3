package com.braveto.helofit.utils.logging;

import android.content.Context;
import android.text.format.DateFormat;

import com.braveto.helofit.App;
import com.braveto.helofit.utils.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends lines to a text file in the app's external files directory (beside CrashHandler's
 * helofit_crash files), or in its internal files directory when there is no external one.
 */
public class LoggingManager {
    private static LoggingManager instance;
    private static LoggingManager offlineInstance;
    private final String fileName;

    private LoggingManager(String fileName) {
        this.fileName = fileName;
    }

    public static synchronized LoggingManager getInstance() {
        if (instance == null) {
            instance = new LoggingManager("helofit_log.txt");
        }
        return instance;
    }

    /** The log of the offline request queue. */
    public static synchronized LoggingManager getOfflineInstance() {
        if (offlineInstance == null) {
            offlineInstance = new LoggingManager("helofit_offline_log.txt");
        }
        return offlineInstance;
    }

    /** Appends the text with a time stamp. */
    public void log(String text) {
        appendLog(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()) + " " + text);
    }

    /** As log, on a new thread. */
    public void logAsync(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                log(text);
            }
        }).start();
    }

    /** Appends the text as it is, followed by a line break. */
    public synchronized void appendLog(String text) {
        Context context = App.getAppContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try {
            FileWriter writer = new FileWriter(new File(dir, fileName), true);
            writer.write(text + "\n");
            writer.close();
        } catch (IOException e) {
            Log.log("LoggingManager", e.toString());
        }
    }
}
