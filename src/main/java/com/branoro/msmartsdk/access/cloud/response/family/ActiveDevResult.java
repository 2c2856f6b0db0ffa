package com.branoro.msmartsdk.access.cloud.response.family;

/**
 * 家庭设备激活结果（调用方不读取其内容）
 */
public class ActiveDevResult {
}
