package com.framework.lib.util;

import com.framework.lib.consts.FilePathConst;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * A device id kept in a file under the app's root folder, so it survives cleared preferences.
 */
public final class OperUUIDUtils {

    private static final String FILE_NAME = "device_uuid";

    private OperUUIDUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static File file() {
        return new File(FilePathConst.getRootPath(), FILE_NAME);
    }

    public static String createUUIDStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The stored id, or "" when there is none.
     */
    public static String readUUIDFromFile() {
        File file = file();
        if (!file.isFile()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void writeUUIDToFile(String uuid) {
        File file = file();
        if (!FileUtils.createOrExistsFile(file)) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, false);
            writer.write(uuid == null ? "" : uuid);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
