/*
 * Holds one login profile (VPN host and port, auth server, credentials, auto-login and second-step
 * fields) that can be filled from an SPortalConf. It is persisted as a single JSON string passed
 * through SPTripleDes and kept under key auth_data in the private sportal SharedPreferences. store
 * and load mirror each other over the same nine keys, so a field added to one must be added to the
 * other.
 */
package com.garvira.sportal.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPTripleDes;
import com.garvira.sportal.entry.SPortalConf;

import org.json.JSONObject;

public class SPAuthRecord {

    public String   vpn_host    = "";
    public int      vpn_port    = 443;
    public String   auth_server = "";
    public boolean  auto_login  = false;
    public int      qrcode_flag = 0;

    public String   username    = "";
    public String   password    = "";

    public String   second_authname = "";
    public String   second_uname    = "";


    /**
     * Copies the connection and credential fields from the config and resets qrcode_flag to 0;
     * second_authname and second_uname keep their previous values. Returns this so calls can be
     * chained.
     */
    public SPAuthRecord fromConfig(SPortalConf conf) {
        vpn_host    = conf.vpn_host;
        vpn_port    = conf.vpn_port;
        auto_login  = conf.auth_autologin;
        auth_server = conf.auth_server;
        username    = conf.auth_username;
        password    = conf.auth_password;
        qrcode_flag = 0;
        return this;
    }

    public void store(Context ctx) {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "vpn_host", vpn_host);
        SPJSONUtil.put(json, "vpn_port", vpn_port);
        // auto_login is written as the string "1" or "0"; load reads it back with optInt, which in
        // org.json converts a numeric string, so "1" becomes true.
        SPJSONUtil.put(json, "auto_login", auto_login ? "1" : "0");
        SPJSONUtil.put(json, "qrcode_flag", qrcode_flag);
        SPJSONUtil.put(json, "auth_server", auth_server);
        SPJSONUtil.put(json, "username", username);
        SPJSONUtil.put(json, "password", password);
        SPJSONUtil.put(json, "second_authname",second_authname);
        SPJSONUtil.put(json, "second_uname", second_uname);
        String text = SPTripleDes.encrypt(json.toString());
        SharedPreferences sp = ctx.getSharedPreferences("sportal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("auth_data", text);
        editor.apply();
    }

    public void load(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("sportal", Context.MODE_PRIVATE);
        String text = sp.getString("auth_data", "");
        text = SPTripleDes.decrypt(text);
        JSONObject json = SPJSONUtil.parseObject(text);
        vpn_host    = json.optString("vpn_host");
        // Missing keys fall back to empty strings, 0 or false, except vpn_port, which defaults to
        // 443 like the field initializer.
        vpn_port    = json.optInt("vpn_port", 443);
        auth_server = json.optString("auth_server");
        username    = json.optString("username");
        password    = json.optString("password");
        auto_login  = json.optInt("auto_login") == 1;
        qrcode_flag = json.optInt("qrcode_flag");
        second_uname    = json.optString("second_uname");
        second_authname = json.optString("second_authname");
    }
}
