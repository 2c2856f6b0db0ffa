/*
 * Encrypts text with RSA/ECB/PKCS1Padding and decrypts it back, Base64-encoding the plaintext
 * before encryption and the ciphertext after it, while decrypt undoes both layers in reverse
 * order. Empty input, or a failure in the encoding step, yields "".
 */
package com.jallatro.base.utils;

import android.text.TextUtils;

import com.framework.lib.util.EncodeUtils;
import com.framework.lib.util.EncryptUtils;

import java.io.UnsupportedEncodingException;

public class SegiRsaUtil
{

    private final static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC03KMpYBkJ51nCrWUsMr1E3T5/q8ETu/UbeJnbyjYD4u3F/4iEECLbUxe9k49gQcb4rR2zciI0Oy8R3x1Irndjc81f9w9g2fTqNnsM00siVsqh6VGEV9XBkWOUoyg601WNbR3HiIa3GyLvo79oND0mdFBP0QqQc2h7IMqaR71hEwIDAQAB";


    public static String encrypt(String text)
    {
        return encrypt(text, PUBLIC_KEY);
    }
    public static String encrypt(String text, String publicKey)
    {
        if (TextUtils.isEmpty(text))
        {
            return "";
        }

        try
        {
            text = EncodeUtils.base64Encode2String(text.getBytes("UTF-8"));
            // PKCS#1 padding caps the input at the key's byte length minus 11. Base64 has already
            // grown the text by a third (30 UTF-8 bytes become 40), and nothing here splits longer
            // text into blocks.
            byte[] tt = EncryptUtils.encryptRSA(text.getBytes("UTF-8"), EncodeUtils.base64Decode(publicKey), true, "RSA/ECB/PKCS1Padding");
            return EncodeUtils.base64Encode2String(tt);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public static String decrypt(String text, String privatekey)
    {
        if (TextUtils.isEmpty(text))
        {
            return "";
        }

        try
        {
            byte[] bt = EncryptUtils.decryptRSA(EncodeUtils.base64Decode(text), EncodeUtils.base64Decode(privatekey), false, "RSA/ECB/PKCS1Padding");
            String temp = new String(bt, "UTF-8");
            // The decrypted bytes are the Base64 text made in encrypt, so they are decoded a
            // second time to recover the original string.
            return new String(EncodeUtils.base64Decode(temp), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
