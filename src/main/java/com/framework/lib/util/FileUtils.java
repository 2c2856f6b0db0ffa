package com.framework.lib.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Files and folders, file names and types.
 */
public final class FileUtils {

    private FileUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * A path of a file on this device (not a URL, not a server path).
     */
    public static boolean isLocalFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean createOrExistsDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File file = new File(dirPath);
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }

    public static boolean createOrExistsFile(String filePath) {
        return !TextUtils.isEmpty(filePath) && createOrExistsFile(new File(filePath));
    }

    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (file.getParentFile() != null && !createOrExistsDir(file.getParentFile().getPath())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A new empty file in place of any old one.
     */
    public static boolean createFileByDeleteOldFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists() && !file.delete()) {
            return false;
        }
        return createOrExistsFile(file);
    }

    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile() || !createOrExistsFile(dest)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Renames when it can, else copies and deletes the source.
     */
    public static boolean moveFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        if (dest.exists() && !dest.delete()) {
            return false;
        }
        if (src.renameTo(dest)) {
            return true;
        }
        return copyFile(src, dest) && src.delete();
    }

    public static long getFileLength(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        File file = new File(filePath);
        return file.isFile() ? file.length() : -1;
    }

    /**
     * The last path segment of a path or URL (query left out).
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int sep = path.lastIndexOf('/');
        return sep == -1 ? path : path.substring(sep + 1);
    }

    /**
     * The extension in lower case, without the dot; "" when there is none.
     */
    public static String getFileTypeString(String path) {
        String name = getFileName(path);
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The kind of attachment an extension is: doc, xls, ppt, pdf, txt or picture; null for others.
     */
    public static String getAttachTypeImmediate(String fileType) {
        if (fileType == null) {
            return null;
        }
        switch (fileType.toLowerCase(Locale.ROOT)) {
            case "doc":
            case "docx":
                return "doc";
            case "xls":
            case "xlsx":
                return "xls";
            case "ppt":
            case "pptx":
                return "ppt";
            case "pdf":
                return "pdf";
            case "txt":
                return "txt";
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return "picture";
            default:
                return null;
        }
    }

    /**
     * The kind of attachment a path or URL is, by its extension.
     */
    public static String getAttachType(String path) {
        return getAttachTypeImmediate(getFileTypeString(path));
    }

    /**
     * The MIME type of an extension, "*&#47;*" when unknown.
     */
    public static String getMIMEType(String fileType) {
        String mime = TextUtils.isEmpty(fileType) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType.toLowerCase(Locale.ROOT));
        return mime == null ? "*/*" : mime;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
