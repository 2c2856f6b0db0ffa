package com.drarezo.sticker.emojicon;

import android.content.Context;

/**
 * The context an activity is started with (McBaseActivity.attachBaseContext). Emoji are drawn by
 * the system's emoji font in every text view; the views that size them are EmojiconTextView, so
 * the context needs no wrapper of its own.
 */
public final class Emojix {

    private Emojix() {
    }

    public static Context wrap(Context base) {
        return base;
    }
}
