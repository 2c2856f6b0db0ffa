/*
 * Identifies a SecID login by server host, port and username, and turns that identity into a key
 * string, a JSON object and an ordering. key() and compareTo() read only those three fields. The
 * password, offline, gesture and time-offset fields are carried on the object, but fromJSON and
 * toJSON do not handle them.
 */
package com.garvira.sportal.secid;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * SecID认证用户唯一标识
 * <br>该标识由服务网关、登录用户名唯一定义
 */
public class SPSecIDUID implements Comparable<SPSecIDUID>, Serializable {
	/** 请注意：修改类结构需要修改版本号 */
	private static final long serialVersionUID = -3921280537275948407L;

	/** SecID服务器主机地址 */
	public String svr_host;

	/** SecID服务器端口 */
	public int svr_port;

	/** 登录用户名 */
	public String username;

	/** 认证登录用户密码 */
	public String upass;

	/** 是否为离线认证账号 */
	public boolean otp_offline;

	/** 是否启用手势密码验证 */
	public boolean gesture_enable;

	/** 本地时间与服务器时间偏差 */
	public long offset_time;

	/**
	 * 构造空的唯一用户标识
	 */
	public SPSecIDUID() {
		// With an empty username and host, key() returns an empty string until both are set.
		this("", "", 443);
	}

	/**
	 * 构造唯一用户标识，指定必须的参数
	 */
	public SPSecIDUID(String usr, String host, int port) {
		this.offset_time = 0;
		this.upass = "";

		this.username = usr;
		this.svr_host = host;
		this.svr_port = port;
	}

	/**
	 * 获取用户唯一标识字符串，由用户名、服务器地址、服务器端口通过@:组合而成：
	 * <pre>
	 * {username}@{svr_host}:{svr_port}
	 * </pre>
	 *
	 * @return 如果输入有问题，返回空字符串
	 */
	public String key() {
		// Any missing part gives an empty key rather than a partial one. A port of 0 or below also
		// counts as missing.
		if (TextUtils.isEmpty(this.username) || TextUtils.isEmpty(this.svr_host) || this.svr_port < 1) {
			return "";
		}

		StringBuilder b = new StringBuilder();
		b.append(this.username).append("@");
		b.append(this.svr_host).append(":").append(this.svr_port);
		return b.toString();
	}

	@Override
	public SPSecIDUID clone() {
		// Only the three identity fields are copied. The other fields get constructor values, so
		// upass becomes an empty string and offset_time becomes 0.
		SPSecIDUID that = new SPSecIDUID(this.username, this.svr_host, this.svr_port);
		return that;
	}

	/*
	 * 对象比较算法：依次比较svr_host,username,svr_port
	 * 0表示相等，正数表示前者大于后者，负数表示前者小于后者。
	 */
	@Override
	public int compareTo(SPSecIDUID that) {
		// Stays -1 when any host or username on either side is null, so such objects never compare
		// equal, not even to themselves.
		int ret = -1;
		if (this.svr_host != null && this.username != null &&
				that.svr_host != null && that.username != null) {
			ret = this.svr_host.compareTo(that.svr_host);
			if (ret == 0) {
				ret = this.username.compareTo(that.username);
				if (ret == 0) {
					if (this.svr_port < that.svr_port) {
						ret = -1;
					}
					else if (this.svr_port == that.svr_port) {
						ret = 0;
					}
					else {
						ret = 1;
					}
				}
			}
		}

		return ret;
	}

	//从JSON序列化对象
	public static SPSecIDUID fromJSON(JSONObject json) {
		SPSecIDUID iduid = null;
		// A null argument returns null rather than an empty identity.
		if (json != null) {
			iduid = new SPSecIDUID();
			iduid.svr_host = json.optString("svr_host");
			iduid.svr_port = SPJSONUtil.optInt(json, "svr_port", 443, 1, 65535);
			iduid.username = json.optString("username");
		}
		return iduid;
	}

	//转换成JSON对象
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "svr_host", this.svr_host);
		SPJSONUtil.putStr(json, "svr_port", this.svr_port);
		SPJSONUtil.put(json, "username", this.username);
		return json;
	}
}
