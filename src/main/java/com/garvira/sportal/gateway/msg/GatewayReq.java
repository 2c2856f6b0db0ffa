package com.garvira.sportal.gateway.msg;

import com.garvira.comm.utils.SPJSONUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * A message to the gateway: its id ("sac_login", "secid_refresh_token", ...), the session ticket
 * and named values (text or JSON objects).
 */
public class GatewayReq {
    public String msgid = "";
    public String ticket_str = "";
    public final Data data = new Data();

    /** The message's values, by name. */
    public static class Data extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        /** Adds every property as text; null adds nothing. */
        public void putProperties(Properties props) {
            if (props == null) return;
            for (String name : props.stringPropertyNames()) {
                put(name, props.getProperty(name));
            }
        }
    }

    /** flags is kept for the message header; no flag is defined yet, callers pass 0. */
    public int flags;

    public GatewayReq(int flags) {
        this.flags = flags;
    }

    public GatewayReq(String msgid) {
        this(0);
        this.msgid = msgid;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "msgid", msgid);
        SPJSONUtil.put(json, "ticket", ticket_str);
        SPJSONUtil.putStr(json, "flags", flags);
        JSONObject values = new JSONObject();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            SPJSONUtil.put(values, e.getKey(), e.getValue());
        }
        SPJSONUtil.put(json, "data", values);
        return json;
    }
}
