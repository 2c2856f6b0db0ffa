/*
 * Turns contact details into QR code bitmaps by two routes. create2DCode encodes a finished vCard
 * string with ZXing and copies the module matrix into a bitmap. createVcardData instead packs
 * separate contact fields into an Intent under the ENCODE_FORMAT, ENCODE_TYPE and ENCODE_DATA
 * extras. That Intent must be built first and passed to createVcard2DCode, which hands it to
 * QRCodeEncoder along with the width. completeWidth converts a dp size into the pixel width that
 * either route takes.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.branoro.brcode.encode.QRCodeEncoder;

public class VCardUtil {

    /**
     * 根据VCard信息生成二维码。
     */
    public static Bitmap create2DCode(String vcard, int QR_WIDTH) throws WriterException {
        //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(vcard, BarcodeFormat.QR_CODE, QR_WIDTH, QR_WIDTH);

        // The matrix can come back larger than QR_WIDTH when the code needs more modules than were
        // requested, so the loop and the bitmap size use the matrix's own dimensions.
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        //二维矩阵转为一维像素数组
        int[] pixels = new int[width * height];
        // Row-major copy: with width 200, the module at x 5, y 2 goes to index 405. Cells left at
        // 0 are fully transparent, so only dark modules are painted.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y))
                    pixels[y * width + x] = 0xff000000;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 根据设备大小返回二维码图片宽度，单位：px
     */
    public static int completeWidth(int dip, Resources resources) {
        // Multiplies by screen density and truncates: 200 dp at density 1.5 gives 300 px, while
        // 201 dp gives 301.5, truncated to 301.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
    }

    /**
     * Name, company and title are stored even when null, while phone and email are added only when
     * non-empty. Both phone type ints are set either way, and the finished bundle goes under
     * ENCODE_DATA for createVcard2DCode.
     */
    public static Intent createVcardData(String name, String org, String title, String workPhone, String phone, String email, String JID) {
        Intent intent = new Intent();
        //二维码类型，保持不变
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
        //联系人类型，保持不变
        intent.putExtra("ENCODE_TYPE", "CONTACT_TYPE");

        Bundle contactData = new Bundle();
        //VCard中的姓名,对应FN，必填
        contactData.putString(ContactsContract.Intents.Insert.NAME, name);
        //VCard中的公司，对应ORG
        contactData.putString(ContactsContract.Intents.Insert.COMPANY, org);
        //VCard中的职务，对应TITLE
        contactData.putString(ContactsContract.Intents.Insert.JOB_TITLE, title);
        //VCard中的移动电话，对应TEL:CELL
        if (!TextUtils.isEmpty(phone))
            contactData.putString(ContactsContract.Intents.Insert.PHONE, phone);

        //VCard中的邮箱，对应EMAIL
        if (!TextUtils.isEmpty(email))
            contactData.putString(ContactsContract.Intents.Insert.EMAIL, email);

        //VCard中的电话类型，类型是TYPE_X分别对应Home、Work、Cell等，第一个X指的不是phone参数,而是字段对应号码,这里是TYPE_MOBILE代表移动电话。
        contactData.putInt(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

        //VCard中的工作电话，两个参数分别是电话号码、字段对应手机类型,手机类型是ContactsContract.CommonDataKinds.Phone提供的常量，这里是TYPE_WORK_MOBILE代表工作手机。
        contactData.putString(ContactsContract.Intents.Insert.SECONDARY_PHONE, workPhone);
        contactData.putInt(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);

        // Not a ContactsContract key, so only a reader that looks up this exact string sees the
        // value.
        contactData.putString("X-IDENTITY", JID);
        intent.putExtra("ENCODE_DATA", contactData);
        return intent;
    }

    /**
     * 打印二维码生成的参数
     */
    private static void testVCardValue(String name, String org, String title, String workPhone, String phone, String email, String JID) {
        Log.e("", new StringBuilder().append("FN : ").append(name).append(" ORG : ").append(org).append(" TITLE : ").append(title).append(" Work Phone : ").append(workPhone).append(" PHONE : ").append(phone).append(" EMAIL : ").append(email).append(" JID : ").append(JID).toString());
    }

    /**
     * A null bitmap is only logged, not thrown, so callers must check the returned value.
     */
    public static Bitmap createVcard2DCode(Context context, Intent intent, int width) throws WriterException {
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(context, intent, width, true);
        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
        if (bitmap == null) Log.e("", "Could not encode barcode");
        return bitmap;
    }
}
