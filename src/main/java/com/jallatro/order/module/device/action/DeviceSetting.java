/*
 * Builds device-module network requests by mapping a request id to an endpoint path and a body
 * encoding. Each constant takes its value from id() when the class is initialised, and build
 * compares the given id against these constants in order. Most ids point to one shared endpoint
 * sent as a form post. The submit and upload ids send JSON, and two of them also declare the type
 * the response should be read into. Ids with no matching branch leave the setting unconfigured
 * here.
 */
package com.jallatro.order.module.device.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.order.module.device.model.DeviceRemindInfo;
import com.jallatro.order.module.device.model.RoomDeviceInfo;

public class DeviceSetting extends RequestSetting {
    public DeviceSetting(int requestId, Object requestObj) {
        super(requestId, requestObj);
    }

    /**
     * build compares ids with ==, so callers must pass one of these constants rather than a
     * literal number.
     */
    public static final int DEVICE_DETAIL = id();
    public static final int PATROL_RECORD_LIST = id();
    public static final int REPORT_RECORD_LIST = id();
    public static final int PATROL_RECORD_DETAIL = id();
    public static final int DEVICE_LIST = id();
    public static final int DEVICE_PLAN_DETAIL = id();
    public static final int DEVICE_PLAN_SUBMIT = id();
    public static final int GET_NOT_FINISHED_NUM = id();
    /**
     * Nothing in build handles this id or the other *_DB ids or COUNT_CAN_BATCH_DEVICE_NUMS, so no
     * URL or method is set for them here.
     */
    public static final int DEVICE_LIST_DB = id();
    public static final int DEVICE_DETAIL_DB = id();
    public static final int CHAO_BIAO_MODEL = id();
    public static final int CHAO_BIAO_SUBMIT = id();

    public static final int DEVICE_LEDGER = id();
    public static final int DEL_DEVICES = id();
    public static final int DEVICE_LIST_SEARCH_DB = id();
    public static final int DEVICE_BEGIN = id();
    public static final int HANDLE_EQUIPMENT_ORDER_BUG = id();
    public static final int CHECK_EQUIPMENT_TIPS = id();

    public static final int REPAIR_ORDER_CALL_BACK = id();
    public static final int DEVICE_REMIND = id();
    public static final int GET_BUILD_INFO = id();
    public static final int GET_BUILD_INFO_DB = id();
    public static final int QUERY_DEVICE_ROOM_LIST_DB = id();
    public static final int BATCH_UPLOAD_FINISHED_TASK = id();
    public static final int COUNT_CAN_BATCH_DEVICE_NUMS = id();
    public static final int DEVICE_TASK_ORDER_CALL_BACK = id();
    public static final int ROOM_DEVICE_LIST = id();


    @Override
    public void build(int requestId, Object requestObj) {
        // Many ids share this same path, so the URL alone does not tell these operations apart;
        // whatever the request object carries has to do that.
        if (requestId == DEVICE_DETAIL) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == PATROL_RECORD_LIST) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == REPORT_RECORD_LIST) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == PATROL_RECORD_DETAIL) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == DEVICE_LIST) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == DEVICE_PLAN_DETAIL) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == DEVICE_PLAN_SUBMIT) {
            // Submit and upload requests use postJson, while the reading and query requests use
            // postForm.
            url("equipment-admin-api/equipmentCommonApi/service").postJson();
        } else if (requestId == GET_NOT_FINISHED_NUM) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == CHAO_BIAO_MODEL) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == CHAO_BIAO_SUBMIT) {
            url("equipment-admin-api/equipmentCommonApi/service").postJson();
        } else if (requestId == DEVICE_LEDGER) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == DEL_DEVICES) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == DEVICE_BEGIN) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == HANDLE_EQUIPMENT_ORDER_BUG) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == CHECK_EQUIPMENT_TIPS) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == REPAIR_ORDER_CALL_BACK) {
            url("equipment-admin-api/equipmentCommonApi/service").postForm();
        } else if (requestId == DEVICE_REMIND) {
            // Apart from ROOM_DEVICE_LIST, this is the only branch that declares a response type.
            url("equipment-admin-api/equipmentCommonApi/service").postForm().dataType(DeviceRemindInfo.class);
        } else if (requestId == GET_BUILD_INFO) {
            // Only a URL is set here, with no post call, so the request uses whatever method
            // RequestSetting applies by default.
            url("uhomecp-esgateway/rest-api/v1/community/getBuildInfoByComId.json");
        } else if (requestId == BATCH_UPLOAD_FINISHED_TASK) {
            url("equipment-admin-api/equipmentCommonApi/service").postJson();
        } else if (requestId == DEVICE_TASK_ORDER_CALL_BACK) {
            url("equipment-admin-api/equipmentCommonApi/service").postJson();
        } else if (requestId == ROOM_DEVICE_LIST) {
            // Uses a different base path from the other device requests, and wraps its response
            // type in getObjectType rather than passing the class directly.
            url("uhomecp-admin/equipmentCommonApi/service.json").postJson().dataType(getObjectType(RoomDeviceInfo.class));
        }
    }
}
