package com.branoro.common.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;

import java.io.File;

/**
 * The app's server address and local paths. {@link #init} fills the version and the paths from
 * the context; {@link #initUrl} sets the app-platform server that relative download paths are
 * resolved against.
 */
public final class URL {

    /** The app-platform server, e.g. {@code https://mam.example/mam-api/}; empty until initUrl. */
    public static String ROOT_URL = "";

    public static String APP_VERSION = "";
    public static int APP_BUILD = 0;
    public static String APP_PACKAGE_NAME = "";

    /** The app's own folder; H5 modules and saved pictures live under it. */
    public static String PACKAGE_PATH = "";
    /** Files that may be cleared at any time (the settings screen measures and clears it). */
    public static String CACHE_PATH = "";
    /** Pictures taken to be sent in a chat. */
    public static String CHAT_SEND_TEMP_FILE = "";

    private static final String MODULE_DIR = "/modules/";

    private URL() {
    }

    public static void init(Context context, boolean useExternalStorage) {
        APP_PACKAGE_NAME = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(APP_PACKAGE_NAME, 0);
            APP_VERSION = info.versionName == null ? "" : info.versionName;
            APP_BUILD = info.versionCode;
        } catch (Exception e) {
            MLog.e(e);
        }
        File base = null;
        if (useExternalStorage && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        PACKAGE_PATH = base.getAbsolutePath();
        CACHE_PATH = PACKAGE_PATH + "/cache";
        CHAT_SEND_TEMP_FILE = CACHE_PATH + "/chat_send";
        new File(CACHE_PATH).mkdirs();
        new File(PACKAGE_PATH + MODULE_DIR).mkdirs();
    }

    public static void initUrl(String rootUrl) {
        ROOT_URL = rootUrl == null ? "" : rootUrl;
    }

    /**
     * A full URL (http, https, file, content ...) is returned as it is; a path is resolved against
     * ROOT_URL.
     */
    public static String getDownloadUrl(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://") || TextUtils.isEmpty(ROOT_URL)) {
            return path;
        }
        if (ROOT_URL.endsWith("/") && path.startsWith("/")) {
            return ROOT_URL + path.substring(1);
        }
        if (!ROOT_URL.endsWith("/") && !path.startsWith("/")) {
            return ROOT_URL + "/" + path;
        }
        return ROOT_URL + path;
    }

    /** The folder an H5 module is unzipped into. */
    public static String getModulePath(String identifier) {
        return PACKAGE_PATH + MODULE_DIR + identifier;
    }

    /** The downloaded package of one version of an H5 module. */
    public static String getModuleZipPath(String identifier, String version) {
        return PACKAGE_PATH + MODULE_DIR + identifier + "_" + version + ".zip";
    }

    /** The downloaded installer of one version of a native module. */
    public static String getModuleNativePath(String identifier, String version) {
        return PACKAGE_PATH + MODULE_DIR + identifier + "_" + version + ".apk";
    }

    /** The start page of an installed H5 module. */
    public static String getSDFile(String identifier) {
        return "file://" + getModulePath(identifier) + "/index.html";
    }
}
