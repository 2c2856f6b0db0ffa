/*
 * Holds a resource choice with a start and end time, serialises it through toJsonStr as an object
 * with nested resource and time parts, and supplies display text through the ShowValueI methods.
 */
package com.framework.template.model.value;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *     描述 ：属性值 - 正常类型 I
 */
public class AttrValueI implements AttrValue,ShowValueI {
    public AttrValueB resource;        //使用的资源
    public String startTime;           //开始时间
    public String endTime;             //结束时间

    @Override
    public String toJsonStr() {
        // All three parts are required; if any one is null the value serialises to an empty string
        // instead of partial JSON.
        if(resource == null || startTime == null || endTime == null){
            return "";
        }
        JSONObject jsonStr = new JSONObject();
        try {
            JSONObject resourceObj = new JSONObject();
            resourceObj.put("id", resource.id);
            resourceObj.put("value", resource.value);
            jsonStr.put("resource",resourceObj);

            JSONObject timeObj = new JSONObject();
            timeObj.put("startTime", startTime);
            timeObj.put("endTime", endTime);
            jsonStr.put("time",timeObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr.toString();
    }

    @Override
    public String showContent() {

        return (resource == null || resource.value == null)?"":resource.value;
    }

    @Override
    public String showResourceUseTime() {
        // Joins the two times with a hyphen, so 08:00 and 10:00 give 08:00-10:00; if either is
        // missing the result is an empty string.
        return (startTime == null || endTime == null)?"":(startTime+"-"+endTime);
    }
}
