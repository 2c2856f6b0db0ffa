package com.branoro.common.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * A file's Uri to hand to another app: from Android 7 a content Uri of the app's FileProvider
 * (authority "&lt;package&gt;.fileprovider", declared in the manifest), before that a file Uri.
 */
public final class FileProvider7 {

    private FileProvider7() {
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
