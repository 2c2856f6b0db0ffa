/*
 * Holds the runtime state of one virtual network interface: gateway host and port, interface
 * address, MTU, lifecycle status, creation time, DNS servers, routes and up/down byte counters.
 * clone takes a snapshot into a new object, clear puts every field back to the same defaults the
 * field initializers use, and toJSON renders the state as a report with the numeric status turned
 * into text. The byte counters are AtomicLong so they can be updated from other threads while the
 * object is shared.
 */
package com.garvira.sportal.entry;

import com.garvira.comm.net.SPIPRouteItem;
import com.garvira.comm.utils.SPJSONUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/** 虚拟网卡信息 */
public class SPTunStatus {
    public String vpn_host = "";   // vpn网关域名
    public int  vpn_port  = 443;   // vpn网关端口号
    public String ipaddr  = ""; // 虚拟网卡地址
    public int    mtu     = 1400;
    public int    status  = 0;   // 0,未执行(已停止); 1,正在执行; 2,已执行(已启动); 3,出错
    public long   ctime   = 0;   // 创建时间
    public List<String>       dns = new ArrayList<>(); // Array<string>
    public List<SPIPRouteItem> routes = new ArrayList<>();
    public boolean routeAuto=true; // 是否自动计算的路由表
    public AtomicLong bytesUp = new AtomicLong(0);
    public AtomicLong bytesDown= new AtomicLong(0);

    public SPTunStatus() {}

    @Override
    public SPTunStatus clone() {
        SPTunStatus that = new SPTunStatus();
        that.vpn_host = vpn_host;
        that.vpn_port = vpn_port;
        that.ipaddr = ipaddr;
        that.mtu = mtu;
        that.status = status;
        that.ctime  = ctime;
        // New lists are filled with the same elements, so the route item objects are shared with
        // the source while the lists themselves are independent.
        that.dns.addAll(this.dns);
        that.routes.addAll(this.routes);
        that.routeAuto = routeAuto;
        // Counters are copied by value, so later traffic counted on the source does not change the
        // snapshot.
        that.bytesUp.set(bytesUp.get());
        that.bytesDown.set(bytesDown.get());
        return that;
    }

    public void clear() {
        vpn_host = "";
        vpn_port = 443;
        ipaddr = "";
        mtu = 1400;
        status = 0;
        ctime  = 0;
        dns.clear();
        routes.clear();
        routeAuto = true;
        bytesUp.set(0);
        bytesDown.set(0);
    }

    /**
     * Only 1 and 2 count as running; 0, 3 (error) and any other value report stopped.
     */
    public boolean isStoped() {
        return status != 1 && status != 2;
    }

    public JSONObject toJSON() {
        JSONObject jobj = new JSONObject();
        SPJSONUtil.put(jobj, "vpn_host", vpn_host);
        SPJSONUtil.putStr(jobj, "vpn_port", vpn_port);
        SPJSONUtil.put(jobj, "utun_ip", ipaddr);
        SPJSONUtil.putStr(jobj, "mtu", mtu);
        switch (status) {
            case 1: SPJSONUtil.put(jobj, "status", "connecting"); break;
            case 2: SPJSONUtil.put(jobj, "status", "connected"); break;
            case 3: SPJSONUtil.put(jobj, "status", "error"); break;
            // Any code other than 1, 2 or 3, including the default 0, reads as disconnected.
            default: SPJSONUtil.put(jobj, "status", "disconnected"); break;
        }
        SPJSONUtil.putStr(jobj, "mtu", mtu);
        // ctime is taken as epoch milliseconds and printed in the device time zone; the default 0
        // prints the epoch instant.
        SPJSONUtil.put(jobj, "ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(ctime)));
        JSONArray jdns = new JSONArray();
        for (String dn : dns) jdns.put(dn);
        SPJSONUtil.put(jobj, "dns", jdns);
        JSONArray jroutes = new JSONArray();
        for (SPIPRouteItem r: routes) {
            jroutes.put(r.network + "/" + r.mask);
        }
        SPJSONUtil.put(jobj, "routes", jroutes);
        SPJSONUtil.put(jobj, "route_auto", routeAuto? "YES":"NO");
        SPJSONUtil.putStr(jobj, "bytes_up", bytesUp.get());
        SPJSONUtil.putStr(jobj, "bytes_down", bytesDown.get());
        return jobj;
    }

};//End tunStat
