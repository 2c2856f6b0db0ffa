/*
 * Maps door action ids to full URLs built on FusionConfig.C_SERVER_URL instead of the base domain.
 * The door list, open-door record submission and door opening post form data, while QR code
 * generation uses GET. GET_DOOR_INFO_DB has no branch in build, so no URL is set for it here.
 */
package com.jallatro.basicservices.module.door.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.base.config.FusionConfig;

public class DoorSetting extends RequestSetting {
	// 根据物业查询所有楼道的门
	public static final int GET_DOOR_INFO = id();
	// 提交开门记录
	public static final int SUBMIT_OPEN_DOOR_RECORD = id();
	// 开门
	public static final int OPEN_DOOR = id();
	// 根据物业查询所有楼道的门(DB模式)
	public static final int GET_DOOR_INFO_DB = id();
	// 二维码生成
	public static final int TWO_D_CODE_GENERATE = id();

	public DoorSetting(int actionId, Object tag) {
		super(actionId, tag);
	}

	@Override
	public void build(int actionId, Object tag) {
		if (actionId == GET_DOOR_INFO) {
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/door/propertyNewDoorList.json")
					.postForm();
		} else if (actionId == SUBMIT_OPEN_DOOR_RECORD) {
			urlWithoutBaseDomain(
					FusionConfig.C_SERVER_URL + "uhomecp-app/door/submitOpenDoorHisByProperty.json")
							.postForm();
		} else if (actionId == OPEN_DOOR) {
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/door/propertyOpenDoor.json")
					.postForm();
		} else if (actionId == TWO_D_CODE_GENERATE) {
			// The QR code request is the only one sent with GET.
			urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "door-restapi/v1/cfwapp/generateQRCodeForDoor").method("GET");
		}
	}
}
