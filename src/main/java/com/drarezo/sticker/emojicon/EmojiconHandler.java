package com.drarezo.sticker.emojicon;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.drarezo.sticker.emojicon.emoji.Emojicon;

import java.io.InputStream;

/**
 * Finds the emoji of a text and sets them at the emoji size of the view that shows it.
 */
public final class EmojiconHandler {

    private EmojiconHandler() {
    }

    /** Whether a code point is drawn as an emoji (outside the basic plane, or a symbol of U+2600-27BF). */
    static boolean isEmoji(int codePoint) {
        return Character.isSupplementaryCodePoint(codePoint) || (codePoint >= 0x2600 && codePoint <= 0x27BF);
    }

    /** Gives each emoji of the text the size emojiSize (pixels); earlier emoji sizes are dropped. */
    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        for (EmojiSpan span : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(span);
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            int end = i + Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                text.setSpan(new EmojiSpan(emojiSize), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
    }

    /** The size of one emoji. */
    static final class EmojiSpan extends AbsoluteSizeSpan {
        EmojiSpan(int size) {
            super(size);
        }
    }

    /** A face of the classic set, typed as its code ("/smile") and drawn as its emoji. */
    public static class QQFace implements Emoticon {
        private final String code;
        private final Emojicon emoji;

        public QQFace(String code, Emojicon emoji) {
            this.code = code;
            this.emoji = emoji;
        }

        @Override
        public InputStream getInputStream(Context context) {
            return emoji.getInputStream(context);
        }

        @NonNull
        @Override
        public String getRenderId() {
            return "qqface_" + code;
        }

        @Override
        public void cancel() {
        }

        @Override
        public String value() {
            return code;
        }
    }
}
