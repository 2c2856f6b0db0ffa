/*
 * Id and value pair submitted as a JSON object and displayed by its value.
 */
package com.framework.template.model.value;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板类型：B
 */
public class AttrValueB implements AttrValue, ShowValue {
    public String id;
    public String value;

    @Override
    public String toJsonStr() {
        // An empty id means nothing was chosen, so nothing is submitted even if value is set.
        if (TextUtils.isEmpty(this.id)) {
            return "";
        }
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", id);
            // A null value removes the value key instead of writing null, so only id is sent.
            jobj.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    @Override
    public String showContent() {
        return TextUtils.isEmpty(this.value) ? "" : this.value;
    }
}
