package com.branoro.common.sdk.util;

import android.util.Base64;

import com.branoro.common.sdk.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AlgorithmUtil {

    private AlgorithmUtil() {
    }

    public static final class MD5 {

        private MD5() {
        }

        /** The MD5 of a string's UTF-8 bytes, as 32 lower-case hex digits. */
        public static String toMD5(String text) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                MLog.e(e);
                return "";
            }
        }

        /** The MD5 of a file's content, as 32 lower-case hex digits; "" when it can't be read. */
        public static String getMd5(File file) {
            try (InputStream in = new FileInputStream(file)) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
                return hex(digest.digest());
            } catch (Exception e) {
                MLog.e(e);
                return "";
            }
        }
    }

    /**
     * DES in CBC mode with PKCS5 padding, the result in Base64 (with line breaks). The key is the
     * first 8 bytes of the key string; the IV is the one given, else those same 8 bytes. A server
     * reverses it with the same key (the app key, for the app-platform login).
     */
    public static final class DES {

        private DES() {
        }

        public static String encryptString(String key, String data) {
            return encryptString(key, key.getBytes(StandardCharsets.UTF_8), data);
        }

        public static String encryptString(String key, byte[] iv, String data) {
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = factory.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
                byte[] iv8 = new byte[8];
                System.arraycopy(iv, 0, iv8, 0, Math.min(8, iv.length));
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv8));
                byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(out, Base64.DEFAULT);
            } catch (Exception e) {
                MLog.e(e);
                return null;
            }
        }
    }

    /**
     * The cipher of the password the app keeps on the device (preferences, MapSDK): AES with a
     * key of the app's own, the result in Base64 without line breaks. The same text always gives
     * the same cipher text, so two cipher texts can be compared.
     */
    public static final class MdCipher {

        private static final byte[] KEY = MD5.toMD5("com.branoro.common.sdk.MdCipher")
                .substring(0, 16).getBytes(StandardCharsets.UTF_8);

        private MdCipher() {
        }

        public static String encryptString(String text) {
            if (text == null) {
                return null;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
                byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                MLog.e(e);
                return null;
            }
        }

        /** The plain text, or null when the value is empty or is no cipher text of this class. */
        public static String decryptString(String cipherText) {
            if (cipherText == null || cipherText.isEmpty()) {
                return null;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
                byte[] out = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
                return new String(out, StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
