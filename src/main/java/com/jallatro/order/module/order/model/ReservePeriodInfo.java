/*
 * One reservation time slot with name, code and start and end times, serializable to a JSON
 * string.
 */
package com.jallatro.order.module.order.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约时间段
 */

public class ReservePeriodInfo {
    public String name;
    public String code;
    public long startTime;
    public long endTime;

    public String toJsonString(){
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("code", code);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

}
