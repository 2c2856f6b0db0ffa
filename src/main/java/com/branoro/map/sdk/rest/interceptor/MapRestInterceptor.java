package com.branoro.map.sdk.rest.interceptor;

import android.text.TextUtils;

import com.drarezo.http.interceptor.CommonParamsInterceptor;
import com.branoro.map.sdk.MapSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the platform requests with the session: the accessToken header, while one is held.
 */
public class MapRestInterceptor extends CommonParamsInterceptor {

    @Override
    public Map<String, String> getHeaderMap() {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(MapSDK.getAccessToken())) {
            map.put("accessToken", MapSDK.getAccessToken());
        }
        return map;
    }

    @Override
    public Map<String, String> getQueryParamMap() {
        return null;
    }

    @Override
    public Map<String, String> getFormBodyParamMap() {
        return null;
    }
}
