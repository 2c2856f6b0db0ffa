package com.branoro.common.sdk.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    public static void unZipFile(String zipFile, String folder) throws IOException {
        unZipFile(new File(zipFile), new File(folder));
    }

    /**
     * Unpacks every entry of the zip file into folder, making folders as needed. An entry that
     * would land outside folder ("../x") fails the whole unpacking.
     */
    public static void unZipFile(File zipFile, File folder) throws IOException {
        folder.mkdirs();
        String root = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        IOUtils.copy(in, out);
                    }
                }
                in.closeEntry();
            }
        }
    }
}
