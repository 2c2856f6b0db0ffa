package com.garvira.comm.utils;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * org.json without checked exceptions: puts that cannot fail the caller and parsers that give an
 * empty object or array for text that is not JSON.
 */
public class SPJSONUtil {

    public static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** A number put as its decimal text. */
    public static JSONObject putStr(JSONObject json, String key, long value) {
        return put(json, key, String.valueOf(value));
    }

    /**
     * Parses the text up to its last '}' (the core library's reply buffers are padded with NUL
     * bytes). Anything that is not a JSON object gives an empty object, never null.
     */
    public static JSONObject parseObject(String text) {
        try {
            if (text != null) {
                int end = text.lastIndexOf('}');
                if (end >= 0) return new JSONObject(text.substring(0, end + 1));
            }
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }

    public static JSONArray parseArray(String text) {
        try {
            if (text != null) {
                int end = text.lastIndexOf(']');
                if (end >= 0) return new JSONArray(text.substring(0, end + 1));
            }
        } catch (Exception ignored) {
        }
        return new JSONArray();
    }

    /** The int under key (a number or numeric text); def when missing or outside min..max. */
    public static int optInt(JSONObject json, String key, int def, int min, int max) {
        int v = json.optInt(key, def);
        return (v < min || v > max) ? def : v;
    }

    public static String toString(JSONObject json) {
        return json == null ? "null" : json.toString();
    }

    public static JSONObject propertiesToObject(Properties props) {
        JSONObject json = new JSONObject();
        for (String name : props.stringPropertyNames()) {
            put(json, name, props.getProperty(name));
        }
        return json;
    }
}
