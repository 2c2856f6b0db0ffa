package com.drarezo.sticker.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.drarezo.sticker.R;
import com.drarezo.sticker.core.StickerCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One sticker of a package: its name, its pictures (a small one for the panel, a big one for the
 * chat) and the big one's size. A downloaded sticker's pictures are files of its package folder;
 * a sticker message carries the sticker as JSON (toJson, parseFromJson), and a receiver without
 * the package shows it from the sticker server.
 */
public class Sticker implements StickerImageRender {

    private String id;
    private String packageId;
    private String name;
    private String smallPicUrl;
    private String bigPicUrl;
    private int width;
    private int height;

    /** The sticker of a message body, or null when the body is no sticker. */
    public static Sticker parseFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Sticker.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** The sticker in a session list or a notification: "[name]". */
    public String toShortString(Context context) {
        return context.getString(R.string.sticker_short_text, name == null ? "" : name);
    }

    /** The small picture, from its file (the panel shows downloaded stickers only). */
    @Override
    public InputStream getInputStream(Context context) throws IOException {
        String path = TextUtils.isEmpty(smallPicUrl) ? bigPicUrl : smallPicUrl;
        if (TextUtils.isEmpty(path)) {
            throw new IOException("sticker " + getRenderId() + " has no picture");
        }
        File file = new File(path);
        if (file.exists()) {
            return new FileInputStream(file);
        }
        return StickerCore.getInstance(context).openRemote(this);
    }

    @NonNull
    @Override
    public String getRenderId() {
        return packageId + "/" + id;
    }

    @Override
    public void cancel() {
    }

    @Override
    public String value() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }

    public String getBigPicUrl() {
        return bigPicUrl;
    }

    public void setBigPicUrl(String bigPicUrl) {
        this.bigPicUrl = bigPicUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
