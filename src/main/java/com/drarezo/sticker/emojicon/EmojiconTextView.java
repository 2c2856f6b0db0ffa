package com.drarezo.sticker.emojicon;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

/**
 * A text view that shows the emoji of its text at the emoji size (by default its text size).
 */
public class EmojiconTextView extends AppCompatTextView {

    private int emojiconSize;

    public EmojiconTextView(Context context) {
        this(context, null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojiconSize = (int) getTextSize();
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || emojiconSize == 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiconHandler.addEmojis(getContext(), builder, emojiconSize);
        super.setText(builder, type);
    }

    /** The emoji size in pixels. */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        setText(getText());
    }
}
