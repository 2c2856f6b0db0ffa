/*
 * Holds one app's SecID metadata, binding settings and locally bound account. parse builds an
 * instance from a server JSON object, and toJSON writes the same keys back, with type, bind_uname
 * and bind_passw written as strings. The account fields, db_json, save_time, the bitmap and
 * icon_need_update keep their defaults in parse and are left out of toJSON.
 */
package com.garvira.sportal.secid;

import android.graphics.Bitmap;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPPasswordPolicy;

import java.io.Serializable;

import org.json.JSONObject;

public class SPSecIDAppInfo implements Serializable {

	private static final long serialVersionUID = 45671234L;
	
	// 仅认证
	public static final int SECID_APP_TYPE_AUTH = 0;
	// 需要绑定
	public static final int SECID_APP_TYPE_BIND = 1;
	
	// 不需要绑定
	public static final int SECID_APP_BIND_NONE   = 0;
	// 使用主账号绑定
	public static final int SECID_APP_BIND_MASTER = 1;
	// 使用应用自定义绑定
	public static final int SECID_APP_BIND_CUSTOM = 2;
	
	// App信息
	public String appid;
	public String name;
	public String sid;
	public String icon;
	public String db_json;
	public int type;
	public String auth_hint;
	public String bind_hint;
	public int bind_uname;
	public int bind_passw;
	public SPPasswordPolicy bind_passw_policy = new SPPasswordPolicy();
	
	public Bitmap app_bitmap = null;
	
	// 绑定的用户名/密码
	public String account_name = "";
	public String account_pass = "";
	
	public String save_time; // 保存时间
	
	public boolean icon_need_update = true;
	
	public SPSecIDAppInfo() {
		
	}
	
	public static SPSecIDAppInfo parse(JSONObject json) {
		SPSecIDAppInfo app = new SPSecIDAppInfo();
		app.appid  = json.optString("app_id");
		app.name   = json.optString("name");
		app.sid    = json.optString("sid");
		app.icon   = json.optString("icon");
		// type is read as text and then parsed, matching the string form toJSON writes; a missing
		// key passes an empty string to SPStringUtil.parseInt.
		app.type   = SPStringUtil.parseInt(json.optString("type"));
		app.auth_hint = json.optString("auth_hint");
		app.bind_hint = json.optString("bind_hint");
		// optInt also accepts numeric strings, so the string values toJSON writes read back as the
		// same numbers; a missing key yields 0.
		app.bind_uname = json.optInt("bind_uname");
		app.bind_passw = json.optInt("bind_passw");
		// Replaces the default policy object with whatever fromBrokerRsp builds, including when
		// the key is absent.
		app.bind_passw_policy = SPPasswordPolicy.fromBrokerRsp(json.optJSONObject("bind_passw_policy"));
		return app;
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "app_id", appid);
		SPJSONUtil.put(json, "name", name);
		SPJSONUtil.put(json, "sid",  sid);
		SPJSONUtil.put(json, "icon", icon);
		SPJSONUtil.put(json, "type", String.valueOf(type));
		SPJSONUtil.put(json, "auth_hint", auth_hint);
		SPJSONUtil.put(json, "bind_hint", bind_hint);
		SPJSONUtil.put(json, "bind_uname", String.valueOf(bind_uname));
		SPJSONUtil.put(json, "bind_passw", String.valueOf(bind_passw));
		SPJSONUtil.put(json, "bind_passw_policy", bind_passw_policy.toJSON());
		return json;
	}
}
