package com.branoro.msmartsdk.sndecode;

/**
 * SN 解码结果；解码失败时 value 为 null
 */
public class DecryptionCode {

	private final String value;

	DecryptionCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
