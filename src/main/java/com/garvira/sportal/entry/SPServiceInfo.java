package com.garvira.sportal.entry;

import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPJSONUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * A service the user may reach through the gateway: an address range and ports. access 1 means
 * through the device-wide tunnel (NC), anything else through the app's proxy.
 */
public class SPServiceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id = 0;
    public String name = "";
    public int access = 0;
    public String ip = "";
    public long ip_start = 0;
    public long ip_end = 0;
    public String port = "";

    /** "ip" is an address, a range a-b or a network a/n. */
    public static SPServiceInfo fromBrokerJSON(JSONObject json) {
        SPServiceInfo svc = new SPServiceInfo();
        if (json == null) return svc;
        svc.id = json.optInt("id");
        svc.name = json.optString("name");
        svc.access = json.optInt("access");
        svc.ip = json.optString("ip");
        svc.port = json.optString("port");
        List<SPIPRange> ranges = SPIPUtil.ipRulesToPool(svc.ip, "|").combine().getIPRanges();
        if (!ranges.isEmpty()) {
            svc.ip_start = ranges.get(0).start;
            svc.ip_end = ranges.get(ranges.size() - 1).end;
        }
        return svc;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        SPJSONUtil.putStr(json, "id", id);
        SPJSONUtil.put(json, "name", name);
        SPJSONUtil.putStr(json, "access", access);
        SPJSONUtil.put(json, "ip_start", SPIPUtil.longToIP(ip_start));
        SPJSONUtil.put(json, "ip_end", SPIPUtil.longToIP(ip_end));
        SPJSONUtil.put(json, "port", port);
        return json;
    }

    @Override
    public String toString() {
        return name + "[" + SPIPUtil.longToIP(ip_start) + "-" + SPIPUtil.longToIP(ip_end) + ":" + port + "]";
    }
}
