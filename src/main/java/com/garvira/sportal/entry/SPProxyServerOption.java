package com.garvira.sportal.entry;

import com.garvira.comm.utils.SPJSONUtil;

import java.util.Properties;

import org.json.JSONObject;

/** Which proxy protocols the local proxy serves, and its optional user and password. */
public class SPProxyServerOption {
    public boolean noSocks5 = false;
    public boolean noSocks4 = false;
    public boolean noHttp = false;
    public boolean noBypass = false;
    public boolean authenEnable = false;
    public String authenUser = "";
    public String authenPass = "";

    public SPProxyServerOption initialize() {
        noSocks5 = noSocks4 = noHttp = noBypass = authenEnable = false;
        authenUser = authenPass = "";
        return this;
    }

    /** The login properties proxy_no_socks5, ..., proxy_authen_pass; "1", "true" and "yes" count as set. */
    public SPProxyServerOption fromProperties(Properties p) {
        noSocks5 = flag(p, "proxy_no_socks5", noSocks5);
        noSocks4 = flag(p, "proxy_no_socks4", noSocks4);
        noHttp = flag(p, "proxy_no_http", noHttp);
        noBypass = flag(p, "proxy_no_bypass", noBypass);
        authenEnable = flag(p, "proxy_authen_enable", authenEnable);
        authenUser = p.getProperty("proxy_authen_user", authenUser);
        authenPass = p.getProperty("proxy_authen_pass", authenPass);
        return this;
    }

    private static boolean flag(Properties p, String key, boolean def) {
        String v = p.getProperty(key);
        if (v == null) return def;
        v = v.trim();
        return v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "no_socks5", noSocks5 ? "1" : "0");
        SPJSONUtil.put(json, "no_socks4", noSocks4 ? "1" : "0");
        SPJSONUtil.put(json, "no_http", noHttp ? "1" : "0");
        SPJSONUtil.put(json, "no_bypass", noBypass ? "1" : "0");
        SPJSONUtil.put(json, "authen_enable", authenEnable ? "1" : "0");
        SPJSONUtil.put(json, "authen_user", authenUser);
        SPJSONUtil.put(json, "authen_pass", authenPass);
        return json;
    }
}
