package com.branoro.map.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.branoro.common.sdk.util.FileProvider7;

import java.io.File;

/**
 * The common SystemUtil, plus the network state and the installing of a downloaded app update.
 */
public class SystemUtil extends com.branoro.common.sdk.util.SystemUtil {

    /** Request code of the "allow installs from this app" settings screen. */
    private static final int REQUEST_INSTALL_PERMISSION = 0x1001;

    /** The installer waiting for the user to allow installs. */
    private static String pendingApk;

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Opens the system installer on the apk; first asks the user to allow installs from this app where needed. */
    public static void installApk(Activity activity, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            pendingApk = path;
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider7.getUriForFile(activity, new File(path)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /** Back from the settings screen: installs the waiting apk if installs are now allowed. */
    public static void installApkOnActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (requestCode == REQUEST_INSTALL_PERMISSION && pendingApk != null) {
            String path = pendingApk;
            pendingApk = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || activity.getPackageManager().canRequestPackageInstalls()) {
                installApk(activity, path);
            }
        }
    }

    /** Installs need no runtime permission beyond the settings switch; nothing waits on one here. */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, Activity activity) {
    }
}
