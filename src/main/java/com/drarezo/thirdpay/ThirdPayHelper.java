package com.drarezo.thirdpay;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signing for the WeChat pay requests the app builds itself. */
final class ThirdPayHelper {

    private ThirdPayHelper() {
    }

    /** HMAC-SHA256 of the data with the key, as lower-case hex. */
    static String HMACSHA256(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] digest = mac.doFinal(data);
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
