package com.branoro.msmartsdk.access;

/**
 * 配网流程的错误码表；配网助手（AP、MLC、已配置设备）实现它
 */
public interface ErrorCode {
}
