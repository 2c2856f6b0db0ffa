package com.framework.lib.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * MD5 and RSA.
 */
public final class EncryptUtils {

    private EncryptUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The MD5 of the UTF-8 text, as upper-case hex.
     */
    public static String encryptMD5ToString(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * key: an X.509 public key when isPublicKey, else a PKCS#8 private key (encoded bytes).
     */
    public static byte[] encryptRSA(byte[] data, byte[] key, boolean isPublicKey, String transformation) {
        return rsaTemplate(data, key, isPublicKey, transformation, true, true);
    }

    public static byte[] decryptRSA(byte[] data, byte[] key, boolean isPublicKey, String transformation) {
        return rsaTemplate(data, key, isPublicKey, transformation, false, true);
    }

    /**
     * RSA encryption or decryption; with isSegment the data goes through in blocks that fit the
     * key (data longer than one block), else in one piece. Null on any failure.
     */
    public static byte[] rsaTemplate(byte[] data, byte[] key, boolean isPublicKey, String transformation,
                                     boolean isEncrypt, boolean isSegment) {
        if (data == null || data.length == 0 || key == null || key.length == 0) {
            return null;
        }
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            Key rsaKey = isPublicKey ? factory.generatePublic(new X509EncodedKeySpec(key))
                    : factory.generatePrivate(new PKCS8EncodedKeySpec(key));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, rsaKey);
            if (!isSegment) {
                return cipher.doFinal(data);
            }
            int keyBytes = ((RSAKey) rsaKey).getModulus().bitLength() / 8;
            int block = isEncrypt ? keyBytes - 11 : keyBytes;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
