package com.branoro.archive.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.branoro.archive.bean.FileInfo;
import com.branoro.archive.bean.FileType;
import com.solrorix.dc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** What the archive viewer knows of files: their list in a folder, their kind, and opening them. */
public class FileUtils {

    /** A file's info; an archive's unpack folder is beside it, named after it. */
    public static FileInfo getFileInfoFromPath(String path) {
        File file = new File(path);
        FileInfo info = new FileInfo();
        info.setFileName(file.getName());
        info.setFilePath(file.getAbsolutePath());
        info.setFolder(file.isDirectory());
        info.setFileLength(file.length());
        String[] children = file.list();
        info.setSubCount(children == null ? 0 : children.length);
        info.setFileType(typeOf(file));
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        info.setArchivePath(new File(file.getParentFile(), base).getAbsolutePath() + File.separator);
        return info;
    }

    /** The folder's files and folders, folders first, each by name. */
    public static List<FileInfo> getInfoListFromPath(String path) {
        List<FileInfo> list = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File file : files) {
            if (!file.isHidden()) {
                list.add(getFileInfoFromPath(file.getAbsolutePath()));
            }
        }
        return list;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    static FileType typeOf(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            return children == null || children.length == 0 ? FileType.folderEmpty : FileType.folderFull;
        }
        switch (extension(file.getName())) {
            case "zip":
                return FileType.filezip;
            case "rar":
                return FileType.filerar;
            case "7z":
                return FileType.file7z;
            case "tar":
            case "gz":
                return FileType.filearchive;
            case "txt":
                return FileType.filetxt;
            case "pdf":
                return FileType.filepdf;
            case "ppt":
            case "pptx":
                return FileType.fileppt;
            case "xls":
            case "xlsx":
                return FileType.fileexcel;
            case "doc":
            case "docx":
                return FileType.fileword;
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
                return FileType.fileimg;
            default:
                return FileType.fileunknown;
        }
    }

    /** Opens a file with an app of the device that shows its type. */
    public static void open(FileInfo info, Activity activity) {
        openFile(info.getFilePath(), info.getFileName(), activity);
    }

    public static void openFile(String path, String name, Activity activity) {
        File file = new File(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(name));
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.archive_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
