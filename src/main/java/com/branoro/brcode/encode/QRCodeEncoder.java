package com.branoro.brcode.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the code an intent describes (ENCODE_FORMAT, ENCODE_TYPE, ENCODE_DATA): a contact
 * (CONTACT_TYPE, the ContactsContract insert fields of a bundle, as a vCard or a MECARD) or a
 * text (TEXT_TYPE), in a square of the given side.
 */
public final class QRCodeEncoder {

    private static final String CONTACT_TYPE = "CONTACT_TYPE";

    private final int dimension;
    private final BarcodeFormat format;
    private final String contents;

    public QRCodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) {
        this.dimension = dimension;
        String formatName = intent.getStringExtra("ENCODE_FORMAT");
        this.format = TextUtils.isEmpty(formatName) ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(formatName);
        if (CONTACT_TYPE.equals(intent.getStringExtra("ENCODE_TYPE"))) {
            Bundle data = intent.getBundleExtra("ENCODE_DATA");
            this.contents = data == null ? null : useVCard ? vCard(data) : meCard(data);
        } else {
            this.contents = intent.getStringExtra("ENCODE_DATA");
        }
    }

    private static String vCard(Bundle data) {
        StringBuilder card = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        line(card, "FN", data.getString(ContactsContract.Intents.Insert.NAME));
        line(card, "ORG", data.getString(ContactsContract.Intents.Insert.COMPANY));
        line(card, "TITLE", data.getString(ContactsContract.Intents.Insert.JOB_TITLE));
        line(card, "TEL;TYPE=CELL", data.getString(ContactsContract.Intents.Insert.PHONE));
        line(card, "TEL;TYPE=WORK", data.getString(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        line(card, "EMAIL", data.getString(ContactsContract.Intents.Insert.EMAIL));
        line(card, "X-IDENTITY", data.getString("X-IDENTITY"));
        return card.append("END:VCARD\n").toString();
    }

    private static void line(StringBuilder card, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            card.append(name).append(':').append(value.replace("\n", " ")).append('\n');
        }
    }

    private static String meCard(Bundle data) {
        StringBuilder card = new StringBuilder("MECARD:");
        field(card, "N", data.getString(ContactsContract.Intents.Insert.NAME));
        field(card, "ORG", data.getString(ContactsContract.Intents.Insert.COMPANY));
        field(card, "TEL", data.getString(ContactsContract.Intents.Insert.PHONE));
        field(card, "TEL", data.getString(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        field(card, "EMAIL", data.getString(ContactsContract.Intents.Insert.EMAIL));
        return card.append(';').toString();
    }

    private static void field(StringBuilder card, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            card.append(name).append(':').append(value.replaceAll("([\\\\:;,])", "\\\\$1")).append(';');
        }
    }

    public String getContents() {
        return contents;
    }

    /** The code, black on white; null when there is nothing to encode. */
    public Bitmap encodeAsBitmap() throws WriterException {
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
