package com.garvira.sportal.sdk;

import android.content.Context;

/**
 * 360唯一SDK接口类
 */
public final class SPSecIDUniqueSDK {

	/**
	 * 初始化360唯一SDK
	 * @param ctx 应用上下文
	 * @param host 指定连接的服务端主机
	 * @param port 指定连接的服务端端口
	 */
	public static void initialize(Context ctx, String host, int port) {
	}

	/**
	 * 将明文采用360唯一密钥进行加密
	 * @param plainText 明文
	 * @return 加密后的密文
	 */
	public static String stringEncrypt(String plainText) {
		// Always returns "", whatever plainText is.
		return "";
	}

	/**
	 * 将密文采用360唯一密钥进行解密
	 * @param cipherText 密文
	 * @return 解密后的明文
	 */
	public static String stringDecrypt(String cipherText) {
		// Always returns "", whatever cipherText is.
		return "";
	}
}
