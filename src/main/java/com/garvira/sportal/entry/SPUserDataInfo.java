/*
 * Collects what the gateway broker returns for a signed-in user: identity, gateway version, tuning
 * flags, a parsed SPUserPolicy, host-to-IP mappings and the offered services. fromBrokerJSON
 * builds a fresh instance from one response, feeding each "ip host" entry through addIPHost and
 * splitting services into two lists by their access value. Missing keys fall back to 0 or the
 * empty string through the opt getters.
 */
package com.garvira.sportal.entry;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 用户信息类 */
public class SPUserDataInfo implements Serializable {
    private static final long serialVersionUID = 5947365848437806608L;

    public String vpn_ip = "";
    public String gateway_version = ""; // gateway version
    public String userpass        = "";
    public int    needsBind      = 0;  // 是否需要绑定
    public String machineid      = "";
    public int    compress       = 0;
    public long   deviceTime     = 0;   // 当前设备时间
    public int    eid            = 0;   // enterid
    public int    uid            = 0;   // userid
    public String username       = "";
    public String userDomain     = "";  // 当前用户的域(管理域)
    public int    userExpires    = 0;   // 在线超期时间
    public int    rdpOptimize    = 0;   // RDP优化功能
    public boolean noBlockHeaderEnabled = true; // 是否启用tlv头不阻塞udp通道
    public String smxAlgCipher   = "";
    ///policy
    public SPUserPolicy          policy  = new SPUserPolicy(); // 用户策略
    public SPAppInfo             pkg_appinfo = null; // for app third-part sdk
    public List<IPHost>        iphosts = new ArrayList<>();
    public List<SPLoadItem>    loads = new ArrayList<>();
    public List<SPServiceInfo> proxySvcList = new ArrayList<>();
    public List<SPServiceInfo> ncSvcList = new ArrayList<>();

    /** 添加主机映射，同名主机(忽略大小写)已存在时不重复添加 */
    public void addIPHost(String host, String ip) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip) || ip.equals("0.0.0.0"))
            return;
        for (IPHost iphost : iphosts) {
            // The first mapping for a host wins; a later one with the same name in any letter case
            // is ignored, even with a different ip.
            if (iphost.host.equalsIgnoreCase(host)) {
                return;
            }
        }
        iphosts.add(new IPHost(ip, host));
    }

    public static SPUserDataInfo fromBrokerJSON(JSONObject jobj) {
        SPUserDataInfo userdata = new SPUserDataInfo();
        userdata.needsBind  = jobj.optInt("hostbind_needs"); // 是否需要绑定
        userdata.eid        = jobj.optInt("eid");       // enterid
        userdata.uid        = jobj.optInt("uid");       // userid
        userdata.userDomain = jobj.optString("domain");    // 当前用户的域(管理域)
        userdata.username   = jobj.optString("username");
        userdata.gateway_version = jobj.optString("gateway_version");

        //优化参数
        userdata.compress   = jobj.optInt("compress");
        userdata.rdpOptimize= jobj.optInt("rdp_optimize");
        // Only the value 1 turns this off; a missing key reads 0 and keeps it true.
        userdata.noBlockHeaderEnabled = 1!=jobj.optInt("tunnel_block_tlv");
        userdata.smxAlgCipher = jobj.optString("sslsmx_alg_cipher");  // "RSA-SM4-SHA1", sslsmx_alg_cipher

        //用户策路参数 "policy" 等
        userdata.policy = SPUserPolicy.fromBrokerJSON(jobj);

        // 每项格式: "ip host"
        JSONArray jarr = jobj.optJSONArray("iphosts");
        for (int i=0; jarr!=null&&i<jarr.length(); i++) {
            try {
                String[] ss = jarr.optString(i).split(" ");
                userdata.addIPHost(ss[1], ss[0]);
            } catch (Exception e) {}
        }//End for
        jarr = jobj.optJSONArray("services");
        for (int i = 0; jarr != null && i < jarr.length(); ++i) {
            SPServiceInfo e = SPServiceInfo.fromBrokerJSON(jarr.optJSONObject(i));
            // Services with access 1 go to ncSvcList; every other value lands in proxySvcList.
            if (e.access==1) {
                userdata.ncSvcList.add(e);
            } else {
                userdata.proxySvcList.add(e);
            }
        }//End for
        return userdata;
    }

};
