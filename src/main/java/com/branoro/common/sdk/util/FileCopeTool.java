package com.branoro.common.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileCopeTool {

    private FileCopeTool() {
    }

    /** Deletes everything under a folder and the folder itself. */
    public static void delAllFile(String path) {
        FileUtil.deleteFile(path, true);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    public static boolean isFileExist(String dir, String name) {
        return new File(dir, name).exists();
    }

    /** Copies an asset to a file; false when the asset can't be read or the file written. */
    public static boolean copyAssetsFile(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            IOUtils.copy(in, out);
            return true;
        } catch (Exception e) {
            dest.delete();
            return false;
        }
    }

    static boolean copyFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            IOUtils.copy(in, out);
            return true;
        } catch (Exception e) {
            dest.delete();
            return false;
        }
    }
}
