package com.garvira.comm.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES for what the SDK keeps in the app's private storage (the login cache, the saved
 * auth record), as Base64 text. The key is this SDK's own.
 */
public class SPTripleDes {
    private static final byte[] KEY = "sportal-local-store-key!".getBytes();

    /** "" for null or empty text, and when encryption fails. */
    public static String encrypt(String text) {
        if (text == null || text.length() == 0) return "";
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
            return Base64.encodeToString(c.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception ex) {
            return "";
        }
    }

    /** "" for text that was not written by encrypt. */
    public static String decrypt(String text) {
        if (text == null || text.length() == 0) return "";
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
            return new String(c.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
