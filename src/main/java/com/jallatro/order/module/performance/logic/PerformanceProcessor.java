/*
 * Provides the singleton processor that performance screens pass to processNetAction, tying their
 * requests to PerformanceRequestSetting. processBusiness is empty, so this class does no
 * post-processing of responses.
 */
package com.jallatro.order.module.performance.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.order.module.performance.action.PerformanceRequestSetting;

/**
 * PerformanceProcessor
 * 我的业绩数据处理
 */

public class PerformanceProcessor extends BaseProcessor {

    public static PerformanceProcessor getInstance() {
        // Casts the result of the base class's per-class instance lookup to this type.
        return (PerformanceProcessor) getInstance(PerformanceProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return PerformanceRequestSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {

    }
}
