/*
 * Router-registered request service that starts network calls for pending orders through
 * RequestBuilder, each handled by OrderProcessorV2 with the response sent back to the caller.
 * Callers pass themselves as objThis, which must implement ResponseListener because it is cast to
 * receive the response. Only request and request2 build a request; the other three return null.
 */
package com.jallatro.order.module.order.service;

import android.content.Context;

import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.simple.RequestBuilder;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.service.RequestBusinessApiService;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;

import java.util.HashMap;

import org.json.JSONObject;

@Route(path = "/order/order/service/request_order_service", name = "请求工单接口")
public class RequestOrderServiceApiImpl implements RequestBusinessApiService {
    @Override
    public void init(Context context) {

    }

    @Override
    public RequestBuilder request(Object objThis, Object data) {
        // The data argument is ignored; the request carries only the stored user id, under
        // QUERY_PENDING_ORDER_STATUS.
        return RequestBuilder.factory(objThis)
                .processor(OrderProcessorV2.class)
                .action(OrderRequestSetting.QUERY_PENDING_ORDER_STATUS)
                .listener((ResponseListener) objThis)
                .data(UserInfoPreferences.getInstance().getUserId())
                .startNet();
    }

    @Override
    public RequestBuilder request2(Object objThis, Object data) {
        // data must be a String order id, since it is cast; it becomes serviceOrderId in a JSON
        // body together with the user id and organId fixed at "0".
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("organId", "0");
        requestMap.put("userId", UserInfoPreferences.getInstance().getUserId());
        requestMap.put("serviceOrderId", (String) data);
        return RequestBuilder.factory(objThis)
                .processor(OrderProcessorV2.class)
                .action(OrderRequestSetting.QUERY_PENDING_ONE_ORDER)
                .listener((ResponseListener) objThis)
                .data(new JSONObject(requestMap))
                .startNet();
    }

    @Override
    public RequestBuilder request3(Object objThis, Object data) {
        // Callers of request3 to request5 get null and must not chain calls on the result.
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
