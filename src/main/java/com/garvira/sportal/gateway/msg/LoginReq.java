package com.garvira.sportal.gateway.msg;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** The login message ("sac_login"): auth server, user, password or code, and extras. */
public class LoginReq extends GatewayReq {

    public LoginReq(SPAuthServerInfo authsvr, String username, String password, String vcode, String vpnHost,
                    SPLiteBundle extras) {
        super("sac_login");
        JSONObject json = SPJSONUtil.parseObject(makeLoginJSon(authsvr.id, authsvr.sub_id, authsvr.sub_type,
                username, password, vpnHost, false, "", extras));
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, json.optString(key));
        }
        data.put("vcode", vcode == null ? "" : vcode);
    }

    /**
     * The login as JSON text, kept so the session can log in again by itself (the core library's
     * renew, and SPNCService when the gateway reports the session gone). renew asks the gateway
     * to keep the session of ticket.
     */
    public static String makeLoginJSon(int authId, int authSubId, int authType, String username, String password,
                                       String vpnHost, boolean renew, String ticket, SPLiteBundle extras) {
        JSONObject json = new JSONObject();
        SPJSONUtil.putStr(json, "auth_id", authId);
        SPJSONUtil.putStr(json, "auth_sub_id", authSubId);
        SPJSONUtil.putStr(json, "auth_type", authType);
        SPJSONUtil.put(json, "username", username);
        SPJSONUtil.put(json, "password", password);
        SPJSONUtil.put(json, "vpn_host", vpnHost);
        SPJSONUtil.put(json, "renew", renew ? "1" : "0");
        SPJSONUtil.put(json, "ticket", ticket);
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                SPJSONUtil.put(json, e.getKey(), e.getValue());
            }
        }
        return json.toString();
    }
}
