package com.branoro.rest;

import com.drarezo.http.interceptor.CommonParamsInterceptor;
import com.branoro.im.sdk.MIMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 服务岗拦截器
 *
 */

class SigeInterceptor extends CommonParamsInterceptor {
    /**
     * The maps are reused across calls; a header whose value cannot be read now is removed.
     */
    private Map<String, String> headerMap = new HashMap<>();
    private Map<String, String> queryMap = new HashMap<>();
    private Map<String, String> bodyMap = new HashMap<>();

    @Override
    public Map<String, String> getHeaderMap() {
        // Any exception from the cookie lookup is swallowed, and the request then goes out without
        // setting the Cookie header.
        headerMap.remove("Cookie");
        try {
            if (Cookie.getCookie() != null) {
                headerMap.put("Cookie", Cookie.getCookie());
            }
        } catch (Exception e) {
        }

        // A null anywhere along this chain throws and is swallowed, leaving accessToken unset.
        try {
            headerMap.put("accessToken",  MIMClient.getIMUserInfo().getUser().getExtras().getIdmToken().getToken() );
        } catch (Exception e) {
            headerMap.remove("accessToken");
        }

        return headerMap;
    }

    @Override
    public Map<String, String> getQueryParamMap() {
        // Every request passing this interceptor gets source=SEGI.
        queryMap.put("source", "SEGI");
        return queryMap;
    }

    @Override
    public Map<String, String> getFormBodyParamMap() {
        return bodyMap;
    }

}
