/*
 * Stand-in for the Umeng share SDK (see bean/SHARE_MEDIA): hands a text, a link or a picture to the
 * platform's app with Android's ACTION_SEND; when that app is not installed the listener is told
 * onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            content.append(text);
        }
        if (web != null) {
            if (!TextUtils.isEmpty(web.getTitle())) {
                intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            }
            if (!TextUtils.isEmpty(web.getDescription())) {
                content.append(content.length() > 0 ? "\n" : "").append(web.getDescription());
            }
            content.append(content.length() > 0 ? "\n" : "").append(web.toUrl());
        }
        if (image != null && image.toUri() != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image.toUri());
        } else {
            intent.setType("text/plain");
        }
        if (content.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        }
        if (platform != null) {
            intent.setPackage(platform.getPackageName());
        }
        try {
            activity.startActivity(intent);
            if (listener != null) {
                listener.onResult(platform);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }
}
