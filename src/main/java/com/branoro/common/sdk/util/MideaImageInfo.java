package com.branoro.common.sdk.util;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;

/** An image file's format (from its first bytes) and its size in pixels. */
public class MideaImageInfo {

    public enum IMG_TYPE {JPG, PNG, GIF, BMP, WEBP, UN_KNOW}

    public IMG_TYPE type = IMG_TYPE.UN_KNOW;
    public int width;
    public int height;

    public static MideaImageInfo getImageInfo(String path) {
        MideaImageInfo info = new MideaImageInfo();
        if (path == null) {
            return info;
        }
        byte[] head = new byte[12];
        int n = 0;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(head);
        } catch (Exception e) {
            return info;
        }
        info.type = typeOf(head, n);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        info.width = Math.max(options.outWidth, 0);
        info.height = Math.max(options.outHeight, 0);
        return info;
    }

    private static IMG_TYPE typeOf(byte[] h, int n) {
        if (n >= 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8 && (h[2] & 0xff) == 0xFF) {
            return IMG_TYPE.JPG;
        }
        if (n >= 4 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
            return IMG_TYPE.PNG;
        }
        if (n >= 4 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') {
            return IMG_TYPE.GIF;
        }
        if (n >= 2 && h[0] == 'B' && h[1] == 'M') {
            return IMG_TYPE.BMP;
        }
        if (n >= 12 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F'
                && h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P') {
            return IMG_TYPE.WEBP;
        }
        return IMG_TYPE.UN_KNOW;
    }
}
