/*
 * Turns successful network responses for customer lookups into model objects, which callers then
 * read from the response's result data. processBusiness acts only when the result code is 0. It
 * then branches on the request's action id. The building, unit and room list actions each map a
 * "data" array onto RoomInfo id and name pairs. The owner query goes to parserOwnerList and the
 * user type list goes to handleUserTypeData. In every branch, an empty, absent or unparsable array
 * leaves the result data unset, so callers must cope with a missing result.
 */
package com.jallatro.basicservices.module.user.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.module.owner.model.OwnerInfoEntity;
import com.jallatro.basicservices.module.user.action.CustomerManangerSetting;
import com.jallatro.basicservices.module.user.model.RoomInfo;
import com.jallatro.basicservices.module.user.model.UserTypeInfo;
import com.jallatro.basicservices.util.VariantUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerManagerProcessor extends BaseProcessor {

    public static CustomerManagerProcessor getInstance() {
        return getInstance(CustomerManagerProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        // Binding this setting ties the processor to the action ids compared in processBusiness,
        // such as BUILD_LIST and OWNER_QUERY.
        return CustomerManangerSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {
        // Any other result code passes through untouched, with no result data set.
        if (response.getResultCode() == 0) {

            try {
                // The raw payload must be a JSONObject for every action handled below.
                JSONObject content = (JSONObject) response.getNetOriginalData();

                if (request.getActionId() == CustomerManangerSetting.BUILD_LIST) {
                    // "data" is read as text and parsed again, so it must hold JSON array text. If
                    // the key is missing, optString yields an empty string, the JSONArray
                    // constructor throws JSONException, and the catch below absorbs it.
                    JSONArray dataArray = new JSONArray(content.optString("data"));

                    if (dataArray.length() > 0) {
                        List<RoomInfo> buildInfos = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            RoomInfo buildInfo = new RoomInfo();
                            // For buildings, buildId becomes the numeric id (optInt gives 0 if it
                            // is missing or not a number) and buildName becomes the name.
                            JSONObject dataObj = (JSONObject) dataArray.get(i);
                            buildInfo.id = dataObj.optInt("buildId");
                            buildInfo.name = dataObj.optString("buildName");
                            buildInfos.add(buildInfo);
                        }
                        response.setResultData(buildInfos);
                    }


                } else if (request.getActionId() == CustomerManangerSetting.UNIT_LIST) {
                    // Parsed like the building list, but from unitId and unitName.
                    JSONArray dataArray = new JSONArray(content.optString("data"));

                    if (dataArray.length() > 0) {
                        List<RoomInfo> unitInfos = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = (JSONObject) dataArray.get(i);
                            RoomInfo item = new RoomInfo();
                            item.name = dataObj.optString("unitName");
                            item.id = dataObj.optInt("unitId");
                            unitInfos.add(item);
                        }
                        response.setResultData(unitInfos);
                    }


                } else if (request.getActionId() == CustomerManangerSetting.ROOM_LIST) {

                    JSONArray dataArray = new JSONArray(content.optString("data"));

                    if (dataArray.length() > 0) {
                        List<RoomInfo> roomInfos = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            RoomInfo roomInfo = new RoomInfo();

                            JSONObject dataObj = (JSONObject) dataArray.get(i);
                            // For rooms the id comes from "roomNo", so RoomInfo.id holds the room
                            // number in this list.
                            roomInfo.id = dataObj.optInt("roomNo");
                            roomInfo.name = dataObj.optString("roomName");
                            roomInfos.add(roomInfo);
                        }
                        response.setResultData(roomInfos);
                    }


                } else if (request.getActionId() == CustomerManangerSetting.OWNER_QUERY) {
                    // The owner query returns an object that wraps "resultList" rather than a bare
                    // array, so it is parsed separately.
                    parserOwnerList(content, response);
                } else if (request.getActionId() == CustomerManangerSetting.USER_TYPE_LIST) {
                    handleUserTypeData(content, response);
                }


            } catch (JSONException e) {
                // The exception is only printed, and the response keeps no result data.
                e.printStackTrace();
            }

        }
    }


    /**
     * Unlike the list branches, this reads "data" with optJSONArray, so a missing or non-array
     * value gives null and is skipped without an exception. For example, {"name":"A","value":"2"}
     * becomes a UserTypeInfo with name "A" and the string id "2".
     */
    private void handleUserTypeData(JSONObject content, IResponse response) {
        JSONArray dataArr = content.optJSONArray("data");
        if (dataArr != null && dataArr.length() > 0) {
            ArrayList<UserTypeInfo> types = new ArrayList<>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject object = dataArr.optJSONObject(i);
                UserTypeInfo item = new UserTypeInfo();
                item.name = object.optString("name");
                item.id = object.optString("value");
                types.add(item);
            }
            response.setResultData(types);
        }
    }


    /**
     * 业主查询结果解析
     */
    private void parserOwnerList(JSONObject jsonObject, IResponse response) {

        // The expected shape is data → resultList. A missing data object, or a missing or empty
        // resultList, leaves the result unset.
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson != null) {
            JSONArray resultArr = dataJson.optJSONArray("resultList");
            if (resultArr != null && resultArr.length() > 0) {
                ArrayList<OwnerInfoEntity> dataList = new ArrayList<>();
                for (int i = 0; i < resultArr.length(); i++) {
                    JSONObject iObj = resultArr.optJSONObject(i);
                    // A non-object element ends parsing at once without setting result data, so
                    // entries already built are dropped.
                    if (iObj == null) return;
                    OwnerInfoEntity item = new OwnerInfoEntity();
                    item.organId = iObj.optString("organId");
                    item.communityName = iObj.optString("communityName");
                    item.custCard = iObj.optString("custCard");
                    item.custGender = iObj.optString("custGender");
                    item.custId = iObj.optString("custId");
                    item.custName = iObj.optString("custName");
                    item.custPhone = iObj.optString("custPhone");
                    // The raw custPhone is kept for dialing, and custPhoneForShow is the display
                    // form. CustomerInfoDetailsActivity shows the display form and calls the raw
                    // number.
                    item.custPhoneForShow = VariantUtil.changePhoneFormat(item.custPhone);
                    item.houseId = iObj.optString("houseId");
                    item.houseName = iObj.optString("houseName");
                    item.custType = iObj.optString("custType");
                    item.personType = iObj.optString("personType");
                    dataList.add(item);
                }
                // The list keeps the order of resultList.
                response.setResultData(dataList);
            }
        }
    }
}
