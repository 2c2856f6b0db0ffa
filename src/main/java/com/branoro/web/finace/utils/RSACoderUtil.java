package com.branoro.web.finace.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the finance server's public key (Base64 X.509): encrypting for the server, and
 * reading what the server signed with its private key. RSA/ECB/PKCS1Padding in blocks; text in
 * and out in Base64.
 */
public class RSACoderUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encryptByPublicKey(String publicKey, String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        PublicKey key = publicKey(publicKey);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] out = blocks(cipher, data.getBytes(StandardCharsets.UTF_8), blockSize(key) - 11);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptByPublicKey(String publicKey, String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        PublicKey key = publicKey(publicKey);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] out = blocks(cipher, Base64.decode(data, Base64.DEFAULT), blockSize(key));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static PublicKey publicKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
    }

    private static int blockSize(PublicKey key) {
        return (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] blocks(Cipher cipher, byte[] input, int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += size) {
            out.write(cipher.doFinal(input, offset, Math.min(size, input.length - offset)));
        }
        return out.toByteArray();
    }
}
