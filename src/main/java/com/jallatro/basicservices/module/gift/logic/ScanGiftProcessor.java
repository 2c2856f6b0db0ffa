/*
 * Singleton processor for gift lookups. It binds ScanGiftSetting as its request definition and
 * turns a successful GET_GIFT_INFO reply into a GiftInfo, which it stores on the response as
 * result data.
 */
package com.jallatro.basicservices.module.gift.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.basicservices.module.gift.action.ScanGiftSetting;
import com.jallatro.basicservices.module.gift.model.GiftInfo;

import org.json.JSONObject;

/**
 * Description  扫描礼品的二维码,或条形码
 */
public class ScanGiftProcessor extends BaseProcessor {
    public static ScanGiftProcessor getInstance(){
        return getInstance(ScanGiftProcessor.class);
    }


    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return ScanGiftSetting.class;
    }

    @Override
    protected void processBusiness(IRequest req, IResponse resp) {
        // Replies with a non-zero code are left untouched, so no result data is set for them.
        if (resp.getResultCode() == 0){
            int requestId = req.getActionId();
            if (requestId == ScanGiftSetting.GET_GIFT_INFO){

                // The raw body is cast to JSONObject, so the network layer must deliver a JSON
                // object for this action.
                JSONObject content = (JSONObject) resp.getNetOriginalData();
                // If "data" is absent or is not an object, no result data is set, and
                // GiftInfoActivity then shows nothing.
                if (content.has("data") && content.optJSONObject("data") != null){
                    JSONObject json = content.optJSONObject("data");
                    GiftInfo info = new GiftInfo();
                    // Missing fields fall back to 0 for numbers and an empty string for text, so a
                    // partial payload still produces a GiftInfo.
                    info.winrecordId = json.optInt("winrecordId");
                    info.communityName = json.optString("communityName","");
                    info.lotteryTitle = json.optString("lotteryTitle","");
                    info.prizeName = json.optString("prizeName","");
                    info.status = json.optInt("status");
                    info.winTime = json.optString("winTime","");
                    info.remark = json.optString("remark","");
                    resp.setResultData(info);
                }
            }
        }
    }
}
