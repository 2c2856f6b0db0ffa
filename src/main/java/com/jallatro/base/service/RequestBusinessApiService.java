/*
 * Router-provided entry point for business API calls. Five request variants each take an untyped
 * module id and data callback, and each returns a RequestBuilder.
 */
package com.jallatro.base.service;

import com.framework.lib.net.simple.RequestBuilder;
import com.framework.router.facade.template.IProvider;

/** 业务Api调用入口 */
public interface RequestBusinessApiService extends IProvider {
    RequestBuilder request(Object moduleId, Object dataCallBack);

    RequestBuilder request2(Object moduleId, Object dataCallBack);

    RequestBuilder request3(Object moduleId, Object dataCallBack);

    RequestBuilder request4(Object moduleId, Object dataCallBack);

    RequestBuilder request5(Object moduleId, Object dataCallBack);
}
