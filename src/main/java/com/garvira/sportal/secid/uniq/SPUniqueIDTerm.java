/*
 * Holds one device's secure-ID session: server endpoint, device GUID and protection methods, plus
 * a broker-issued access token, key and expiry. fromBrokerJSON fills the token fields, isValidated
 * checks them, and cleanup clears them alone or together with the endpoint fields. storeCache and
 * loadCache persist only svr_host, svr_port, dev_guid and protection, as encrypted JSON under
 * "spuniqid.cache", so token fields never survive a reload.
 */
package com.garvira.sportal.secid.uniq;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.sportal.jni.SPLibBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPUniqueIDTerm {
	public static final String PROTECTION_FACE = "face";
	public static final String PROTECTION_GESTURE = "gesture";
	public static final String PROTECTION_VOICEPRINT = "voidprint";
	
	public String svr_host = "";
	public int

	svr_port = 443;
	public String dev_guid = "";
	public List<String> protection = new ArrayList<String>();

	public long ctime = 0;
	public long expires = 0;
	public String access_token = "";
	public String key = "";
	public String hint_text = "";
	
	public SPUniqueIDTerm() {
		cleanup(true);
	}

	private static String cacheFilepath() {
		String filepath = SPFileUtil.getSdCardPath() + "/Android/data/com.garvira.secid.unique/.cache";
		new File(filepath).getParentFile().mkdirs();
		return filepath;
	}
	
	private static String encryptCahce(String data, boolean enc) {
		// One call serves both directions, true on store and false on load; the key string embeds
		// the Wi-Fi MAC from SPNetUtil, so it changes whenever that value does.
		return SPLibBridge.encryptString(enc, data, "SPUniqueID_" + SPNetUtil.getWifiMac(null), "sm4");
	}
	
	public boolean isValidated() {
		// All three must hold; after cleanup ctime is 0, which fails the first test, and a token
		// is needed even when the times pass.
		return (ctime > 1500000000000L) && (expires > System.currentTimeMillis()) && !TextUtils.isEmpty(access_token);
	}

	/**
	 * With total false only the token fields reset, keeping endpoint, GUID and protection;
	 * hint_text is untouched either way.
	 */
	public void cleanup(boolean total) {
		if (total) {
			svr_host = "";
			svr_port = 443;
			dev_guid = "";
			protection = new ArrayList<String>();
		}
		ctime = 0;
		expires = 0;
		access_token = "";
		key = "";
	}

	public void loadCache(Context context) {
		JSONObject json = SPJSONUtil.parseObject(encryptCahce((String) SPFileUtil.readObject(context, "spuniqid.cache"), false));
		svr_host = json.optString("svr_host");
		svr_port = json.optInt("svr_port", 443);
		dev_guid = json.optString("dev_guid");
		protection = new ArrayList<String>();
		JSONArray plist = json.optJSONArray("protection");
		for (int i=0; (plist != null)&&(i < plist.length()); i++) {
			String p = plist.optString(i);
			if (!TextUtils.isEmpty(p))
				protection.add(p);
		}
	}
	
	public void storeCache(Context context) {
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "svr_host", svr_host);
		SPJSONUtil.put(json, "svr_port", svr_port);
		SPJSONUtil.put(json, "dev_guid", dev_guid);
		JSONArray plist = new JSONArray();
		for (String p : protection) {
			plist.put(p);
		}
		SPJSONUtil.put(json, "protection", plist);
		String jstr = encryptCahce(json.toString(), true);
		SPFileUtil.writeObject(context, "spuniqid.cache", jstr);
	}

	public void fromBrokerJSON(JSONObject json) {
        dev_guid = json.optString("dev_guid");
        access_token = json.optString("access_token");
        key = json.optString("encrypt_key");
        ctime = System.currentTimeMillis();
        // Seconds become milliseconds minus the offset, e.g. expires 1000 and time_offset 10 give
        // 990000; a missing expires yields 0 or less, which isValidated rejects.
        expires = json.optLong("expires") * 1000;
        expires -= json.optLong("time_offset") * 1000;
        hint_text = json.optString("hint_text");
	}
	
}
