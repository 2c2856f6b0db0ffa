/*
 * Maps the performance request id to its endpoint. For that id, build sets up a JSON POST to the
 * staff achievements URL and parses the response into PerformanceInfo; any other id is left
 * unconfigured.
 */
package com.jallatro.order.module.performance.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.order.module.performance.model.PerformanceInfo;

/**
 * PerformanceRequestSetting
 * 我的业绩action
 */
public class PerformanceRequestSetting extends RequestSetting {
    /**
     * 获取我的业绩
     */
    public static final int GET_MY_PERFORMANCE = id();

    public PerformanceRequestSetting(int httpRequestId, Object requestParams) {
        super(httpRequestId, requestParams);
    }

    @Override
    public void build(int httpRequestId, Object requestParams) {
        //获取我的业绩
        if (GET_MY_PERFORMANCE == httpRequestId) {
            url("report-order-api/rest-api/v5/order/staff/queryStaffAchievementsInfo.json")
                    .postJson().dataType(getObjectType(PerformanceInfo.class));
        }
    }

}
