/*
 * Multi-selection of AttrValueC entries, submitted as a JSON array of their id, value, userType
 * and type, and displayed as their values joined by full-width commas.
 */
package com.framework.template.model.value;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板类型：E
 */

public class AttrValueE implements AttrValue, ShowValue {
    public ArrayList<AttrValueC> values;

    @Override
    public String toJsonStr() {
        if (this.values != null && this.values.size() > 0) {
            JSONArray jarr = new JSONArray();
            try {
                // Unlike AttrValueC.toJsonStr, entries with an empty id are still written here,
                // and count and workState are left out.
                for (AttrValueC str : this.values) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", str.id);
                    obj.put("value", str.value);
                    obj.put("userType", str.userType);
                    obj.put("type", str.type);
                    jarr.put(obj);
                }
                // If any put throws, the catch falls through to the empty-string return and the
                // whole array is dropped.
                return jarr.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public String showContent() {
        String str = "";
        if (this.values != null && this.values.size() > 0) {
            for (AttrValueC c : this.values) {
                // A null value is appended as the text null by string concatenation.
                str += (c.value + "，");
            }
            if (str.length() > 0) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }
}
