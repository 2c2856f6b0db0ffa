package com.garvira.comm.app;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide state of the SDK: the application context it was given and the OEM name.
 */
public class SPApplication {
    private static Context sAppContext = null;
    private static String sOEMName = "";

    public static Context appContext() {
        return sAppContext;
    }

    /** Keeps the application context and starts watching activities for the gesture lock. */
    public static synchronized void setAppContext(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sAppContext == null && app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(SPAppLifecycleHandler.instance());
        }
        sAppContext = app;
    }

    public static String getPkgName(Context context) {
        Context ctx = context != null ? context : sAppContext;
        return ctx != null ? ctx.getPackageName() : "";
    }

    public static String oemName() {
        return sOEMName;
    }

    public static void setOEMName(String name) {
        sOEMName = name == null ? "" : name.trim();
    }
}
