package com.branoro.archive.command;

import android.text.TextUtils;

/** The p7zip command lines of the archive viewer. */
public class Command {
    /** Extracts the archive into the folder, with the password when there is one, overwriting. */
    public static String getExtractCmd(String archivePath, String outPath, String password) {
        StringBuilder cmd = new StringBuilder("7z x '").append(escapeQuotes(archivePath)).append("' '-o").append(escapeQuotes(outPath)).append("'");
        if (!TextUtils.isEmpty(password)) {
            cmd.append(" '-p").append(escapeQuotes(password)).append("'");
        }
        return cmd.append(" -aoa").toString();
    }

    /** Makes text safe to place inside a single-quoted argument. */
    private static String escapeQuotes(String s) {
        return s.replace("'", "'\\''");
    }
}
