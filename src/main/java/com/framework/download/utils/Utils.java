package com.framework.download.utils;

import com.framework.download.database.DbHelper;
import com.framework.download.database.DownloadModel;
import com.framework.download.internal.ComponentHolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;

/**
 * Ids and paths of downloads.
 */
public final class Utils {

    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String getPath(String dirPath, String fileName) {
        return dirPath + File.separator + fileName;
    }

    /** Where a download is written until it is complete. */
    public static String getTempPath(String dirPath, String fileName) {
        return getPath(dirPath, fileName) + ".temp";
    }

    /**
     * The same url, folder and name always give the same id, so a paused download resumes under
     * its id.
     */
    public static int getUniqueId(String url, String dirPath, String fileName) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest((url + File.separator + dirPath + File.separator + fileName)
                    .getBytes(Charset.forName("UTF-8")));
            return ((hash[0] & 0xff) << 24 | (hash[1] & 0xff) << 16 | (hash[2] & 0xff) << 8 | (hash[3] & 0xff)) & 0x7fffffff;
        } catch (Exception e) {
            return (url + dirPath + fileName).hashCode() & 0x7fffffff;
        }
    }

    public static void renameFileName(String oldPath, String newPath) throws IOException {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (newFile.exists() && !newFile.delete()) {
            throw new IOException("cannot replace " + newPath);
        }
        if (!oldFile.renameTo(newFile)) {
            throw new IOException("cannot rename " + oldPath);
        }
    }

    /**
     * Drops the records of downloads untouched for the given days, with their partial files.
     */
    public static void deleteUnwantedModelsAndTempFiles(final int days) {
        final DbHelper dbHelper = ComponentHolder.getInstance().getDbHelper();
        if (dbHelper == null) {
            return;
        }
        ComponentHolder.getInstance().getExecutorSupplier().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadModel> models = dbHelper.getUnwantedModels(days);
                for (DownloadModel model : models) {
                    new File(getTempPath(model.getDirPath(), model.getFileName())).delete();
                    dbHelper.remove(model.getId());
                }
            }
        });
    }
}
