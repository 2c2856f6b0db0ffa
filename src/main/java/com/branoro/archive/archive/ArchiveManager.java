package com.branoro.archive.archive;

import android.app.Activity;

import com.branoro.archive.bean.FileInfo;

import java.io.File;
import java.util.Locale;

/** Unpacks an archive shown by the app: zip with zip4j, rar and 7z with p7zip. */
public class ArchiveManager {
    private static final ArchiveManager INSTANCE = new ArchiveManager();

    private Activity activity;

    public static ArchiveManager getInstance() {
        return INSTANCE;
    }

    /** The screen the password dialog and messages show on. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void doArchive(File[] files, String destPath) {
    }

    public void doUnArchive(FileInfo fileInfo, String password, IArchiveListener listener) {
        String name = fileInfo.getFilePath().toLowerCase(Locale.US);
        BaseArchive archive = name.endsWith(".zip") ? new ZipArchive(activity) : new RarAnd7ZipArchive(activity);
        archive.doUnArchive(fileInfo, password, listener);
    }
}
