/*
 * Turns the device-list response into MonitorDeviceInfo objects for the monitor screens. It is
 * bound to MonitorSetting, and processBusiness handles only QUERY_MONITOR_DEVICE_LIST with result
 * code 0. It reads data.resultList from the raw JSON and stores the built list as the response's
 * result data. The list screen reads it back from there.
 */
package com.jallatro.basicservices.module.monitor.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.basicservices.module.monitor.action.MonitorSetting;
import com.jallatro.basicservices.module.monitor.model.MonitorDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorProcessor extends BaseProcessor {

    /**
     * Delegates to BaseProcessor's class-keyed getInstance, so callers share whatever instance it
     * hands out for this class.
     */
    public static MonitorProcessor getInstance() {
        return getInstance(MonitorProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return MonitorSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {
        if (request.getActionId() == MonitorSetting.QUERY_MONITOR_DEVICE_LIST) {
            if (response.getResultCode() == 0) {
                JSONObject responseData = (JSONObject) response.getNetOriginalData();
                // optJSONObject yields null when "data" is absent or not an object, and then no
                // result data is set.
                JSONObject content = responseData.optJSONObject("data");
                if (content != null) {
                    JSONArray resultList = content.optJSONArray("resultList");
                    // A missing or empty resultList sets no result data, which the list screen
                    // treats as no more items.
                    if (resultList != null && resultList.length() > 0) {
                        JSONObject itemObj;
                        MonitorDeviceInfo itemInfo;
                        List<MonitorDeviceInfo> data = new ArrayList<>();
                        for (int i = 0; i < resultList.length(); i++) {
                            itemObj = resultList.optJSONObject(i);
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than resultList.
                            if (itemObj != null) {
                                itemInfo = new MonitorDeviceInfo();
                                // optString yields an empty string for absent keys, so every
                                // String field is non-null after parsing.
                                itemInfo.monitorId = itemObj.optString("monitorId");
                                itemInfo.equipmentAreaName = itemObj.optString("equipmentAreaName");
                                itemInfo.equipmentName = itemObj.optString("equipmentName");
                                itemInfo.equipmentCode = itemObj.optString("equipmentCode");
                                itemInfo.equipmentModel = itemObj.optString("equipmentModel");
                                itemInfo.equipmentModelName = itemObj.optString("equipmentModelName");
                                itemInfo.equipmentUrl = itemObj.optString("equipmentUrl");
                                itemInfo.monitorObj = itemObj.optString("monitorObj");
                                itemInfo.monitorObjName = itemObj.optString("monitorObjName");
                                itemInfo.organName = itemObj.optString("organName");
                                itemInfo.communityId = itemObj.optString("communityId");
                                itemInfo.organId = itemObj.optString("organId");
                                // optLong yields 0 when crtTime is missing or not numeric.
                                itemInfo.crtTime = itemObj.optLong("crtTime");
                                itemInfo.userId = itemObj.optString("userId");
                                data.add(itemInfo);
                            }
                        }

                        response.setResultData(data);
                    }
                }
            }
        }
    }

}
