package com.garvira.sportal.entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the gateway says about itself before login: its auth servers and SSL settings. */
public class SPPortalInfo {
    public List<SPAuthServerInfo> authServers = new ArrayList<>();
    public boolean smxCertEnable = false;
    public String smxAlgCipher = "";
    public String smxContainer = "";
    public String smxApp = "";
    public boolean vpnIPFixed = false;

    public static SPPortalInfo fromBrokerJSON(JSONObject json) {
        SPPortalInfo info = new SPPortalInfo();
        JSONArray servers = json.optJSONArray("auth_servers");
        for (int i = 0; servers != null && i < servers.length(); i++) {
            info.authServers.add(SPAuthServerInfo.fromBrokerJSON(servers.optJSONObject(i)));
        }
        info.smxCertEnable = json.optInt("sslsmx_cert_enable") > 0;
        info.smxAlgCipher = json.optString("sslsmx_alg_cipher");
        info.smxContainer = json.optString("sslsmx_container");
        info.smxApp = json.optString("sslsmx_app");
        info.vpnIPFixed = json.optInt("vpn_ip_fixed") > 0;
        return info;
    }
}
