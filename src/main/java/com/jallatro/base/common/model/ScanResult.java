/*
 * Holds a code string, its type and a parse-success flag that starts as true.
 */
package com.jallatro.base.common.model;

public class ScanResult {
	public String code;
	public String type;
	public boolean isOk = true; // 代表是否解析成功，true表示成功，false表示不成功
}
