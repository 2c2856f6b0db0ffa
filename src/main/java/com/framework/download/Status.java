package com.framework.download;

/**
 * 下载的状态值
 */
public enum Status {

    /**
     * 排队中,等待下载的请求
     */
    QUEUED,
    /**
     * 正在执行的请求
     */
    RUNNING,
    /**
     * 暂停下载的请求
     */
    PAUSED,
    /**
     * 完成下载的请求
     */
    COMPLETED,
    /**
     * 取消下载的请求
     */
    CANCELLED,
    /**
     * 下载的状态未知
     */
    UNKNOWN,
}
