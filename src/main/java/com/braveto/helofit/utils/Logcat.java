/*
 * Runs logcat with -d, which dumps the buffer and exits, in the time format, and copies its output
 * byte for byte into the file at path, overwriting that file.
 */
package com.braveto.helofit.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Dumps this process's logcat buffer into a file.
 */
public class Logcat {

    public static void writeLogcat(String path) throws IOException {
        Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
        InputStream in = process.getInputStream();
        FileOutputStream out = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 once logcat's output ends, which stops the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
