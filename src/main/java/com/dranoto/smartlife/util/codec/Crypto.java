package com.dranoto.smartlife.util.codec;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Body encryption of the lock-server frames: AES-128-CBC with PKCS#5 padding. The 16-byte random
 * IV goes first, the cipher text after it. The key is the first 16 bytes of SHA-256 of the frame
 * key text below, which the lock server shares.
 */
public final class Crypto {

    private static final String FRAME_KEY = "smartlife-frame-v1";

    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(FRAME_KEY.getBytes("UTF-8"));
            return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * Returns null when the data cannot be encrypted.
     */
    public static byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Returns null when the data is too short or does not decrypt.
     */
    public static byte[] decrypt(byte[] data) {
        if (data == null || data.length < 32) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
