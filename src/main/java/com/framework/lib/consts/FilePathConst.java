/*
 * Holds directory names, size limits and absolute storage paths for the app. The absolute paths
 * are computed once, in the static block, from the FrameworkInitializer instance and its stored
 * context. The class therefore must not be loaded before that instance exists and init has run;
 * otherwise the static block throws and loading fails. The image and network caches go under the
 * cache root, compressed images and audio under the project root, and apks and other files under
 * the external share root.
 */
package com.framework.lib.consts;

import android.os.Environment;

import com.framework.lib.application.FrameworkInitializer;

import java.io.File;

public final class FilePathConst {
    /**
     * This is 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int LOG_MAX_SIZE = 1 * 1024 * 1024;//log最大大小

    /**
     * A format pattern with one %s placeholder that the caller fills in.
     */
    public static final String LOG_NAME = "error_log_%s.txt";//log名字




    public static final String NOMEDIA = ".nomedia";

    /**
     * This is 150 MiB = 157,286,400 bytes, which still fits in an int; the cache limit below is
     * declared as a long and is 10,485,760 bytes.
     */
    public static final int DEFAULT_IMAGE_CACHE_MAX_SIZE = 150 * 1024 * 1024;
    public static final long DEFAULT_CACHE_MAX_SIZE = 10 * 1024 * 1024;

    private static final String IMAGE_CACHE_DIRECTORY = "imageCache";//加载网络图片缓存目录

    public static String getImageCacheDirectory() {
        return IMAGE_CACHE_DIRECTORY;
    }

    private static final String IMAGE_COMPRESS_DIRECTORY = "imageCompress";//压缩图片缓存目录

    public static String getImageCompressDirectory() {
        return IMAGE_COMPRESS_DIRECTORY;
    }

    private static final String APK_DIRECTORY = "apk";//Apk路径

    public static String getApkDirectory() {
        return APK_DIRECTORY;
    }

    private static final String AUDIO_DIRECTORY = "audio";//音频路径

    public static String getAudioDirectory() {
        return AUDIO_DIRECTORY;
    }

    /**
     * Uses the platform's standard Downloads directory name, but it is joined under the app's
     * external files directory, not public storage.
     */
    private static final String FILE_DIRECTORY = Environment.DIRECTORY_DOWNLOADS;//文件路径

    public static String getFileDirectory() {
        return FILE_DIRECTORY;
    }

    private static final String LOG_DIRECTORY = "log";//日志路径

    public static String getLogDirectory() {
        return LOG_DIRECTORY;
    }

    private static final String NET_CACHE_DIRECTORY = "netCache";//网络缓存路径

    public static String getNetCacheDirectory() {
        return NET_CACHE_DIRECTORY;
    }

    private static final String LOAD_IMAGE_CACHE_PATH;//网络图片加载缓存路径
    private static final String LOG_PATH;//log路径
    private static final String APK_PATH; //Apk路径
    private static final String COMPRESS_IMAGE_CACHE_PATH;//压缩图片
    private static final String AUDIO_PATH;//音频路径
    private static final String OTHER_FILE_PATH;//其他文件路径
    private static final String NET_CACHE_PATH;//网络缓存路径
    private static final String PROJECT_BASE_PATH;//项目基准路径
    private static final String CACHE_BASE_PATH; //缓存基准路径
    private static final String LOG_BASE_PATH; //log基准路径
    private static final String SHARE_BASE_PATH; //应用分享基准路径

    static {
        // The three base paths come from overridable instance methods on the initializer, so a
        // subclass can relocate them. The share base comes from the context's app-specific
        // external files directory.
        PROJECT_BASE_PATH = FrameworkInitializer.getInternalGetInstance().getFileRootPath();
        CACHE_BASE_PATH = FrameworkInitializer.getInternalGetInstance().getCacheRootPath();
        LOG_BASE_PATH = FrameworkInitializer.getInternalGetInstance().getLogRootPath();
        // 获取应用分享目录
        SHARE_BASE_PATH = FrameworkInitializer.getContext().getExternalFilesDir(null).getPath();
        // Each path is a base plus separator plus a directory name. For example, if the cache root
        // is C, this gives C/imageCache and NET_CACHE_PATH becomes C/netCache.
        LOAD_IMAGE_CACHE_PATH = CACHE_BASE_PATH + File.separator + IMAGE_CACHE_DIRECTORY;
        LOG_PATH = LOG_BASE_PATH + File.separator + LOG_DIRECTORY;
        APK_PATH = SHARE_BASE_PATH + File.separator + APK_DIRECTORY;
        COMPRESS_IMAGE_CACHE_PATH = PROJECT_BASE_PATH + File.separator + IMAGE_COMPRESS_DIRECTORY;
        AUDIO_PATH = PROJECT_BASE_PATH + File.separator + AUDIO_DIRECTORY;
        OTHER_FILE_PATH = SHARE_BASE_PATH + File.separator + FILE_DIRECTORY;
        NET_CACHE_PATH = CACHE_BASE_PATH + File.separator + NET_CACHE_DIRECTORY;
    }

    public static String getLoadImageCachePath() {
        return LOAD_IMAGE_CACHE_PATH;
    }

    public static String getLogPath() {
        return LOG_PATH;
    }

    public static String getApkPath() {
        return APK_PATH;
    }

    public static String getCompressImageCachePath() {
        return COMPRESS_IMAGE_CACHE_PATH;

    }

    public static String getAudioPath() {
        return AUDIO_PATH;
    }

    public static String getOtherFilePath() {
        return OTHER_FILE_PATH;
    }

    public static String getNetCachePath() {
        return NET_CACHE_PATH;
    }

    /**
     * This is the root under which createDir and createDirAndNoMediaFile place their directories
     * and the .nomedia file.
     */
    public static String getRootPath() {
        return PROJECT_BASE_PATH;
    }

    public static String getCacheRootPath() {
        return CACHE_BASE_PATH;
    }

    public static String getShareRootPath () {
        return SHARE_BASE_PATH;
    }

}
