/*
 * Sends an asynchronous update check carrying the client type, to a different service path than
 * MeizhiH5Update.check(). The reply is logged and a JsonResolver for H5PluginBean is created,
 * while errors reach an empty handler, so check() delivers no result to its caller.
 */
package com.branoro.msmartsdk.h5;

import com.branoro.msmartsdk.access.HttpRequestHelper;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.HashMap;
import java.util.Map;

public class ThirdPluginUpdate {
    public void check() {

        LogUtils.d("check");
        Map<String, String> params = new HashMap<String, String>();        
        params.put("clientType", SDKContext.getInstance().getClientType());

        // Same host, port and method code as MeizhiH5Update.check(), with the "v2/b2bgateway" base
        // and "app/all/update/check" path instead.
        new HttpRequestHelper("update.vendor.example", 10050, "v2/b2bgateway",
                "app/all/update/check").setMethod((byte) 1)
            .setSessionRequired(false).setAppIdRequired(true).setParams(params).build()
            .executeAsync(new MSmartDataCallback<String>() {
                @Override
                public void onError(MSmartErrorMessage errMsg) {
                    
                }

                @Override
                public void onComplete(String result) {
                    LogUtils.d("data:" + result.toString());
                    JsonResolver<H5PluginBean> reslover =
                        new JsonResolver<H5PluginBean>(H5PluginBean.class);                    
                 

                }
            });
    }
}
