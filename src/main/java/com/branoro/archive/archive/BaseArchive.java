package com.branoro.archive.archive;

import com.branoro.archive.bean.FileInfo;

import java.io.File;

/** An archive format: packing files (not offered) and unpacking an archive into its folder. */
public abstract class BaseArchive {
    protected static final String TAG = "archive";

    public abstract void doArchive(File[] files, String destPath);

    public abstract void doUnArchive(FileInfo fileInfo, String password, IArchiveListener listener);
}
