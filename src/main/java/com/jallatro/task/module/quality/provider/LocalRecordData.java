/*
 * Holds one locally saved inspection submission with its row id, record JSON and a submited flag.
 */
package com.jallatro.task.module.quality.provider;

import org.json.JSONObject;

/**
 * 巡检单提交的记录数据
 */
public class LocalRecordData {
	public int _id;
	/**
	 * 巡检明细单id
	 */
	public String instId;
	/**
	 * 巡检记录参数信息
	 */
	public JSONObject recordData;
	public boolean submited;
}
