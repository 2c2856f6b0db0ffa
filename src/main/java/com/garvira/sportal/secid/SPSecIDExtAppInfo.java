package com.garvira.sportal.secid;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/** An outside app listed in the SecID user data: the user can open it from the SecID app. */
public class SPSecIDExtAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appid = "";
    public String name = "";
    public String pkgname = "";
    public String icon = "";

    /** Null for an entry without an app id. */
    public static SPSecIDExtAppInfo fromJSON(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("app_id"))) return null;
        SPSecIDExtAppInfo app = new SPSecIDExtAppInfo();
        app.appid = json.optString("app_id");
        app.name = json.optString("name");
        app.pkgname = json.optString("pkgname");
        app.icon = json.optString("icon");
        return app;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "app_id", appid);
        SPJSONUtil.put(json, "name", name);
        SPJSONUtil.put(json, "pkgname", pkgname);
        SPJSONUtil.put(json, "icon", icon);
        return json;
    }
}
