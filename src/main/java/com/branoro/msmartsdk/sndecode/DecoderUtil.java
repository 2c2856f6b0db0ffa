/*
 * Pads a string to a minimum length with a chosen character, on the left or right. Longer inputs
 * are returned unchanged; for example, padLeft("7", 3, '0') gives "007".
 */
package com.branoro.msmartsdk.sndecode;

public class DecoderUtil {

	public static String padLeft(String inputValue, int len, char padElement) {
		while (inputValue.length() < len) {
			inputValue = padElement + inputValue;
		}
		return inputValue;
	}

	public static String padRight(String inputValue, int len, char padElement) {
		while (inputValue.length() < len) {
			inputValue = inputValue + padElement;
		}
		return inputValue;
	}

}
