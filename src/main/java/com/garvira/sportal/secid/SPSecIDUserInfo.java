/*
 * Holds a SecID user's session: server address, login tokens, one-time-code parameters, bound
 * contacts and devices, extra values and the external app list. fromJSON fills the object from a
 * JSON object. When an encrypted offline block is present, it decrypts the block with a key
 * derived from the guid argument, and the block's one-time-code values replace the plain ones.
 * toJSON writes back only the address, tokens, a few flags, the extras, the app list and, if
 * otp_offline is set, a newly encrypted offline block. Fields such as token_timeout or vcode_phone
 * are therefore lost in a round trip.
 */
package com.garvira.sportal.secid;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPPasswordPolicy;
import com.garvira.sportal.jni.SPLibBridge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SecID用户信息对象
 */
public class SPSecIDUserInfo implements Serializable {
	/** 请注意：移除类成员和类结构需要修改该ID号 */
	private static final long serialVersionUID = 1L;

	/** 服务器主机地址 */
	public String host;

	/** 服务器端口 */
	public int port;

	/** 登录用户名 */
	public String username;

	/** 登录用户凭证 */
	public String access_token;

	/** 刷新登录用户凭证 */
	public String refresh_token;

	/** 登录凭证的有效时间 */
	public int token_timeout;

	/** 登录凭证刷新返回码 */
	public int req_code;

	/** 参与挑战对比机器码 */
	public String otp_mask;

	/** 当前挑战码 */
	public String otp_key;

	/** 挑战码刷新周期，单位：秒 */
	public long otp_step;

	/** 挑战码位数 */
	public long otp_digits;

	/** 挑战码算法类型 */
	public String otp_algo;

	/** 挑战码起始时间与Epoch秒计时的偏差，单位：秒 */
	public long otp_offset;

	/** 挑战码有效期，即服务器签发有效期，单位：秒 */
	public long otp_expires;

	/** 签名公钥 */
	public String sid_pubkey;

	/** 备份密钥类型 */
	public int sid_backup;

	/** 绑定手机号 */
	public String vcode_phone;

	/** 绑定邮箱地址 */
	public String vcode_email;

	/** 远程验证码超时时间 */
	public int vcode_timeout;

	/** OTP离线挑战码使用标志 */
	public boolean otp_offline;

	/** SecID广播消息 */
	public String notice_msg;

	/** SecID用户名 */
	public String secid_uname;

	/** 手势密码解锁标志 */
	public boolean gesture;

	/** 可重置初始密码标志 */
	public boolean pass_resetable;

	/** 密码策略对象 */
	public SPPasswordPolicy pass_policy;

	/** 网络设备类型 */
	public int net_type;

	/** 启用设备信息采集标志 */
	public boolean gather_dev_feature;

	/** 临时授权密钥：无需保存 */
	public String password;

	/** 绑定智能硬件ID */
	public String its_id;

	/** 推送服务指针信息 */
	public String push_list;

	/** 绑定设备ID列表 */
	public String bind_dev_list;

	/** 外部应用列表对象 */
	public List<SPSecIDExtAppInfo> apps;

	/** 扩展参数 */
	public SPLiteBundle extras;

	/**
	 * 构造函数
	 */
	public SPSecIDUserInfo() {
		// These defaults hold only for objects built directly. fromJSON overwrites nearly all of
		// them, and host, username, the tokens and pass_policy stay null until it runs.
		this.token_timeout = 7200;
		this.req_code = 0;

		this.otp_key = "";
		this.otp_mask = "";
		this.otp_expires = 0L;
		this.otp_offset = 0L;
		this.otp_step = 30L;
		this.otp_digits = 6L;
		this.otp_algo = "sha1";

		this.sid_pubkey = "";
		this.sid_backup = 0;

		this.vcode_phone = "";
		this.vcode_email = "";
		this.vcode_timeout = 0;

		this.otp_offline = false;
		this.notice_msg = "";

		this.net_type = 0;
		this.gather_dev_feature = false;
		this.its_id = "";

		this.push_list = "";
		this.bind_dev_list = null;

		// Both are created here because fromJSON clears and refills them in place, and toJSON
		// iterates over both.
		this.extras = new SPLiteBundle();
		this.apps = new ArrayList<SPSecIDExtAppInfo>();
	}

	/**
	 * 从JSON解析构建一个对象
	 */
	public static SPSecIDUserInfo parse(JSONObject json, String guid) {
		SPSecIDUserInfo usrinfo = new SPSecIDUserInfo();
		usrinfo.fromJSON(json, guid);
		return usrinfo;
	}

	/**
	 * 从JSON解析构建一个对象
	 */
	public void fromJSON(JSONObject json, String guid) {
		// json must be non-null, since optString is called on it right away.
		this.host = json.optString("svr_host");
		// Unlike the other integers, which are parsed from their string form, the port goes
		// through SPJSONUtil.optInt with default 443 and bounds 1 and 65535.
		this.port = SPJSONUtil.optInt(json, "svr_port", 443, 1, 65535);
		this.username = json.optString("username");

		this.access_token = json.optString("access_token");
		this.refresh_token = json.optString("refresh_token");
		this.token_timeout = SPStringUtil.parseInt(json.optString("token_timeout"));
		this.secid_uname = json.optString("secid_uname");

		// Flags decode differently: gesture and password_resetable need a value above 0,
		// otp_offline needs any non-zero value, and gather_dev_feature needs exactly 1.
		this.gesture = SPStringUtil.parseInt(json.optString("gesture")) > 0;

		this.req_code = SPStringUtil.parseInt(json.optString("req_code"));

		this.vcode_phone = json.optString("vcode_phone");
		this.vcode_email = json.optString("vcode_email");
		this.vcode_timeout = json.optInt("vcode_timeout", 0);

		this.otp_key = json.optString("otp_key");
		this.otp_mask = json.optString("otp_mask");
		this.otp_expires = SPStringUtil.parseInt(json.optString("otp_expires"));
		this.otp_offset = SPStringUtil.parseLong(json.optString("otp_offset"));
		this.otp_step = SPStringUtil.parseLong(json.optString("otp_step"));
		this.otp_digits = SPStringUtil.parseInt(json.optString("otp_digits"));
		this.otp_algo = json.optString("otp_algo");
		this.otp_offline = SPStringUtil.parseInt(json.optString("otp_offline")) != 0;

		this.sid_pubkey = json.optString("secid_pubkey");
		this.sid_backup = SPStringUtil.parseInt(json.optString("secid_backup"));

		this.net_type = SPStringUtil.parseInt(json.optString("net_type"));
		this.gather_dev_feature = 1 == json.optInt("gather_dev_feature");
		this.its_id = json.optString("its_id");

		JSONArray pushes = json.optJSONArray("push_list");
		// A missing or non-array push_list or bind_dev_list is stored as the text [] instead of
		// null, so both fields always hold JSON array text after parsing.
		this.push_list = pushes != null ? pushes.toString () : "[]";

		JSONArray devs = json.optJSONArray("bind_dev_list");
		this.bind_dev_list = devs != null ? devs.toString () : "[]";

		// 扩展参数
		this.extras.clear();
		// Every top-level key starting with extra_ is copied as a string. extras was cleared just
		// before, so values from an earlier parse do not linger.
		Iterator<String> key = json.keys();
		while (key.hasNext()) {
			String name = key.next();
			if (name.startsWith("extra_")) {
				this.extras.put(name, json.optString(name));
			}
		}

		// 外部应用列表
		this.apps.clear();
		try {
			// getJSONArray throws when app_list is absent or not an array, and the catch then
			// leaves apps empty. A failure partway through keeps the apps already added. Entries
			// for which SPSecIDExtAppInfo.fromJSON returns null are skipped.
			JSONArray applist = json.getJSONArray("app_list");
			for (int i = 0; i < applist.length(); ++i) {
				SPSecIDExtAppInfo app;
				app = SPSecIDExtAppInfo.fromJSON(applist.getJSONObject(i));
				if (app != null) {
					this.apps.add(app);
				}
			}
		} catch (Exception ex) {
		}

		// 是否可重置初始密码
		this.pass_resetable = SPStringUtil.parseInt(json.optString("password_resetable")) > 0;

		this.pass_policy = SPPasswordPolicy.fromBrokerRsp(json.optJSONObject("password_policy"));

		this.notice_msg = json.optString("notice_msg");

		// 离线切换挑战码
		String blob = json.optString("__otp_offline__");
		// The offline block is handled last so its values replace the one-time-code fields and
		// gesture read above. Blocks of 32 characters or fewer are ignored.
		if (!TextUtils.isEmpty(blob) && blob.length() > 32) {
			// 离线挑战码数据格式
			// {
			//		"gesture":
			//		"otp_key":"334655"
			//		"otp_mask":
			//		"otp_expires":259200
			//		"otp_offset": 0
			//		"otp_algo":"sha1"
			//		"otp_step":30
			//		"otp_digits":6
			// }
			String pass = SPStringUtil.md5(guid);
			// The key is the MD5 text of guid, cut to its first 16 characters when longer. toJSON
			// uses the same derivation, so fromJSON must be given the same guid that toJSON was
			// given.
			if (pass != null && pass.length() > 16) {
				pass = pass.substring(0, 16);
			}

			// The block goes to encryptString with false, the counterpart of the true call in
			// toJSON. The parsed result replaces json, so every read below comes from the offline
			// data.
			json = SPJSONUtil.parseObject(SPLibBridge.encryptString(false, blob, pass, "sm4"));
			this.gesture = SPStringUtil.parseInt(json.optString("gesture")) > 0;
			this.otp_key = json.optString("otp_key");
			this.otp_mask = json.optString("otp_mask");
			this.otp_expires = SPStringUtil.parseInt(json.optString("otp_expires"));
			this.otp_offset = SPStringUtil.parseLong(json.optString("otp_offset"));
			this.otp_step = SPStringUtil.parseLong(json.optString("otp_step"));
			this.otp_digits = SPStringUtil.parseInt(json.optString("otp_digits"));
			this.otp_algo = json.optString("otp_algo");
			// otp_offline is forced to true whatever the block contains, so a later toJSON writes
			// the block again.
			this.otp_offline = true;
		}
	}

	/**
	 * 转换成JSON对象
	 */
	public JSONObject toJSON(String guid) {
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "svr_host", this.host);
		SPJSONUtil.put(json, "svr_port", String.valueOf(this.port));
		SPJSONUtil.put(json, "username", this.username);
		SPJSONUtil.put(json, "access_token", this.access_token);
		SPJSONUtil.put(json, "refresh_token", this.refresh_token);
		SPJSONUtil.put(json, "secid_uname", this.secid_uname != null ? this.secid_uname : "");
		SPJSONUtil.put(json, "gather_dev_feature", this.gather_dev_feature ? "1" : "0");
		SPJSONUtil.put(json, "its_id", this.its_id);

		// 扩展数据
		try {
			// Extras are written at the top level under their own names, so keys starting with
			// extra_ are picked up again by fromJSON. An exception stops the loop silently.
			Set<String> keys = this.extras.keySet();
			for (String key : keys) {
				SPJSONUtil.put(json, key, this.extras.getStr(key));
			}
		} catch (Exception ex) {
		}

		// 外部应用列表
		try {
			JSONArray applist = new JSONArray();
			for (SPSecIDExtAppInfo app : this.apps) {
				JSONObject entry = app.toJSON();
				applist.put(entry);
			}
			json.put("app_list", applist);
		} catch (Exception ex) {
		}

		// 离线切换挑战码
		if (this.otp_offline) {
			// 离线挑战码数据格式
			// {
			//		"gesture":
			//		"otp_key":"334655"
			//		"otp_mask":
			//		"otp_expires":259200
			//		"otp_offset": 0
			//		"otp_algo":"sha1"
			//		"otp_step":30
			//		"otp_digits":6
			// }
			JSONObject otp = new JSONObject();
			// The one-time-code values and gesture are written only inside this block, as strings,
			// so without otp_offline they are not written at all.
			SPJSONUtil.put(otp, "gesture", this.gesture ? "1" : "0");
			SPJSONUtil.put(otp, "otp_key", this.otp_key);
			SPJSONUtil.put(otp, "otp_mask", this.otp_mask);
			SPJSONUtil.put(otp, "otp_expires", String.valueOf(this.otp_expires));
			SPJSONUtil.put(otp, "otp_offset", String.valueOf(this.otp_offset));
			SPJSONUtil.put(otp, "otp_step", String.valueOf(this.otp_step));
			SPJSONUtil.put(otp, "otp_digits", String.valueOf(this.otp_digits));
			SPJSONUtil.put(otp, "otp_algo", this.otp_algo);
			SPJSONUtil.put(otp, "otp_offline", "1");

			// Uses the same guid-derived key as fromJSON, so the block must be read back with the
			// same guid.
			String pass = SPStringUtil.md5(guid);
			if (pass != null && pass.length() > 16) {
				pass = pass.substring(0, 16);
			}

			String blob = SPLibBridge.encryptString(true, otp.toString(), pass, "sm4");
			SPJSONUtil.put(json, "__otp_offline__", blob);
		}

		return json;
	}
};
