/*
 * Builds message requests through MessageProcessor for a caller that must also implement
 * ResponseListener, since each used variant casts objThis to it and registers it for the reply.
 * request starts a network fetch of new messages, and request2 runs a local query of the total
 * unread count. request3 to request5 return null, and the data argument is never read.
 */
package com.jallatro.base.module.owner.service;

import android.content.Context;

import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.simple.RequestBuilder;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.module.owner.action.MessageRequestSetting;
import com.jallatro.base.module.owner.logic.MessageProcessor;
import com.jallatro.base.service.RequestBusinessApiService;

@Route(name = "请求消息服务接口", path = "/base/owner/service/request_message_service")
public class RequestMessageServiceImp implements RequestBusinessApiService {
    @Override
    public void init(Context context) {

    }

    @Override
    public RequestBuilder request(Object objThis, Object data) {
        // A caller that does not implement ResponseListener throws ClassCastException here; the
        // returned builder carries the action id the caller matches in its callback.
        RequestBuilder builder = RequestBuilder.factory(objThis).processor(MessageProcessor.class)
                .action(MessageRequestSetting.GET_NEW_MESSAGE)
                .listener((ResponseListener) objThis)
                .startNet();
        return builder;
    }

    @Override
    public RequestBuilder request2(Object objThis, Object data) {
        // Same chain as request but ends in startLocal, so the unread count is not fetched over
        // the network.
        RequestBuilder builder = RequestBuilder.factory(objThis).processor(MessageProcessor.class)
                .action(MessageRequestSetting.QUERY_ALL_UNREAD_COUNT)
                .listener((ResponseListener) objThis)
                .startLocal();
        return builder;
    }

    @Override
    public RequestBuilder request3(Object objThis, Object data) {
        // Unused slots return null, so callers must null-check the builder.
        return null;
    }

    @Override
    public RequestBuilder request4(Object objThis, Object data) {
        return null;
    }

    @Override
    public RequestBuilder request5(Object objThis, Object data) {
        return null;
    }
}
