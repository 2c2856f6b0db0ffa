package com.garvira.sportal.entry;

import com.garvira.comm.net.SPIPCIDR;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tunnel interface the gateway assigns: its address, DNS servers and routes (each a start
 * address and a netmask or end address). routeList is the route table built from them.
 */
public class SPNCIFConfigInfo {
    public String ipaddr = "";
    public String[] dns = new String[0];
    public List<String[]> routes = new ArrayList<>();
    public List<SPIPCIDR> routeList = new ArrayList<>();
    /** True when the gateway sends no routes, so they are made from the service list. */
    public boolean routeAuto = true;

    public static SPNCIFConfigInfo fromJSON(JSONObject json) {
        SPNCIFConfigInfo info = new SPNCIFConfigInfo();
        info.ipaddr = json.optString("ipaddr");
        JSONArray dns = json.optJSONArray("dns");
        info.dns = new String[dns == null ? 0 : dns.length()];
        for (int i = 0; i < info.dns.length; i++) info.dns[i] = dns.optString(i);
        JSONArray routes = json.optJSONArray("routes");
        for (int i = 0; routes != null && i < routes.length(); i++) {
            String[] r = routes.optString(i).split("/");
            if (r.length == 2) info.routes.add(new String[]{r[0].trim(), r[1].trim()});
        }
        info.routeAuto = info.routes.isEmpty();
        return info;
    }
}
