package com.drarezo.web.camera.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Compresses pictures for upload: Luban.with(context).loadUris(uris).ignoreBy(kb).setTargetDir(dir).get()
 * writes one file per picture into the folder: a picture of at most ignoreBy KB as it is, a bigger
 * one scaled down by halves until its longer side is at most MAX_SIDE and saved as JPEG.
 */
public final class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private final List<InputStreamProvider> providers = new ArrayList<>();
    private int ignoreSizeKb = 100;
    private String targetDir;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context.getApplicationContext());
    }

    public Luban loadUris(List<Uri> uris) {
        for (final Uri uri : uris) {
            providers.add(new InputStreamProvider() {
                @Override
                public InputStream open() throws IOException {
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    if (in == null) {
                        throw new IOException("can't read " + uri);
                    }
                    return in;
                }

                @Override
                public String getPath() {
                    return uri.toString();
                }
            });
        }
        return this;
    }

    /** Pictures of at most this many KB are not compressed. */
    public Luban ignoreBy(int sizeKb) {
        ignoreSizeKb = sizeKb;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    /** Compresses every picture (on the calling thread); the files written, in order. */
    public List<File> get() throws IOException {
        File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        List<File> files = new ArrayList<>();
        for (InputStreamProvider provider : providers) {
            files.add(compress(provider, dir));
        }
        return files;
    }

    private File compress(InputStreamProvider provider, File dir) throws IOException {
        byte[] bytes = read(provider);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + provider.getPath());
        }
        String name = System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
        if (bytes.length <= ignoreSizeKb * 1024L) {
            String extension = bounds.outMimeType != null && bounds.outMimeType.startsWith("image/")
                    ? bounds.outMimeType.substring("image/".length()) : "jpg";
            return write(new File(dir, name + "." + extension), bytes);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("can't decode " + provider.getPath());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        bitmap.recycle();
        return write(new File(dir, name + ".jpg"), out.toByteArray());
    }

    private static byte[] read(InputStreamProvider provider) throws IOException {
        InputStream in = provider.open();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static File write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return file;
    }
}
