package com.branoro.archive.util;

import java.io.File;

/** File helpers of the archive viewer. */
public class Utils {
    /** Deletes a file or a folder with all it holds. */
    public static void removeFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeFile(child);
            }
        }
        file.delete();
    }
}
