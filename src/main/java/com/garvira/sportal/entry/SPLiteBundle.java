package com.garvira.sportal.entry;

import java.util.HashMap;

/** Named text values (login extras, "extra_*" settings). */
public class SPLiteBundle extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    /** The value, or "" when there is none. */
    public String getStr(String key) {
        String v = get(key);
        return v == null ? "" : v;
    }
}
