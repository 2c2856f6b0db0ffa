package com.branoro.msmartsdk.access.security;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

import java.util.Locale;

/**
 * 安全相关算法的封装类
 */
public class SecurityUtils {
    /**
     * One shared instance serves every helper here except encodeSHA256Ex, which fetches the
     * instance itself.
     */
    private static final EncodeAndDecodeUtils UTILS = EncodeAndDecodeUtils.getInstance();

    /**
     * SHA256加密
     * @param cleartext 加密前的字符串
     * @return 加密后的字符串
     */
    public static String encodeSHA256(String cleartext) {
        // The digest is lowercased with the default locale, so callers always receive lowercase
        // text.
        return UTILS.encodeSHA(cleartext).toLowerCase(Locale.getDefault());
    }

    /**
     * SHA256加密
     * @param cleartext 加密前的字符串
     * @param loginID 参与加密的参数 LoginId
     * @param appKey 参与加密的参数 MSmartKey
     * @return 加密后的字符串
     */
    public static String encodeSHA256Ex(String cleartext, String loginID, String appKey) {
        return EncodeAndDecodeUtils.getInstance().esha(cleartext, loginID, appKey);
    }

    /**
     * 对已SHA256加密的密码再加密
     * @param encodePassword 加密过的密码
     * @param loginID 参与加密的参数 LoginId
     * @param appKey 参与加密的参数 MSmartKey
     * @return 加密后的字符串
     */
    public static String encodePasswordAfterSHA256(String encodePassword, String loginID, String appKey) {
        return UTILS.eshaWithoutEncode(encodePassword, loginID, appKey);
    }

    /**
     * AES128位解密
     * @param encryptStr 密文
     * @param dataKey Key
     * @return 解密后的字符串
     */
    public static String decodeAES128(String encryptStr, String dataKey) {
        // Returns null when decoding throws; the exception is only printed, so callers must check
        // for null.
        String clearText = null;
        try {
            clearText = UTILS.decodeAES(encryptStr, dataKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clearText;
    }

    /**
     * AES128位加密
     * @param cleartext 明文
     * @param dataKey Key
     * @return 加密后的字符串
     */
    public static String encodeAES128(String cleartext, String dataKey) {
        // Returns null when encoding throws; the exception is only printed.
        String encrypt = null;
        try {
            encrypt = UTILS.encodeAES(cleartext, dataKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }

    /**
     * 先SHA256再AES128位加密
     * @param cleartext 明文
     * @param dataKey Key
     * @return 加密后的字符串
     */
    public static String encodeAES128Ex(String cleartext, String dataKey) {
        String encrypt = null;
        try {
            // Order matters: hash the cleartext, lowercase the hash, AES-encrypt it with dataKey,
            // then lowercase the ciphertext too. Any failure in the chain yields null.
            encrypt = UTILS.encodeAES(UTILS.encodeSHA(cleartext).toLowerCase(Locale.getDefault()), dataKey).toLowerCase(Locale.getDefault());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }
}
