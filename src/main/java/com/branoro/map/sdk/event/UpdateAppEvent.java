package com.branoro.map.sdk.event;

/**
 * 描述：请求检查并下载 app 更新 (posted by an H5 page through IApplication.postUpdateAppEvent)
 */
public class UpdateAppEvent {
}
