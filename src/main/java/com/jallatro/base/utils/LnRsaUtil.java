/*
 * Wraps RSA with PKCS#1 padding around Base64 text, taking the key as Base64. encrypt encrypts the
 * Base64 form of the UTF-8 message. header encrypts the Base64 form of the message's lowercase hex
 * MD5 digest. Both return the ciphertext Base64-encoded. decrypt undoes the outer Base64 and the
 * RSA step, so applied to encrypt's output it yields the Base64 text of the original message.
 * Empty input returns an empty string.
 */
package com.jallatro.base.utils;

import android.text.TextUtils;

import com.framework.lib.log.Logger;
import com.framework.lib.util.EncodeUtils;
import com.framework.lib.util.EncryptUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//RSA加解密
public class LnRsaUtil {

    public static String encrypt(String msg, String key) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        String temp = "";
        try {
            byte[] tmp1 = msg.getBytes("UTF-8");
            byte[] tmp2 = EncodeUtils.base64Encode(tmp1);
            // PKCS#1 padding caps the plaintext at the key size in bytes minus 11, for example 117
            // bytes for a 1024-bit key. The Base64 step before it enlarges the message by about a
            // third.
            byte[] byteFina = EncryptUtils.encryptRSA(tmp2, EncodeUtils.base64Decode(key), true, "RSA/ECB/PKCS1Padding");
            byte[] byteSeco = EncodeUtils.base64Encode(byteFina);
            temp = new String(byteSeco);
            Logger.d(LnRsaUtil.class.getName(), temp);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public static String header(String msg, String key) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        String temp = "";
        try {
            byte[] tmp1 = msg.getBytes("UTF-8");
            // md5 yields a 32-character hex string, which Base64-encodes to 44 characters and fits
            // in one PKCS#1 block for common key sizes.
            byte[] tmp2 = EncodeUtils.base64Encode(md5(tmp1));
            byte[] byteFina = EncryptUtils.encryptRSA(tmp2, EncodeUtils.base64Decode(key), true, "RSA/ECB/PKCS1Padding");
            byte[] byteSeco = EncodeUtils.base64Encode(byteFina);
            temp = new String(byteSeco);
            Logger.d(LnRsaUtil.class.getName(), temp);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public static String decrypt(String msg, String key) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        String temp = "";
        try {
            // Both the message and the key are Base64-decoded before decryption, and the resulting
            // bytes are read as UTF-8.
            byte[] tmp1 = EncryptUtils.rsaTemplate(EncodeUtils.base64Decode(msg), EncodeUtils.base64Decode(key), false, "RSA/ECB/PKCS1Padding", false, true);
            temp = new String(tmp1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Returns null for null or empty input. Each byte is masked with 0xFF so negative bytes print
     * as positive hex: byte -1 gives "ff", and 0x05 gets a leading zero to become "05". Any
     * non-empty input yields exactly 32 characters.
     */
    private static String md5(byte[] msg) {
        String temp = null;
        if (null != msg && msg.length > 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(msg);
                byte[] rs = digest.digest();
                final StringBuilder hex = new StringBuilder(2 * rs.length);
                for (final byte b : rs) {
                    if ((b & 0xFF) < 0x10)
                        hex.append("0");
                    hex.append(Integer.toHexString(b & 0xFF));
                }
                temp = hex.toString().toLowerCase();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

}
