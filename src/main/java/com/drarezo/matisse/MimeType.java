package com.drarezo.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * The kinds of picture the picker can offer.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public String getMimeTypeName() {
        return mimeTypeName;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImageWithoutGif() {
        return EnumSet.of(JPEG, PNG, BMP, WEBP);
    }
}
