package com.branoro.filepicker.utils;

import com.branoro.filepicker.R;
import com.branoro.filepicker.type.CategoryType;

import java.text.DecimalFormat;
import java.util.Locale;

public final class PickerUtil {

    private PickerUtil() {
    }

    /** The part of a name after its last dot, in lower case; "" when there is none. */
    public static String getExtensionName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /** The category of a file extension. */
    public static CategoryType getCategory(String suffix) {
        switch (suffix == null ? "" : suffix) {
            case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx":
            case "pdf": case "txt": case "wps": case "rtf": case "csv":
                return CategoryType.DOCUMENT;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return CategoryType.PICTURE;
            case "mp4": case "3gp": case "avi": case "mkv": case "mov": case "wmv": case "flv":
                return CategoryType.VIDEO;
            case "mp3": case "wav": case "amr": case "aac": case "m4a": case "ogg": case "flac":
                return CategoryType.AUDIO;
            case "zip": case "rar": case "7z": case "tar": case "gz":
                return CategoryType.ZIP;
            case "apk":
                return CategoryType.APK;
            case "itz": case "mtz":
                return CategoryType.THEME;
            default:
                return CategoryType.OTHERS;
        }
    }

    /** The icon of a file with this extension. */
    public static int getFileIcon(String suffix) {
        switch (getCategory(suffix)) {
            case DOCUMENT:
                return R.drawable.file_picker_ic_document;
            case PICTURE:
                return R.drawable.file_picker_ic_picture;
            case VIDEO:
                return R.drawable.file_picker_ic_video;
            case AUDIO:
                return R.drawable.file_picker_ic_audio;
            case ZIP:
                return R.drawable.file_picker_ic_zip;
            case APK:
                return R.drawable.file_picker_ic_apk;
            default:
                return R.drawable.file_picker_ic_other;
        }
    }

    /** A size in bytes as text: "0 B", "512 B", "1.5 KB", "2.3 MB", "1.1 GB". */
    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.#");
        if (size >= 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024 * 1024)) + " GB";
        } else if (size >= 1024L * 1024) {
            return format.format(size / (1024.0 * 1024)) + " MB";
        } else if (size >= 1024) {
            return format.format(size / 1024.0) + " KB";
        }
        return size + " B";
    }
}
