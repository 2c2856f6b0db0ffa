/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding. The string methods turn text into
 * UTF-8 bytes and turn ciphertext into hex and back through Util, then call the byte-array
 * methods. Those build a new key spec and Cipher on every call, so no state is shared between
 * calls. Failures are printed and returned as null, never thrown.
 */
package com.branoro.msmartsdk.h5;

import com.branoro.msmartsdk.common.utils.Util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密算法 AES加密
 */
public class AES128Coder {
	/**
	 * 加密解密算法/加密模式/填充方式
	 * 加密算法使用AES，加密模式使用ECB模式（分组独立加密），填充方式采用PKCS5
	 */
	static final String CIPHER_ECB_PKCS5 = "AES/ECB/PKCS5Padding";
	/**
	 *  KEY_ALGORITHM 是AES加密的所以始终均为AES
	 */
	static final String KEY_ALGORITHM = "AES";


	/**
	 * AES加密方法 编码为UTF-8
	 * @param cleartext
	 * @param key
	 * @return
	 */
	public static String encode(String cleartext,String key){
		String secret=null;
		try {
			// The key bytes use the platform default charset and must come to 16, 24 or 32 bytes
			// for AES; any other length makes the inner call fail and return null.
			byte[] rawKey=key.getBytes();
			byte[] result=encode(cleartext.getBytes("utf-8"),rawKey);
			secret= Util.bytesToUcHexString(result);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return  secret;

	}


	/**
	 * AES解密方法 只适用于编码为utf-8的解密
	 * @param secret
	 * @param key
	 * @return
	 */
	public static String decode(String secret,String key){
		String  cleartext=null;
		try {
			byte[] enc= Util.hexStringToBytes(secret);
			byte[] result=decode(enc,key.getBytes());
			// When the inner decode fails it returns null, this String constructor then throws,
			// and the catch leaves the result null.
			cleartext=new String(result, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cleartext;
	}


	/**
	 * encode(加密)
	 * @param clear
	 * @param raw
	 * @return
	 */
	// 加密
	public static byte[] encode(byte[] clear,byte[] raw) {
		byte[] encrypted =null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance(CIPHER_ECB_PKCS5);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypted = cipher.doFinal(clear);
		} catch (Exception e) {
			e.printStackTrace();
			encrypted =null;
		}
		return encrypted;
	}
	/**
	 * decode(解密)
	 * @param encrypted
	 * @param raw
	 * @return
	 */
	// 解密
	public static  byte[] decode(byte[] encrypted, byte[] raw){
		byte[] decrypted=null ;
		try {
			// The key spec is built directly from the raw bytes with no hashing or stretching, so
			// both sides must hold the exact same key bytes.
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher =Cipher.getInstance(CIPHER_ECB_PKCS5);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			decrypted=null;
		}
		return decrypted;
	}
}
