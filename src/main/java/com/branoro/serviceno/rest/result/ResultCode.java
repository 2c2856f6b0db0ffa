package com.branoro.serviceno.rest.result;

/**
 * Description :服务号返回结果类
 *
 */

public class ResultCode {
    /**
     * 失败码
     */
    public static final int FAIL_CODE = 2;
}
