package com.garvira.sportal.entry;

import com.garvira.comm.utils.SPJSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/** Rules a new password must meet. */
public class SPPasswordPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    public int minLength = 0;
    public int maxLength = 0;
    public boolean needDigit = false;
    public boolean needLetter = false;
    public boolean needSymbol = false;

    /** A null object gives no rules. */
    public static SPPasswordPolicy fromBrokerRsp(JSONObject json) {
        SPPasswordPolicy p = new SPPasswordPolicy();
        if (json != null) {
            p.minLength = json.optInt("min_length");
            p.maxLength = json.optInt("max_length");
            p.needDigit = json.optInt("need_digit") > 0;
            p.needLetter = json.optInt("need_letter") > 0;
            p.needSymbol = json.optInt("need_symbol") > 0;
        }
        return p;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        SPJSONUtil.putStr(json, "min_length", minLength);
        SPJSONUtil.putStr(json, "max_length", maxLength);
        SPJSONUtil.put(json, "need_digit", needDigit ? "1" : "0");
        SPJSONUtil.put(json, "need_letter", needLetter ? "1" : "0");
        SPJSONUtil.put(json, "need_symbol", needSymbol ? "1" : "0");
        return json;
    }
}
