package com.drarezo.sticker.emojicon;

import com.drarezo.sticker.model.StickerImageRender;

/**
 * A panel item that is typed into the text (an emoji or a face) rather than sent as a sticker;
 * value() is the text it types.
 */
public interface Emoticon extends StickerImageRender {
}
