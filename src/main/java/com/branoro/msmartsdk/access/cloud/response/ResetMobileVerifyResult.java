package com.branoro.msmartsdk.access.cloud.response;

/**
 * 校验手机验证码后返回的重置凭证
 */
public class ResetMobileVerifyResult {

    public String resetId;
}
