/*
 * Supplies common parameters for map requests to its parent interceptor: the map SDK access token
 * is added both as an accessToken header and as an accessToken query parameter, and no form-body
 * parameters are given.
 */
package com.branoro.rest;

import android.text.TextUtils;

import com.drarezo.http.interceptor.CommonParamsInterceptor;
import com.branoro.map.sdk.MapSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * desp : 地图请求接口拦截器
 */
public class DcMapRestInterceptor extends CommonParamsInterceptor {
    @Override
    public Map<String, String> getHeaderMap() {
        Map<String, String> map = new HashMap<>();
        // A null or empty token leaves the map empty, so nothing is added.
        if(!TextUtils.isEmpty(MapSDK.getAccessToken())){
            map.put("accessToken", MapSDK.getAccessToken());
        }
        return map;
    }

    @Override
    public Map<String, String> getQueryParamMap() {
        Map<String, String> map = new HashMap<>();
        if(!TextUtils.isEmpty(MapSDK.getAccessToken())){
            map.put("accessToken", MapSDK.getAccessToken());
        }
        return map;
    }

    @Override
    public Map<String, String> getFormBodyParamMap() {
        return null;
    }
}
