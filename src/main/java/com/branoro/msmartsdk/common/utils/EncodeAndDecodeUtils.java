package com.branoro.msmartsdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK 的摘要与加解密算法。
 * <ul>
 * <li>摘要：MD5、SHA-256，十六进制小写文本；esha 是带 loginId 与 appKey 的加盐 SHA-256，
 * 登录时云端用同样的算法校验密码。</li>
 * <li>文本加解密（encodeAES/decodeAES、eaesWithKey/daesWithKey）：AES/ECB/PKCS5Padding，
 * 密文为十六进制小写文本。密钥文本为 16、24 或 32 字节时直接作 AES 密钥，否则取其 MD5 摘要。</li>
 * <li>局域网报文（eaes32WithoutKey/daes32WithoutKey/emd5WithoutKey）：WifiDatagram 的报文体加密
 * 与签名，使用与设备固件共有的局域网密钥。</li>
 * </ul>
 */
public class EncodeAndDecodeUtils {

    private static final String CIPHER_ECB_PKCS5 = "AES/ECB/PKCS5Padding";

    /**
     * 与设备固件共有的局域网报文密钥（本项目自定，见 stubs 中的设备替身）
     */
    private static final byte[] LAN_KEY = "msmart-lan-frame".getBytes(StandardCharsets.UTF_8);

    private static final EncodeAndDecodeUtils INSTANCE = new EncodeAndDecodeUtils();

    private EncodeAndDecodeUtils() {
    }

    public static EncodeAndDecodeUtils getInstance() {
        return INSTANCE;
    }

    /******************************** 摘要 ********************************/

    public String encodeMD5(String cleartext) {
        return Util.bytesToLcHexString(digest("MD5", cleartext.getBytes(StandardCharsets.UTF_8)));
    }

    public byte[] encodeMD5(byte[] data) {
        return digest("MD5", data);
    }

    public String encodeSHA(String cleartext) {
        return Util.bytesToLcHexString(digest("SHA-256", cleartext.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 登录密码：SHA-256(loginId + SHA-256(明文) + appKey)
     */
    public String esha(String cleartext, String loginID, String appKey) {
        return eshaWithoutEncode(encodeSHA(cleartext), loginID, appKey);
    }

    /**
     * 对已做过摘要的密码加盐：SHA-256(loginId + 摘要 + appKey)
     */
    public String eshaWithoutEncode(String encodedText, String loginID, String appKey) {
        return encodeSHA(loginID + encodedText + appKey);
    }

    /**
     * 局域网报文签名：MD5(报文 + 局域网密钥)
     */
    public byte[] emd5WithoutKey(byte[] data) {
        byte[] all = new byte[data.length + LAN_KEY.length];
        System.arraycopy(data, 0, all, 0, data.length);
        System.arraycopy(LAN_KEY, 0, all, data.length, LAN_KEY.length);
        return digest("MD5", all);
    }

    /******************************** 加解密 ********************************/

    public String encodeAES(String cleartext, String key) {
        return Util.bytesToLcHexString(aes(Cipher.ENCRYPT_MODE, cleartext.getBytes(StandardCharsets.UTF_8), keyBytes(key)));
    }

    public String decodeAES(String ciphertext, String key) {
        return new String(aes(Cipher.DECRYPT_MODE, Util.hexStringToBytes(ciphertext), keyBytes(key)), StandardCharsets.UTF_8);
    }

    public String eaesWithKey(String cleartext, String key) {
        return encodeAES(cleartext, key);
    }

    public String daesWithKey(String ciphertext, String key) {
        return decodeAES(ciphertext, key);
    }

    /**
     * 推送消息体：以 userId + appKey 为密钥文本解密
     */
    public String daesWithUserIdAndKey(String ciphertext, String userId, String appKey) {
        return decodeAES(ciphertext, userId + appKey);
    }

    public byte[] eaes32WithoutKey(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data, LAN_KEY);
    }

    public byte[] daes32WithoutKey(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data, LAN_KEY);
    }

    private static byte[] keyBytes(String key) {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        if (raw.length == 16 || raw.length == 24 || raw.length == 32) {
            return raw;
        }
        return digest("MD5", raw);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ECB_PKCS5);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed", e);
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
