/*
 * Parses the raw JSON reply to a car search into a SearchCarInfo and stores it as the response's
 * result data for the caller. SearchCarSetting is named as the request setting, and parsing runs
 * only for SEARCH replies with result code 0.
 */
package com.jallatro.basicservices.module.car.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.basicservices.module.car.action.SearchCarSetting;
import com.jallatro.basicservices.module.car.model.SearchCarInfo;

import org.json.JSONObject;

public class SearchCarProcessor extends BaseProcessor {

    public static SearchCarProcessor getInstance() {
        return getInstance(SearchCarProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return SearchCarSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {
        if (response.getResultCode() == 0) {
            if (request.getActionId() == SearchCarSetting.SEARCH) {
                JSONObject jsonObject = (JSONObject) response.getNetOriginalData();
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // A missing or non-object "data" field sets no result data, which the activity
                // shows as no match.
                if (dataObj != null) {
                    SearchCarInfo car = new SearchCarInfo();
                    // optString gives an empty string rather than null for absent keys.
                    car.userName = dataObj.optString("userName");
                    car.telNo = dataObj.optString("telNo");
                    car.houseInfo = dataObj.optString("houseInfo");

                    response.setResultData(car);
                }
            }
        }
    }
}
