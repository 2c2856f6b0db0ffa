package com.branoro.common.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

public final class FileUtil {

    private FileUtil() {
    }

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(String path) {
        deleteFile(path, true);
    }

    /**
     * Deletes what a folder holds; the folder itself goes too when deleteSelf is true. A plain
     * file is deleted either way.
     */
    public static void deleteFile(String path, boolean deleteSelf) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        delete(new File(path), deleteSelf);
    }

    private static void delete(File file, boolean deleteSelf) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child, true);
                }
            }
            if (deleteSelf) {
                file.delete();
            }
        } else if (file.exists()) {
            file.delete();
        }
    }

    /** Moves a file, copying it when a rename is not possible (another file system). */
    public static boolean moveFile(String from, String to) {
        File src = new File(from);
        if (!src.exists()) {
            return false;
        }
        File dest = new File(to);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        if (FileCopeTool.copyFile(src, dest)) {
            return src.delete();
        }
        return false;
    }

    /** The size of a file, or of everything under a folder; 0 when it does not exist. */
    public static long getAllSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return size(new File(path));
    }

    private static long size(File file) {
        if (!file.isDirectory()) {
            return file.exists() ? file.length() : 0;
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /** A size in bytes as text: "512 B", "1.5 KB", "2.0 MB", "1.2 GB". */
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        DecimalFormat format = new DecimalFormat("0.0");
        if (size >= gb) {
            return format.format((double) size / gb) + " GB";
        } else if (size >= mb) {
            return format.format((double) size / mb) + " MB";
        } else if (size >= kb) {
            return format.format((double) size / kb) + " KB";
        }
        return Math.max(size, 0) + " B";
    }

    public static boolean isGif(String path) {
        return MideaImageInfo.getImageInfo(path).type == MideaImageInfo.IMG_TYPE.GIF;
    }

    /**
     * A name for a download into dir that no file there has yet: "a.png", then "a(1).png",
     * "a(2).png", ... A name is taken while either it or its ".download" part file exists.
     */
    public static String getDownloadFileName(String dir, String name) {
        String base = name;
        String ext = "";
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        String candidate = name;
        for (int i = 1; taken(dir, candidate); i++) {
            candidate = base + "(" + i + ")" + ext;
        }
        return candidate;
    }

    private static boolean taken(String dir, String name) {
        return new File(dir, name).exists() || new File(dir, name + ".download").exists();
    }

    /** The app's cache folder, on external storage when there is one. */
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
