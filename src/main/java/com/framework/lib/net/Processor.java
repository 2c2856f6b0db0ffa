/*
 * Hooks for handling a request locally, adjusting it before network use, and supplying extra
 * global headers per request id and params.
 */
package com.framework.lib.net;

import com.framework.lib.net.model.IRequest;

import java.util.Map;

public interface Processor {

    /**
     * 本地后台处理
     */
    void processLocal(IRequest actionRequest);

    /**
     * 在联网之前做一些请求设置
     */
    void processNet(IRequest actionRequest);

    /**
     * 获取其它全局公共请求头
     */
    Map<String, String> getGlobalHeaders(int httpRequestId, Object requestParams);
}
