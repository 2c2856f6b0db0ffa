package com.branoro.job;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.branoro.activity.LoginActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.McDatabaseHelper;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.drarezo.http.result.Result;

import java.io.File;

/**
 * Carries out a remote data erase the platform asked for (MainActivity keeps its id under
 * "DataErase" and logs out): wipes what the app keeps on the device (databases, files, caches,
 * settings) and tells the platform it is done (dataErase/complete) or why not (dataErase/error).
 * Until the platform has heard, the erase is tried again every RETRY_MS.
 */
public class DataEraseJob {

    public static final String KEY_ID = "DataErase";
    static final long RETRY_MS = 15 * 60 * 1000L;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable RUN = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(CommonApplication.getAppContext());
                }
            }, "data-erase").start();
        }
    };

    private DataEraseJob() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** Whether an erase is waiting. */
    public static boolean enable(Context context) {
        return prefs(context).getInt(KEY_ID, 0) != 0;
    }

    public static void scheduleJobImmediately() {
        HANDLER.removeCallbacks(RUN);
        HANDLER.post(RUN);
    }

    /** Tries again later, while the erase is still waiting. */
    public static void scheduleJob() {
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (enable(CommonApplication.getAppContext())) {
                    scheduleJobImmediately();
                    scheduleJob();
                }
            }
        }, RETRY_MS);
    }

    /** Wipes the app's data and reports it; true when the platform heard. */
    public static boolean execute(Context context) {
        Context app = context.getApplicationContext();
        int id = prefs(app).getInt(KEY_ID, 0);
        if (id == 0) {
            return true;
        }
        boolean reported;
        try {
            wipe(app);
            Result result = MapSDK.provideMapRestClient(app).dataEraseComplete(id).blockingFirst();
            reported = result != null && result.isSuccess();
        } catch (Throwable e) {
            MLog.e(e);
            try {
                Result result = MapSDK.provideMapRestClient(app).dataEraseError(id, String.valueOf(e.getMessage())).blockingFirst();
                reported = result != null && result.isSuccess();
            } catch (Throwable again) {
                MLog.e(again);
                reported = false;
            }
        }
        if (reported) {
            prefs(app).edit().remove(KEY_ID).commit();
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(app, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    app.startActivity(intent);
                }
            });
        }
        return reported;
    }

    /** The app's databases, files, caches and settings, but the erase's own id. */
    static void wipe(Context context) {
        int id = prefs(context).getInt(KEY_ID, 0);
        McDatabaseHelper.clear();
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
        deleteChildren(context.getFilesDir());
        deleteChildren(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteChildren(context.getExternalCacheDir());
        }
        if (context.getExternalFilesDir(null) != null) {
            deleteChildren(context.getExternalFilesDir(null));
        }
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File[] files = prefsDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().replace(".xml", "");
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
        prefs(context).edit().clear().putInt(KEY_ID, id).commit();
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteChildren(child);
                }
                child.delete();
            }
        }
    }
}
