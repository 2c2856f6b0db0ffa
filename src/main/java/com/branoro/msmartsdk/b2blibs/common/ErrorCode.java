/*
 * Defines the SDK's integer error codes and turns them into Error objects, either by copying an
 * MSmartErrorMessage or by looking up a fixed English message for a code. The message table is
 * filled once in the static initializer, so both factory methods see it from first use.
 */
package com.branoro.msmartsdk.b2blibs.common;

import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.HashMap;

/**
 * 错误码描述
 */
public final class ErrorCode {
     /** 未知错误 **/
     public static final int UNHANDLED_ERROR_CODE = -1;
     /** http请求失败 **/
     public static final int ERROR_CODE_HTTP_REQUEST_FAILED = -100;
     /** http请求超时 **/
     public static final int ERROR_CODE_HTTP_TIME_OUT = -101;

    /** 没有家庭数据 **/
    public static final int ERROR_APP_CODE_HAS_NO_FAMILY = 1;
    /** 没有网关信息 **/
    public static final int ERROR_APP_CODE_HAS_NO_GATEWAY = 2;

    /** session过期 **/
    public static final int ERROR_SERVER_CODE_SESSION_INVALID = 3106;
    /** 重新登录 **/
    public static final int ERROR_SERVER_CODE_LOGIN_ACCOUNT_RELOGIN = 3126;
    /** 设备已离线 **/
    public static final int ERROR_SERVER_CODE_APPLIANCE_OFFLINE = 1010;


    /** http数据解析错误 **/
    public static final int ERROR_SLK_CODE_HTTP_PARSE_FAILED = 0x1104;
    /** 数据传输（发送）失败 **/
    public static final int ERROR_SLK_CODE_TRANSPORT_FAILED = 0x1200;

    private static HashMap<Integer, Integer> sErrorCodeTable = new HashMap<Integer, Integer>();
    /**
     * Maps a code to its message; only seven codes have entries, so the unhandled,
     * appliance-offline and parse-failure codes fall through to the default text.
     */
    private static HashMap<Integer, String> sErrorCodeMap = new HashMap<Integer, String>();

    static {
        sErrorCodeMap.put(ERROR_CODE_HTTP_REQUEST_FAILED,"request failed! please check network");
        sErrorCodeMap.put(ERROR_CODE_HTTP_TIME_OUT,"request timeout! please retry again");
        sErrorCodeMap.put(ERROR_APP_CODE_HAS_NO_FAMILY,"has no family");
        sErrorCodeMap.put(ERROR_APP_CODE_HAS_NO_GATEWAY,"has no gateway");
        sErrorCodeMap.put(ERROR_SERVER_CODE_SESSION_INVALID,"session invalid");
        sErrorCodeMap.put(ERROR_SERVER_CODE_LOGIN_ACCOUNT_RELOGIN,"account is relogin");
        sErrorCodeMap.put(ERROR_SLK_CODE_TRANSPORT_FAILED,"send data timeout");
    }

    /**
     * Copies code, secondary code and message straight across; a null argument throws
     * NullPointerException.
     */
    public static Error createError(MSmartErrorMessage errorMessage){
        return new Error(errorMessage.getErrorCode(),errorMessage.getSubErrorCode(),errorMessage.getErrorMessage());
    }

    public static Error createError(int errorCode) {
        Error err;
        // The secondary code is always 0 here; for example createError(1010) gives code 1010 with
        // "No ErrorMessage Found!", while createError(-101) gives the timeout message.
        err = new Error(errorCode,0,sErrorCodeMap.containsKey(errorCode) ? sErrorCodeMap.get(errorCode) : "No ErrorMessage Found!");
        return err;
    }

}
