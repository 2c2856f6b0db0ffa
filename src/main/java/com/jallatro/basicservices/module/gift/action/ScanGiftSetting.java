/*
 * Maps the gift lookup id to its endpoint, which is the configured server base plus a fixed path,
 * sent as a form POST.
 */
package com.jallatro.basicservices.module.gift.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.base.config.FusionConfig;

/**
 * Description  扫描礼品的条形码,或二维码
 */
public class ScanGiftSetting extends RequestSetting {
    public ScanGiftSetting(int httpRequestId, Object requestParams) {
        super(httpRequestId, requestParams);
    }

    @Override
    public void build(int httpRequestId, Object requestParams) {
        // Any other id leaves the request unbuilt here.
        if (httpRequestId == GET_GIFT_INFO){
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL+ "uhomecp-sso/v1/propertyUser/postQrcodeByWinrecord").postForm();
        }
    }

    public static final int GET_GIFT_INFO  = id(); //扫描礼品的二维码,条形码
}
