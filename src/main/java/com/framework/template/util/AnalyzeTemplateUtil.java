/*
 * Turns template JSON into form-widget descriptions and turns user input back into JSON.
 * parsedViewJson walks the widget array and builds one TemplateViewInfo per entry, taking its
 * flags and labels from keys named by a ViewParamNames. It calls parsedAttrValue to turn the
 * current value string into a typed AttrValue chosen by widget type. It then calls parsedInitData,
 * which parses the widget's option data and reads that same attrValue to mark default options.
 * That second call can fill in display names, ratings or a whole new value on it. The two
 * handleUserInputDataForJson methods go the other way, turning collected input records into a JSON
 * array with fixed key names. All methods are static and keep no state between calls.
 */
package com.framework.template.util;

import android.text.TextUtils;

import com.framework.lib.util.FileUtils;
import com.framework.template.model.CommonInputDataInfo;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataA;
import com.framework.template.model.init.InitDataB;
import com.framework.template.model.init.InitDataD;
import com.framework.template.model.init.InitDataE;
import com.framework.template.model.init.InitDataF;
import com.framework.template.model.init.InitDataG;
import com.framework.template.model.init.InitDataH;
import com.framework.template.model.init.InitDataI;
import com.framework.template.model.init.InitDataJ;
import com.framework.template.model.init.InitDataK;
import com.framework.template.model.init.InitDataM;
import com.framework.template.model.init.InitDataN;
import com.framework.template.model.init.InitDataP;
import com.framework.template.model.init.InitDataQ;
import com.framework.template.model.init.InitDataR;
import com.framework.template.model.init.InitDataT;
import com.framework.template.model.init.InitDataU;
import com.framework.template.model.init.InitDataV;
import com.framework.template.model.other.FileInfo;
import com.framework.template.model.other.MaterielItemV2;
import com.framework.template.model.other.PartsItem;
import com.framework.template.model.other.ServiceItem;
import com.framework.template.model.other.ServiceItemV2;
import com.framework.template.model.page.GoPageInterface;
import com.framework.template.model.param.DefaultViewParamNames;
import com.framework.template.model.param.ViewParamNames;
import com.framework.template.model.score.ReviewUserScoreItem;
import com.framework.template.model.score.ScoreItem;
import com.framework.template.model.score.UserScoreItem;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.AttrValueB;
import com.framework.template.model.value.AttrValueC;
import com.framework.template.model.value.AttrValueD;
import com.framework.template.model.value.AttrValueE;
import com.framework.template.model.value.AttrValueF;
import com.framework.template.model.value.AttrValueG;
import com.framework.template.model.value.AttrValueH;
import com.framework.template.model.value.AttrValueI;
import com.framework.template.model.value.AttrValueJ;
import com.framework.template.model.value.AttrValueK;
import com.framework.template.model.value.AttrValueL;
import com.framework.template.model.value.AttrValueM;
import com.framework.template.model.value.AttrValueN;
import com.framework.template.model.value.AttrValueO;
import com.framework.template.model.value.AttrValueP;
import com.framework.template.model.value.AttrValueQ;
import com.framework.view.picker.num.PickerEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板包解析工具类
 */
public abstract class AnalyzeTemplateUtil implements GoPageInterface {

    /**
     * 获取界面参数可输入项的数量
     * @return 可输入项的数量
     */
    public static int parsedWritableNum(JSONArray jsonArray, ViewParamNames names) {
        // Counts the entries whose readable and writable flags are both nonzero. optInt returns 0
        // for a missing or non-numeric key, so such an entry counts as false. Example:
        // [{r:1,w:1},{r:1,w:0},{r:0,w:1}] gives 1. A null or empty array returns 0 without ever
        // touching names.
        int writeNum = 0;
        if (jsonArray != null && jsonArray.length() > 0) {
            if (names == null) {
                // A null names argument falls back to the default key names, so callers may pass
                // null to use the standard template keys.
                names = new DefaultViewParamNames();
            }
            int len = jsonArray.length();
            for (int i=0; i<len; i++) {
                // optJSONObject yields null for entries that are not objects, and those entries
                // are skipped rather than counted.
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    // Any nonzero number counts as true, so a flag of 2 or -1 is treated the same
                    // as 1.
                    boolean readable = (obj.optInt(names.getReadableParamName()) != 0);
                    boolean writable = (obj.optInt(names.getWritableParamName()) != 0);
                    if (readable && writable) {
                        writeNum++;
                    }
                }
            }
        }
        return writeNum;
    }

    /**
     * 获取界面参数可输入项的数量
     * @return 可输入项的数量
     */
    public static int parsedWritableNum(JSONArray jsonArray) {
        // Passing null makes the full overload supply DefaultViewParamNames.
        return parsedWritableNum(jsonArray, null);
    }

    /**
     * 解析界面参数
     * @param jsonArray
     * @param userInputData
     * @param names
     * @return
     */
    public static ArrayList<TemplateViewInfo> parsedViewJson(JSONArray jsonArray, JSONArray userInputData, ViewParamNames names, boolean justRead, boolean hideNullValue) {
        // Stays null when the widget array is null or empty, so callers get null rather than an
        // empty list and must check for it.
        ArrayList<TemplateViewInfo> templateViewInfos = null;
        if(jsonArray != null && jsonArray.length() > 0) {
            if (names == null) {
                names = new DefaultViewParamNames();
            }

            // Saved user answers are collected first, so each widget below can look up its own
            // saved value by attrInstId. Entries that are not JSON objects are dropped.
            ArrayList<CommonInputDataInfo> userInputDatas = null;
            if (userInputData != null && userInputData.length() > 0) {
                userInputDatas = new ArrayList<CommonInputDataInfo>();
                int len = userInputData.length();
                for (int i=0; i<len; i++) {
                    JSONObject dataObj = userInputData.optJSONObject(i);
                    if (dataObj != null) {
                        CommonInputDataInfo userInputDataInfo = new CommonInputDataInfo();
                        // optString returns an empty string rather than null for a missing key.
                        // The later equals comparison against each widget's attrInstId therefore
                        // never meets a null receiver.
                        userInputDataInfo.attrInstId = dataObj.optString(names.getAttrInstIdParamName());
                        userInputDataInfo.attrValue = dataObj.optString(names.getAttrValueParamName());
                        userInputDatas.add(userInputDataInfo);
                    }
                }
            }

            templateViewInfos = new ArrayList<TemplateViewInfo>();
            // One random base per call keeps request codes apart between separate parses. Within
            // one parse they are kept apart by adding the entry index.
            Random random = new Random();
            int num = random.nextInt(20000);
            int len = jsonArray.length();
            for(int i=0; i<len; i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if(obj != null) {
                    TemplateViewInfo info = new TemplateViewInfo();
                    // Request code is base plus array index. Example: base 500 and the fourth
                    // entry (i = 3) give 503. Skipped entries still use up their index, so codes
                    // can have gaps.
                    info.requestCode = num + i;
                    info.widgetType = obj.optString(names.getWidgetTypeParamName());
                    // An entry with an empty or missing widget type is dropped completely and
                    // never reaches the result list.
                    if(!TextUtils.isEmpty(info.widgetType)) {
                        info.attrInstId = obj.optString(names.getAttrInstIdParamName());
                        info.seq = obj.optInt(names.getSeqParamName());
                        info.disGroupId = obj.optInt(names.getDisGroupidParamName());
                        info.attrCode = obj.optString(names.getAttrCodeParamName());
                        info.contentLengthLimit = obj.optInt(names.getContentLengthLimitParamName());
                        info.title = obj.optString(names.getTitleParamName());
                        info.markedWords = obj.optString(names.getMarkedWordsParamName());
                        info.expressCode = obj.optString(names.getExpressCodeParamName());
                        info.attrValueType = obj.optInt(names.getAttrValueTypeParamName());
                        info.readable = (obj.optInt(names.getReadableParamName()) != 0);
                        // justRead forces every widget to read-only whatever the template says.
                        // This also turns off the saved-input lookup below, because that lookup
                        // needs writable to be true.
                        info.writable = !justRead && (obj.optInt(names.getWritableParamName()) != 0);
                        info.required = (obj.optInt(names.getRequiredParamName()) != 0);
                        // Stays true unless a saved user value is found. When true, the template's
                        // own attrValue key supplies the value.
                        boolean shouldSetDefaultData = true;
                        // Saved input replaces the template value only for widgets that are both
                        // readable and writable. Read-only widgets always show the template's
                        // value.
                        if (userInputDatas != null && userInputDatas.size() > 0
                            && info.readable && info.writable) {
                            for (CommonInputDataInfo commonInputDataInfo : userInputDatas) {
                                // The first saved record with a matching attrInstId wins. Later
                                // duplicates for the same id are ignored because of the break.
                                if (commonInputDataInfo.attrInstId.equals(info.attrInstId)) {
                                    // Saved text goes through the same widget-type parsing as
                                    // template defaults, so both produce the same AttrValue
                                    // subtype.
                                    info.attrValue = parsedAttrValue(info.widgetType, commonInputDataInfo.attrValue);
                                    shouldSetDefaultData = false;
                                    break;
                                }
                            }
                        }
                        if (shouldSetDefaultData) {
                            // Also runs when saved input exists but none of it matches this
                            // widget's attrInstId.
                            info.attrValue = parsedAttrValue(info.widgetType, obj.optString(names.getAttrValueParamName()));
                        }
                        // With hideNullValue, a read-only widget whose value came out null is left
                        // out. That happens for an empty string, an unknown widget type, or a
                        // value that failed to parse. Its init data is then never parsed either.
                        if (hideNullValue && info.readable && !info.writable && info.attrValue == null) {
                            //do nothing
                        } else {
                            // Must run after attrValue is set, because parsedInitData reads
                            // info.attrValue to pick default options and can fill in or replace
                            // it.
                            info.initData = parsedInitData(obj.optString(names.getInitDataParamName()), info);
                            templateViewInfos.add(info);
                        }
                    }
                }
            }
            // Sorting uses TemplateViewInfo's own natural ordering. Request codes were assigned
            // before the sort, so they follow the input order, not the sorted order.
            Collections.sort(templateViewInfos);
        }
        return templateViewInfos;
    }

    /**
     * 解析界面参数
     * @param jsonArray
     * @param userInputData
     * @return 界面参数列表
     */
    public static ArrayList<TemplateViewInfo> parsedViewJson(JSONArray jsonArray, JSONArray userInputData, boolean justRead, boolean hideNullValue) {
        // A fresh DefaultViewParamNames is always used here, so custom key names need the
        // five-argument overload.
        return parsedViewJson(jsonArray, userInputData, new DefaultViewParamNames(), justRead, hideNullValue);
    }

    /**
     * 解析界面参数（隐藏只读的空值项）
     * @param jsonArray
     * @param userInputData
     * @return 界面参数列表
     */
    public static ArrayList<TemplateViewInfo> parsedViewJson(JSONArray jsonArray, JSONArray userInputData, boolean justRead) {
        // Hides read-only widgets that have no value, as the Chinese doc comment says.
        return parsedViewJson(jsonArray, userInputData, justRead, true);
    }

    /**
     * 解析界面参数
     * @param jsonArray
     * @return 界面参数列表
     */
    public static ArrayList<TemplateViewInfo> parsedViewJson(JSONArray jsonArray, JSONArray userInputData) {
        // Keeps the template's writable flags, since justRead is false.
        return parsedViewJson(jsonArray, userInputData, false);
    }

    /**
     * 解析界面参数
     * @param jsonArray
     * @return 界面参数列表
     */
    public static ArrayList<TemplateViewInfo> parsedViewJson(JSONArray jsonArray) {
        // With no saved input, every value comes from the template's attrValue key.
        return parsedViewJson(jsonArray, null);
    }

    /**
     * 解析界面参数的用户输入值
     * @param attrValueStrs
     * @return
     */
    public static AttrValue parsedAttrValue(String widgetType, String attrValueStrs) {
        // An empty or null string yields null for every widget type before any type check is made.
        if(TextUtils.isEmpty(attrValueStrs)) {
            return null;
        }

        // Plain widget types keep the raw string as is, wrapped in AttrValueA. No JSON parsing is
        // tried for them.
        if ("label".equals(widgetType) || "statustext".equals(widgetType) || "text".equals(widgetType) || "textarea".equals(widgetType) ||
                "date".equals(widgetType) || "datetime".equals(widgetType) || "datetime_nosecond".equals(widgetType) || "radio".equals(widgetType) ||
                "enum".equals(widgetType) || "evaluate".equals(widgetType) || "protocol".equals(widgetType) || "record".equals(widgetType) ||
                "scan".equals(widgetType) || "quick_reply".equals(widgetType) || "bad_reply".equals(widgetType) || "signature".equals(widgetType) ||
                "equipment".equals(widgetType) || "leave_application".equals(widgetType) || "remind_time_minute".equals(widgetType) ||
                "questionnaire".equals(widgetType) || "community_area".equals(widgetType) || "switch_busi_type".equals(widgetType) ||
                "phone".equals(widgetType) || "access".equals(widgetType) || "color_label".equals(widgetType) || "detail_href".equals(widgetType)
                || "title".equals(widgetType) || "time".equals(widgetType)) {
            //一般
            return new AttrValueA(attrValueStrs);
        }
        else if("fee".equals(widgetType)) {
            try {
                // The stored amount is in the smallest unit and is divided by 100. Example: "1250"
                // becomes 12.5 and is stored as "12.5". A non-numeric string is logged and falls
                // through to the final null.
                double fee = Double.parseDouble(attrValueStrs);
                return new AttrValueA(Double.toString(fee / 100));       //最小单位:分->元
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if("community_location".equals(widgetType) || "problem_class".equals(widgetType) || "radiohouse".equals(widgetType)) {
            //单选 id、value
            try {
                // Only a non-empty JSON object produces a value. An empty object {} or invalid
                // JSON falls through to the final null.
                JSONObject bObj = new JSONObject(attrValueStrs);
                int len = bObj.length();
                if(len > 0) {
                    AttrValueB bValue = new AttrValueB();
                    bValue.id = bObj.optString("id");
                    bValue.value = bObj.optString("value");
                    return bValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("handler_radio".equals(widgetType)) {
            //处理人单选 id、value、userType、type
            try {
                // Reads id, value, userType and type from one JSON object. An empty object falls
                // through to null.
                JSONObject cObj = new JSONObject(attrValueStrs);
                int len = cObj.length();
                if(len > 0) {
                    AttrValueC cValue = new AttrValueC();
                    cValue.id = cObj.optString("id");
                    cValue.value = cObj.optString("value");
                    cValue.userType = cObj.optString("userType");
                    cValue.type = cObj.optString("type");
                    if (TextUtils.isEmpty(cValue.type)) {
                        // A missing type becomes "1". parsedInitData gives option entries the same
                        // default and compares type with equals, so both sides need it for a
                        // match.
                        cValue.type = "1";
                    }
                    return cValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("checkbox".equals(widgetType) || "photo".equals(widgetType) || "camera".equals(widgetType) || "album".equals(widgetType)) {
            //多选 Ids
            try {
                // Each array element is read with optString, so numbers become strings. Example:
                // [3,"a"] gives ids "3" and "a". An empty array falls through to null.
                JSONArray dArr = new JSONArray(attrValueStrs);
                int len = dArr.length();
                if(len > 0) {
                    AttrValueD dValue = new AttrValueD();
                    dValue.ids = new ArrayList<String>();
                    for(int i=0; i<len; i++) {
                        dValue.ids.add(dArr.optString(i));
                    }
                    return dValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("handler_checkbox".equals(widgetType)) {
            //处理人多选 AttrValueC集合
            try {
                // Non-object elements are skipped. If every element is skipped, the value is still
                // returned with an empty values list.
                JSONArray eArr = new JSONArray(attrValueStrs);
                int len = eArr.length();
                if(len > 0) {
                    AttrValueE eValue = new AttrValueE();
                    eValue.values = new ArrayList<AttrValueC>();
                    for(int i=0; i<len; i++) {
                        JSONObject obj = eArr.optJSONObject(i);
                        if(obj != null) {
                            AttrValueC cValue = new AttrValueC();
                            cValue.id = obj.optString("id");
                            cValue.value = obj.optString("value");
                            cValue.userType = obj.optString("userType");
                            cValue.type = obj.optString("type");
                            if (TextUtils.isEmpty(cValue.type)) {
                                cValue.type = "1";
                            }
                            eValue.values.add(cValue);
                        }
                    }
                    return eValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("evaluate_reply".equals(widgetType)) {
            //评价回复 json{evaluate,message}
            try {
                // A non-empty object gives evaluate and message. evaluateName is filled in later
                // by parsedInitData.
                JSONObject fObj = new JSONObject(attrValueStrs);
                int len = fObj.length();
                if(len > 0) {
                    AttrValueF fValue = new AttrValueF();
                    fValue.evaluate = fObj.optString("evaluate");
                    fValue.message = fObj.optString("message");
                    return fValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("homeservices".equals(widgetType)) {
            //家居服务 serviceItem、partsItem
            try {
                // gValue stays null unless serviceItem or partsItem has at least one entry. A
                // non-empty object with neither key therefore returns null.
                JSONObject gObj = new JSONObject(attrValueStrs);
                int len = gObj.length();
                if(len > 0) {
                    AttrValueG gValue = null;
                    JSONArray gArr = gObj.optJSONArray("serviceItem");
                    if(gArr != null && gArr.length() > 0) {
                        gValue = new AttrValueG();
                        gValue.serviceItems = new ArrayList<ServiceItem>();
                        for(int j=0; j<gArr.length(); j++) {
                            JSONObject hObj = gArr.optJSONObject(j);
                            if(hObj != null) {
                                ServiceItem hValue = new ServiceItem(hObj);
                                gValue.serviceItems.add(hValue);
                            }
                        }
                    }

                    JSONArray hArr = gObj.optJSONArray("partsItem");
                    if(hArr != null && hArr.length() > 0) {
                        // Created here when the serviceItem list was absent or empty, so a
                        // parts-only value still produces an AttrValueG.
                        if(gValue == null) {
                            gValue = new AttrValueG();
                        }
                        gValue.partsItems = new ArrayList<PartsItem>();
                        for(int j=0; j<hArr.length(); j++) {
                            JSONObject hObj = hArr.optJSONObject(j);
                            if(hObj != null) {
                                PartsItem hValue = new PartsItem(hObj);
                                gValue.partsItems.add(hValue);
                            }
                        }
                    }

                    if(gValue != null) {
                        // totalFee is only set when at least one list exists. optLong yields 0
                        // when the key is missing.
                        gValue.totalFee = gObj.optLong("totalFee");
                    }

                    return gValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("device_control".equals(widgetType)||"patrolInstId".equals(widgetType)) {
            //设备控制、巡检 json或"title#id"
            try{
                // JSON form is tried first. There is no length check, so {} gives an AttrValueH
                // with empty strings and code 0.
                JSONObject kObj = new JSONObject(attrValueStrs);
                AttrValueH kValue = new AttrValueH();
                kValue.id = kObj.optString("id");
                kValue.title = kObj.optString("title");
                kValue.code = kObj.optInt("code");
                kValue.message = kObj.optString("message");
                return kValue;
            }catch (JSONException e){
                AttrValueH kValue = new AttrValueH();
                // Fallback for text that is not JSON, in the form "title#id", split at the last
                // '#'. Example: "Pump#A#17" gives title "Pump#A" and id "17". "abc#" gives id "".
                // With no '#', id and title are both the whole string.
                final int i = attrValueStrs.lastIndexOf("#");
                if (-1 == i) {
                    kValue.id = attrValueStrs;
                    kValue.title = attrValueStrs;
                } else {
                    kValue.title = attrValueStrs.substring(0, i);
                    kValue.id   = attrValueStrs.substring(i + 1, attrValueStrs.length());
                }
                return kValue;
            }

        }
        else if("resource_radio".equals(widgetType)) {
            //资源单选 resource、time
            try {
                // resource and time are both optional sub-objects. A non-empty object with neither
                // still returns an AttrValueI whose fields are unset.
                JSONObject iObj = new JSONObject(attrValueStrs);
                int len = iObj.length();
                if(len > 0) {
                    AttrValueI iValue = new AttrValueI();
                    JSONObject resourceObj = iObj.optJSONObject("resource");
                    if(resourceObj != null) {
                        iValue.resource = new AttrValueB();
                        iValue.resource.id = resourceObj.optString("id");
                        iValue.resource.value = resourceObj.optString("value");
                    }
                    JSONObject timeObj = iObj.optJSONObject("time");
                    if(timeObj != null) {
                        iValue.startTime = timeObj.optString("startTime");
                        iValue.endTime = timeObj.optString("endTime");
                    }
                    return iValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("file".equals(widgetType)) {
            //附件列表
            try {
                // Each file's logicType comes from its fileType string through FileUtils.
                // Non-object entries are skipped, but the value is still returned.
                JSONArray jArr = new JSONArray(attrValueStrs);
                int len = jArr.length();
                if(len > 0) {
                    AttrValueJ jValue = new AttrValueJ();
                    jValue.files = new ArrayList<FileInfo>();
                    for(int i=0; i<len; i++) {
                        JSONObject obj = jArr.optJSONObject(i);
                        if(obj != null) {
                            FileInfo fInfo = new FileInfo();
                            fInfo.name = obj.optString("fileName");
                            fInfo.path = obj.optString("filePath");
                            fInfo.size = obj.optLong("fileSize");
                            fInfo.showType = obj.optString("fileType");
                            fInfo.logicType = FileUtils.getAttachTypeImmediate(fInfo.showType);
                            jValue.files.add(fInfo);
                        }
                    }
                    return jValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("radio_checkbox".equals(widgetType)) {
            //单选+子项多选 json({"id":"", "option":[""]})
            try {
                // optionIds is only created when the option array has entries, so it stays null
                // otherwise.
                JSONObject kObj = new JSONObject(attrValueStrs);
                int len = kObj.length();
                if(len > 0) {
                    AttrValueK kValue = new AttrValueK();
                    kValue.id = kObj.optString("id");
                    JSONArray nArr = kObj.optJSONArray("option");
                    if(nArr != null && nArr.length() > 0) {
                        kValue.optionIds = new ArrayList<String>();
                        for(int i=0; i<nArr.length(); i++) {
                            kValue.optionIds.add(nArr.optString(i));
                        }
                    }
                    return kValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("fitting".equals(widgetType)) {
            //配件
            try {
                // This branch has no length check and returns directly. It gives null when
                // partsItem is missing or empty, and AttrValueL only when parts exist.
                JSONObject gObj = new JSONObject(attrValueStrs);
                AttrValueL lValue = null;
                JSONArray hArr = gObj.optJSONArray("partsItem");
                if(hArr != null && hArr.length() > 0) {
                    lValue = new AttrValueL();
                    lValue.partsItems = new ArrayList<PartsItem>();
                    for(int j=0; j<hArr.length(); j++) {
                        JSONObject hObj = hArr.optJSONObject(j);
                        if(hObj != null) {
                            PartsItem hValue = new PartsItem(hObj);
                            lValue.partsItems.add(hValue);
                        }
                    }
                }
                return lValue;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("paidService".equals(widgetType)) {
            //收费服务列表
            try {
                // Lists and totalFee are only read when isPaidService is 1. For any other flag,
                // the returned value carries just that flag.
                JSONObject mObj = new JSONObject(attrValueStrs);
                int len = mObj.length();
                if(len > 0) {
                    AttrValueM mValue = new AttrValueM();
                    mValue.isPaidService = mObj.optInt("isPaidService");
                    if(1 == mValue.isPaidService) {
                        JSONArray sArr = mObj.optJSONArray("serviceItem");
                        if(sArr != null && sArr.length() > 0) {
                            mValue.serviceItemV2s = new ArrayList<ServiceItemV2>();
                            for(int j=0; j<sArr.length(); j++) {
                                JSONObject sObj = sArr.optJSONObject(j);
                                if(sObj != null) {
                                    ServiceItemV2 sItem = new ServiceItemV2(sObj);
                                    mValue.serviceItemV2s.add(sItem);
                                }
                            }
                        }
                        JSONArray pArr = mObj.optJSONArray("partsItem");
                        if(pArr != null && pArr.length() > 0) {
                            mValue.partsItemV2s = new ArrayList<MaterielItemV2>();
                            for(int i=0; i<pArr.length(); i++) {
                                JSONObject pObj = pArr.optJSONObject(i);
                                if(pObj != null) {
                                    MaterielItemV2 pItem = new MaterielItemV2(pObj);
                                    mValue.partsItemV2s.add(pItem);
                                }
                            }
                        }
                        // Each entry with type 1 becomes a service item, and every other type,
                        // including a missing type (0), becomes a materiel item. Both get count 1,
                        // dataType 1, the msg as name, and the price. The target list is created
                        // if the matching array was absent.
                        JSONArray oArr = mObj.optJSONArray("other");
                        if(oArr != null && oArr.length() > 0) {
                            for (int i=0; i<oArr.length(); i++) {
                                JSONObject oObj = oArr.optJSONObject(i);
                                if (oObj != null) {
                                    int type = oObj.optInt("type");
                                    String msg = oObj.optString("msg");
                                    long price = oObj.optLong("price");
                                    if (1 == type) {
                                        ServiceItemV2 serviceItem = new ServiceItemV2();
                                        serviceItem.useCount = 1;
                                        serviceItem.dataType = 1;
                                        serviceItem.serviceName = msg;
                                        serviceItem.price = price;
                                        if (mValue.serviceItemV2s == null) {
                                            mValue.serviceItemV2s = new ArrayList<ServiceItemV2>();
                                        }
                                        mValue.serviceItemV2s.add(serviceItem);
                                    } else {
                                        MaterielItemV2 itemV2 = new MaterielItemV2();
                                        itemV2.useCount = 1;
                                        itemV2.dataType = 1;
                                        itemV2.type = 1;
                                        itemV2.goodsName = msg;
                                        itemV2.price = price;
                                        if (mValue.partsItemV2s == null) {
                                            mValue.partsItemV2s = new ArrayList<MaterielItemV2>();
                                        }
                                        mValue.partsItemV2s.add(itemV2);
                                    }
                                }
                            }
                        }
                        // Read as a double here, unlike the homeservices branch, which reads
                        // totalFee as a long.
                        mValue.totalFee = mObj.optDouble("totalFee");
                    }
                    return mValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("scoreService".equals(widgetType)) {
            //评价服务
            try {
                // totalScore and totalItem are set from any non-empty object. The user score list
                // is only built when userScores has entries.
                JSONObject mObj = new JSONObject(attrValueStrs);
                int len = mObj.length();
                if(len > 0) {
                    AttrValueN mValue = new AttrValueN();
                    mValue.totalScore = mObj.optDouble("totalScore");
                    mValue.totalItem = mObj.optInt("totalItem");
                    JSONArray sArr = mObj.optJSONArray("userScores");
                    if(sArr != null && sArr.length() > 0) {
                        mValue.userScoreItems = new ArrayList<UserScoreItem>();
                        for(int j=0; j<sArr.length(); j++) {
                            JSONObject sObj = sArr.optJSONObject(j);
                            if(sObj != null) {
                                UserScoreItem sItem = new UserScoreItem(sObj);
                                mValue.userScoreItems.add(sItem);
                            }
                        }
                    }
                    return mValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("reviewScoreService".equals(widgetType)) {
            //回顾评价服务
            try {
                // Same layout as scoreService, but each entry is built as a ReviewUserScoreItem
                // and goes into a separate list field.
                JSONObject mObj = new JSONObject(attrValueStrs);
                int len = mObj.length();
                if(len > 0) {
                    AttrValueO mValue = new AttrValueO();
                    mValue.totalScore = mObj.optDouble("totalScore");
                    mValue.totalItem = mObj.optInt("totalItem");
                    JSONArray sArr = mObj.optJSONArray("userScores");
                    if(sArr != null && sArr.length() > 0) {
                        mValue.reviewUserScoreItems = new ArrayList<ReviewUserScoreItem>();
                        for(int j=0; j<sArr.length(); j++) {
                            JSONObject sObj = sArr.optJSONObject(j);
                            if(sObj != null) {
                                ReviewUserScoreItem sItem = new ReviewUserScoreItem(sObj);
                                mValue.reviewUserScoreItems.add(sItem);
                            }
                        }
                    }
                    return mValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("notify".equals(widgetType)) {
            try {
                // A value is returned only when notifyUser has entries. If the array is missing or
                // empty, control falls through to the final null, even when notifyRemark is
                // present. userType is not read here, unlike the handler branches.
                JSONObject jsonObject = new JSONObject(attrValueStrs);
                JSONArray jsonArray = jsonObject.optJSONArray("notifyUser");
                AttrValueP p = new AttrValueP();
                p.inputAdvice = jsonObject.optString("notifyRemark");
                if (jsonArray != null && jsonArray.length() > 0) {
                    p.values = new ArrayList<AttrValueC>();
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if(obj != null) {
                            AttrValueC cValue = new AttrValueC();
                            cValue.id = obj.optString("id");
                            cValue.value = obj.optString("value");
                            cValue.type = obj.optString("type");
                            if (TextUtils.isEmpty(cValue.type)) {
                                cValue.type = "1";
                            }
                            p.values.add(cValue);
                        }
                    }
                    return p;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if("patrolInstList".equals(widgetType)){//巡检异常
            try {
                // One InitDataV is built for each array element, in order. Only an empty array
                // falls through to null.
                JSONArray jsonArray = new JSONArray(attrValueStrs);
                if(jsonArray != null && jsonArray.length() > 0){
                    AttrValueQ q = new AttrValueQ();
                    q.datas = new ArrayList<InitDataV>();
                    for(int index=0;index<jsonArray.length();index++){
                        final JSONObject object = jsonArray.optJSONObject(index);
                        final InitDataV initDatat = new InitDataV();
                        // A missing status defaults to 0, which counts as normal. Example: status
                        // 1 gives statusNormal false.
                        initDatat.statusNormal = object.optInt("status",0) == 0;
                        initDatat.spotDetailId = object.optString("spotDetailId");
                        initDatat.message = object.optString("message");
                        q.datas.add(initDatat);
                    }
                    return q;
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
        // Reached by unknown widget types, by parse failures in the branches above, and by
        // branches whose empty-content checks failed.
        return null;
    }

    /**
     * 解析界面参数的初始数据
     * @param initDataStr
     * @param viewInfo
     * @return
     */
    public static Object parsedInitData(String initDataStr, TemplateViewInfo viewInfo) {
        // Empty init data returns null right away. So the "time" branch below never runs, and
        // otherData is not set for a time widget without init data.
        if(TextUtils.isEmpty(initDataStr) ) {
            return null;
        }

        // For these single-choice types the array gives the options. The current value, or else a
        // template default flag, decides which option is selected.
        if("radio".equals(viewInfo.widgetType) || "enum".equals(viewInfo.widgetType) || "evaluate".equals(viewInfo.widgetType)) {
            //单选 id、value
            try {
                JSONArray aArr = new JSONArray(initDataStr);
                AttrValueA attrValueA = null;
                // The current value is only used when it is an AttrValueA with a non-empty id.
                // Otherwise the template's isDefault flags decide.
                boolean hasAttrValue = (viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueA &&
                        !TextUtils.isEmpty(((AttrValueA)viewInfo.attrValue).id));
                if(hasAttrValue) {
                    attrValueA = (AttrValueA)viewInfo.attrValue;
                }

                hasAttrValue = (attrValueA != null);
                int len = aArr.length();
                if(len > 0) {
                    ArrayList<InitDataA> aList = new ArrayList<InitDataA>();
                    for(int i=0; i<len; i++) {
                        JSONObject obj = aArr.optJSONObject(i);
                        if(obj != null) {
                            InitDataA aItem = new InitDataA();
                            aItem.id = obj.optString("id");
                            aItem.value = obj.optString("value");

                            if(hasAttrValue) {
                                // Matches by id, then copies the option's display text into the
                                // value and sets rating to the 1-based position. Example: id "b"
                                // at index 1 gives rating 2.
                                aItem.isDefault = aItem.id.equals(attrValueA.id);
                                if(aItem.isDefault) {
                                    attrValueA.value = aItem.value;
                                    attrValueA.rating = i + 1;
                                }
                            }
                            else {
                                // With no usable current value, each option flagged isDefault 1
                                // creates a new AttrValueA and stores it on viewInfo. If several
                                // are flagged, the last one stays.
                                aItem.isDefault = (obj.optInt("isDefault") == 1);
                                if(aItem.isDefault) {
                                    attrValueA = new AttrValueA();
                                    attrValueA.id = aItem.id;
                                    attrValueA.rating = i + 1;
                                    attrValueA.value = aItem.value;
                                    viewInfo.attrValue = attrValueA;
                                }
                            }

                            aList.add(aItem);
                        }
                    }
                    // An empty option array skips this return and falls through to the final null.
                    return aList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("checkbox".equals(viewInfo.widgetType)) {
            //多选 Id、Name
            try {
                JSONArray aArr = new JSONArray(initDataStr);
                AttrValueD attrValueD = null;
                boolean hasAttrValue;
                // The current value is used only when it is an AttrValueD with a non-null ids
                // list. Otherwise the template flags build one.
                if(viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueD
                        && ((AttrValueD)viewInfo.attrValue).ids != null) {
                    attrValueD = (AttrValueD)viewInfo.attrValue;
                }

                hasAttrValue = (attrValueD != null && attrValueD.ids != null);
                int len = aArr.length();
                if(len > 0) {
                    ArrayList<InitDataA> aList = new ArrayList<InitDataA>();
                    for(int i=0; i<len; i++) {
                        JSONObject obj = aArr.optJSONObject(i);
                        if(obj != null) {
                            InitDataA aItem = new InitDataA();
                            aItem.id = obj.optString("id");
                            aItem.value = obj.optString("value");

                            if(hasAttrValue) {
                                // Names are appended in option-array order, not in the order of
                                // ids, and only for ids that appear among the options.
                                if(attrValueD.ids.contains(aItem.id)) {
                                    if(attrValueD.names == null) {
                                        attrValueD.names = new ArrayList<String>();
                                    }
                                    attrValueD.names.add(aItem.value);
                                    aItem.isDefault = true;
                                }
                                else {
                                    aItem.isDefault = false;
                                }
                            }
                            else {
                                // Flagged options are gathered into a new AttrValueD, created on
                                // the first flagged item, so ids and names stay in step.
                                aItem.isDefault = (obj.optInt("isDefault") == 1);
                                if(aItem.isDefault) {
                                    if(attrValueD == null) {
                                        attrValueD = new AttrValueD();
                                        attrValueD.ids = new ArrayList<String>();
                                        attrValueD.names = new ArrayList<String>();
                                    }
                                    attrValueD.ids.add(aItem.id);
                                    attrValueD.names.add(aItem.value);
                                }
                            }

                            aList.add(aItem);
                        }
                    }
                    // Overwrites viewInfo.attrValue unconditionally. A value of another type, or
                    // no flagged option, leaves null here, or a new AttrValueD built from the
                    // flags.
                    viewInfo.attrValue = attrValueD;
                    return aList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("handler_radio".equals(viewInfo.widgetType) || "handler_checkbox".equals(viewInfo.widgetType)
                || "notify".equals(viewInfo.widgetType)) {
            //处理人单选/多选、通知 id、value、userType、type
            try {
                JSONArray aArr = new JSONArray(initDataStr);
                AttrValueC cValue = null;
                AttrValueE eValue = null;
                boolean hasAttrValue;
                // An AttrValueC (single handler) or an AttrValueE with a values list (multiple
                // handlers) may hold the current selection.
                if(viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueC) {
                    cValue = (AttrValueC)viewInfo.attrValue;
                }
                if(viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueE
                        && ((AttrValueE)viewInfo.attrValue).values != null) {
                    eValue = (AttrValueE)viewInfo.attrValue;
                }

                // A single selection takes precedence. The multi-select list is only checked when
                // no AttrValueC is present. The template's isDefault flag is used only when
                // neither exists.
                hasAttrValue = (cValue != null);
                int len = aArr.length();
                if(len > 0) {
                    ArrayList<InitDataB> aList = new ArrayList<InitDataB>();
                    for(int i=0; i<len; i++) {
                        JSONObject obj = aArr.optJSONObject(i);
                        if(obj != null) {
                            InitDataB aItem = new InitDataB();
                            aItem.id = obj.optString("id");
                            aItem.value = obj.optString("value");
                            aItem.userType = obj.optString("userType");
                            aItem.count = obj.optInt("count");
                            aItem.type = obj.optString("type");
                            aItem.workState = obj.optInt("workState");
                            if (TextUtils.isEmpty(aItem.type)) {
                                aItem.type = "1";
                            }

                            if(hasAttrValue) {
                                // Both id and type must match. Example: a value with id "7" and
                                // type "1" matches an option {"id":"7"} with no type, because the
                                // option's type was defaulted to "1" above.
                                aItem.isDefault = (aItem.id.equals(cValue.id) && aItem.type.equals(cValue.type));
                            }
                            else if(eValue != null) {
                                aItem.isDefault = false;
                                for(AttrValueC cItem : eValue.values) {
                                    // An option is selected when any entry of the multi-select
                                    // value has the same id and type. The search stops at the
                                    // first hit.
                                    if(cItem.id.equals(aItem.id) && aItem.type.equals(cItem.type)) {
                                        aItem.isDefault = true;
                                        break;
                                    }
                                }
                            }
                            else {
                                // Without a current selection of either kind, the template's own
                                // flag decides.
                                aItem.isDefault = (obj.optInt("isDefault") == 1);
                            }

                            aList.add(aItem);

                        }
                    }
                    return aList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("protocol".equals(viewInfo.widgetType)) {
            //协议 url、name、value
            try {
                // Init data here is a single object, not an array, and always yields an InitDataD
                // when it parses.
                JSONObject dObj = new JSONObject(initDataStr);
                InitDataD dItem = new InitDataD();
                dItem.url = dObj.optString("url");
                dItem.name = dObj.optString("name");
                dItem.value = dObj.optString("value");
                // An existing AttrValueA id overrides the template value. Otherwise a new
                // AttrValueA built from the template value replaces attrValue, including an
                // AttrValueA whose id was empty.
                if(viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueA &&
                        !TextUtils.isEmpty(((AttrValueA)viewInfo.attrValue).id)) {
                    dItem.value = ((AttrValueA)viewInfo.attrValue).id;
                }
                else {
                    AttrValueA attrValueA = new AttrValueA();
                    attrValueA.id = dItem.value;
                    viewInfo.attrValue = attrValueA;
                }
                return dItem;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("community_area".equals(viewInfo.widgetType)) {
            //小区片区 areaId、areaName
            try {
                // Any AttrValueA counts as a current value here, with no check that its id is
                // non-empty.
                JSONArray eArr = new JSONArray(initDataStr);
                ArrayList<InitDataE> eList;
                AttrValueA attrValue = null;

                boolean hasAttrValue = false;
                if(viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueA) {
                    attrValue = (AttrValueA)viewInfo.attrValue;
                    hasAttrValue = true;
                }

                int len = eArr.length();
                if(len > 0) {
                    eList = new ArrayList<InitDataE>();
                    for(int i=0; i<len; i++) {
                        JSONObject obj = eArr.optJSONObject(i);
                        InitDataE eItem = new InitDataE();
                        eItem.areaId = obj.optString("areaId");
                        eItem.areaName = obj.optString("areaName");

                        if(hasAttrValue) {
                            // On a match, the area name is copied into the value's display text.
                            // With no current value, isDefault keeps its initial value.
                            eItem.isDefault = eItem.areaId.equals(attrValue.id);
                            if(eItem.isDefault) {
                                attrValue.value = eItem.areaName;
                            }
                        }

                        eList.add(eItem);
                    }
                    return eList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if("community_location".equals(viewInfo.widgetType)) {
            //小区位置 positionId、upPositionID、...
            try {
                // Options come only from the array. No isDefault key is read here, so an option is
                // selected only when a current AttrValueB id matches its positionId.
                JSONArray fArr = new JSONArray(initDataStr);
                int len = fArr.length();
                if(len > 0) {
                    ArrayList<InitDataF> fList = new ArrayList<InitDataF>();
                    boolean hasAttrValue = false;
                    AttrValueB attrValue = null;
                    if(viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueB &&
                            !TextUtils.isEmpty(((AttrValueB)viewInfo.attrValue).id)) {
                        attrValue = (AttrValueB)viewInfo.attrValue;
                        hasAttrValue = true;
                    }

                    for(int i=0; i<len; i++) {
                        JSONObject obj = fArr.optJSONObject(i);
                        if(obj != null) {
                            InitDataF fItem = new InitDataF();
                            fItem.positionId = obj.optString("positionId");
                            fItem.upPositionID = obj.optString("upPositionId");
                            fItem.objectID = obj.optString("objectId");
                            fItem.communityID = obj.optString("communityId");
                            fItem.positionName = obj.optString("positionName");
                            fItem.description = obj.optString("description");
                            fItem.positionType = obj.optInt("positionType");
                            fItem.subPositionType = obj.optInt("subPositionType");

                            fItem.isDefault = (hasAttrValue && fItem.positionId.equals(attrValue.id));
                            fList.add(fItem);
                        }
                    }
                    return fList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("problem_class".equals(viewInfo.widgetType)) {
            //故障类型
            try {
                // Only copies category fields. This branch marks no default option and leaves
                // attrValue unchanged.
                JSONArray gArr = new JSONArray(initDataStr);
                int len = gArr.length();
                if(len > 0) {
                    ArrayList<InitDataG> gList = new ArrayList<InitDataG>();
                    for(int i=0; i<len; i++) {
                        JSONObject obj = gArr.optJSONObject(i);
                        if(obj != null) {
                            InitDataG gItem = new InitDataG();
                            gItem.issueCategoryId = obj.optString("issueCategoryId");
                            gItem.issueCategoryValue = obj.optString("issueCategoryValue");
                            gItem.parIssueCategoryId = obj.optString("parIssueCategoryId");
                            gItem.seq = obj.optString("seq");
                            gItem.floor = obj.optString("floor");
                            gList.add(gItem);
                        }
                    }
                    return gList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("homeservices".equals(viewInfo.widgetType)) {
            //家居服务 serviceItem、partsItem
            try {
                // Always returns an InitDataH when the object parses, even if neither serviceItem
                // nor partsItem is present.
                JSONObject gObj = new JSONObject(initDataStr);
                InitDataH gItem = new InitDataH();
                if(gObj.has("serviceItem")) {
                    JSONArray gArr = gObj.optJSONArray("serviceItem");
                    if(gArr != null && gArr.length() > 0) {
                        gItem.serviceItems = new ArrayList<ServiceItem>();
                        AttrValueG attrValueG = null;
                        if(viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueG) {
                            attrValueG = (AttrValueG)viewInfo.attrValue;
                        }
                        // Service matching only happens when the current value has a non-empty
                        // serviceItems list.
                        boolean hasAttrValueG = (attrValueG == null || attrValueG.serviceItems == null || attrValueG.serviceItems.size() <= 0) ? false : true;

                        for(int j=0; j<gArr.length(); j++) {
                            JSONObject hObj = gArr.optJSONObject(j);
                            if(hObj != null) {
                                ServiceItem hItem = new ServiceItem(hObj);
                                if(hasAttrValueG) {
                                    hItem.isDefault = false;
                                    for(ServiceItem sItem : attrValueG.serviceItems) {
                                        // Services are matched by servicePayId. Without a current
                                        // value, isDefault stays as the ServiceItem constructor
                                        // set it.
                                        if(hItem.servicePayId.equals(sItem.servicePayId)) {
                                            hItem.isDefault = true;
                                            break;
                                        }
                                    }
                                }

                                gItem.serviceItems.add(hItem);
                            }
                        }
                    }
                }

                // Parts are copied as given, with no default marking against the current value.
                if(gObj.has("partsItem")) {
                    JSONArray gArr = gObj.optJSONArray("partsItem");
                    if(gArr != null && gArr.length() > 0) {
                        gItem.partsItems = new ArrayList<PartsItem>();
                        for(int j=0; j<gArr.length(); j++) {
                            JSONObject hObj = gArr.optJSONObject(j);
                            if(hObj != null) {
                                PartsItem hItem = new PartsItem(hObj);
                                gItem.partsItems.add(hItem);
                            }
                        }
                    }
                }
                return gItem;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("quick_reply".equals(viewInfo.widgetType) || "bad_reply".equals(viewInfo.widgetType)) {
            //快速回复
            try {
                // Each array element becomes one canned message through optString. An empty array
                // falls through to null.
                JSONArray iArr = new JSONArray(initDataStr);
                int len = iArr.length();
                if(len > 0) {
                    InitDataI iItem = new InitDataI();
                    iItem.messages = new ArrayList<String>();
                    for(int i=0; i<len; i++) {
                        iItem.messages.add(iArr.optString(i));
                    }
                    return iItem;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("evaluate_reply".equals(viewInfo.widgetType)) {
            //评价回复
            try {
                // Evaluation options can be preselected from a current AttrValueF with a non-empty
                // evaluate. Otherwise the template's isDefault flags decide.
                JSONObject jObj = new JSONObject(initDataStr);
                JSONArray evaluateArr = jObj.optJSONArray("evaluate");
                AttrValueF attrValueF = null;
                if(viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueF &&
                        !TextUtils.isEmpty(((AttrValueF)viewInfo.attrValue).evaluate)) {
                    attrValueF = (AttrValueF)viewInfo.attrValue;
                }

                InitDataJ initDataJ = new InitDataJ();
                if(evaluateArr != null && evaluateArr.length() > 0) {
                    initDataJ.evaluates = new ArrayList<InitDataA>();
                    for(int i=0; i<evaluateArr.length(); i++) {
                        JSONObject objItem = evaluateArr.optJSONObject(i);
                        if(objItem != null) {
                            InitDataA aItem = new InitDataA();
                            aItem.id = objItem.optString("id");
                            aItem.value = objItem.optString("value");

                            if(attrValueF != null) {
                                // The matched option's display text is written back into the
                                // value's evaluateName.
                                aItem.isDefault = aItem.id.equals(attrValueF.evaluate);
                                if(aItem.isDefault) {
                                    attrValueF.evaluateName = aItem.value;
                                }
                            }
                            else {
                                aItem.isDefault = (objItem.optInt("isDefault") == 1);
                            }

                            initDataJ.evaluates.add(aItem);
                        }
                    }
                }

                // Suggested messages are copied as strings. The list stays null when the key is
                // missing or empty.
                JSONArray messageArr = jObj.optJSONArray("message");
                if(messageArr != null && messageArr.length() > 0) {
                    initDataJ.messages = new ArrayList<String>();
                    for(int i=0; i<messageArr.length(); i++) {
                        initDataJ.messages.add(messageArr.optString(i));
                    }
                }
                // Returned even when both arrays are missing, so the caller always gets an
                // InitDataJ for a parsable object.
                return initDataJ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("leave_application".equals(viewInfo.widgetType)) {
            //休假申请
            try {
                // Leave records are matched to a current AttrValueA by leave_id. On a match, the
                // leave type name becomes the value's display text.
                JSONArray kArr = new JSONArray(initDataStr);
                int len = kArr.length();
                if(len > 0) {
                    ArrayList<InitDataK> kList = new ArrayList<InitDataK>();
                    AttrValueA attrValue = null;
                    boolean hasAttrValue = (viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueA &&
                            !TextUtils.isEmpty(((AttrValueA)viewInfo.attrValue).id));
                    if(hasAttrValue) {
                        attrValue = (AttrValueA)viewInfo.attrValue;
                    }
                    for(int i=0; i<len; i++) {
                        JSONObject obj = kArr.optJSONObject(i);
                        if(obj != null) {
                            InitDataK kItem = new InitDataK();
                            kItem.leave_id = obj.optString("leave_id");
                            kItem.leave_start_time = obj.optString("leave_start_time");
                            kItem.leave_end_time = obj.optString("leave_end_time");
                            kItem.leave_type_name = obj.optString("leave_type_name");
                            kItem.leave_reason = obj.optString("leave_reason");

                            if(hasAttrValue) {
                                kItem.isDefault = kItem.leave_id.equals(attrValue.id);
                                if(kItem.isDefault) {
                                    attrValue.value = kItem.leave_type_name;
                                }
                            }

                            kList.add(kItem);
                        }
                    }
                    return kList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("resource_radio".equals(viewInfo.widgetType)) {
            //资源单选，原样返回
            return initDataStr;
        }
        else if("file".equals(viewInfo.widgetType)) {
            //附件列表
            try {
                // needCamera and needAlbum are true only when the key equals 1. The allowed file
                // types list stays null when fileType is missing or empty.
                JSONObject mObj = new JSONObject(initDataStr);
                InitDataM mItem = new InitDataM();
                mItem.needCamera = (mObj.optInt("needCamera") == 1);
                mItem.needAlbum = (mObj.optInt("needAlbum") == 1);
                JSONArray tArr = mObj.optJSONArray("fileType");
                if(tArr != null && tArr.length() > 0) {
                    mItem.types = new ArrayList<String>();
                    for(int i=0; i<tArr.length(); i++) {
                        mItem.types.add(tArr.optString(i));
                    }
                }
                return mItem;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("radio_checkbox".equals(viewInfo.widgetType)) {
            //单选+子项多选
            try {
                // Top-level options can be preselected from a current AttrValueK with a non-empty
                // id. Otherwise the template's isDefault flags decide.
                JSONArray rootArr = new JSONArray(initDataStr);
                int len = rootArr.length();
                if(len > 0) {
                    ArrayList<InitDataN> nDatas = new ArrayList<InitDataN>();
                    boolean hasAttrValue = false;
                    AttrValueK kValue = null;
                    if(viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueK &&
                            !TextUtils.isEmpty(((AttrValueK)viewInfo.attrValue).id)) {
                        kValue = (AttrValueK)viewInfo.attrValue;
                        hasAttrValue = true;
                    }
                    for(int i=0; i<len; i++) {
                        JSONObject rootObj = rootArr.optJSONObject(i);
                        if(rootObj != null) {
                            InitDataN nItem = new InitDataN();
                            nItem.id = rootObj.optString("id");
                            nItem.value = rootObj.optString("value");

                            if(hasAttrValue) {
                                // The matched top-level option's display text goes into the
                                // value's name.
                                nItem.isDefault = kValue.id.equals(nItem.id);
                                if(nItem.isDefault) {
                                    kValue.name = nItem.value;
                                }
                            }
                            else {
                                nItem.isDefault = (rootObj.optInt("isDefault") == 1);
                            }

                            JSONArray optionArr = rootObj.optJSONArray("options");
                            if(optionArr != null && optionArr.length() > 0) {
                                nItem.options = new ArrayList<InitDataA>();
                                for(int j=0; j<optionArr.length(); j++) {
                                    JSONObject childObj = optionArr.optJSONObject(j);
                                    if(childObj != null) {
                                        InitDataA optionItem = new InitDataA();
                                        optionItem.id = childObj.optString("id");
                                        optionItem.value = childObj.optString("value");

                                        // Child names are gathered only under the selected
                                        // top-level option and only when a current value exists.
                                        // They follow the order of the options array. Example:
                                        // optionIds ["x","z"] with options x, y, z gives the names
                                        // of x and z. A repeated id in optionIds adds its name
                                        // twice.
                                        if(nItem.isDefault && kValue != null && kValue.optionIds != null && kValue.optionIds.size() > 0) {
                                            for(String oId : kValue.optionIds) {
                                                if(optionItem.id.equals(oId)) {
                                                    if(kValue.optionNames == null) {
                                                        kValue.optionNames = new ArrayList<String>();
                                                    }
                                                    kValue.optionNames.add(optionItem.value);
                                                }
                                            }
                                        }

                                        nItem.options.add(optionItem);
                                    }
                                }
                            }

                            nDatas.add(nItem);
                        }
                    }
                    return nDatas;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("switch_busi_type".equals(viewInfo.widgetType)) {
            //切换业务类型 busiTypeId、busiTypeName
            try {
                // Unlike the radio branch, no template isDefault key is read. An option is
                // selected only when a current AttrValueA id matches busiTypeId.
                JSONArray pArr = new JSONArray(initDataStr);
                AttrValueA attrValueA = null;
                boolean hasAttrValue = (viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueA &&
                        !TextUtils.isEmpty(((AttrValueA)viewInfo.attrValue).id));
                if(hasAttrValue) {
                    attrValueA = (AttrValueA)viewInfo.attrValue;
                }

                hasAttrValue = (attrValueA != null);
                int len = pArr.length();
                if(len > 0) {
                    ArrayList<InitDataP> pList = new ArrayList<InitDataP>();
                    for(int i=0; i<len; i++) {
                        JSONObject obj = pArr.optJSONObject(i);
                        if(obj != null) {
                            InitDataP pItem = new InitDataP();
                            pItem.busiTypeId = obj.optString("busiTypeId");
                            pItem.busiTypeName = obj.optString("busiTypeName");

                            pItem.isDefault = false;
                            if(hasAttrValue) {
                                if(pItem.busiTypeId.equals(attrValueA.id)) {
                                    attrValueA.value = pItem.busiTypeName;
                                    pItem.isDefault = true;
                                }
                            }

                            pList.add(pItem);
                        }
                    }
                    return pList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if ("reviewScoreService".equals(viewInfo.widgetType)) {
            //评价服务列表（返回用户评价）
            try {
                // Builds the full review structure: totals, then per-user scores, each with its
                // own score item list.
                JSONObject rootObj = new JSONObject(initDataStr);
                if (null != rootObj) {
                    InitDataQ initDataQ = new InitDataQ();
                    initDataQ.totalItem = rootObj.optInt("totalItem");
                    initDataQ.totalScore = rootObj.optDouble("totalScore");
                    JSONArray jsonArray = rootObj.optJSONArray("userScores");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        List<ReviewUserScoreItem> reviewScoreItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ReviewUserScoreItem reviewScoreItem = new ReviewUserScoreItem();
                            // Each entry is cast to a JSONObject before its fields are read.
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            reviewScoreItem.dealClass = jsonObject.optInt("dealClass");
                            reviewScoreItem.scoreOrderId = jsonObject.optString("scoreOrderId");
                            reviewScoreItem.totalItem = jsonObject.optInt("totalItem");
                            reviewScoreItem.totalScore = jsonObject.optDouble("totalScore");
                            reviewScoreItem.userId = jsonObject.optString("userId");
                            reviewScoreItem.userName = jsonObject.optString("userName");
                            JSONArray scoreItemArr = jsonObject.optJSONArray("scoreItem");
                            if (null != scoreItemArr && scoreItemArr.length() > 0) {
                                List<ScoreItem> scoreItems = new ArrayList<>();
                                for (int j = 0; j < scoreItemArr.length(); j++) {
                                    // getJSONObject throws JSONException for a non-object entry.
                                    // The outer catch then handles it, and the whole branch falls
                                    // through to null.
                                    JSONObject scoreItemObj = scoreItemArr.getJSONObject(j);
                                    if (null != scoreItemObj) {
                                        ScoreItem scoreItem = new ScoreItem();
                                        scoreItem.catalogName = scoreItemObj.optString("catalogName");
                                        scoreItem.remark = scoreItemObj.optString("remark");
                                        scoreItem.revScore = scoreItemObj.optDouble("revScore");
                                        scoreItem.revUseCount = scoreItemObj.optDouble("revUseCount");
                                        scoreItem.score = scoreItemObj.optDouble("score");
                                        scoreItem.scoreDesc = scoreItemObj.optString("scoreDesc");
                                        scoreItem.scoreDetailId = scoreItemObj.optInt("scoreDetailId");
                                        scoreItem.scoreName = scoreItemObj.optString("scoreName");
                                        scoreItem.scoreType = scoreItemObj.optString("scoreType");
                                        scoreItem.serviceScoreId = scoreItemObj.optString("serviceScoreId");
                                        scoreItem.unit = scoreItemObj.optString("unit");
                                        scoreItem.unitType = scoreItemObj.optInt("unitType");
                                        // useCount is read as a double and narrowed to float to
                                        // fit the field.
                                        scoreItem.useCount = (float) scoreItemObj.optDouble("useCount");
                                        scoreItems.add(scoreItem);
                                    }
                                }
                                reviewScoreItem.scoreItems = scoreItems;
                            }
                            reviewScoreItems.add(reviewScoreItem);
                        }
                        initDataQ.reviewUserScoreItems = reviewScoreItems;
                    }
                    return initDataQ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("scoreService".equals(viewInfo.widgetType)) {
            //评价服务列表（返回评价）
            try {
                // Reads user entries from the "users" key. The value side reads this widget's
                // scores from "userScores".
                JSONObject rootObj = new JSONObject(initDataStr);
                if (null != rootObj) {
                    InitDataR initDataR = new InitDataR();
                    JSONArray jsonArray = rootObj.optJSONArray("users");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        initDataR.userScoreItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserScoreItem userScoreItem = new UserScoreItem();
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            userScoreItem.dealClass = jsonObject.optInt("dealClass");
                            userScoreItem.dealFlag = jsonObject.optInt("dealFlag");
                            userScoreItem.userId = jsonObject.optString("userId");
                            userScoreItem.userName = jsonObject.optString("userName");
                            initDataR.userScoreItems.add(userScoreItem);
                        }
                    }
                    return initDataR;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("detail_href".equals(viewInfo.widgetType)) {
            //跳转
            try {
                // params is stored as serialized JSON text. A missing or non-object params becomes
                // "{}".
                JSONObject jsonObject = new JSONObject(initDataStr);
                InitDataT initDataT = new InitDataT();
                initDataT.code = jsonObject.optString("code");
                initDataT.href = jsonObject.optString("href");
                JSONObject paramsObj = jsonObject.optJSONObject("params");
                initDataT.params = paramsObj != null ? paramsObj.toString() : "{}";
                return initDataT;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("title".equals(viewInfo.widgetType)) {
            try {
                // Only weight 1 makes the title bold. A missing key reads as 0.
                JSONObject jsonObject = new JSONObject(initDataStr);
                InitDataU initDataU = new InitDataU();
                int weight = jsonObject.optInt("weight");
                initDataU.isBold = weight == 1;
                return initDataU;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if("patrolInstList".equals(viewInfo.widgetType)) {//巡检异常
            // If a current AttrValueQ exists, its entries are reused and filled with inspection
            // details.
            AttrValueQ q = null;
            try {
                JSONArray jsonArray = new JSONArray(initDataStr);
                if(viewInfo.attrValue != null && viewInfo.attrValue instanceof AttrValueQ){
                    q = (AttrValueQ) viewInfo.attrValue;
                }
                if(jsonArray != null &&jsonArray.length() > 0){
                    ArrayList<InitDataV> result = null;
                    // Reuse happens only when the counts are equal, and entries are paired by
                    // position, not by id. Example: three saved statuses and three definitions
                    // give three merged entries. spotDetailId is overwritten from the definition.
                    if(q != null &&q.datas != null && q.datas.size() == jsonArray.length()){
                        result = q.datas;
                        for (int i= 0 ;i<jsonArray.length();i++){
                            final JSONObject object = jsonArray.optJSONObject(i);
                            final InitDataV dataT = result.get(i);
                            dataT.inspectCriteria = object.optString("inspectCriteria");
                            dataT.methodIds = object.optString("methodIds");
                            dataT.methodNames = object.optString("methodNames");
                            dataT.spotDetailId = object.optString("spotDetailId");
                            dataT.spotDetailName = object.optString("spotDetailName");
                        }
                    }else {
                        // If the counts differ or there is no current value, fresh entries are
                        // built from the definitions. Saved statuses are not merged into them.
                        result = new ArrayList<>();
                        for (int i= 0 ;i<jsonArray.length();i++){
                            result.add(new InitDataV(jsonArray.optJSONObject(i)));
                        }
                    }
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("time".equals(viewInfo.widgetType)) {
            // The format string comes from expressCode. An unmatched or null format keeps the
            // year-month-day default.
            String timeType = viewInfo.expressCode;
            PickerEnum dateType = PickerEnum.YYYYMMDD;
            if ("yyyy-MM-dd HH:mm".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.YYYYMMDDHHMM;
            } else if ("yyyy-MM-dd HH".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.YYYYMMDDHH;
            } else if ("yyyy-MM-dd".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.YYYYMMDD;
            } else if ("yyyy-MM".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.YYYYMM;
            } else if ("yyyy".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.YYYY;
            } else if ("MM-dd HH:mm".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.MMDDHHMM;
            } else if ("MM-dd HH".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.MMDDHH;
            } else if ("MM-dd".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.MMDD;
            } else if ("MM".equals(timeType)) {
                dateType = PickerEnum.MM;
            } else if ("dd HH:mm".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.DDHHMM;
            } else if ("dd HH".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.DDHH;
            } else if ("dd".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.DD;
            } else if ("HH:mm".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.HHMM;
            } else if ("HH".equalsIgnoreCase(timeType)) {
                dateType = PickerEnum.HH;
            } else if ("mm".equals(timeType)) {
                dateType = PickerEnum.mm;
            }
            // The picker type goes into otherData, and this branch returns null as the init data.
            viewInfo.otherData = dateType;
        }
        // Also reached by unknown widget types and by any branch whose parse or content check
        // failed.
        return null;
    }

    /**
     * 将用户输入的内容拼接成json
     */
    public static JSONArray handleUserInputDataForJson(List<CommonInputDataInfo> data) {
        // Null input gives null, and an empty list gives []. Key names are fixed and do not come
        // from ViewParamNames. Any JSONException throws away the whole array and returns null.
        JSONArray resultArray = null;
        if(data != null) {
            resultArray = new JSONArray();
            try {
                for (CommonInputDataInfo commonInputDataInfo : data) {
                    JSONObject itemObj = new JSONObject();
                    // With org.json, put with a null value removes the key, so a record with a
                    // null field leaves that key out of its object.
                    itemObj.put("attrInstId", commonInputDataInfo.attrInstId);
                    itemObj.put("attrValue", commonInputDataInfo.attrValue);
                    resultArray.put(itemObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultArray = null;
            }
        }
        return resultArray;
    }

    /**
     * Same as handleUserInputDataForJson, but each object also carries attrCode. A null or failed
     * build gives null, as before.
     */
    public static JSONArray handleUserInputDataForJson2(List<CommonInputDataInfo> data) {
        JSONArray resultArray = null;
        if(data != null) {
            resultArray = new JSONArray();
            try {
                for (CommonInputDataInfo commonInputDataInfo : data) {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("attrInstId", commonInputDataInfo.attrInstId);
                    itemObj.put("attrCode", commonInputDataInfo.attrCode);
                    itemObj.put("attrValue", commonInputDataInfo.attrValue);
                    resultArray.put(itemObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultArray = null;
            }
        }
        return resultArray;
    }
}
