/*
 * Computes MD5 digests of bytes or strings and writes them as lowercase hex. encode32(String)
 * hashes the string's bytes in the platform default charset through encode32(byte[]) and formats
 * the 16-byte digest as 32 hex characters. encode16 keeps characters 8 to 23 of that text. All
 * methods are static and both constructors are private.
 */
package com.branoro.msmartsdk.sndecode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encoder {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private MD5Encoder() {
	}
	
	private MD5Encoder(String encodingAlgorithm) {		
	}

	/**
	 * 将字节数组转换为十六进制字符串
	 * 
	 * @param bytes
	 *            待转换的字节数组
	 * @return 小写十六进制字符串，bytes为null时返回null
	 */
	private static String getFormattedText(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		int len = bytes.length;
		StringBuilder buf = new StringBuilder(len * 2);
		// 把密文转换成十六进制的字符串形式
		for (int j = 0; j < len; j++) {
			// The & 0x0f mask after the shift removes sign extension. For example, byte 0xAB (-85)
			// shifts to -6, the mask gives 10 and so 'a', then the low nibble gives 'b'.
			buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
		}
		String tempStr = buf.toString();

		return tempStr;
	}

	/**
	 * 加密方法
	 * 
	 * @param input
	 *            密文的byte[]数组类型
	 * @return 加密后的密文byte[]数组类型
	 */
	public static byte[] encode32(byte[] input) {
		String encodingAlgorithm = "MD5"; // 加密算法类型
		MessageDigest messageDigest = null;
		byte[] digest = null;
		try {
			messageDigest = MessageDigest.getInstance(encodingAlgorithm);
			messageDigest.update(input);
			// 获得密文
			digest = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if the digest cannot be computed, because exceptions are only printed. The
		// String overload then gets null back from getFormattedText.
		return digest;
	}

	/**
	 * 32位加密方法
	 * 
	 * @param original
	 *            密文的String字符串类型
	 * @return 加密后的字符串密文
	 */
	public static String encode32(String original) {
		String result = null;
		if (original != null) {
			result = getFormattedText(encode32(original.getBytes()));
		}
		return result;
	}

	/**
	 * 16位加密方法
	 * 
	 * @param original
	 *            密文的String字符串类型 英文或数字
	 * @return 加密后的字符串密文16位加密
	 */
	public static String encode16(String original) {
		String str32 = encode32(original);
		// Takes the middle 16 of the 32 hex characters, which covers digest bytes 4 through 11.
		return str32.substring(8, 24);
	}
}
