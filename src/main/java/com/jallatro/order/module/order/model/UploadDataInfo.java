/*
 * A record of one piece of order data waiting to be uploaded: key, value, file type and upload
 * status, tied to an order and a logic id.
 */
package com.jallatro.order.module.order.model;

public class UploadDataInfo {

	public int rowId;
	public String orderId;// 工单id
	public String logicId;// 逻辑id
	public String type;// type
	public String key;// key
	public String value;// value
	public int fileType;// 文件类型
	public int status;// 上传状态
	public String parentKey;

	public UploadDataInfo() {

	}

	public UploadDataInfo(String orderId, String logicId, String type, String key, String value, int fileType,
			int status, String parentKey) {
		this.orderId = orderId;
		this.logicId = logicId;
		this.type = type;
		this.key = key;
		this.value = value;
		this.fileType = fileType;
		this.status = status;
		this.parentKey = parentKey;
	}

	public UploadDataInfo(String orderId, String logicId, String type, String key, String value, int fileType) {
		// Fills in status 0 and a null parentKey for callers that only know the data itself.
		this(orderId, logicId, type, key, value, fileType, 0, null);
	}

	/**
	 * 获取离线多个id（以#分隔）
	 */
	public String[] getIds() {
		// logicId must be non-null. For example "a#b" gives ["a","b"]. The trailing empty parts
		// are dropped, so "a#b#" also gives ["a","b"], and an empty logicId gives [""].
		String[] offlineIds = logicId.split("#");
		return offlineIds;
	}

}
