/*
 * Turns visitor-module server replies into model objects and stores them on the response. The
 * singleton is bound to VisitorSetting, so the action ids it checks are the constants declared
 * there. processBusiness takes the reply's original JSON and dispatches on the request's action id
 * to one parser. Each parser needs code 0 already on the response before it parses anything,
 * writes its result back with setResultData, and sets the code to -1 on the failures it checks.
 * Action ids with no branch, such as the share and reject ones, are not touched here.
 */
package com.jallatro.basicservices.module.visitor.logic;

import android.text.TextUtils;

import com.framework.lib.log.Logger;
import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.basicservices.module.user.model.RoomInfo;
import com.jallatro.basicservices.module.visitor.action.VisitorSetting;
import com.jallatro.basicservices.module.visitor.model.DoorInfo;
import com.jallatro.basicservices.module.visitor.model.VisitorHistoryItemInfo;
import com.jallatro.basicservices.module.visitor.model.VisitorInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorProcessor extends BaseProcessor {

    private static final String TAG = "VisitorProcessor";

    public static VisitorProcessor getInstance() {
        	// Delegates to the generic getInstance with this class, so callers get the instance it
        	// hands out for VisitorProcessor.
        	return getInstance(VisitorProcessor.class);
        }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        // Ties this processor to VisitorSetting, whose constants every branch of processBusiness
        // compares against.
        return VisitorSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {

    	// The cast assumes the original data is a JSONObject or null; any other type throws
    	// ClassCastException here, before any branch runs.
    	JSONObject content = (JSONObject) response.getNetOriginalData();
        // 获取访客二维码信息
        if(request.getActionId() == VisitorSetting.GET_VISITOR_INFO){
            parsedVisitorInfo(content, response);
        } else if (request.getActionId() == VisitorSetting.GET_PID_TYPE) {
            parsedTypeInfo(content, response);
        } else if (request.getActionId() == VisitorSetting.CREATE) {
            parsedCreateData(content, response);
        } else if (request.getActionId() == VisitorSetting.DICTIONARY_INFO) {
            parsedDictionaryData(content, response);
        } else if (request.getActionId() == VisitorSetting.DOOR_LIST) {
            parsedDoorData(content, response);
        } else if (request.getActionId() == VisitorSetting.VISITOR_HISTORY_LIST) {
            parsedVisitorHistoryData(content, response);
        } else if (request.getActionId() == VisitorSetting.VISITOR_APPROVE_LIST) {
            parsedApproveData(content, response);
        } else if (request.getActionId() == VisitorSetting.GET_BLACK_LIST_INFO || request.getActionId() == VisitorSetting.GET_VIST_CUST_INFO) {
            parsedVistCustInfo(content, response);
        }else if (request.getActionId() == VisitorSetting.GET_VISI_CUST_BY_LOGID) {
            parsedVistCustfromQRcode(content, response);
        } else if (request.getActionId() == VisitorSetting.SEND_VISTCUST_SMS) {
            // The SMS reply produces no result data. Only a non-empty message replaces the result
            // description; an empty or absent one leaves it as it was, since optString gives an
            // empty string for a missing key.
            String desc=  content == null ? null : content.optString("message");
            if(!TextUtils.isEmpty(desc)){
                response.setResultDesc(desc);
            }
        }
    }



    /**
     * 类型列表
     */
    private void parsedTypeInfo(JSONObject content, IResponse response) {
        // Requires non-null content and code 0, else marks -1. Each data entry becomes a RoomInfo
        // used as an id and name pair, cValue to id and cText to name; an entry with cValue 1
        // gives id 1.
        try {
            if (content == null || response.getResultCode() != 0) {
                response.setResultCode(-1);
                return;
            } else {
                JSONArray jsonArray = content.optJSONArray("data");
                int length = -1;
                // An absent or empty data array returns with no result data and keeps code 0,
                // unlike parsedCreateData, which marks that case -1. The assignment inside the
                // condition stores the length only when the array exists.
                if (jsonArray == null || (length = jsonArray.length()) <= 0) {
                    return;
                }
                ArrayList<RoomInfo> responseData = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject jobj = jsonArray.optJSONObject(i);
                    RoomInfo info = new RoomInfo();
                    info.id = jobj.optInt("cValue");
                    info.name = jobj.optString("cText");
                    responseData.add(info);
                }
                response.setResultData(responseData);
            }
        } catch (Exception e) {
            // An exception, such as one from a null entry in data, is only logged; the result code
            // stays 0 and no result data is set.
            Logger.d(TAG, "parsedTypeInfo:" + e.getMessage());
        }
    }

    /**
     * 获取二维码访客信息
     */
    private void parsedVisitorInfo(JSONObject content, IResponse response) {
        // Null content is marked -1. Otherwise runs only on code 0; other codes are not changed
        // to -1 here, and there is no try block, so exceptions propagate.
        if (content == null) {
            response.setResultCode(-1);
            return;
        }
        if (response.getResultCode() == 0) {
            if (content.has("data")) {
                // data must hold a JSON object; a value of another type makes this cast throw
                // ClassCastException.
                JSONObject temp = (JSONObject) content.opt("data");
                VisitorInfo info = new VisitorInfo();
                info.sid = temp.optInt("sid");
                info.visitorName = temp.optString("visitorName", "");
                info.visitorTel = temp.optString("visitorTel", "");
                info.userName = temp.optString("userName", "");
                info.tel = temp.optString("tel", "");
                // allowableNum is kept as a string on the visitor but read as an int for each door
                // below.
                info.allowableNum = temp.optString("allowableNum");
                info.status = temp.optInt("status");
                info.communityId = temp.optInt("communityId");
                info.endTime = temp.optString("endTime", "");
                info.qcodeUrl = temp.optString("qcodeUrl", "");
                info.createTime = temp.optString("createTime", "");
                info.visitorCarCode = temp.optString("visitorCarCode", "");
                info.ownAddr = temp.optString("ownAddr", "");
                //门
                JSONArray doorjs1 = temp.optJSONArray("visitorDoors");
                List<DoorInfo> doos = new ArrayList<DoorInfo>();
                // The null check sits in the loop condition, so a missing visitorDoors array still
                // leaves an empty door list on the result.
                for (int i = 0; doorjs1 != null && i < doorjs1.length(); i++) {
                    JSONObject js = (JSONObject) doorjs1.opt(i);
                    DoorInfo door = new DoorInfo();
                    door.allowableNum = js.optInt("allowableNum");
                    door.doorDesc = js.optString("doorDesc", "");
                    door.doorIdStr = js.optString("doorIdStr", "");
                    door.doorName = js.optString("doorName", "");
                    door.doorSid = js.optInt("doorSid");
                    door.doorType = js.optString("doorType", "");
                    door.hasNum = js.optInt("hasNum");
                    doos.add(door);
                }
                info.visitorDoors = doos;
                response.setResultData(info);
            }
        }
    }


    /**
     * 创建访客信息
     */
    private void parsedCreateData(JSONObject content, IResponse response) {
        try {
            // Requires non-null content and code 0. Anything else, an empty data array, or any
            // exception marks -1, so result data is only ever a list holding at least one visitor.
            if (content == null || response.getResultCode() != 0) {
                response.setResultCode(-1);
                return;
            } else {
                JSONArray jsonArray = content.optJSONArray("data");
                ArrayList<VisitorInfo> list = new ArrayList<>();
                int length = -1;
                if (jsonArray == null || (length = jsonArray.length()) <= 0) {
                    response.setResultCode(-1);
                    return;
                }
                for (int i = 0; i < length; i++) {
                    VisitorInfo info = new VisitorInfo();
                    JSONObject jobj = jsonArray.optJSONObject(i);
                    // The visit date from the reply is stored in createTime.
                    info.createTime = jobj.optString("vistDate");
                    info.shareUrl = jobj.optString("shareUrl");
                    info.qcodeUrl = jobj.optString("qcodeUrl");
                    info.shareCode = jobj.optString("shareCode");
                    info.effectiveStr = jobj.optString("effectiveStr");
                    info.isShare = jobj.optString("isShare");
                    info.allowableNum = jobj.optString("allowableNum");
                    // sid is taken from vistLogid here, not from a sid key.
                    info.sid = jobj.optInt("vistLogid");


                    JSONArray doorJsonArray = jobj.optJSONArray("visitorDoors");
                    List<DoorInfo> doorList = new ArrayList<DoorInfo>();
                    // visitorDoors is assigned only when the reply has a non-empty door array;
                    // otherwise the field keeps whatever VisitorInfo starts with.
                    if (doorJsonArray != null && doorJsonArray.length() > 0) {
                        for (int j = 0; j < doorJsonArray.length(); j++) {
                            DoorInfo door = new DoorInfo();
                            JSONObject doorJson = doorJsonArray.optJSONObject(j);
                            door.hasNum = doorJson.optInt("hasNum");
                            door.doorDesc = doorJson.optString("doorDesc");
                            door.doorType = doorJson.optString("doorType");
                            door.allowableNum = doorJson.optInt("allowableNum");
                            // Type 3 doors carry comma-separated names, ids and sids in one entry
                            // and are expanded below into one DoorInfo per door; other types map
                            // one to one.
                            if ("3".equals(door.doorType)){
                                door.qrCodeUrl = doorJson.optString("qrCodeUrl");
                                String[] doorNameList = doorJson.optString("doorName").split(",");
                                String[] doorIdList = doorJson.optString("doorIdStr").split(",");
                                String[] doorIdSidList = doorJson.optString("doorSid").split(",");
                                // Expansion needs all three lists of equal length above one. For
                                // example, doorName "A,B", doorIdStr "7,8" and doorSid "11,12"
                                // yield two doors: A with sid 11 and id 7, and B with sid 12 and
                                // id 8. If the counts differ, say two names and one sid, the else
                                // branch keeps only the first of each.
                                if (doorNameList.length == doorIdList.length && doorNameList.length == doorIdSidList.length && doorNameList.length > 1){
                                    for (int x = 0; x < doorNameList.length; x++)
                                    {
                                        // Each expanded door is a fresh DoorInfo that copies only
                                        // type, hasNum and allowableNum, so the qrCodeUrl and
                                        // doorDesc set on the first object are not carried over.
                                        door = new DoorInfo();
                                        door.doorType = doorJson.optString("doorType");
                                        door.hasNum = doorJson.optInt("hasNum");
                                        door.allowableNum = doorJson.optInt("allowableNum");
                                        door.doorName = doorNameList[x];
                                        // parseInt throws NumberFormatException for a non-numeric
                                        // sid, including the empty string split from a missing
                                        // doorSid; the catch below then marks the whole reply -1.
                                        door.doorSid = Integer.parseInt(doorIdSidList[x]);
                                        door.doorIdStr = doorIdList[x];
                                        doorList.add(door);
                                    }
                                }
                                else if (doorNameList.length > 0 && doorIdList.length > 0 && doorIdSidList.length > 0){
                                    door.doorName = doorNameList[0];
                                    door.doorSid = Integer.parseInt(doorIdSidList[0]);
                                    door.doorIdStr = doorIdList[0];
                                    doorList.add(door);
                                }
                            }else{
                                door.doorName = doorJson.optString("doorName");
                                door.doorIdStr = doorJson.optString("doorIdStr");
                                door.doorSid = doorJson.optInt("doorSid");
                                doorList.add(door);
                            }
                        }
                        info.visitorDoors = doorList;
                    }
                    list.add(info);
                }
                response.setResultData(list);
            }
        } catch (Exception e) {
            // Exceptions are logged and the code is set to -1. No result data is set.
            Logger.d(TAG, "parsedCreateData:" + e.getMessage());
            response.setResultCode(-1);
        }
    }

    /**
     * 数据字典
     */
    private void parsedDictionaryData(JSONObject content, IResponse response) {
        // Expects data to be an object holding a result array of name and value pairs, each stored
        // as a RoomInfo with value as id. A missing data object marks -1, but an empty or missing
        // result array leaves code 0 with no result data.
        try {
            if (content == null || response.getResultCode() != 0) {
                response.setResultCode(-1);
                return;
            } else {
                JSONObject contentObject = content.optJSONObject("data");
                if (contentObject == null) {
                    response.setResultCode(-1);
                } else {
                    JSONArray numJson = contentObject.optJSONArray("result");
                    if (numJson != null && numJson.length() > 0) {
                        ArrayList<RoomInfo> numList = new ArrayList<RoomInfo>();
                        for (int i = 0; i < numJson.length(); i++) {
                            JSONObject json1 = numJson.optJSONObject(i);
                            RoomInfo num = new RoomInfo();
                            num.name = json1.optString("name");
                            num.id = json1.optInt("value");
                            numList.add(num);
                        }
                        response.setResultData(numList);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the code is left as it was.
            Logger.d(TAG, "parsedDictionaryData:" + e.getMessage());
        }

    }

    /**
     * 门禁列表
     */
    private void parsedDoorData(JSONObject content, IResponse response) {
        // Needs non-null content and code 0, else marks -1. Each data element becomes a DoorInfo
        // holding only its name, and its doorId stored as doorSid.
        try {
            if (content == null || response.getResultCode() != 0) {
                response.setResultCode(-1);
            } else {
                // getJSONArray throws JSONException when data is missing or not an array, and
                // getJSONObject below does the same for a non-object element. The catch only logs,
                // so the code stays 0 with no result data.
                JSONArray doorJson = content.getJSONArray("data");
                // This guard counts the keys of content, while the loop runs over the data array,
                // so an empty array still stores an empty list.
                if (content != null && content.length() > 0) {
                    ArrayList<DoorInfo> numList = new ArrayList<DoorInfo>();
                    JSONObject json = null;
                    for (int i = 0; i < doorJson.length(); i++) {
                        json = doorJson.getJSONObject(i);
                        DoorInfo num = new DoorInfo();
                        num.doorName = json.optString("name");
                        num.doorSid = json.optInt("doorId");
                        numList.add(num);
                    }
                    response.setResultData(numList);
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "parsedDoorData:" + e.getMessage());
        }
    }

    /**
     * 历史列表
     */
    private void parsedVisitorHistoryData(JSONObject content, IResponse response) {
        // Reads data.result as the list of history records. A missing data object makes
        // optJSONObject return null and the chained call throw NullPointerException, which the
        // catch turns into -1.
        try {
            if (content == null || response.getResultCode() != 0) {
                response.setResultCode(-1);
                return;
            } else {
                JSONArray resultArray = content.optJSONObject("data").optJSONArray("result");
                // An empty or absent result array sets no data and keeps code 0.
                if (resultArray != null && resultArray.length() > 0) {
                    List<VisitorHistoryItemInfo> dataList = new ArrayList<>();
                    for (int i = 0; i < resultArray.length(); i++) {
                        VisitorHistoryItemInfo info = new VisitorHistoryItemInfo();
                        JSONObject obj = resultArray.optJSONObject(i);
                        info.sid = obj.optInt("sid", 0);
                        info.carNbr = obj.optString("carNbr");
                        // vistDate goes into createTime, which the adapter shows on its
                        // application-time line.
                        info.createTime = obj.optString("vistDate");
                        info.vistNote = obj.optString("vistNote");
                        info.visitorName = obj.optString("visitorName");
                        info.visitorTel = obj.optString("visitorTel");
                        info.houseName = obj.optString("houseName");

                        info.vistLogid = obj.optInt("vistLogid");
                        info.carBrand = obj.optString("carBrand");
                        info.carColor = obj.optString("carColor");
                        info.vistDesc = obj.optString("vistDesc");
                        info.isShare = obj.optString("isShare");
                        info.shareCode = obj.optString("shareCode");
                        dataList.add(info);
                    }
                    response.setResultData(dataList);
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "parsedCreateData:" + e.getMessage());
            response.setResultCode(-1);
        }
    }


    /**
     * 审批信息列表
     */
    private void parsedApproveData(JSONObject content, IResponse response) {
        // Reads the approval list straight from the data array with no try block, so an exception,
        // such as one from a null array entry, leaves this method. Customer name and phone fill
        // visitorName and visitorTel, which the adapter shows.
        if (content == null || response.getResultCode() != 0) {
            response.setResultCode(-1);
            return;
        } else {
            JSONArray resultArray = content.optJSONArray("data");
            if (resultArray != null && resultArray.length() > 0) {
                List<VisitorHistoryItemInfo> dataList = new ArrayList<>();
                for (int i = 0; i < resultArray.length(); i++) {
                    VisitorHistoryItemInfo info = new VisitorHistoryItemInfo();
                    JSONObject obj = resultArray.optJSONObject(i);
                    info.sid = obj.optInt("sid", 0);
                    info.visitCheckId = obj.optString("visitCheckId");
                    info.carNbr = obj.optString("carNbr");
                    info.createTime = obj.optString("vistDate");
                    info.vistNote = obj.optString("vistNote");
                    info.visitorName = obj.optString("custName");
                    info.visitorTel = obj.optString("custPhone");
                    info.cardType = obj.optString("cardType");
                    info.cardNbr = obj.optString("cardNbr");
                    info.beginTime = obj.optString("beginTime");
                    info.endTime = obj.optString("endTime");
                    // crtTime overwrites the vistDate value stored above, and optString gives an
                    // empty string for a missing key, so createTime always ends up holding crtTime
                    // or empty.
                    info.createTime = obj.optString("crtTime");
                    info.houseName = obj.optString("houseName");

                    info.vistLogid = obj.optInt("vistLogid");
                    info.carBrand = obj.optString("carBrand");
                    info.carColor = obj.optString("carColor");
                    info.vistDesc = obj.optString("vistDesc");
                    info.isShare = obj.optString("isShare");
                    info.shareCode = obj.optString("shareCode");
                    // status is read here but not by the history parser.
                    info.status = obj.optInt("status");
                    dataList.add(info);
                }
                response.setResultData(dataList);
            }
        }
    }

    /**
     * 获取黑名单，明文手机号直接查询的结果
     */
    private void parsedVistCustInfo(JSONObject content, IResponse response) {
        // Null content is marked -1. Otherwise runs only on code 0, with no -1 marking otherwise.
        // custStatus selects which fields are read: 1 fills the blacklist fields, 2 fills the
        // visitor profile, and any other value keeps only status, vistCustId and vistCount.
        if (content == null) {
            response.setResultCode(-1);
            return;
        }
        if (response.getResultCode() == 0) {
            JSONObject data = content.optJSONObject("data");
            if (data != null) {
                VisitorInfo info = new VisitorInfo();
                info.status = data.optInt("custStatus");
                info.vistCustId = data.optString("vistCustId");
                info.vistCount = data.optInt("vistCount");
                if (1 == info.status) {
                    info.blackListReason = data.optString("blackListReason");
                    info.blackListUserName = data.optString("blackListUserName");
                    info.blackListDate = data.optString("blackListDate");
                } else if (2 == info.status) {
                    info.visitorName = data.optString("vistCustName");
                    info.visitorTel = data.optString("vistCustPhone");
                    info.visitorCarCode = data.optString("vistCarNbr");
                    info.vistCarColor = data.optString("vistCarColor");
                    info.vistCarBrand = data.optString("vistCarBrand");
                    info.houseId = data.optString("houseId");
                    info.cardNbr = data.optString("vistCardNbr");
                    info.cardType = data.optString("vistCardTypeName");
                    info.cardTypeValue = data.optString("vistCardType");
                    info.userName = data.optString("custName");
                    info.ownAddr = data.optString("houseName");
                    info.custPhone = data.optString("custPhone");
                    info.vistNoteName = data.optString("vistNoteName");
                    info.vistNote = data.optString("vistNote");
                    info.vistDesc = data.optString("vistDesc");
                    info.blackFlag = data.optString("blackFlag");
                    info.lastVistDate = data.optString("lastVistDate");
                    info.custId = data.optInt("custId");
                }
                // The result is set for every custStatus, so status tells callers which group of
                // fields was filled.
                response.setResultData(info);
            }
        }
    }

    /**
     * 扫描二维码获取访客信息
     */
    private void parsedVistCustfromQRcode(JSONObject content, IResponse response) {
        // Requires non-null content, code 0 and a non-empty data array; each failure marks -1.
        // Every element becomes a VisitorInfo with its doors. An exception, such as one from a
        // null element, is only logged and leaves the code unchanged.
        try {
            if (content == null || response.getResultCode() != 0) {
                response.setResultCode(-1);
                return;
            } else {
                JSONArray jsonArray = content.optJSONArray("data");
                ArrayList<VisitorInfo> list = new ArrayList<>();
                JSONObject jobj = null;
                int length = -1;
                if (jsonArray == null || (length = jsonArray.length()) <= 0) {
                    response.setResultCode(-1);
                    return;
                }
                for (int i = 0; i < length; i++) {
                    VisitorInfo info = new VisitorInfo();
                    jobj = jsonArray.optJSONObject(i);
                    info.visitorName = jobj.optString("visitorName");
                    info.visitorTel = jobj.optString("visitorTel");
                    info.qcodeUrl = jobj.optString("qcodeUrl");
                    info.visitorCarCode = jobj.optString("visitorCarCode");
                    info.createTime = jobj.optString("createTime");
                    info.beginTime = jobj.optString("beginTime");
                    info.endTime = jobj.optString("endTime");
                    info.allowableNum = jobj.optString("allowableNum");
                    info.cardNbr = jobj.optString("cardNbr");
                    info.cardType = jobj.optString("cardType");
                    info.sid = jobj.optInt("sid");
                    info.userName = jobj.optString("userName");
                    info.houseId = jobj.optString("houseId");
                    info.custId = jobj.optInt("custId");
                    info.cardTypeValue = jobj.optString("cardTypeValue");
                    info.ownAddr = jobj.optString("ownAddr");
                    info.vistNote = jobj.optString("vistNote");
                    info.vistNoteName = jobj.optString("vistNoteName");
                    // The host's phone comes from tel and is stored in custPhone, while the
                    // visitor car fields come from the visitorCar keys.
                    info.custPhone = jobj.optString("tel");
                    info.vistCarBrand = jobj.optString("visitorCarBrand");
                    info.vistCarColor = jobj.optString("visitorCarColor");
                    info.vistDesc = jobj.optString("vistDesc");
                    //门禁
                    info.visitorDoors = new ArrayList<>();

                    JSONArray visitorDoors = jobj.optJSONArray("visitorDoors");
                    if (visitorDoors != null && visitorDoors.length() > 0) {
                        for (int j = 0; j < visitorDoors.length(); j++) {
                            JSONObject doorJson = visitorDoors.optJSONObject(j);
                            DoorInfo doorInfo = new DoorInfo();
                            doorInfo.allowableNum = doorJson.optInt("allowableNum");
                            doorInfo.doorName = doorJson.optString("doorName");
                            doorInfo.doorSid = doorJson.optInt("doorSid");
                            info.visitorDoors.add(doorInfo);
                        }
                    }
                    list.add(info);
                }
                response.setResultData(list);
            }
        } catch (Exception e) {
            Logger.d(TAG, "parsedVistCustfromQRcode:" + e.getMessage());
        }
    }

	}
