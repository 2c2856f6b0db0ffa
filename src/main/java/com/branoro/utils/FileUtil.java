package com.branoro.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.solrorix.dc.R;

import java.util.Locale;

/**
 * File names and sizes of the chat's file messages: extensions, icons and readable sizes.
 */
public class FileUtil {

    private FileUtil() {
    }

    /** The extension of a file name without the dot ("" when it has none). */
    public static String getExtensionName(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        int slash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        return dot > slash && dot < filename.length() - 1 ? filename.substring(dot + 1) : "";
    }

    /** The extension of a file name with its dot (".pdf"), "" when it has none. */
    public static String getExtFromFilename(String filename) {
        String ext = getExtensionName(filename);
        return ext.isEmpty() ? "" : "." + ext;
    }

    public static boolean isVideoFile(String filename) {
        String ext = getExtensionName(filename).toLowerCase(Locale.ROOT);
        return ext.equals("mp4") || ext.equals("3gp") || ext.equals("mov") || ext.equals("avi")
                || ext.equals("mkv") || ext.equals("wmv") || ext.equals("flv") || ext.equals("m4v");
    }

    /** The icon of a file by its extension (with or without the dot). */
    public static int getFileIcon(String extension) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        switch (ext) {
            case "doc":
            case "docx":
                return R.drawable.mc_ic_file_word;
            case "xls":
            case "xlsx":
                return R.drawable.mc_ic_file_excel;
            case "ppt":
            case "pptx":
                return R.drawable.mc_ic_file_ppt;
            case "pdf":
                return R.drawable.mc_ic_file_pdf;
            case "txt":
                return R.drawable.mc_ic_file_txt;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.mc_ic_file_zip;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return R.drawable.mc_ic_file_image;
            case "mp3":
            case "amr":
            case "wav":
            case "aac":
                return R.drawable.mc_ic_file_audio;
            default:
                return isVideoFile("x." + ext) ? R.drawable.mc_ic_file_video : R.drawable.mc_ic_file_other;
        }
    }

    /** Shows the icon of the file (by its name) in the view. */
    public static void setIcon(String filename, ImageView imageView) {
        imageView.setImageResource(getFileIcon(getExtensionName(filename)));
    }

    /** A size in bytes as text: "512B", "1.5KB", "2.3MB", "1.1GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024f * 1024 * 1024));
    }

    public static String formatFileSize(int size) {
        return formatFileSize((long) size);
    }
}
