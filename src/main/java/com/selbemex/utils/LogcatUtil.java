package com.selbemex.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Writes the device log to a file in the app's files folder (logs/selbemex.log) while a meeting
 * runs, through the system's logcat command.
 */
public class LogcatUtil {

    private static final String TAG = "LogcatUtil";
    private static LogcatUtil instance;
    private static File logDir;
    private Process process;

    public static synchronized void init(Context context) {
        logDir = new File(context.getFilesDir(), "logs");
    }

    public static synchronized LogcatUtil getInstance() {
        if (instance == null) {
            instance = new LogcatUtil();
        }
        return instance;
    }

    public synchronized void start() {
        if (process != null || logDir == null) {
            return;
        }
        if (!logDir.exists() && !logDir.mkdirs()) {
            return;
        }
        try {
            process = new ProcessBuilder("logcat", "-v", "time", "-f", new File(logDir, "selbemex.log").getPath())
                    .redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.w(TAG, "logcat cannot be started: " + e.getMessage());
        }
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
