package com.drarezo.sticker.database;

import android.content.Context;

/**
 * The one sticker database of the process.
 */
public final class StickerDaoFactory {

    private static StickerDao stickerDao;

    private StickerDaoFactory() {
    }

    public static synchronized StickerDao getStickerDao(Context context) {
        if (stickerDao == null) {
            stickerDao = new StickerDao(context.getApplicationContext());
        }
        return stickerDao;
    }
}
