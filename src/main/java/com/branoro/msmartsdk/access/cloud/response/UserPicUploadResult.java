package com.branoro.msmartsdk.access.cloud.response;

/**
 * 上传头像后的图片地址
 */
public class UserPicUploadResult {

    public String profilePicUrl;
}
