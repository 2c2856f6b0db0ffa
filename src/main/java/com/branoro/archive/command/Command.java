package com.branoro.archive.command;

import android.text.TextUtils;

/** The p7zip command lines of the archive viewer. */
public class Command {
    /** Extracts the archive into the folder, with the password when there is one, overwriting. */
    public static String getExtractCmd(String archivePath, String outPath, String password) {
        StringBuilder cmd = new StringBuilder("7z x '").append(archivePath).append("' '-o").append(outPath).append("'");
        if (!TextUtils.isEmpty(password)) {
            cmd.append(" '-p").append(password).append("'");
        }
        return cmd.append(" -aoa").toString();
    }
}
