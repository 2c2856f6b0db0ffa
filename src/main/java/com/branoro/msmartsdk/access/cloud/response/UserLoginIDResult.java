package com.branoro.msmartsdk.access.cloud.response;

/**
 * 登录前获取的 loginId，参与密码加密
 */
public class UserLoginIDResult {

    public String loginId;
}
