/*
 * Turns raw JSON responses for order and application screens into model objects that the caller
 * reads from the response's result data. processBusiness picks one handler per action id. Each
 * handler casts the response's original network data to a JSONObject, walks its arrays, and calls
 * setResultData only when the expected payload is present; otherwise the response is left as it
 * was. The booking handler does the most work: it cuts each day's available ranges into 30-minute
 * TimeInfo slots, then marks the slots taken by used ranges and switches off longer durations that
 * would overlap them.
 */
package com.jallatro.order.module.apply.logic;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.util.AnalyzeTemplateUtil;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.model.CheckInInfo;
import com.jallatro.order.module.apply.model.DayInfo;
import com.jallatro.order.module.apply.model.OrderInfo;
import com.jallatro.order.module.apply.model.OrderTacheAuditHisInfo;
import com.jallatro.order.module.apply.model.ResourceInstInfo;
import com.jallatro.order.module.apply.model.TimeInfo;
import com.jallatro.order.module.apply.util.ApplyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so each handler works only on the request and response it is given.
 */
public class ApplyProcessor extends BaseProcessor {
    /**
     * Delegates to the inherited class-keyed getInstance and casts the result, so the base class
     * decides how instances are kept.
     */
    public static ApplyProcessor getInstance() {
        return (ApplyProcessor) getInstance(ApplyProcessor.class);
    }

    /**
     * Tells the base class which RequestSetting defines the action ids this processor handles.
     */
    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return ApplyRequestSetting.class;
    }

    /**
     * Routes by action id through an if-else chain; the first matching branch wins, and an
     * unmatched id leaves the response untouched. LEAVE_DURATION has no handler method: when
     * original data exists, its data field is stored as a string, and optString gives an empty
     * string if that key is missing.
     */
    @Override
    protected void processBusiness(IRequest request, IResponse response) {
        if (request.getActionId() == ApplyRequestSetting.ORDER_CREATE_LIST || request.getActionId() == ApplyRequestSetting.ORDER_RECEIVE_LIST) {
            handleOrderList(request, response);
        } else if (request.getActionId() == ApplyRequestSetting.OA_APPLY_TEMPLATE || request.getActionId() == ApplyRequestSetting.RESINS_APPLY_TEMPLATE) {
            handleOaApplyTemplateData(request, response);
        } else if (request.getActionId() == ApplyRequestSetting.OA_APPLY_DETAIL || request.getActionId() == ApplyRequestSetting.OA_APPLY_PROCESSED_DETAIL || request.getActionId() == ApplyRequestSetting.NEW_OA_APPLY_DETAIL || request.getActionId() == ApplyRequestSetting.DETAIL_CONTENT) {
            handleOaApplyDetail(request, response);
        } else if (request.getActionId() == ApplyRequestSetting.OA_ORDER_HISTORY) {
            handleOrderHistory(request, response);
        } else if (request.getActionId() == ApplyRequestSetting.RESINS_LIST) {
            handleResinsList(request, response);
        } else if (request.getActionId() == ApplyRequestSetting.RESINS_AVAIL_TIMEZONES) {
            handleResinsAvailTimeZones(request, response);
        } else if (request.getActionId() == ApplyRequestSetting.GET_SCREEN_CONDITIONS) {
            handleScreenConditions(request, response);
        } else if (request.getActionId() == ApplyRequestSetting.GET_CHECKIN_LIST) {
            handleCheckinList(request, response);
        } else if (request.getActionId() == ApplyRequestSetting.GENERAL_PROCESS_MENU) {
            handleGeneralProcessMenu(request, response);
        } else if (request.getActionId() == ApplyRequestSetting.LEAVE_DURATION && response.getNetOriginalData() != null) {
            response.setResultData(((JSONObject) response.getNetOriginalData()).optString("data"));
        }
    }

    @SuppressLint({"SimpleDateFormat"})
    private void handleResinsAvailTimeZones(IRequest request, IResponse response) {
        if (response.getResultCode() == 0 && response.getNetOriginalData() != null) {
            JSONArray dataArray = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                // One formatter is shared by all slots of this call; HH:mm renders each slot start
                // in the device's default time zone.
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                // Captured once so every slot on every day is compared with the same instant.
                long now = System.currentTimeMillis();
                ArrayList<DayInfo> dayList = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    DayInfo dayInfo = new DayInfo();
                    JSONObject dayJson = dataArray.optJSONObject(i);
                    dayInfo.day = dayJson.optString("day");
                    ApplyUtils.formatTime2MD(dayInfo);
                    ArrayList<TimeInfo> timeList = new ArrayList<>();
                    JSONArray availTimesJson = dayJson.optJSONArray("availTimes");
                    if (availTimesJson != null && availTimesJson.length() > 0) {
                        int timeIndex;
                        for (timeIndex = 0; timeIndex < availTimesJson.length(); timeIndex++) {
                            JSONObject availJson = availTimesJson.optJSONObject(timeIndex);
                            splitTimeMethod(now, availJson.optLong("startTime"), availJson.optLong("endTime"), timeList, timeFormat);
                        }
                        // Used ranges are applied only when the day has at least one available
                        // range; with no availTimes the day's slot list stays empty.
                        JSONArray usedTimesJson = dayJson.optJSONArray("usedTimes");
                        if (usedTimesJson != null && usedTimesJson.length() > 0) {
                            timeIndex = 0;
                            while (timeIndex < usedTimesJson.length()) {
                                JSONObject usedJson = usedTimesJson.optJSONObject(timeIndex);
                                long usedStart = usedJson.optLong("startTime");
                                long usedEnd = usedJson.optLong("endTime");
                                int slotIndex = 0;
                                // Walk the used range in 30-minute steps: mark occupied slots and
                                // disable durations of earlier slots that would run into it
                                for (long slotTime = 0 + usedStart; slotTime < usedEnd; slotTime = usedStart + slotIndex * 1800000) {
                                    Iterator<TimeInfo> iterator = timeList.iterator();
                                    while (iterator.hasNext()) {
                                        TimeInfo timeInfo = iterator.next();
                                        // A used step that equals a slot start marks that slot as
                                        // taken (status 2), replacing the 0 or 1 set by
                                        // splitTimeMethod. This depends on exact millisecond
                                        // equality, so used ranges must start on the same
                                        // 30-minute grid as the available range.
                                        if (slotTime == timeInfo.hour) {
                                            timeInfo.status = 2;
                                        } else if (slotTime > timeInfo.hour) {
                                            if (timeInfo.hour + 3600000 > slotTime) {
                                                timeInfo.show1Hour = false;
                                            }
                                            if (timeInfo.hour + 7200000 > slotTime) {
                                                timeInfo.show2Hour = false;
                                            }
                                            if (timeInfo.hour + 10800000 > slotTime) {
                                                timeInfo.show3Hour = false;
                                            }
                                            if (timeInfo.hour + 14400000 > slotTime) {
                                                timeInfo.show4Hour = false;
                                            }
                                            if (timeInfo.hour + 18000000 > slotTime) {
                                                timeInfo.show5Hour = false;
                                            }
                                        }
                                    }
                                    slotIndex++;
                                }
                                timeIndex++;
                            }
                        }
                    }
                    dayInfo.times = timeList;
                    dayList.add(dayInfo);
                }
                response.setResultData(dayList);
            }
        }
    }

    /**
     * Appends one TimeInfo per 30-minute step from startTime up to, but not including, endTime.
     * Slot i starts at startTime + i*1800000, computed from the start rather than by adding to the
     * previous value. Example: 9:00 to 10:00 gives 9:00 and 9:30, while 9:00 to 10:15 also adds a
     * 10:00 slot that runs past the end. If endTime is not after startTime, nothing is added.
     */
    private void splitTimeMethod(long currentTime, long startTime, long endTime, ArrayList<TimeInfo> timeList, SimpleDateFormat format) {
        int index = 0;
        for (long slotTime = 0 + startTime; slotTime < endTime; slotTime = startTime + index * 1800000) {
            TimeInfo timeInfo = new TimeInfo();
            timeInfo.hour = slotTime;
            timeInfo.hourStr = format.format(new Date(slotTime));
            // Status 0 means the slot start has already passed at currentTime and 1 means it is
            // still ahead; a slot starting exactly now counts as ahead.
            timeInfo.status = currentTime > slotTime ? 0 : 1;
            timeList.add(timeInfo);
            index++;
        }
    }

    /**
     * Maps resInsts entries into ResourceInstInfo objects when the result code is 0 and the array
     * is non-empty.
     */
    private void handleResinsList(IRequest request, IResponse response) {
        if (response.getResultCode() == 0) {
            JSONArray resInsts = ((JSONObject) response.getNetOriginalData()).optJSONArray("resInsts");
            if (resInsts != null && resInsts.length() > 0) {
                List<ResourceInstInfo> resourceList = new ArrayList<>();
                for (int i = 0; i < resInsts.length(); i++) {
                    JSONObject content = resInsts.optJSONObject(i);
                    ResourceInstInfo resourceInstInfo = new ResourceInstInfo();
                    resourceInstInfo.resInstId = content.optInt("resInstId");
                    resourceInstInfo.resInstName = content.optString("resInstName");
                    resourceInstInfo.resDesc = content.optString("resDesc");
                    resourceInstInfo.picPath = content.optString("picPath");
                    // picPath may hold several paths joined by commas, and only the first is kept,
                    // so "a.jpg,b.jpg" becomes "a.jpg"; a value with no comma is left as it is.
                    if (!TextUtils.isEmpty(resourceInstInfo.picPath)) {
                        int commaIndex = resourceInstInfo.picPath.indexOf(",");
                        if (commaIndex != -1) {
                            resourceInstInfo.picPath = resourceInstInfo.picPath.substring(0, commaIndex);
                        }
                    }
                    resourceList.add(resourceInstInfo);
                }
                response.setResultData(resourceList);
            }
        }
    }

    /**
     * Builds the audit history list from data.resultList; the server keys curTrackName,
     * updateDate, reviewValueName and reviewRemark fill fields with different names.
     */
    private void handleOrderHistory(IRequest request, IResponse response) {
        if (response.getResultCode() == 0) {
            JSONObject data = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
            if (data != null) {
                JSONArray resultList = data.optJSONArray("resultList");
                if (resultList != null && resultList.length() > 0) {
                    ArrayList<OrderTacheAuditHisInfo> historyList = new ArrayList<>();
                    for (int i = 0; i < resultList.length(); i++) {
                        OrderTacheAuditHisInfo orderTacheAuditHisInfo = new OrderTacheAuditHisInfo();
                        JSONObject itemJson = resultList.optJSONObject(i);
                        orderTacheAuditHisInfo.currentUserName = itemJson.optString("currentUserName");
                        orderTacheAuditHisInfo.pendingUserName = itemJson.optString("pendingUserName");
                        orderTacheAuditHisInfo.tacheName = itemJson.optString("curTrackName");
                        orderTacheAuditHisInfo.auditTime = itemJson.optString("updateDate");
                        // updateDate is read raw first and then replaced by the output of
                        // TimeUtil.formatTimeNoSecond.
                        orderTacheAuditHisInfo.auditTime = TimeUtil.formatTimeNoSecond(orderTacheAuditHisInfo.auditTime);
                        orderTacheAuditHisInfo.resultName = itemJson.optString("reviewValueName");
                        orderTacheAuditHisInfo.auditDesc = itemJson.optString("reviewRemark");
                        historyList.add(orderTacheAuditHisInfo);
                    }
                    response.setResultData(historyList);
                }
            }
        }
    }

    /**
     * Puts the form views first and then the flow views into one list, so form entries always come
     * before flow entries. When data exists, the list is set even if both parts yield nothing,
     * which gives an empty list rather than no result.
     */
    private void handleOaApplyDetail(IRequest request, IResponse response) {
        if (response.getResultCode() == 0) {
            JSONObject data = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
            if (data != null) {
                JSONArray formArray = data.optJSONArray("formList");
                JSONArray flowArray = data.optJSONArray("flowList");
                ArrayList<TemplateViewInfo> viewList = new ArrayList<>();
                ArrayList<TemplateViewInfo> formViews = AnalyzeTemplateUtil.parsedViewJson(formArray);
                ArrayList<TemplateViewInfo> flowViews = AnalyzeTemplateUtil.parsedViewJson(flowArray);
                if (formViews != null && formViews.size() > 0) {
                    viewList.addAll(formViews);
                }
                if (flowViews != null && flowViews.size() > 0) {
                    viewList.addAll(flowViews);
                }
                response.setResultData(viewList);
            }
        }
    }

    /**
     * Stores whatever AnalyzeTemplateUtil.parsedViewJson returns for the data array, with no
     * filtering for null or empty results.
     */
    private void handleOaApplyTemplateData(IRequest request, IResponse response) {
        if (response.getResultCode() == 0) {
            response.setResultData(AnalyzeTemplateUtil.parsedViewJson(((JSONObject) response.getNetOriginalData()).optJSONArray("data")));
        }
    }

    /**
     * Builds OrderInfo items from data.result for both the created and the received order lists.
     */
    private void handleOrderList(IRequest request, IResponse response) {
        JSONObject content = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
        if (content != null) {
            JSONArray orderArray = content.optJSONArray("result");
            if (orderArray != null && orderArray.length() > 0) {
                List<OrderInfo> orderList = new ArrayList<>();
                for (int i = 0; i < orderArray.length(); i++) {
                    OrderInfo orderInfo = new OrderInfo();
                    // content is reused for each entry, so after this line it no longer refers to
                    // the outer data object.
                    content = orderArray.optJSONObject(i);
                    orderInfo.orderId = content.optInt("id");
                    orderInfo.templateId = content.optString("templateId");
                    orderInfo.templateName = content.optString("templateName");
                    orderInfo.templateCode = content.optString("templateCode");
                    orderInfo.userId = content.optInt("userId");
                    orderInfo.userName = content.optString("userName");
                    orderInfo.createDate = content.optString("createDate");
                    orderInfo.remark = content.optString("remark");
                    orderInfo.assignee = content.optString("assignee");
                    // An assignee of "0" becomes an empty string.
                    if ("0".equals(orderInfo.assignee)) {
                        orderInfo.assignee = "";
                    }
                    orderInfo.assigneeName = content.optString("assigneeName");
                    orderInfo.status = content.optInt("status");
                    orderInfo.statusName = content.optString("statusName");
                    // createDate is replaced by the output of TimeUtil.formatTime2TZY applied to
                    // the raw value read above.
                    orderInfo.createDate = TimeUtil.formatTime2TZY(orderInfo.createDate);
                    orderInfo.trackId = content.optInt("trackId");
                    orderInfo.trackName = content.optString("trackName");
                    orderList.add(orderInfo);
                }
                response.setResultData(orderList);
            }
        }
    }

    /**
     * Passes the data array through as a JSONArray without mapping it to model objects.
     */
    private void handleScreenConditions(IRequest request, IResponse response) {
        JSONArray conditions = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
        if (conditions != null && conditions.length() > 0) {
            response.setResultData(conditions);
        }
    }

    /**
     * Maps data entries to CheckInInfo using snake_case keys; entries that are not JSON objects
     * come back null from optJSONObject and are skipped rather than added as blanks.
     */
    private void handleCheckinList(IRequest request, IResponse response) {
        JSONArray records = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
        if (records != null && records.length() > 0) {
            ArrayList<CheckInInfo> checkInList = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                JSONObject recordJson = records.optJSONObject(i);
                if (recordJson != null) {
                    CheckInInfo checkInInfo = new CheckInInfo();
                    checkInInfo.createDate = recordJson.optString("create_date");
                    checkInInfo.checkingType = recordJson.optString("checking_type");
                    checkInList.add(checkInInfo);
                }
            }
            response.setResultData(checkInList);
        }
    }

    /**
     * Builds MenuInfo items from data.businessList, checking for null original data before the
     * cast.
     */
    private void handleGeneralProcessMenu(IRequest request, IResponse response) {
        if (response.getNetOriginalData() != null) {
            JSONObject data = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
            if (data != null) {
                JSONArray businessList = data.optJSONArray("businessList");
                if (businessList != null && businessList.length() > 0) {
                    ArrayList<MenuInfo> menuList = new ArrayList<>();
                    for (int i = 0; i < businessList.length(); i++) {
                        JSONObject menuJson = businessList.optJSONObject(i);
                        if (menuJson != null) {
                            MenuInfo menuInfo = new MenuInfo();
                            menuInfo.name = menuJson.optString("name");
                            // templateCode fills both callUrl and url, and processDefinitionId
                            // goes into resCode.
                            menuInfo.callUrl = menuJson.optString("templateCode");
                            // When iconUrl is absent, the icon becomes the literal "empty" instead
                            // of an empty string.
                            menuInfo.icon = menuJson.optString("iconUrl", "empty");
                            menuInfo.url = menuInfo.callUrl;
                            menuInfo.resCode = menuJson.optString("processDefinitionId");
                            menuList.add(menuInfo);
                        }
                    }
                    response.setResultData(menuList);
                }
            }
        }
    }
}
