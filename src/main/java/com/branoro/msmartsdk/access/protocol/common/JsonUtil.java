/*
 * Converts JSON strings to maps and maps to JSON objects, and builds two small fixed-shape request
 * objects. convertJsonToMap returns only the entries of the nested "status" object of a JSON
 * string, and convertMapToJson copies a map into a new JSONObject. Every method is static and
 * shares no state beyond its key constants. Each method catches JSONException, prints its stack
 * trace, and returns null or whatever it built so far rather than throwing.
 */
package com.branoro.msmartsdk.access.protocol.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String DEVICE_SUB_TYPE = "deviceSubType";
    private static final String DEVICE_ID = "deviceID";
    private static final String STATUS = "status";
    private static final String DEVICE_TYPE = "deviceType";


    /**
     * Convert Json To Map
     *
     * @param json : designated json String
     * @return : Map
     */
    public static Map<String, Object> convertJsonToMap(String json) {

        try {
            // A null or empty string returns null before parsing, the same result as a JSON
            // without a "status" key or a parse failure.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            //String的信息转成Json
            JSONObject jsonObj = new JSONObject(json);
            //提取出status结构
            if (jsonObj.has(STATUS)) {
                // getJSONObject throws JSONException when "status" is not an object; the catch
                // below then makes the method return null.
                JSONObject statusJson = jsonObj.getJSONObject(STATUS);
                Iterator<String> sIterator = statusJson.keys();
                Map<String, Object> map = new HashMap<String, Object>();
                while (sIterator.hasNext()) {
                    String key = sIterator.next();
                    // Only the top-level keys of "status" are copied, and values keep their
                    // org.json types; e.g. {"status":{"power":"on","temp":26}} gives {power=on,
                    // temp=26}, where 26 stays an Integer.
                    Object value = statusJson.get(key);
                    map.put(key, value);
                }
                return map;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Convert Map To Json
     *
     * @param map : designated Map
     * @return : JsonObject
     */
    public static JSONObject convertMapToJson(Map map) {
        try {
            JSONObject json = new JSONObject();
            // A null map yields an empty JSONObject, not null.
            if (map != null) {
                Set<String> set = map.keySet();
                // The map is raw, so its keys must be Strings for this loop to run.
                for (String key : set) {
                    Object value = map.get(key);
                    // org.json rejects NaN or infinite doubles with JSONException, which makes the
                    // whole method return null instead of a partial object.
                    json.put(key, value);
                }
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Convert LuaDevice To Json
     *
     * @param subType : deviceSubType
     */
    public static JSONObject convertLuaDeviceToDeviceinfoJson(String subType) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null subType gives an empty
            // object.
            json.put(DEVICE_SUB_TYPE, subType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Get Query Json For Query Command
     */
    public static JSONObject getQueryJson() {
        JSONObject queryObj = null;
        try {
            queryObj = new JSONObject();
            // The query carries one fixed text value under "userInfo" and nothing else.
            queryObj.put("userInfo", "用户自定义区域，暂时为空，后续有场景再增加");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return queryObj;
    }
}
