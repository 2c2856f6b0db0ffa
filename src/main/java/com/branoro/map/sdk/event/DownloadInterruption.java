package com.branoro.map.sdk.event;

/**
 * 描述：下载被打断（网络切换等），模块状态需要修复
 */
public class DownloadInterruption {
}
