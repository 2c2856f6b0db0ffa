package com.garvira.sportal.jni;

import android.content.Context;

/**
 * 虚拟空间
 */
public class SPVSpace {
	/**
	 * 初始化
	 * @param passkey 用户认证密钥
	 */
	public static void init(Context ctx, String passkey) {
	}

	/**
	 * 启动虚拟空间
	 * @param includes 包含列表
	 * @param excludes 排除列表
	 */
	public static void start(String includes, String excludes) {
	}

	/**
	 * 停止虚拟空间
	 */
	public static void stop() {
	}

	/**
	 * 清除虚拟空间
	 */
	public static void erase() {
	}
}
