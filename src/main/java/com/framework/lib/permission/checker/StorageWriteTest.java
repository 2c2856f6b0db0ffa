/*
 * Probes writes to external storage by creating or deleting a marker file in the root's Android
 * directory and returning that operation's outcome. A missing or unwritable root gives false.
 */
package com.framework.lib.permission.checker;

import android.os.Environment;

import java.io.File;

class StorageWriteTest implements PermissionTest {

    @Override
    public boolean test() throws Throwable {
        final File root = Environment.getExternalStorageDirectory();

        boolean result = false;

        if (root.exists() && root.canWrite()) {
            final File directory = new File(root, "Android");

            // A plain file named Android blocks the directory, so it is deleted; an existing
            // directory, or no entry at all, counts as success.
            boolean success = !directory.exists() || !directory.isFile() || directory.delete();
            if (!directory.exists() && success) {
                success = directory.mkdirs();
            }

            if (success) {
                final File testFile = new File(directory, "ANDROID.PERMISSION.TEST");
                if (testFile.exists()) {
                    result = testFile.delete();
                } else {
                    result = testFile.createNewFile();
                }
            }
        }

        return result;
    }

}
