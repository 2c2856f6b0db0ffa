/*
 * Stand-in for the Umeng share SDK (see bean/SHARE_MEDIA): a picture to share (a file or a url).
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UMImage {

    private final Uri uri;
    private final String url;
    private UMImage thumb;

    public UMImage(Context context, File file) {
        this.uri = Uri.fromFile(file);
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.uri = null;
        this.url = url;
    }

    /** The picture's file, or null when it is a url. */
    public Uri toUri() {
        return uri;
    }

    public String toUrl() {
        return url;
    }

    /** A smaller picture shown while the share is prepared. */
    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
