package com.framework.lib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.framework.lib.application.FrameworkInitializer;

import java.io.File;

/**
 * A Uri for a file that another app may open: a content Uri through the app's FileProvider
 * (authority "package.fileprovider") from Android N on, a file Uri before.
 */
public final class UriUtils {

    private UriUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static Uri getUriForFile(File file) {
        if (file == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = FrameworkInitializer.getContext();
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
