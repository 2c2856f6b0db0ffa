/*
 * Groups string constants into nested interfaces: map keys that describe a network request, grid
 * item identifiers for door and elevator entries and their settings screens, intent extra keys,
 * broadcast action strings, and access-type codes. None of these interfaces has any behaviour;
 * callers read the values directly.
 */
package com.raltero.open.door.enums;

public final class DoorSystemConst {

    public interface Net {
        String KEY_ACTION_ID = "actionId";
        String KEY_ACTION_NAME = "actionName";
        String KEY_URL = "url";
        String KEY_API_STR = "apiStr";
        String KEY_PARAMA = "parama";
        String KEY_HEADER = "header";
        String KEY_PARAMA_TYPE = "paramaType";
        String KEY_METHOD = "method";
    }

    public interface GridViewSubscript {
        String ELEVATOR = "elevator";
        String BIG_DOOR = "big_door";
        String COMMON_DOOR = "common_door";
        String BUILD_DOOR = "build_door";
        String COMMON_DOOR_SETTING = "common_door_setting";
        String BUILD_DOOR_SETTING = "build_door_setting";
        String BIG_DOOR_SETTING = "big_door_setting";
    }

    public interface Intent {
        String KEY_SHOW_REPAIR = "showRepair";
        String KEY_COMMUNITY_ID = "communityId";
        String KEY_USER_ID = "userId";
        String KEY_TOKEN = "accessToken";
        String KEY_CUST_ID = "custId";
        String KEY_COOKIE = "cookie";
        String KEY_SERVICE_TYPE = "serviceType";
    }

    public interface Action {
        String ACTION_FREQUENTLY_USED_DOOR = "com.raltero.openapi.door.action.FREQUENTLY_USED_DOOR";
        String ElEVATOR_AND_DOOR_DEVICES = "com.raltero.openapi.door.action.ElEVATOR_AND_DOOR_DEVICES";
    }

    /**
     * The codes are strings, so compare them with equals. GET_ELEVATOR_LIST_CODE and
     * GET_QR_DOOR_CODE hold the same value, so a lookup by code cannot tell them apart.
     */
    public interface AccessType {
        String GET_DOOR_LIST = "40001";
        String GET_ELEVATOR_LIST_CODE = "40005";
        String GET_QR_DOOR_CODE = "40005";
        String GET_DOOR_LIST_LOCAL = "40002";
        String OPEN_DOOR = "40003";
        String CALL_ELEVATOR_CODE = "40006";
        String SUBMIT_OPEN_DOOR_RECORD = "40004";
    }

}
