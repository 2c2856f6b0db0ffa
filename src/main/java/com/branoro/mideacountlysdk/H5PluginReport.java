package com.branoro.mideacountlysdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an H5 page's call of a native plugin as an H5 action: action_type is the plugin
 * action, and the call's arguments go along as action_args.
 */
final class H5PluginReport {

    private H5PluginReport() {
    }

    static void execute(String action, JSONArray args) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("action_type", action);
            extra.put("action_args", args == null ? "[]" : args.toString());
        } catch (JSONException ignored) {
        }
        Countly.sharedInstance().h5Action(extra.toString());
    }
}
