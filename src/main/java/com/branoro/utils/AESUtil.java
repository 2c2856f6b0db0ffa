package com.branoro.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of the parameters handed to other apps (ModuleUIHelper), Base64; the key and iv are
 * derived from the app key of this build.
 */
public class AESUtil {

    private AESUtil() {
    }

    public static String encryptString(String text) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(
                    com.branoro.commonui.CommonApplication.getApp().getBaseAppKey().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
