package com.garvira.sportal.entry;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

/** A gateway reply kept as text values; subclasses read their fields in onParsed. */
public class SPRESTRsp implements Serializable {
    private static final long serialVersionUID = 1L;

    protected SPLiteBundle data = new SPLiteBundle();

    public void parse(JSONObject json) {
        data.clear();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, json.optString(key));
        }
        onParsed();
    }

    protected void onParsed() {
    }
}
