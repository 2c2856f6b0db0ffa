package com.branoro.widget.sketchpad.utils;

import java.io.File;

/**
 * Removing a drawing's files.
 */
public class SketchFileUtils {

    private SketchFileUtils() {
    }

    /** Deletes the file, or the folder with all in it. */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
