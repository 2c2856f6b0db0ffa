/*
 * Declares the request id for querying the video monitoring device list and builds that request as
 * a JSON POST to a fixed path.
 */
package com.jallatro.basicservices.module.monitor.action;

import com.framework.lib.net.RequestSetting;

public class MonitorSetting extends RequestSetting {

	public static final int QUERY_MONITOR_DEVICE_LIST = id(); // 查询视频监控设备列表

	public MonitorSetting(int httpRequestId, Object requestParams) {
		super(httpRequestId, requestParams);
	}

	@Override
	public void build(int httpRequestId, Object requestParams) {
		// Only this id gets a URL; any other id leaves the request unbuilt.
		if (httpRequestId == QUERY_MONITOR_DEVICE_LIST) {
			url("uhomecp-monitor/rest-api/v1/monitorRestApiController/queryMonitorVideoList.json").postJson();
		}
	}
}
