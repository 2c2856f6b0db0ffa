package com.garvira.sportal.entry;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An authentication server of the gateway. sub_type says how it authenticates: 0 password,
 * 5 certificate on a TF card, 9 SMS code, 12 token code, 14 e-mail code, 16 SecID token,
 * 19 code given with the login.
 */
public class SPAuthServerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id = 0;
    public int sub_id = 0;
    public int sub_type = 0;
    public String name = "";
    public String vcode_target = "";

    /** A null object gives the defaults (no server). */
    public static SPAuthServerInfo fromBrokerJSON(JSONObject json) {
        SPAuthServerInfo info = new SPAuthServerInfo();
        if (json != null) {
            info.id = json.optInt("id");
            info.sub_id = json.optInt("sub_id");
            info.sub_type = json.optInt("sub_type");
            info.name = json.optString("name");
            info.vcode_target = json.optString("vcode_target");
        }
        return info;
    }
}
