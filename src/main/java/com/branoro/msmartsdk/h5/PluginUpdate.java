package com.branoro.msmartsdk.h5;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 设备插件（设备页面）的下载与安装。插件包是 zip，解压到 PARENT_PATH 下以
 * "类型_型号" 命名的目录；设备页面从 PARENT_PATH/包名/文件 加载。
 */
public final class PluginUpdate {

    /** 插件根目录，与主页面包共用 */
    public static final String PARENT_PATH = FileDownloadByUrl.getSDCardRootDir() + File.separator + "MeizhiH5";

    public static final int STEP_START = 1;
    public static final int STEP_CLEAN = 2;
    public static final int STEP_DOWNLOAD = 3;
    public static final int STEP_DOWNLOAD_DONE = 4;
    public static final int STEP_UNZIP = 5;
    public static final int STEP_UNZIP_DONE = 6;
    /** 安装完成 */
    public static final int STEP_COMPLETE = 7;

    public interface PluginUpdateCallback {
        void onSucceed();

        void onStep(int newStatus);

        void onPercent(int percent);

        void onError(String error);
    }

    private PluginUpdate() {
    }

    /**
     * 插件已安装（目录存在且非空）
     */
    public static boolean checkPluginFile(String type, String subType) {
        File[] files = pluginDir(type, subType).listFiles();
        return files != null && files.length > 0;
    }

    /**
     * 在后台线程下载并安装插件，进度和结果经回调通知（在该后台线程上）
     */
    public static void downloadPlugin(final String url, final String type, final String subType,
                                      final PluginUpdateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onStep(STEP_START);
                File dir = pluginDir(type, subType);
                File zip = new File(PARENT_PATH, type + "_" + subType + ".zip");

                callback.onStep(STEP_CLEAN);
                deleteFile(dir);

                callback.onStep(STEP_DOWNLOAD);
                boolean downloaded = FileDownloadByUrl.downloadFromCould(url, zip.getPath(), new FileDownloadByUrl.DownloadListener() {
                    @Override
                    public void onSize(int percent) {
                        callback.onPercent(percent);
                    }
                });
                if (!downloaded) {
                    callback.onError("download plugin failed");
                    return;
                }
                callback.onStep(STEP_DOWNLOAD_DONE);

                callback.onStep(STEP_UNZIP);
                try {
                    unzip(zip, dir);
                } catch (IOException e) {
                    LogUtils.e("unzip plugin failed: " + e.getMessage());
                    deleteFile(dir);
                    callback.onError("unzip plugin failed");
                    return;
                } finally {
                    zip.delete();
                }
                callback.onStep(STEP_UNZIP_DONE);
                callback.onStep(STEP_COMPLETE);
                callback.onSucceed();
            }
        }).start();
    }

    private static File pluginDir(String type, String subType) {
        return new File(PARENT_PATH, type + "_" + subType);
    }

    private static void unzip(File zip, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8 * 1024];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // 跳过会写到目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
