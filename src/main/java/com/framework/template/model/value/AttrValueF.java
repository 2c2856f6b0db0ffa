/*
 * Plain evaluation choice with an optional note, submitted as JSON only when it is complete.
 */
package com.framework.template.model.value;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通评价
 */

public class AttrValueF implements AttrValue {
    public String evaluate; //评价
    public String evaluateName; //评价名称
    public boolean mustFillMessage; //是否必须填写备注
    public String message; //评价说明

    @Override
    public String toJsonStr() {
        if (TextUtils.isEmpty(this.evaluate)) {
            return "";
        }
        // When a note is required but missing, the value counts as unfilled and an empty string is
        // returned.
        if (this.mustFillMessage && TextUtils.isEmpty(this.message)) {
            return "";
        }
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("evaluate", evaluate);
            // The note is sent only when mustFillMessage is set; otherwise an empty string
            // replaces any text that was typed.
            jobj.put("message", mustFillMessage ? message : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }
}
