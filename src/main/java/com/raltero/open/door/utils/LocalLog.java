package com.raltero.open.door.utils;

import com.raltero.open.door.SegiDoorSystemManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to a daily file in the SDK's log folder
 * (SegiDoorSystemManager.getLogPath()). Failures to write are dropped.
 */
public final class LocalLog {

    private static LocalLog instance;

    private LocalLog() {
    }

    public static synchronized LocalLog getInstance() {
        if (instance == null) {
            instance = new LocalLog();
        }
        return instance;
    }

    public synchronized void log(String message) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        FileOutputStream out = null;
        try {
            File folder = new File(SegiDoorSystemManager.getLogPath());
            if (!folder.exists() && !folder.mkdirs()) {
                return;
            }
            out = new FileOutputStream(new File(folder, "door_" + day + ".log"), true);
            out.write((time + " " + message + "\n").getBytes("UTF-8"));
        } catch (Exception e) {
            MyLog.e("local log: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
