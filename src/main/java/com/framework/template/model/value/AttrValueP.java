/*
 * Builds a dispatch notification value from a list of notify users and a remark, serialising them
 * into one JSON object and showing the user values as comma-joined text.
 */
package com.framework.template.model.value;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *     描述 ：属性值 - 类型 P 派单通知
 */
 public class AttrValueP implements AttrValue,ShowValue {
    //通知人员
    public ArrayList<AttrValueC> values;
    //通知说明留言
    public String inputAdvice;

    @Override
    public String toJsonStr() {

        JSONObject jsonObject = new JSONObject();
        // Without any user the value serialises to an empty string, even when a remark was typed;
        // a JSONException also ends in the empty string.
        if(values!=null && values.size()>0){
            JSONArray jsonStr = new JSONArray();
            try {
                for(AttrValueC item:values){
                    JSONObject obj = new JSONObject();
                    obj.put("id",item.id);
                    obj.put("value",item.value);
                    obj.put("type",item.type);
                    jsonStr.put(obj);
                }
                jsonObject.put("notifyUser",jsonStr);
                jsonObject.put("notifyRemark",inputAdvice);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    @Override
    public String showContent() {
        String showStr = "";
        if(values!=null && values.size()>0){
            for(AttrValueC item:values){
                showStr += item.value+"，";
            }
            // Each value is followed by a full-width comma and the trailing one is cut, so a and b
            // show as a，b.
            if(showStr.length()>0){
                showStr = showStr.substring(0,showStr.length()-1);
            }
        }
        return showStr;
    }
}
