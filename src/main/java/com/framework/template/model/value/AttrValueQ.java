/*
 * Serialises a list of initialisation check results into a JSON array of objects holding
 * spotDetailId, status and message; it offers no display text.
 */
package com.framework.template.model.value;

import com.framework.template.model.init.InitDataV;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对象初始化值
 */
 public class AttrValueQ implements AttrValue,ShowValue {

    public ArrayList<InitDataV> datas;

    @Override
    public String toJsonStr() {

        JSONArray partsArr = new JSONArray();
        if (datas != null && datas.size() > 0) {
            for (InitDataV data : datas) {
                JSONObject object = new JSONObject();
                // Exceptions are caught per entry, so a failing entry is skipped while the rest
                // are still written.
                try {
                    object.put("spotDetailId", data.spotDetailId);
                    // A normal entry maps to "0", and any other to "1".
                    object.put("status", data.statusNormal ? "0" : "1");
                    object.put("message", data.message);
                    partsArr.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // No data gives "[]", never an empty string.
        return partsArr.toString();
    }

    @Override
    public String showContent() {
        return null;
    }
}
