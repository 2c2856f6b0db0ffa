package com.drarezo;

/** The WeChat pay settings the app sets at start-up (app id, app secret, partner id). */
public final class PaySDK {

    private static String weixin_appid;
    private static String weixin_appsecret;
    private static String weixin_partner_id;

    private PaySDK() {
    }

    public static String getWeixin_appid() {
        return weixin_appid;
    }

    public static void setWeixin_appid(String appid) {
        weixin_appid = appid;
    }

    public static String getWeixin_appsecret() {
        return weixin_appsecret;
    }

    public static void setWeixin_appsecret(String appsecret) {
        weixin_appsecret = appsecret;
    }

    public static String getWeixin_partner_id() {
        return weixin_partner_id;
    }

    public static void setWeixin_partner_id(String partnerId) {
        weixin_partner_id = partnerId;
    }
}
