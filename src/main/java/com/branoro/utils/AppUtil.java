package com.branoro.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.ProcessType;
import com.solrorix.dc.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's thread pools (as Rx schedulers), its process, calls and permission checks.
 */
public class AppUtil {

    /** The permissions the app asks for at start. */
    private static final String[] START_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private static Scheduler appScheduler;
    private static Scheduler sessionScheduler;
    private static ExecutorService chatExecutor;
    private static Scheduler chatScheduler;

    private AppUtil() {
    }

    private static ThreadFactory named(final String format) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, String.format(format, count.incrementAndGet()));
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /** Background work of the app (logins, settings writes, database reads). */
    public static synchronized Scheduler appPool() {
        if (appScheduler == null) {
            appScheduler = Schedulers.from(Executors.newFixedThreadPool(4, named("app-pool-%d")));
        }
        return appScheduler;
    }

    /** One thread, so session list updates keep their order. */
    public static synchronized Scheduler sessionPool() {
        if (sessionScheduler == null) {
            sessionScheduler = Schedulers.from(Executors.newSingleThreadExecutor(named("session-pool-%d")));
        }
        return sessionScheduler;
    }

    /** One thread for the open chat, so its reads and writes keep their order; closed with the chat. */
    public static synchronized Scheduler chatPool() {
        if (chatScheduler == null) {
            chatExecutor = Executors.newSingleThreadExecutor(named("chat-pool-%d"));
            chatScheduler = Schedulers.from(chatExecutor);
        }
        return chatScheduler;
    }

    public static synchronized void closeChatThreadPool() {
        if (chatExecutor != null) {
            chatExecutor.shutdown();
            chatExecutor = null;
            chatScheduler = null;
        }
    }

    public static ScheduledThreadPoolExecutor createScheduledThreadPoolExecutor(String nameFormat) {
        return new ScheduledThreadPoolExecutor(1, named(nameFormat));
    }

    /** Which of the app's processes this is: by the suffix of the process name after ":". */
    public static ProcessType getProcess(Context context) {
        String name = processName(context);
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, context.getPackageName())) {
            return ProcessType.MAIN;
        }
        if (name.endsWith(":web")) {
            return ProcessType.WEB;
        }
        return ProcessType.OTHER;
    }

    private static String processName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** Opens the phone's dialer with the number. */
    public static void doCallAction(String tel, Context context) {
        if (TextUtils.isEmpty(tel) || context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.trim()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The system's settings page of this app (to grant permissions there). */
    public static void startInstalledAppDetailsActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Whether the permissions the app asks for at start are granted. */
    public static boolean hasPermission(Context context) {
        for (String permission : START_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Why the app asks for the permissions it needs at start. */
    public static String getPermissionsAskMsg() {
        return CommonApplication.getAppContext().getString(R.string.mc_permissions_ask_msg);
    }

    /** Why the work-order pages ask for the camera and location. */
    public static String getPermissionsAskMsg1() {
        return CommonApplication.getAppContext().getString(R.string.mc_permissions_ask_msg1);
    }
}
