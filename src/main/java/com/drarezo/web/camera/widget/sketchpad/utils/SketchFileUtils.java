package com.drarezo.web.camera.widget.sketchpad.utils;

import java.io.File;

/**
 * The drawing's files.
 */
public final class SketchFileUtils {

    private SketchFileUtils() {
    }

    /** Deletes the file, or the folder with all in it. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
