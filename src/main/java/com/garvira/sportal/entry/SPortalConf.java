/*
 * Reads the app's bundled sportal.conf once and keeps it as a process-wide configuration: gateway
 * address and SNI, single sign-on settings, preset credentials, an app policy and any extra_ keys.
 * load reads the asset, decrypts it with SPTripleDes when it is not plaintext, loads it into
 * Properties and hands that to parse, which applies the fallbacks between keys. Every later load
 * call returns the same cached instance.
 */
package com.garvira.sportal.entry;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.PLog;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPTripleDes;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Properties;

//sportal.conf 文件解析
public class SPortalConf  implements Serializable {
    private static final long serialVersionUID = -613667851121344149L;
    public static final String KEY_APP_IDENTIFY = "app_identify";
    public static final String KEY_VPN_HOST = "vpn_host";
    public static final String KEY_VPN_PORT = "vpn_port";
    public static final String KEY_VPN_SNI  = "vpn_sni";
    public static final String KEY_VPN_IP_FIXED = "vpn_ip_fixed";
    public static final String KEY_AUTH_EMARK  = "auth_emark";
    public static final String KEY_AUTH_SERVER = "auth_server";
    public static final String KEY_AUTH_NAME = "auth_name";
    public static final String KEY_AUTH_MODE = "auth_mode";
    public static final String KEY_AUTH_AUTOLOGIN = "auth_autologin";
    public static final String KEY_AUTH_SIGN_METHOD = "auth_sign_method";
    public static final String KEY_AUTH_USERNAME = "auth_username";
    public static final String KEY_AUTH_PASSWORD = "auth_password";
    public static final String KEY_AUTH_CERT = "auth_cert";
    public static final String KEY_AUTH_CERT_PASS = "auth_cert_pass";
    public static final String KEY_SKY_MOBILE = "sky_mobile";
    public static final String KEY_SNI_POLICY = "sni_policy";
    public static final String KEY_SDCARD_PIN = "sdcard_pin";
    public static final String KEY_APP_POLICY = "app_policy";

    /**
     * Set once by load and never reset, so the first result, even the default-valued one left
     * after a failure, is what every caller gets.
     */
    private static SPortalConf _instance = null;

    public String  app_identify  = "";
    ////SSL VPN网关信息
    public String  vpn_host   = "";
    public int     vpn_port   = 443;
    public String  vpn_sni    = "";
    public boolean vpn_ip_fixed = false;
    //////////////////////
    public String  auth_server = "";
    public String  auth_emark  = "";
    public int     auth_mode   = 0;
    public boolean auth_autologin = false;
    public String  auth_username = "";
    public String  auth_password = "";
    public String  sdcard_pin="";
    public String  auth_sign_method = "";
    //////////////////////
    public String  app_policy   = "{}";
    //////////////////////
    public boolean sky_mobile   = false;
    //////////////////////
    public SPLiteBundle extras = new SPLiteBundle();

    public SPortalConf() {
    }

    /** 解析文件 assets/sportal.conf 的配置文件内容，更新当前文件实例 */
    public static synchronized SPortalConf load(Context ctx)
    {
        // The synchronized null check makes sure the asset is read only once even with concurrent
        // callers.
        if (_instance==null) {
            try {
                Properties prop = new Properties();
                String txt = SPFileUtil.readAssetsText(ctx, "sportal.conf");
                // 不含明文配置项时视为加密内容
                if (txt.indexOf(KEY_VPN_HOST + "=") == -1) {
                    txt = SPTripleDes.decrypt(txt);
                }
                // getBytes uses the platform charset and the reader decodes UTF-8; on Android both
                // are UTF-8.
                byte[] buff = txt.getBytes();
                prop.load(new InputStreamReader(new ByteArrayInputStream(buff), "UTF-8"));
                _instance = parse(prop);
            } catch (Exception ex) {
                // Any failure, from a missing asset to a bad decryption, leaves a default
                // instance: port 443, empty host and app_policy "{}".
                _instance = new SPortalConf();
            }
        }
        return _instance;
    }

    /** 解析配置属性，返回新的配置实例 */
    public static SPortalConf parse(Properties prop)
    {
        if (prop == null)  return null;
        SPortalConf sconf = new SPortalConf();
        sconf.app_identify  = prop.getProperty(KEY_APP_IDENTIFY, "").trim();
        sconf.vpn_host = prop.getProperty(KEY_VPN_HOST, "").trim(); //VPN网关域名
        sconf.vpn_port = SPStringUtil.propOptInt(prop, KEY_VPN_PORT, 443);
        sconf.vpn_sni  = prop.getProperty(KEY_VPN_SNI,"").trim();
        sconf.auth_emark= prop.getProperty(KEY_AUTH_EMARK, "").trim(); //企业标识
        // Only the exact text 1, after trimming, marks the address as fixed.
        sconf.vpn_ip_fixed = prop.getProperty(KEY_VPN_IP_FIXED, "").trim().equals("1");
        // SNI falls back to the enterprise mark when vpn_sni is empty.
        if (TextUtils.isEmpty(sconf.vpn_sni)) {
            sconf.vpn_sni  = sconf.auth_emark;
        }
        // auth_name wins over auth_server; auth_server is read only when auth_name is empty.
        sconf.auth_server = prop.getProperty(KEY_AUTH_NAME, "").trim(); //单点认证服务器域名
        if (sconf.auth_server.length() < 1)
            sconf.auth_server= prop.getProperty(KEY_AUTH_SERVER, "").trim();
        sconf.auth_mode = SPStringUtil.propOptInt(prop, KEY_AUTH_MODE, 0); //单点认证模式 0,不进行单点认证
        sconf.auth_autologin = SPStringUtil.propOptInt(prop, KEY_AUTH_AUTOLOGIN, 0) !=0; //是否自动登录
        sconf.auth_username = prop.getProperty(KEY_AUTH_USERNAME,"").trim();
        sconf.sky_mobile= SPStringUtil.propOptInt(prop, KEY_SKY_MOBILE, 0) !=0;
        // Without auth_username the auth_cert value fills the username and auth_cert_pass the
        // password; passwords are not trimmed, so surrounding spaces are kept.
        if (TextUtils.isEmpty(sconf.auth_username)) {
            sconf.auth_username = prop.getProperty(KEY_AUTH_CERT,"").trim();
            sconf.auth_password = prop.getProperty(KEY_AUTH_CERT_PASS,"");
        } else {
            sconf.auth_password = prop.getProperty(KEY_AUTH_PASSWORD,"");
        }
        sconf.sdcard_pin = prop.getProperty(KEY_SDCARD_PIN,"").trim();
        sconf.auth_sign_method= prop.getProperty(KEY_AUTH_SIGN_METHOD,"").trim();
        ////
        sconf.app_policy = prop.getProperty(KEY_APP_POLICY, "").trim();
        // 非JSON形式时按Base64解码
        if (!TextUtils.isEmpty(sconf.app_policy) && !(sconf.app_policy.startsWith("{") && sconf.app_policy.endsWith("}"))) {
            try {
                sconf.app_policy = new String(Base64.decode(sconf.app_policy, Base64.NO_WRAP));
                PLog.i("sportal.conf policy: %s", sconf.app_policy);
            } catch (Exception ex) {}
        }
        ////
        for (Object key : prop.keySet()) {
            String skey = key.toString();
            if (skey.startsWith("extra_")) {
                sconf.extras.put(skey, prop.getProperty(skey, "").trim());
            }
        }
        return sconf;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("SPortalConf[");
        buf.append("app_idname=").append(this.app_identify);
        buf.append(", vpn_host=").append(this.vpn_host);
        buf.append(", vpn_port=").append(this.vpn_port);
        buf.append(", auth_emark=").append(this.auth_emark);
        buf.append(", auth_server=").append(this.auth_server);
        buf.append(", auth_mode=").append(this.auth_mode);
        buf.append(", auth_autologin=").append(this.auth_autologin);
        buf.append(", auth_username=").append(this.auth_username);
        // The password shows as ****** only when set; other values, including sdcard_pin, are
        // printed as they are.
        buf.append(", auth_password=").append(TextUtils.isEmpty(this.auth_password) ? "" : "******");
        buf.append(", sdcard_pin=").append(this.sdcard_pin);
        buf.append(", auth_sign_method=").append(this.auth_sign_method);
        buf.append(", app_policy=").append(this.app_policy);
        buf.append("]");
        return buf.toString();
    }

}
