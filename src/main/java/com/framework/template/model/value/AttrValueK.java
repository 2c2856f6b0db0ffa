/*
 * Represents one single-choice selection with optional child multi-selections, serialising the
 * chosen ids to JSON and building display text from the names.
 */
package com.framework.template.model.value;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    描述 ：属性值 - 类型 K 单选
 */
public class AttrValueK implements AttrValue, ShowValue{
    public String id;          //单选ID
    public String name;        //单选Name
    public ArrayList<String> optionIds;   //单选下的多选的ID集合
    public ArrayList<String> optionNames; //单选下的多选的名称集合
    public boolean mustChooseChild;       //是否必填下面的多选 true:必填 false:不必填

    @Override
    public String toJsonStr() {

        // Without a selected id there is nothing to submit; TextUtils treats null and an empty id
        // alike here.
        if(TextUtils.isEmpty(id)){
            return "";
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            //判断多选是否不必填
            if(optionIds!=null && optionIds.size()>0){
                // Child ids are written only when present, e.g. id "3" with options ["a","b"]
                // gives {"id":"3","option":["a","b"]}.
                JSONArray optionArr = new JSONArray();
                for (String optionId:optionIds){
                    optionArr.put(optionId);
                }
                obj.put("option",optionArr);
            }else {
                //判断是否必填要选择多选项
                if(mustChooseChild){
                    // A selection that requires children but has none is incomplete, so the whole
                    // value serialises to an empty string.
                    return "";
                }
            }
            return obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String showContent() {
        String showStr = "";
        // Option names take precedence over the parent name and are joined with a full-width
        // comma, so ["x","y"] shows as x，y.
        if(optionNames!=null && optionNames.size()>0){
            for(int i=0;i<optionNames.size();i++){
                showStr += optionNames.get(i);
                if(i != optionNames.size()-1){
                    showStr += "，";
                }
            }
        }else {
            showStr = name;
        }
        return showStr;
    }
}
