/*
 * Holds the process-wide portal session: the VPN endpoint, credentials, the cached user and user
 * data, and pushes them to the native layer through SPLibBridge. instance() creates the single
 * session lazily, and its constructor runs init. init loads the config, then either discards or
 * restores the file caches depending on whether the app pack time matches the stored one, and
 * finally calls resetSessionData. setLogin and setUserdata change the cached state and then call
 * resetSessionData. persist writes or reads four private cache files and records the pack time in
 * shared preferences.
 */
package com.garvira.sportal.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvira.comm.net.SPInetAddress;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.comm.utils.SPTripleDes;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPProxyServerOption;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.LoginReq;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class PortalSession {
    private static final String CACHE_LOGIN     = "sp_cache_login";
    private static final String CACHE_AUTHSVR   = "sp_cache_authsvr";
    private static final String CACHE_ME        = "sp_cache_me";
    private static final String CACHE_USERDAT   = "sp_cache_userdata";
    /**
     * Passed to SPLibBridge.setBypass on every resetSessionData with a logged-in user, so changes
     * to these lists apply at the next reset.
     */
    public static List<String> bypassPkgNames = new ArrayList<>();
    public static List<SPInetAddress> bypassAddresses = new ArrayList<>();
    /**
     * When true, resetSessionData sends net_hook_enable and vspace_enable as "0" whatever the user
     * data says.
     */
    public static AtomicBoolean hookDisabled = new AtomicBoolean(false);
    public static String hwaddr = "00-00-00-00-00-00";
    public static SPProxyServerOption proxyServerOption = new SPProxyServerOption();
    /**
     * When true, persist deletes the four cache files instead of reading or writing them, and does
     * not update the stored build time.
     */
    public static boolean disablePersist = false;
    private static PortalSession _instance;
    /**
     * The VPN endpoint is static and shared. It is saved in the login cache file and restored from
     * it by persist.
     */
    private static String vpn_host = "";
    private static int vpn_port = 443;
    private static String vpn_sni = "";
    private static boolean vpn_ip_fixed = false;
    private Context _context;
    public String username = "";
    public String password = "";
    public SPPortalInfo portalInfo = new SPPortalInfo();
    public SPAuthServerInfo authsvr = new SPAuthServerInfo(); // cached authsvr info
    public String app_identify = "";
    public GatewayReq loginBrokerReq = null;
    /**
     * A separate instance from the one started by IPHostCacheDoer.startService; flushIPHost
     * flushes through this one once per call, with no repeat cycle.
     */
    private IPHostCacheDoer _iphostCache;
    private SPLiteBundle _loginExtras;   // cached login extras
    private SPUserInfo _me = new SPUserInfo();  // cached me info
    private SPUserDataInfo _userdata = new SPUserDataInfo();    // cached user-data

    private PortalSession(Context context) {
        // With an empty host and force false, this call changes nothing, so the statics keep their
        // initial values.
        setVpnAddress("", 443, null);
        _iphostCache = new IPHostCacheDoer();
        loginBrokerReq = null;
        init(context);
    }

    /**
     * The context is used only when the session is first created; later calls return the existing
     * session and ignore the argument.
     */
    public static synchronized PortalSession instance(Context context) {
        if (_instance != null) {
            return _instance;
        }
        _instance = new PortalSession(context);
        return _instance;
    }

    public static PortalSession restore(Context context) {
        PortalSession ref = PortalSession.instance(context);
        ref.resetSessionData();
        return ref;
    }

    private void init(Context context) {
        // Runs only once. If the context is null, _context stays unset and persist then does
        // nothing.
        if (context == null || _context != null)
            return;

        _context = context.getApplicationContext();
        SPNetUtil.isNetworkAvailable(_context);
        hwaddr = SPNetUtil.getWifiMac(_context);
        SPDeviceUtil.getDeviceInfo(_context);

        final long pkgtime = SPSystemUtil.getAppPackTime(_context);
        // A stored time different from the current one, including the default 0 on first run,
        // deletes the caches without restoring them. Matching positive times restore them through
        // persist(false). If both times are 0, neither branch runs.
        if (_context.getSharedPreferences("sportal", Context.MODE_PRIVATE)
                .getLong("app_build_time", 0x0) != pkgtime) {
            // 如果已经更新过新版本，则删除缓存
            SPFileUtil.deletePrivateFile(_context, CACHE_LOGIN);
            SPFileUtil.deletePrivateFile(_context, CACHE_AUTHSVR);
            SPFileUtil.deletePrivateFile(_context, CACHE_ME);
            SPFileUtil.deletePrivateFile(_context, CACHE_USERDAT);
        } else if (pkgtime > 0) {
            persist(false);
        }

        // 读取默认Portal配置信息
        SPortalConf config = SPortalConf.load(_context);
        app_identify = config.app_identify;

        // The config host overrides the restored one. The port changes only when the config port
        // is not 443, so a restored 8443 with a config value of 443 stays 8443.
        if (!TextUtils.isEmpty(config.vpn_host)) {
            vpn_host = config.vpn_host;
            if (config.vpn_port != 443) vpn_port = config.vpn_port;
            vpn_sni = config.vpn_sni;
            vpn_ip_fixed = config.vpn_ip_fixed;
            SPLibBridge.setVpnAddress(vpn_host, vpn_port, vpn_sni, vpn_ip_fixed);
        }

        resetSessionData();
    }

    public static String vpnHost() { return vpn_host; }

    public static int vpnPort() { return vpn_port; }

    public static String vpnSNI() { return vpn_sni; }

    public boolean isLogin() {
        return _me.uid > 0;
    }

    public static void setVpnAddress(String host, int port, String sni) {
        setVpnAddress(host, port, sni, false);
    }

    public static void setVpnAddress(String host, int port, String sni, boolean force) {
        setVpnAddress(host, port, sni, force, false);
    }

    /**
     * Updates only when port > 0, the host is non-empty, and the host, port or sni differs from
     * the stored one. Otherwise the bridge is called only when force is true. fixed is passed to
     * the bridge but is not stored in vpn_ip_fixed.
     */
    public static void setVpnAddress(String host, int port, String sni, boolean force, boolean fixed) {
        if (port > 0 && !TextUtils.isEmpty(host) &&
                (!SPStringUtil.equals(vpn_host, host) || vpn_port != port
                        || !SPStringUtil.equals(vpn_sni, sni))) {
            vpn_host = TextUtils.isEmpty(host) ? "" : host;
            vpn_port = port;
            vpn_sni = sni;
            SPLibBridge.setVpnAddress(vpn_host, vpn_port, vpn_sni, fixed);
        } else if (force) {
            SPLibBridge.setVpnAddress(vpn_host, vpn_port, vpn_sni, fixed);
        }
    }

    /**
     * A null userinfo logs out: it resets _me to a fresh SPUserInfo, empties the host and service
     * lists, and resets the native state. Both paths write the caches. The login path does not
     * call resetSessionData.
     */
    public void setLogin(SPUserInfo userinfo, SPLiteBundle extras) {
        loginBrokerReq = null;
        if (userinfo != null) {
            // A null extras becomes an empty bundle, which makeLoginJSon later passes to LoginReq.
            _loginExtras = (extras == null) ? new SPLiteBundle() : extras;
            _me.copyFrom(userinfo);
        } else {
            _me.copyFrom(new SPUserInfo());
            _userdata.iphosts.clear();
            _userdata.proxySvcList.clear();
            _userdata.ncSvcList.clear();
            this.resetSessionData();
        }
        this.persist(true);
    }

    public SPUserInfo me() {
        return _me;
    }

    public SPUserDataInfo userdata() {
        return _userdata;
    }

    public void setUserdata(SPUserDataInfo userdat) {
        _userdata = userdat == null ? new SPUserDataInfo() : userdat;
        // The fixed-IP flag is taken from portalInfo here, overwriting any value restored from the
        // login cache.
        vpn_ip_fixed = portalInfo.vpnIPFixed;
        this.resetSessionData();
    }

    public boolean isTunnelEnable() {
        return SPLibBridge.isTunnelEnabled();
    }

    public boolean setTunnelEnable(boolean enable) {
        // Returns the requested flag, not the bridge result. The bridge result decides whether NC
        // starts or stops, which happens only when the policy enables per-app NC and at least one
        // NC service exists.
        boolean b = SPLibBridge.setTunnelEnabled(enable);
        // 多功能网络通道
        if (_userdata.policy.pkgappNCEnable && _userdata.ncSvcList.size() > 0) {
            SPNCServiceManagement.startOrStopNC(_context, b, true, true);
        }
        return enable;
    }

    public void resetSessionData() {
        // Only a user with a positive uid is pushed to the native layer. Anything else clears the
        // native user data.
        if (_me.uid > 0) {
            Properties usrinfo = new Properties();
            usrinfo.put("eid", String.valueOf(_me.eid));
            usrinfo.put("username", _me.username);
            usrinfo.put("auth_type", String.valueOf(_me.authsvr.sub_type));
            usrinfo.put("ticket", _me.ticketstr);
            // If the user carries no auth JSON, it is rebuilt from the cached credentials and auth
            // server.
            if (TextUtils.isEmpty(_me.authJStr))
                usrinfo.put("login_json", makeLoginJSon());
            else
                usrinfo.put("login_json", _me.authJStr);

            // The flag is inverted: noBlockHeaderEnabled true sends "0".
            usrinfo.put("tunnel_block_tlv", _userdata.noBlockHeaderEnabled ? "0" : "1");
            usrinfo.put("sslsmx_cipher", _userdata.smxAlgCipher);

            if (hookDisabled.get()) {
                // 阻断网络/vpn模块
                usrinfo.put("net_hook_enable", "0");
                usrinfo.put("vspace_enable", "0");
            } else {
                // Hooking is turned on only when at least one proxy service exists.
                usrinfo.put("net_hook_enable", _userdata.proxySvcList.size() > 0 ? "1" : "0");
                usrinfo.put("vspace_enable", _userdata.policy.vspaceEnable ? "1" : "0");
            }

            SPLibBridge.setBypass(bypassAddresses, bypassPkgNames); // 设置旁路地址与包名
            // Proxy services come first, then NC services, in one list for the bridge.
            List<SPServiceInfo> svcList = new ArrayList<>();
            svcList.addAll(_userdata.proxySvcList);
            svcList.addAll(_userdata.ncSvcList);
            SPLibBridge.setUserData(_me.uid, usrinfo, svcList,
                    _userdata.iphosts, _userdata.policy, _userdata.loads,
                    PortalSession.proxyServerOption);

            this.flushIPHost();
        } else {
            // reset to original states
            new Thread() {
                public void run() {
                    SPLibBridge.setUserData(0, null, null, null, null, null, null);
                }
            }.start();
        }
    }

    /**
     * Returns an empty string when no user is logged in.
     */
    public String makeLoginJSon() {
        return _me.uid > 0 ? LoginReq.makeLoginJSon(
                authsvr.id, authsvr.sub_id, authsvr.sub_type,
                username, password, vpn_host, true, _me.ticketstr, _loginExtras
        ) : "";
    }

    public void flushIPHost() {
        _iphostCache.flushCache(_userdata.iphosts);
    }

    /**
     * Order matters: NC is stopped first, then setLogin(null) writes the blank state to the
     * caches, and finally those files are deleted.
     */
    public void cleanup() {
        // 停止NC
        SPNCServiceManagement.stopNC(_context);
        // 清除用户对象与内存缓存
        setLogin(null, null);
        // 删除其所有相关的文件缓存
        this.deletePersistence();
    }

    /**
     * Failures to delete are ignored, so a missing file does not stop the others from being
     * removed.
     */
    private void deletePersistence() {
        try {
            _context.deleteFile(CACHE_LOGIN);
            _context.deleteFile(CACHE_AUTHSVR);
            _context.deleteFile(CACHE_ME);
            _context.deleteFile(CACHE_USERDAT);
        } catch (Exception ignored) {
        }
    }

    /**
     * write true saves the current state to the cache files. write false loads the state from them
     * and applies it to the bridge.
     */
    private void persist(boolean write) {
        if (_context == null) return;

        if (disablePersist) {
            this.deletePersistence();
        } else {
            if (write) {
                Properties login = new Properties();
                login.put("vpn_host", vpn_host);
                // Stored as an Integer and read back with propOptInt, which falls back to 443 if
                // the value is missing.
                login.put("vpn_port", vpn_port);
                login.put("vpn_sni", vpn_sni == null ? "" : vpn_sni);
                login.put("vpn_ip_fixed", vpn_ip_fixed ? "1" : "0");
                // Credentials are stored encrypted with SPTripleDes and decrypted when read.
                login.put("username", SPTripleDes.encrypt(username));
                login.put("password", SPTripleDes.encrypt(password));
                SPFileUtil.writeObject(_context, CACHE_LOGIN, login);
                SPFileUtil.writeObject(_context, CACHE_AUTHSVR, authsvr);
                // extra is not written to the cache file
                JSONObject extra = _me.extra;
                // Cleared only for the write and then put back, so the in-memory user keeps its
                // extra.
                _me.extra = null;
                SPFileUtil.writeObject(_context, CACHE_ME, _me);
                _me.extra = extra;
                SPFileUtil.writeObject(_context, CACHE_USERDAT, _userdata);
            } else {
                Properties login = (Properties) SPFileUtil.readObject(_context, CACHE_LOGIN);
                if (login == null) {
                    login = new Properties();
                }
                vpn_host = login.getProperty("vpn_host", "");
                vpn_port = SPStringUtil.propOptInt(login, "vpn_port", 443);
                vpn_sni = login.getProperty("vpn_sni", "");
                vpn_ip_fixed = login.getProperty("vpn_ip_fixed", "").equals("1");
                SPLibBridge.setVpnAddress(vpn_host, vpn_port, vpn_sni, vpn_ip_fixed);
                username = SPTripleDes.decrypt(login.getProperty("username", ""));
                password = SPTripleDes.decrypt(login.getProperty("password", ""));

                // A missing or unreadable file gives a fresh object. _me.authsvr is then pointed
                // at this same instance.
                authsvr = (SPAuthServerInfo) SPFileUtil.readObject(_context, CACHE_AUTHSVR);
                if (authsvr == null) {
                    authsvr = new SPAuthServerInfo();
                }
                _me = (SPUserInfo) SPFileUtil.readObject(_context, CACHE_ME);
                if (_me == null) {
                    _me = new SPUserInfo();
                }
                _me.authsvr = authsvr;
                SPUserDataInfo userdat = (SPUserDataInfo) SPFileUtil.readObject(_context, CACHE_USERDAT);
                // setUserdata also calls resetSessionData, so a restore pushes the loaded user to
                // the native layer. It also replaces vpn_ip_fixed with portalInfo's flag.
                setUserdata(userdat == null ? new SPUserDataInfo() : userdat);
            }
            // 更新为最新的编译日期
            SharedPreferences.Editor sp = _context.getSharedPreferences("sportal", Context.MODE_PRIVATE).edit();
            // Recording the current pack time after a read or write lets the next init restore the
            // caches instead of deleting them.
            sp.putLong("app_build_time", SPSystemUtil.getAppPackTime(_context)).apply();
        }
    }
}
