/*
 * Bridges Java callers to a native command interface. Each operation builds a JSON object of
 * parameters and sends it one of two ways: straight to LibSecurePortal.nativeExeCmd, which writes
 * its reply into a caller-supplied byte buffer, or over a loopback TCP socket to the local proxy
 * port as a length-prefixed JSON-RPC 2.0 request. initLibrary starts a background thread that
 * loads native libraries, sends device and storage details, sets the log level, registers
 * certificate fingerprints from an asset and then flushes queued loopback calls. Loopback calls
 * made before the proxy reports a port go into a shared synchronized list, which
 * performPendingTasks replays later. Several setters detect the main thread and move their native
 * call onto a new thread there, so they return before the command runs.
 */
package com.garvira.sportal.jni;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.PLog;
import com.garvira.comm.SPLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.app.SPOEM;
import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.net.SPInetAddress;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.IPHost;
import com.garvira.sportal.entry.SPLoadItem;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.entry.SPProxyServerOption;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPUserPolicy;
import com.garvira.sportal.gateway.GatewayLink;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPLibBridge
{
	/**
	 * Pairs a command name with its JSON parameters so that a loopback call which could not be
	 * sent yet can be replayed later by performPendingTasks.
	 */
	private static class JRPCTask
	{
		String cmd;
		JSONObject req_json;
		
		public JRPCTask(String cmd, JSONObject json)
		{
			this.cmd = cmd;
			this.req_json = json;
		}
	}
	
	/**
	 * Mode values passed to nativeGetPort: getProxyPort asks with MODE_PROXY_PROXY for the local
	 * proxy port, and openProxyMapping asks with MODE_PROXY_MAPPING for a port mapped to a
	 * destination address.
	 */
	public final static int MODE_RELAY           = 0;
	public final static int MODE_PROXY_PROXY     = 0x10;
	public final static int MODE_PROXY_MAPPING   = 0x10 + 0x01;
	
	//SSL选项标志
	public final static int SSL_FLAG_SMX_SM1   = 0x01;
	public final static int SSL_FLAG_SMX_SM2   = 0x02;
	public final static int SSL_FLAG_SMX_SM3   = 0x03;
	public final static int SSL_FLAG_SMX_SM4   = 0x04;
	/**
	 * setTunnelOptions reads a packed flags value: the SSL_FLAG_TWOWAY bit selects two-way mode
	 * and the low four bits carry one SMX value. For example, SSL_FLAG_SMX_SM2 | SSL_FLAG_TWOWAY =
	 * 0x12 yields two_way 1 and ssl_smx 2.
	 */
	public final static int SSL_FLAG_TWOWAY    = 0x10;
	
	/**
	 * Set by the first initLibrary call, so later calls return at once without starting another
	 * initialization thread.
	 */
	private static AtomicBoolean _initialized = new AtomicBoolean(false);
	/**
	 * Loopback JSON-RPC calls queued while the proxy port is still 0; the list's own lock guards
	 * the copy-and-clear step in performPendingTasks.
	 */
	private static List<JRPCTask> _jsonrpc_tasks = Collections.synchronizedList(new ArrayList<JRPCTask>());
	/**
	 * Request id counter that is incremented before use, so the first request sent carries id 2.
	 */
	private static AtomicInteger _jsonrpc_id = new AtomicInteger(1);
	
	/**
	 * Returns true only when an earlier call already began initialization. A first call starts the
	 * background thread, pauses 50 ms, polls for the proxy port and returns false, so the native
	 * setup may still be running when it returns.
	 */
	public static boolean initLibrary(Context context)
	{
		if(_initialized.get()) {
			return true;
		}
		
		_initialized.set(true);

		new Thread(new SPRunnable<Context>(context.getApplicationContext()) {
			@Override
			public void run()
			{
				// Native libraries are loaded by name on this thread before any native command is
				// sent from it.
				LibSecurePortal.systemLoadLibrary("xwalkcore");
				LibSecurePortal.systemLoadLibrary("xwalkdummy");
				
				// An empty command with empty parameters goes directly to native code before
				// anything else, and its reply is discarded.
				exeCmdEx("", new JSONObject());
				
				// Storage probing failures are swallowed so the rest of initialization still runs.
				try {
					SPFileUtil.probeStorage(mUserObject);
				}
				catch(Throwable e) {	
				}
				
				Map<String, String> devinfo = SPDeviceUtil.getDeviceInfo(mUserObject);
				
				JSONObject json = new JSONObject();
				SPJSONUtil.put(json, "os", "Android");
				SPJSONUtil.put(json, "os_version", android.os.Build.VERSION.RELEASE);
				SPJSONUtil.put(json, "dev_model", android.os.Build.MODEL);
				SPJSONUtil.put(json, "dev_id", devinfo.get("devid"));
				SPJSONUtil.put(json, "pkgname", LibSecurePortal.jniGetValue(mUserObject, "packagename"));
				SPJSONUtil.put(json, "wifi_mac", LibSecurePortal.jniGetValue(mUserObject, "wifi_mac")); //获取无线网络MAC
				SPJSONUtil.put(json, "os_version_code", android.os.Build.VERSION.SDK_INT); //OS版本号值
				SPJSONUtil.put(json, "android_id", LibSecurePortal.jniGetValue(mUserObject, "android_id"));
				SPJSONUtil.put(json, "app_priv_path", LibSecurePortal.jniGetValue(mUserObject, "private_dir"));
				
				// Logs go under the package's directory below the SD card path. mkdirs creates any
				// missing parents; its result is not checked, so log_dir is sent whether or not
				// creation succeeded.
				String logfilepath = SPFileUtil.getSdCardPath() + "/Android/data/" + mUserObject.getPackageName() + "/logs/";
				File pathfile = new File(logfilepath);
				pathfile.mkdirs();
				
				SPJSONUtil.put(json, "log_dir", pathfile.getAbsolutePath()); //日志目录
				
				SPJSONUtil.put(json, "droid_sdcard", SPFileUtil.getSdCardPath());
				SPJSONUtil.put(json, "droid_extsdcard", SPFileUtil.getExtSdCardPath(mUserObject));
				
				// The device description is pushed as sys_set_info through the direct native path,
				// which does not depend on the proxy port being available.
				exeCmd("sys_set_info", json.toString());
				
				SPMsgRspEmpty rsp = exeCmdEx("get_debug", new JSONObject());
				if(rsp.json.optInt("debug") == 1) {

				}
				
				// The log level name comes from the get_debug reply; a missing field gives an
				// empty name to SPLog.
				SPLog.setLevelByName(rsp.json.optString("log_level_name")); //设置LOG输出级别
				
				SPSystemUtil.sleepEx(200);
				
				// Fingerprints come from the optional asset sportal_ssl.conf. Each entry of its
				// fingerprints array supplies host (or hostname when host is empty), a port
				// defaulting to 443, and the fingerprint. A malformed entry is skipped without
				// stopping the loop, and a missing array means nothing is registered.
				String sslconf = SPFileUtil.readAssetsText(mUserObject, "sportal_ssl.conf");
				if(!TextUtils.isEmpty(sslconf)) {
					JSONObject jssl = SPJSONUtil.parseObject(sslconf);
					JSONArray jfps = (JSONArray)jssl.opt("fingerprints");
					for(int i=0; jfps!=null && i<jfps.length(); i++) {
						try {
							JSONObject jfp = (JSONObject)jfps.get(i);
							String host = jfp.optString("host");
							if(TextUtils.isEmpty(host)) {
								host = jfp.optString("hostname");
							}
							int port = jfp.optInt("port", 443);
							String fingerprint = jfp.optString("fingerprint");
							// This thread is not the main thread, so putSSLFingerprint makes its
							// loopback call inline. If the proxy port is still 0, that call is
							// queued.
							putSSLFingerprint(host, port, fingerprint);
						}
						catch(Throwable e) {
							
						}
					}
				}
				
				// Replays loopback calls queued while the proxy port was unavailable, such as the
				// fingerprint puts above. If the port is still 0, each replayed call is queued
				// again.
				performPendingTasks();
			}
		}).start();
		
		// The sleep plus getProxyPort's polling give the native proxy roughly 250 ms (50 ms here
		// plus up to ten 20 ms waits) to report a port before returning; the port value itself is
		// discarded.
		SPSystemUtil.sleepEx(50);
		getProxyPort(); //Wait until local proxy server started
		
		return false;
	}
	
	/**
	 * Lowest-level call: passes the command, the parameters (empty becomes "{}"), and the reply
	 * buffer with its capacity to native code, which returns an int status. When no reply is
	 * wanted, a null buffer is passed with size 0.
	 */
	public static int exeCmd(String cmd, String param, byte[] rspbytes)
	{
		int rspsize = rspbytes != null ? rspbytes.length : 0;
		param = TextUtils.isEmpty(param) ? "{}" : param;
		return LibSecurePortal.nativeExeCmd(cmd, param, rspbytes, rspsize);
	}
	
	/**
	 * Runs a command directly through native code with a 10240-byte reply buffer and parses the
	 * reply as JSON. errcode and errmsg end up taken from the reply's _errcode and _errmsg fields,
	 * and _errcode defaults to 0 when absent.
	 */
	public static SPMsgRspEmpty exeCmdEx(String cmd, JSONObject json)
	{
		PLog.v("SPLibBridge.exeCmdEx cmd=%s, json=%s", cmd, json != null ? json.toString() : "");
		
		SPMsgRspEmpty rsp = new SPMsgRspEmpty();
		byte[] rspbytes = new byte[10240];
		rsp.errcode = exeCmd(cmd, (json!=null)?json.toString() : "{}", rspbytes);
		rsp.json = SPJSONUtil.parseObject(new String(rspbytes));
		rsp.errcode = rsp.json.optInt("_errcode", 0);
		rsp.errmsg = rsp.json.optString("_errmsg");
		
		return rsp;
	}
	
	private static int exeCmd(String cmd, String param)
	{
		return exeCmd(cmd, TextUtils.isEmpty(param) ? "{}" : param, null);
	}
	
	private static int exeCmd(String cmd)
	{
		return exeCmd(cmd, "{}", null);
	}
	
	/**
	 * Queries native code once, then retries up to ten times 20 ms apart, returning 0 if no port
	 * is reported after about 200 ms of waiting.
	 */
	public static int getProxyPort() //获取内部代理服务器端口号
	{
		int port = LibSecurePortal.nativeGetPort(MODE_PROXY_PROXY, "", 0);
		for(int i=0; i<10; i++) {
			if(port != 0) {
				break;
			}
			SPSystemUtil.sleepEx(20);
			port = LibSecurePortal.nativeGetPort(MODE_PROXY_PROXY, "", 0);
		}
		return port;
	}
	
	/**
	 * Only dst_ip and dst_port are passed to nativeGetPort in mapping mode; the returned int is
	 * whatever port the native side reports for that destination.
	 */
	public static int openProxyMapping(int svcid, String dst_ip, int dst_port) //打开第三方IP端口映射
	{
		return LibSecurePortal.nativeGetPort(MODE_PROXY_MAPPING, dst_ip, dst_port);
	}
	
	/**
	 * Sends session_set_vpn with the host, port and SNI. vpn_ip_fixed is "1" when fixed is true or
	 * the OEM setting requests resolving the host once, because || binds tighter than the ternary.
	 * On the main thread the native call runs on a new thread; otherwise it runs inline.
	 */
	public static void setVpnAddress(String hostname, int port, String sni, boolean fixed) //设置第一跳
	{
		final JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "vpn_host", hostname);
		SPJSONUtil.put(json, "vpn_port", port);
		SPJSONUtil.put(json, "vpn_sni", sni);
		SPJSONUtil.put(json, "vpn_ip_fixed", fixed || SPOEM.isHostResolveOnce() ? "1" : "0");
		SPRunnable<String> r = new SPRunnable<String>(json.toString()) {
			@Override
			public void run()
			{
				exeCmd("session_set_vpn", mUserObject);
			}
		};
		
		if(SPSystemUtil.isRunInMainThread()) {
			new Thread(r).start();
		}
		else {
			r.run();
		}
	}
	
	/**
	 * Builds a session_set_bypass request in which each address becomes {ip, port:
	 * "tcp:<port1>-<port2>"}; for example, port1 80 and port2 443 give "tcp:80-443". Null or empty
	 * lists send empty arrays rather than omitting the keys. The same Thread object is started on
	 * the main thread and run inline otherwise.
	 */
	public static void setBypass(final List<SPInetAddress> addresses, final List<String> pkgnames) //设置不需要走VPN的IP:PORT和包名
	{
		Thread executor = new Thread() {
			@Override
			public void run()
			{
				JSONObject json_req = new JSONObject();
				JSONArray addrList = new JSONArray();
				if(addresses!=null && addresses.size()>0) {
					for(SPInetAddress addr : addresses) {
						JSONObject obj = new JSONObject();
						SPJSONUtil.put(obj, "ip", addr.ip);
						SPJSONUtil.put(obj, "port", "tcp:"+addr.port1+"-"+addr.port2);
						addrList.put(obj);
					}
				}
				
				SPJSONUtil.put(json_req, "address", addrList);
				
				JSONArray pkgList = new JSONArray();
				if(pkgnames!=null && pkgnames.size()>0) {
					for(String pkg : pkgnames) {
						pkgList.put(pkg);
					}
				}
				
				SPJSONUtil.put(json_req, "pkgname", pkgList);
				exeCmd("session_set_bypass", json_req.toString());
			}
		};
		
		if(SPSystemUtil.isRunInMainThread()) {
			executor.start();
		}
		else {
			executor.run();
		}
	}
	
	//设置全部用户信息
	public static void setUserData(final int uid, final Properties usrinfo, final List<SPServiceInfo> proxySvcList, final List<IPHost> iphosts, final SPUserPolicy policy, final List<SPLoadItem> loads, final SPProxyServerOption _proxyOption)
	{	
		// On the main thread the method re-invokes itself on a new thread and returns; that second
		// call is off the main thread, so it takes the body below.
		if(SPSystemUtil.isRunInMainThread()) {
			new Thread() {
				@Override
				public void run()
				{
					setUserData(uid, usrinfo, proxySvcList, iphosts, policy, loads, _proxyOption);
				}
			}.start();
			
			return;
		}
		
		// uid is sent as a string. For uid 0 or below, only uid is sent, and usrinfo, policy and
		// the lists are never read.
		JSONObject json_req = new JSONObject();
		SPJSONUtil.put(json_req, "uid", Integer.toString(uid));
		
		if(uid > 0) {
			SPJSONUtil.put(json_req, "oem_name", SPApplication.oemName());
			SPJSONUtil.put(json_req, "eid", usrinfo.getProperty("eid", ""));
			SPJSONUtil.put(json_req, "auth_type", usrinfo.getProperty("auth_type", ""));
			SPJSONUtil.put(json_req, "username", usrinfo.getProperty("username", ""));
			SPJSONUtil.put(json_req, "ticket", usrinfo.getProperty("ticket", ""));
			
			// A login_json starting with '{' is raw JSON and is Base64-encoded before sending. Any
			// other non-empty value is sent unchanged, and an empty one is omitted.
			String login_json = usrinfo.getProperty("login_json", "");
			if(!TextUtils.isEmpty(login_json)) {
				if(login_json.charAt(0) == '{') {
					login_json = Base64.encodeToString(login_json.getBytes(), Base64.NO_WRAP);
				}
				SPJSONUtil.put(json_req, "login_json", login_json);
			}
			
			SPJSONUtil.put(json_req, "tunnel_block_tlv", usrinfo.getProperty("tunnel_block_tlv", "0"));
			
			// GatewayLink maps the SM cipher name to a version number, and the same number is sent
			// as both sslsmx_enable and sslsmx_version.
			String cipher = usrinfo.getProperty("sslsmx_cipher", "");
			int ssl_smx = GatewayLink.getSSLSMXVersion(cipher);
			SPJSONUtil.put(json_req, "sslsmx_enable", String.valueOf(ssl_smx));
			SPJSONUtil.put(json_req, "sslsmx_version", String.valueOf(ssl_smx));
			SPJSONUtil.put(json_req, "sslsmx_alg_cipher", cipher);
			
			SPJSONUtil.put(json_req, "vspace_enable", policy.vspaceEnable ? "1":"0");
			SPJSONUtil.put(json_req, "vspace_algo", policy.vspaceAlgo);
			
			SPJSONUtil.put(json_req, "net_hook_enable", usrinfo.getProperty("net_hook_enable", "1"));
			
			JSONArray json_services = new JSONArray();
			// proxySvcList, iphosts, policy and policy.inetBlockingBlackList are used without null
			// checks, so they must be non-null when uid is positive; loads and _proxyOption may be
			// null.
			for(SPServiceInfo svc : proxySvcList) {
				json_services.put(svc.toJSON());
			}
			SPJSONUtil.put(json_req, "service", json_services);
			
			JSONArray json_iphosts = new JSONArray();
			for(IPHost iphost : iphosts) {
				json_iphosts.put(iphost.ip + " " + iphost.host);
			}
			SPJSONUtil.put(json_req, "hosts", json_iphosts);
			
			SPJSONUtil.put(json_req, "inet_blocking_enable", policy.inetBlockingEnable ? "1":"0");
			
			JSONArray json_blacks = new JSONArray();
			for(SPIPRange iprange : policy.inetBlockingBlackList) {
				// Range bounds are held as longs and converted back to dotted addresses, joined as
				// "start-end".
				json_blacks.put(SPIPUtil.longToIP(iprange.start) + "-" + SPIPUtil.longToIP(iprange.end));
			}
			SPJSONUtil.put(json_req, "inet_blocking_blacks", json_blacks);
			
			JSONArray json_loads = new JSONArray();
			if(loads != null) {
				for(SPLoadItem item : loads) {
					JSONObject load = new JSONObject();
					SPJSONUtil.put(load, "host", item.host);
					SPJSONUtil.put(load, "port", String.valueOf(item.port));
					SPJSONUtil.put(load, "load", String.valueOf(item.load));
					json_loads.put(load);
				}
			}
			SPJSONUtil.put(json_req, "loads", json_loads);
			
			// A null proxy option is replaced by a freshly initialized default.
			SPProxyServerOption proxyOption = _proxyOption == null ? new SPProxyServerOption().initialize() : _proxyOption;
			SPJSONUtil.put(json_req, "proxy_option", proxyOption.toJSON());
			
			
			JSONArray json_vpwhites = new JSONArray();
			JSONArray json_vpblacks = new JSONArray();
			// The white and black lists are semicolon-separated strings whose entries are trimmed,
			// with blanks dropped, so " a; ;b " gives ["a","b"]. When vspace is disabled, both
			// arrays are sent empty.
			if(policy.vspaceEnable) {
				if(policy.vspaceWhiteList != null) {
					for(String item : policy.vspaceWhiteList.split(";")) {
						item = item.trim();
						if(item.length() > 0) {
							json_vpwhites.put(item);
						}
					}
				}
				
				if(policy.vspaceBlackList != null) {
					for(String item : policy.vspaceBlackList.split(";")) {
						item = item.trim();
						if(item.length() > 0) {
							json_vpblacks.put(item);
						}
					}
				}
			}
			SPJSONUtil.put(json_req, "vspace_whites", json_vpwhites);
			SPJSONUtil.put(json_req, "vspace_blacks", json_vpblacks);
			
		}
		
		// Sent over the loopback proxy, so if the proxy port is not yet available the request is
		// queued and replayed later.
		loopbackExeCmdEx("session_set_userdata", json_req);
		
		// After the user data is sent, the virtual space is erased when the policy asks for it and
		// the device reports as rooted.
		if(uid > 0 && policy != null && policy.vspaceEraseOnRooted && SPDeviceUtil.isRooted()) {
			eraseVSpace();
		}
	}
	
	/**
	 * Sends session_set_ncdata directly through native code on the calling thread. ip is sent
	 * under both utun_ip and ip, filter_enable is fixed at "1", and null service or DNS lists send
	 * empty arrays.
	 */
	public static void setNCConfig(String vpn_host, int vpn_port, String ip, boolean dns_gateway, List<SPServiceInfo> svclist, List<String> dnsList, List<String> routeTable) //设置网络连接配置
	{
		JSONObject json_req = new JSONObject();
		SPJSONUtil.put(json_req, "vpn_host", vpn_host);
		SPJSONUtil.putStr(json_req, "vpn_port", vpn_port);

		SPJSONUtil.put(json_req, "utun_ip", ip);
		SPJSONUtil.put(json_req, "ip", ip);
		SPJSONUtil.put(json_req, "oem_name", SPApplication.oemName());
		SPJSONUtil.put(json_req, "dns_gateway", dns_gateway ? "1":"0");
		SPJSONUtil.put(json_req, "filter_enable", "1");
		
		JSONArray json_svclist = new JSONArray();
		JSONArray json_dns = new JSONArray();
		
		if(svclist != null) {
			for(SPServiceInfo svc : svclist) {
				json_svclist.put(svc.toJSON());
			}
		}
		
		if(dnsList != null) {
			for(String dns : dnsList) {
				json_dns.put(dns);
			}
		}
		
		SPJSONUtil.put(json_req, "service", json_svclist);
		SPJSONUtil.put(json_req, "dns", json_dns);
		exeCmd("session_set_ncdata", json_req.toString());
	}
	
	/**
	 * Returns the native status of ssl_certificate_set; the certificate must already be Base64
	 * text, and the SMX version is sent as a string.
	 */
	public static int setSSLCertificate(String cert_base64, String password, int ssl_smx)
	{
		JSONObject json_req = new JSONObject();
		SPJSONUtil.put(json_req, "pfx_base64", cert_base64);
		SPJSONUtil.put(json_req, "password", password);
		SPJSONUtil.put(json_req, "sslsmx_version", String.valueOf(ssl_smx));
		
		return exeCmd("ssl_certificate_set", json_req.toString());
	}
	
	/**
	 * On the main thread the loopback call moves to a new thread and 0 is returned at once,
	 * without its result. Otherwise the return value is the reply's _errcode.
	 */
	public static int putSSLFingerprint(final String host, final int port, String fingerprint) //增加证书指纹
	{
		final JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "host", host);
		SPJSONUtil.putStr(json, "port", port);
		SPJSONUtil.put(json, "fingerprint", fingerprint);
		
		int errcode = 0;
		
		if(SPSystemUtil.isRunInMainThread()) {
			new Thread() {
				@Override
				public void run()
				{
					loopbackExeCmdEx("ssl_fingerprint_put", json);
				}
			}.start();
		}
		else {
			errcode = loopbackExeCmdEx("ssl_fingerprint_put", json).errcode;
		}
		
		return errcode;
	}

	
	/**
	 * Calls SPNetUtil.networkOnMainThreadException first, then sends the check as a "message"
	 * command with msgid ssl_fingerprint_check; only a native status of 0 counts as a match.
	 */
	public static boolean checkSSLFingerprint(String host, int port, String servername, String fingerprint) //检查证书指纹, 成功返回true
	{
		SPNetUtil.networkOnMainThreadException();
		
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "host", host);
		SPJSONUtil.put(json, "servername", servername);
		SPJSONUtil.putStr(json, "port", port);
		SPJSONUtil.put(json, "fingerprint", fingerprint);
		SPJSONUtil.put(json, "msgid", "ssl_fingerprint_check");
		
		
		return exeCmd("message", json.toString()) == 0;
	}

	/**
	 * Each value passes through SPStringUtil.opt before sending, and the request goes over the
	 * loopback path, whose reply supplies errcode and errmsg.
	 */
	public static SPMsgRspEmpty setSSLSMX(String cipher, String container, String app, String pin) //设置SM算法使用的证书
	{
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "cipher", SPStringUtil.opt(cipher));
		SPJSONUtil.put(json, "container", SPStringUtil.opt(container));
		SPJSONUtil.put(json, "app", SPStringUtil.opt(app));
		SPJSONUtil.put(json, "pin", SPStringUtil.opt(pin));
		
		return loopbackExeCmdEx("sys_set_ssl_smx", json);
	}
	
	/**
	 * The auth bytes are Base64-encoded without line breaks, a null auth sends an empty string,
	 * and svcid is sent as 0.
	 */
	public static int setTunnelOptions(int mode, int app_port, int flags, byte[] authdata) //设置数据通道模式
	{
		JSONObject json = new JSONObject();
		SPJSONUtil.putStr(json, "mode", mode);
		SPJSONUtil.putStr(json, "app_port", app_port);
		SPJSONUtil.putStr(json, "two_way", (flags & SSL_FLAG_TWOWAY) > 0 ? 1 : 0);
		SPJSONUtil.putStr(json, "ssl_smx", flags & 0x0F); //加密算法类型
		SPJSONUtil.putStr(json, "svcid", 0);
		SPJSONUtil.put(json, "auth", authdata != null ? Base64.encodeToString(authdata, Base64.NO_WRAP) : "");
		
		return exeCmd("tunnel_set_option", json.toString());
	}
	
	/**
	 * Returns the native status of session_get_whoami directly; no reply buffer is read.
	 */
	public static int getWhoami() {//获取当前用户身份
		return exeCmd("session_get_whoami");
	}
	
	/**
	 * Same thread rule as the setters: a new thread on the main thread, inline otherwise.
	 */
	public static void eraseVSpace() //删除虚拟空间
	{
		if(SPSystemUtil.isRunInMainThread()) {
			new Thread() {
				@Override
				public void run()
				{
					exeCmd("vspace_erase");
				}
			}.start();
		}
		else {
			exeCmd("vspace_erase");
		}
	}
	
	/**
	 * Reads the hook state into a 128-byte reply buffer. A net value above 0 means hooking is on,
	 * and a missing field reads as 0.
	 */
	public static boolean isNetHooking()
	{
		byte[] rsp = new byte[128];
		exeCmd("sys_get_hook", "{}", rsp);
		JSONObject json = SPJSONUtil.parseObject(new String(rsp));
		return json.optInt("net") > 0;
	}
	
	/**
	 * Queries the state by sending session_set_tunnel with set_tunnel_state "0" and reading
	 * tunnel_enable from the reply.
	 */
	public static boolean isTunnelEnabled()
	{
		byte[] rsp = new byte[128];
		exeCmd("session_set_tunnel", "{\"set_tunnel_state\":\"0\"}", rsp);
		JSONObject json = SPJSONUtil.parseObject(new String(rsp));
		return json.optInt("tunnel_enable") > 0;
	}
	
	public static boolean setTunnelEnabled(boolean b)
	{
		byte[] rsp = new byte[128];
		// State 1 asks to enable and 2 to disable, so setTunnelEnabled(false) sends {"state":"2"}.
		// The return value reflects tunnel_enable in the reply, not the native status.
		String param = String.format(Locale.ENGLISH, "{\"state\":\"%d\"}", b?1:2);
		exeCmd("session_set_tunnel", param, rsp);
		JSONObject json = SPJSONUtil.parseObject(new String(rsp));
		return json.optInt("tunnel_enable") > 0;
	}
	
	/**
	 * Uses the native status of get_debug, whereas initLibrary reads that command's JSON reply.
	 */
	public static boolean isDebug()
	{
		return exeCmd("get_debug") != 0;
	}
	
	/**
	 * Works in place by default: an empty destination, or one resolving to the source path,
	 * becomes the source path. The source is first copied to a timestamped backup; on success the
	 * backup is deleted, and on failure the source is deleted and restored from it.
	 */
	public static boolean encryptFile(boolean enc, String srcfile, String dstfile, String passw) //加密/解密文件
	{
		boolean ret = false;
		
		byte[] rsp = new byte[128];
		
		// Cipher tails are kept in one shared directory, one file per path, named by the MD5 of
		// the resolved path.
		String dir = SPFileUtil.getSdCardPath() + "/Android/data/.secureportal/encrypt";
		new File(dir).mkdirs();
		
		File backup = new File(srcfile + "." + System.currentTimeMillis());
		SPFileUtil.copyFile(new File(srcfile), backup);
		
		String s = SPFileUtil.realpath(srcfile);
		String s1 = SPFileUtil.realpath(dstfile);
		if(TextUtils.isEmpty(s1) || s1.equalsIgnoreCase(s)) {
			s1 = s;
		}
		
		String cipher_file = "";
		String cipher = "";
		// Encryption stores the tail under the destination path's hash and decryption reads it
		// under the source path's hash, so decrypting a file finds the tail written when that file
		// was produced.
		if(enc) {
			cipher_file = dir + "/" + SPStringUtil.md5(s1);
		}
		else {
			cipher_file = dir + "/" + SPStringUtil.md5(s);
			cipher = new String(SPFileUtil.readFile(cipher_file));
		}
		
		JSONObject json_req = new JSONObject();
		SPJSONUtil.put(json_req, "encrypt", enc ? "1" : "0");
		SPJSONUtil.put(json_req, "src_file", s);
		SPJSONUtil.put(json_req, "dst_file", s1); //加密输出文件
		SPJSONUtil.put(json_req, "password", Base64.encodeToString(passw.getBytes(), Base64.NO_WRAP));
		SPJSONUtil.put(json_req, "cipher_tail", cipher);
		
		if(0 == exeCmd("vspace_crypt_file", json_req.toString(), rsp))
		{
			if(enc) {
				// On success, encryption saves the returned cipher_tail for later decryption, and
				// decryption removes the tail file it used.
				SPFileUtil.writeFile(cipher_file, SPJSONUtil.parseObject(new String(rsp)).optString("cipher_tail").getBytes());
			}
			else {
				new File(cipher_file).delete();
			}
			
			ret = true;
		}
			
		if(ret) {
			backup.delete();
		}
		else { //Restore source file
			new File(s).delete();
			SPFileUtil.copyFile(backup, new File(s));
		}

		return ret;
	}
	
	/**
	 * Encrypting Base64-encodes the plaintext and returns the reply's Base64 ciphertext.
	 * Decrypting sends the data as given, expecting Base64, and decodes the reply back to text. On
	 * a nonzero native status the input is returned unchanged. Replies may be up to 64 KB.
	 */
	public static String encryptString(boolean enc, String data, String password, String algo) //加密/解密字符串
	{
		JSONObject json_req = new JSONObject();
		SPJSONUtil.put(json_req, "encrypt", enc ? "1":"0");
		SPJSONUtil.put(json_req, "password", password);
		if(!TextUtils.isEmpty(algo)) {
			SPJSONUtil.put(json_req, "algorithm", algo);
		}
		
		if(enc) {
			SPJSONUtil.put(json_req, "base64", Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
		}
		else {
			SPJSONUtil.put(json_req, "base64", data);
		}
		
		byte[] rsp = new byte[64*1024];
		if(0 == exeCmd("vspace_crypt_buffer", json_req.toString(), rsp)) {
			data = SPJSONUtil.parseObject(new String(rsp)).optString("base64");
			if(!enc) {
				data = new String(Base64.decode(data, Base64.NO_WRAP));
			}
		}
		
		return data;
	}
	
	/**
	 * errcode and errmsg come from the result object's _errcode and _errmsg. A queued or failed
	 * call yields an empty object and therefore errcode 0.
	 */
	public static SPMsgRspEmpty loopbackExeCmdEx(String cmd, JSONObject object)
	{
		SPMsgRspEmpty rsp = new SPMsgRspEmpty();
		SPNetUtil.networkOnMainThreadException();
		
		rsp.json = loopbackJsonRpc(cmd, (object != null) ? object : new JSONObject());
		rsp.errcode = rsp.json.optInt("_errcode", 0);
		rsp.errmsg = rsp.json.optString("_errmsg");
		
		return rsp;
	}
	
	/**
	 * Copies and clears the queue under the list lock before replaying, so calls queued during the
	 * replay land in the emptied list. Replayed calls reach loopbackJsonRpc, which calls this
	 * method again; the class lock is reentrant, so that nested call finds the queue empty unless
	 * new tasks arrived.
	 */
	private static synchronized void performPendingTasks()
	{
		List<JRPCTask> tasks;
		synchronized(_jsonrpc_tasks) {
			tasks = new ArrayList<JRPCTask>(_jsonrpc_tasks);
			_jsonrpc_tasks.clear();
		}
		for(JRPCTask task : tasks) {
			PLog.v("performPendingTasks cmd=" + task.cmd);
			loopbackExeCmdEx(task.cmd, task.req_json);
		}
	}
	
	/**
	 * Protocol: an 8-byte header of ASCII "JRPC" plus a big-endian int body length, followed by
	 * the JSON-RPC 2.0 body. The reply is a 4-byte big-endian length followed by that many bytes,
	 * whose "result" member is returned.
	 */
	private static JSONObject loopbackJsonRpc(String cmd, JSONObject param)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			int proxy_port = getProxyPort();
			
			// Without a port, the call is queued and an empty object is returned at once.
			if(proxy_port < 1) {
				_jsonrpc_tasks.add(new JRPCTask(cmd, param));
				return new JSONObject();
			}

			// Queued calls are flushed first so they reach the proxy before this newer request.
			performPendingTasks();
			
			Socket conn = new Socket();
			try {
			// The connection attempt is limited to 1 second and each read to 30 seconds.
			conn.connect(new InetSocketAddress("127.0.0.1", proxy_port), 1000);
			conn.setSoTimeout(30000);
			
			byte[] bytes = new byte[256];
			ByteBuffer buf = ByteBuffer.wrap(bytes);
			
			JSONObject reqjson = new JSONObject();
			SPJSONUtil.put(reqjson, "jsonrpc", "2.0");
			SPJSONUtil.putStr(reqjson, "id", _jsonrpc_id.incrementAndGet());
			SPJSONUtil.put(reqjson, "method", cmd);
			SPJSONUtil.put(reqjson, "params", param);
			
			byte[] reqdat  = reqjson.toString().getBytes();
			
			buf.order(ByteOrder.BIG_ENDIAN);
			// A 200-byte body, for example, gives the header bytes 'J','R','P','C',0,0,0,200.
			buf.put("JRPC".getBytes(), 0, 4); //Write command header
			buf.putInt(reqdat.length); //Packet length
			
			conn.getOutputStream().write(bytes, 0, 8);
			conn.getOutputStream().write(reqdat);
			conn.getOutputStream().flush();
			
			((Buffer)buf).clear();
			// The buffer was rewound so getInt reads the length from the four bytes just received.
			// If a single read returns fewer than four bytes, no body is read.
			int rn = conn.getInputStream().read(bytes, 0, 4);
			if(4 == rn) {
				int remains = buf.getInt();
				
				while(remains > 0) {
					// The body is read in chunks of at most 256 bytes, the buffer size, until the
					// announced length is consumed or the stream ends.
					rn = conn.getInputStream().read(bytes, 0, Math.min(remains, 256));
					if(rn <= 0) {
						break;
					}
					remains -= rn;
					baos.write(bytes, 0, rn);
				}

			}

			}
			finally {
				conn.close();
			}
			
		}
		catch(Exception ex) {
			// Any connection or I/O error is logged, and parsing continues with whatever bytes
			// were already received.
			PLog.v(ex);
		}
		
		// Only the result member is returned; a missing or unparsable reply yields an empty
		// object.
		JSONObject object = SPJSONUtil.parseObject(baos.toString()).optJSONObject("result");
		if(object == null) {
			PLog.v("loopbackJsonRpc parse response JSON failed: ", baos.toString());
			object = new JSONObject();
		}
		return object;
	}
	
	/**
	 * Posts the parameters as an HTTP body to /_inner/control/<cmd> on the proxy port, reads the
	 * reply up to Content-Length, and returns it as text, or "{}" on any exception.
	 */
	@SuppressWarnings("unused")
	private static String loopbackHttpExeCmd(String cmd, String param)
	{
		try {
			byte[] updata = param.getBytes();
			
			URL url = new URL("http://127.0.0.1:" + getProxyPort() + "/_inner/control/" + cmd);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(2000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(updata.length));
			
			conn.connect();

			conn.getOutputStream().write(updata);
			conn.getOutputStream().flush();
			
			try {
				conn.getOutputStream().close();
			}
			catch(Exception e) {		
			}
			
			// Content-Length sizes the buffer, and a reported length of -1 throws here, ending in
			// "{}"; the loop below stops early if the stream ends.
			byte[] bytes = new byte[conn.getContentLength()];
			int left = bytes.length;
			int offset = 0;
			
			while(left > 0) {
				int count = conn.getInputStream().read(bytes, offset, left);
				if(count < 1) {
					break;
				}
				left -= count;
				offset += count;
			}
			
			try {
				conn.getInputStream().close();
				conn.disconnect();
			}
			catch(Exception e) {
			}
			
			return new String(bytes);
			
		}
		catch(Exception ex) {
			PLog.v(ex);
		}
		
		return "{}";
	}

}
