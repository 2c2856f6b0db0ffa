package com.drarezo.sticker.emojicon.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.drarezo.sticker.emojicon.Emoticon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One emoji of the panel: its characters, and its picture drawn from them with the system's emoji
 * font.
 */
public class Emojicon implements Emoticon {

    /** The emoticons block (U+1F600 to U+1F64F), the panel's emoji. */
    private static final int FIRST = 0x1F600;
    private static final int LAST = 0x1F64F;
    private static final int PICTURE_SIZE = 64;

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    /** The panel's emoji in order. */
    public static List<Emojicon> all() {
        List<Emojicon> list = new ArrayList<>();
        for (int codePoint = FIRST; codePoint <= LAST; codePoint++) {
            list.add(fromCodePoint(codePoint));
        }
        return list;
    }

    @Override
    public InputStream getInputStream(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_SIZE, PICTURE_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(PICTURE_SIZE * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = PICTURE_SIZE / 2f - (metrics.ascent + metrics.descent) / 2f;
        new Canvas(bitmap).drawText(emoji, PICTURE_SIZE / 2f, baseline, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return new ByteArrayInputStream(out.toByteArray());
    }

    @NonNull
    @Override
    public String getRenderId() {
        return "emoji_" + Integer.toHexString(emoji.codePointAt(0));
    }

    @Override
    public void cancel() {
    }

    @Override
    public String value() {
        return emoji;
    }
}
