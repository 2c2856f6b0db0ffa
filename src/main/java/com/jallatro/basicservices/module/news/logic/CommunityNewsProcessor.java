/*
 * Parses the community news list response into CommunityNewsInfo objects. It is bound to
 * CommunityNewSetting and acts only when the result code is 0 and the action is
 * COMMUNITY_NEWS_TYPE. It stores the list as the response's result data and may replace the result
 * code with the one in the body.
 */
package com.jallatro.basicservices.module.news.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.basicservices.module.news.action.CommunityNewSetting;
import com.jallatro.basicservices.module.news.model.CommunityNewsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityNewsProcessor extends BaseProcessor {
    public static CommunityNewsProcessor getInstance() {

        return BaseProcessor.getInstance(CommunityNewsProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return CommunityNewSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {
        if (response.getResultCode() == 0) {
            if (request.getActionId() == CommunityNewSetting.COMMUNITY_NEWS_TYPE) {
                JSONObject jsonObject = (JSONObject) response.getNetOriginalData();
                CommunityNewsInfo newsEntity;
                List<CommunityNewsInfo> newsList = new ArrayList<>();
                // With no "data" key nothing is set; with "data" but no "result", an empty list is
                // still stored as the result.
                if (jsonObject.has("data")) {
                    JSONObject json = jsonObject.optJSONObject("data");
                    if (json.has("result")) {
                        JSONArray jsonArray = json.optJSONArray("result");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            newsEntity = new CommunityNewsInfo();
                            JSONObject newsJson = jsonArray.optJSONObject(i);
                            newsEntity.title = newsJson.optString("title");
                            // Field names differ from the JSON keys: updateTime goes to time,
                            // topFlg to type and infoId to id.
                            newsEntity.time = newsJson.optString("updateTime");
                            newsEntity.type = newsJson.optString("topFlg");
                            newsEntity.id = newsJson.optString("infoId");
                            newsEntity.image = newsJson.optString("image");
                            newsList.add(newsEntity);
                        }
                    }
                    if (jsonObject.has("code")) {
                        // Overrides the code with the body's own "code" after parsing, defaulting
                        // to -1 when it is not an int; a body code of 1 leaves resultCode 1 even
                        // though the list below is still stored.
                        response.setResultCode(jsonObject.optInt("code", -1));
                    }
                    response.setResultData(newsList);
                }
            }
        }
    }
}
