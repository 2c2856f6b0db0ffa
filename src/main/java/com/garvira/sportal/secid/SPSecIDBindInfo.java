/*
 * Describes a saved SecID binding: server address, app settings and the bound account. parseBackup
 * turns a JSON array string into a list, and buildBackup turns a list back into a JSON array by
 * calling the private toJSON on each entry, so together they define the backup format. Numeric
 * fields are stored as strings in that format.
 */
package com.garvira.sportal.secid;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPSecIDBindInfo {

	// 服务器信息
	public String svr_host;
	public int svr_port;
	public String uid;
	
	// 应用信息
	public String appid;
	public String app_name;
	public String icon_name;
	public int type;
	public String auth_hint;
	public String bind_hint;
	public int bind_uname;
	public int bind_passw;
	public String bind_data;
	public String bind_policy;
	
	// 绑定信息
	public String account_name = "";
	public String account_pass = "";
	
	public String save_time = "";
	
	public SPSecIDBindInfo() {
		
	}
	
	public static List<SPSecIDBindInfo> parseBackup(String str) {
		List<SPSecIDBindInfo> binds = new ArrayList<SPSecIDBindInfo>();
		JSONArray bindList = SPJSONUtil.parseArray(str);
		// Each array element becomes one entry, in array order; an empty array gives an empty
		// list.
		for (int i = 0; i < bindList.length(); i++) {
			JSONObject json = bindList.optJSONObject(i);
			SPSecIDBindInfo bind = new SPSecIDBindInfo();
			bind.svr_host = json.optString("svr_host");
			// The port goes through SPJSONUtil.optInt with 443 as the default and 1 and 65535 as
			// bounds, unlike the other numbers, which are parsed from their string form.
			bind.svr_port = SPJSONUtil.optInt(json, "svr_port", 443, 1, 65535);
			bind.uid    = json.optString("uid");
			bind.appid  = json.optString("appid");
			bind.app_name  = json.optString("app_name");
			bind.icon_name = json.optString("icon_name");
			bind.type   = SPStringUtil.parseInt(json.optString("type"));
			bind.auth_hint  = json.optString("auth_hint");
			bind.bind_hint  = json.optString("bind_hint");
			// These were written with putStr, so they are read as strings and then parsed.
			bind.bind_uname = SPStringUtil.parseInt(json.optString("bind_uname"));
			bind.bind_passw = SPStringUtil.parseInt(json.optString("bind_passw"));
			bind.bind_data  = json.optString("bind_data");
			bind.bind_policy = json.optString("bind_policy");
			bind.account_name = json.optString("account_name");
			bind.account_pass = json.optString("account_pass");
			bind.save_time  = json.optString("save_time");
			binds.add(bind);
		}
		return binds;
	}
	
	public static JSONArray buildBackup(List<SPSecIDBindInfo> binds) {
		JSONArray bindList = new JSONArray();
		for (SPSecIDBindInfo b : binds) {
			bindList.put(b.toJSON());
		}
		return bindList;
	}
	
	/**
	 * Key names here have to match the ones parseBackup reads, since both sides describe the same
	 * backup layout.
	 */
	private JSONObject toJSON() {
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "svr_host", svr_host);
		SPJSONUtil.putStr(json, "svr_port", svr_port);
		SPJSONUtil.put(json, "uid", uid);
		SPJSONUtil.put(json, "appid", appid);
		SPJSONUtil.put(json, "app_name", app_name);
		SPJSONUtil.put(json, "icon_name", icon_name);
		SPJSONUtil.putStr(json, "type", type);
		SPJSONUtil.put(json, "auth_hint", auth_hint);
		SPJSONUtil.put(json, "bind_hint", bind_hint);
		SPJSONUtil.putStr(json, "bind_uname", bind_uname);
		SPJSONUtil.putStr(json, "bind_passw", bind_passw);
		SPJSONUtil.put(json, "bind_policy", bind_policy);
		SPJSONUtil.put(json, "account_name", account_name);
		SPJSONUtil.put(json, "account_pass", account_pass);
		SPJSONUtil.put(json, "save_time", save_time);
		return json;
	}
}
