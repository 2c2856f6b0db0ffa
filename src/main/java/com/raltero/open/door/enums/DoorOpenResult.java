package com.raltero.open.door.enums;

/**
 * Open results. The two negative codes are the unsupported and not-logged-in states, 0 is failure
 * and 1 is success.
 */
public interface DoorOpenResult {
    int UN_SUPPORT = -1; // 系统暂不支持
    int UN_LOGIN = -2; // 未登录状态
    int OPENDOOR_FAIL = 0;// 开门失败
    int OPENDOOR_SUCCESS = 1;// 开门成功
    int SEARCH_FAIL = 2;// 搜索失败
    int CONNECT_FAIL = 3; // 连接失败
    int DOOR_EXCEPTION = 4; // 门异常
}
