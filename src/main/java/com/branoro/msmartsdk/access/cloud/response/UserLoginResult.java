package com.branoro.msmartsdk.access.cloud.response;

/**
 * 登录结果；accessToken 为用 appKey 加密的数据密钥
 */
public class UserLoginResult {

    public String sessionId;
    public String userId;
    public String accessToken;
    public String nickname;
    public String email;
}
