/*
 * Records uncaught exceptions in a crash file on external storage, then passes them on. The
 * singleton captures whatever default handler is set when it is constructed. On each crash it
 * recreates the file with a device header when the file is missing or too large, appends a
 * timestamped stack trace, and then either delegates to the captured handler or ends the process.
 */
package com.garvira.comm.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SPErrorHandler implements Thread.UncaughtExceptionHandler {

    private static SimpleDateFormat FMT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private static SPErrorHandler _instance = null;

    private Thread.UncaughtExceptionHandler mPrevExpHdr;
    private String mErrorFile;

    public static SPErrorHandler instance() {
        if (_instance == null) {
            _instance = new SPErrorHandler();
        }
        return _instance;
    }

    public static void commitError(Context context, String serverUri, String userID) {
        String errfile = SPFileUtil.getSdCardPath() + "/sp_error.txt";
        File file = new File(errfile);
        file.exists();
    }

    private SPErrorHandler() {
        // Saved so crashes still reach the handler that was the default before this one.
        mPrevExpHdr = Thread.getDefaultUncaughtExceptionHandler();
        mErrorFile = SPFileUtil.getSdCardPath() + "/sp_error.txt";

        System.out.println(mErrorFile);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File file = new File(mErrorFile);
            // A missing file, or one over 2 MiB (2,097,152 bytes), is recreated, so the device
            // header sits once at the top of each file.
            if (!file.exists() || file.length() > 2 * 1024 * 1024L) {
                file.delete();
                // Missing parent directories are created first, because createNewFile cannot
                // create them.
                file.getParentFile().mkdirs();
                file.createNewFile();

                StringBuilder d = new StringBuilder();
                d.append("\nDISPLAY=").append(Build.DISPLAY);
                d.append("\nPRODUCT=").append(Build.PRODUCT);
                d.append("\nMODEL=").append(Build.MODEL);
                d.append("\nDEVICE=").append(Build.DEVICE);
                d.append("\nMANUFACTURER=").append(Build.MANUFACTURER);
                d.append("\nVERSION=").append(Build.VERSION.SDK_INT);
                FileWriter writer = new FileWriter(file);
                writer.write(d.toString());
                writer.close();
            }

            // Append mode places each crash after the header and the earlier entries.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(mErrorFile, true)));
            pw.println("\n\n  ----===================----- ");
            pw.println(FMT_DATETIME.format(new Date()));
            ex.printStackTrace(pw);
            if (ex.getCause() != null) {
                ex.getCause().printStackTrace(pw);
            }
            pw.close();
        } catch (Throwable ignored) {
        }

        // Because logging errors are swallowed above, the crash is always passed on or the process
        // is ended.
        if (mPrevExpHdr != null) {
            mPrevExpHdr.uncaughtException(thread, ex);
        } else {
            // With no previous handler the process ends itself, first by signal and then by
            // System.exit.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
