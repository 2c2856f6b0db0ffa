/*
 * Describes one sticker, emoji or face as an object that supplies its image stream, a render id,
 * cancellation and a text value.
 */
package com.drarezo.sticker.model;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * 无论表情包还是emoji，QQface，都应该用对象描述它，每个imageRender代表一个表情&emoji
 */
public interface StickerImageRender {
    InputStream getInputStream(Context context) throws IOException;

    @NonNull
    String getRenderId();

    void cancel();

    String value();
}
