package com.garvira.comm.utils;

import android.content.Context;
import android.os.Environment;

import com.garvira.PLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Files of the SDK: objects serialized into the app's private files, plain files, assets and the
 * storage paths.
 */
public class SPFileUtil {
    private static String sExtSdCard = null;

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The removable card (a second external storage), or null when the device has none. Known
     * after probeStorage; until then it is looked up.
     */
    public static String getExtSdCardPath(Context context) {
        if (sExtSdCard == null && context != null) {
            probeStorage(context);
        }
        return sExtSdCard;
    }

    /** Looks for a second external storage: the first external files dir besides the primary one. */
    public static void probeStorage(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        String primary = getSdCardPath();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null) continue;
            String path = dirs[i].getAbsolutePath();
            if (!path.startsWith(primary)) {
                int pos = path.indexOf("/Android/data/");
                sExtSdCard = pos > 0 ? path.substring(0, pos) : path;
                return;
            }
        }
    }

    public static boolean writeObject(Context context, String name, Object obj) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
            out.writeObject(obj);
            return true;
        } catch (Exception ex) {
            PLog.v(ex);
            return false;
        } finally {
            close(out);
        }
    }

    /** Null when the file is missing or holds no readable object. */
    public static Object readObject(Context context, String name) {
        ObjectInputStream in = null;
        try {
            if (!new File(context.getFilesDir(), name).exists()) return null;
            in = new ObjectInputStream(context.openFileInput(name));
            return in.readObject();
        } catch (Exception ex) {
            PLog.v(ex);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean deletePrivateFile(Context context, String name) {
        return context.deleteFile(name);
    }

    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        } catch (Exception ex) {
            PLog.v(ex);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** The canonical path; an empty or null path gives "". */
    public static String realpath(String path) {
        if (path == null || path.length() == 0) return "";
        try {
            return new File(path).getCanonicalPath();
        } catch (Exception ex) {
            return new File(path).getAbsolutePath();
        }
    }

    /** The file's bytes, or an empty array when it cannot be read. */
    public static byte[] readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (Exception ex) {
            return new byte[0];
        } finally {
            close(in);
        }
    }

    public static boolean writeFile(String path, byte[] data) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (Exception ex) {
            PLog.v(ex);
            return false;
        } finally {
            close(out);
        }
    }

    /** The asset as UTF-8 text, or "" when the app has no such asset. */
    public static String readAssetsText(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (Exception ex) {
            return "";
        } finally {
            close(in);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }
}
