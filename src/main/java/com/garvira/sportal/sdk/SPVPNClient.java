package com.garvira.sportal.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPInetAddress;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPUriUtil;
import com.garvira.comm.utils.SPWebViewUtil;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.sportal.entry.SPOnlineInfo;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPTunStatus;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.LibSecurePortal;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.auth.SPAuthSDKTask;
import com.garvira.sportal.sdk.vpn.SPNCService;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;
import com.garvira.sportal.service.PortalSession;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * VPN客户端
 */
public class SPVPNClient
{
	/**
	 * Message ids delivered through OnVPNLoginCallback; login itself only ever reports
	 * MSGID_LOGIN_FAIL directly, for a repeated call or a missing session.
	 */
	public final static int MSGID_LOGIN_SUCC          = 0;
	public final static int MSGID_LOGIN_NEED_PHONE_NUM  = 0x00000011;
	public final static int MSGID_LOGIN_NEED_EMAIL_ADDR = 0x00000012;
	public final static int MSGID_LOGIN_NEED_VCCODE_SMS = 0x00000021;
	public final static int MSGID_LOGIN_NEED_VCCODE_EMAIL = 0x00000022;
	public final static int MSGID_LOGIN_NEED_VCCODE_TOKEN = 0x00000023;
	public final static int MSGID_LOGIN_NEED_SECID_TOKEN = 0x00000024;
	public final static int MSGID_LOGIN_FAIL          = 0x00000100;

	/**
	 * Keys read from the Properties given to login: vpn_host with a positive vpn_port starts a new
	 * authentication, otherwise auth_username, vcode_target and verify_code continue the held
	 * task; the whole object also goes to proxyServerOption.fromProperties and vpnAuth.
	 */
	public static final String PARAM_AUTH_SERVER        = "auth_server";
	public static final String PARAM_AUTH_USERNAME      = "auth_username";
  public static final String PARAM_AUTH_PASSWORD      = "auth_password";
  public static final String PARAM_VERIFY_CODE        = "verify_code";
  public static final String PARAM_VCODE_TARGET       = "vcode_target";
  public static final String PARAM_SDCARD_PIN         = "sdcard_pin";
  public static final String PARAM_VPN_HOST           = "vpn_host";
  public static final String PARAM_VPN_PORT           = "vpn_port";
  public static final String PARAM_OEM_NAME           = "oem_name";
  public static final String PARAM_PROXY_NO_SOCKS5    = "proxy_no_socks5";
  public static final String PARAM_PROXY_NO_SOCKS4    = "proxy_no_socks4";
  public static final String PARAM_PROXY_NO_HTTP      = "proxy_no_http";
  public static final String PARAM_PROXY_NO_BYPASS    = "proxy_no_bypass";
  public static final String PARAM_PROXY_AUTHEN_ENABLE = "proxy_authen_enable";
  public static final String PARAM_PROXY_AUTHEN_USER  = "proxy_authen_user";
  public static final String PARAM_PROXY_AUTHEN_PASS  = "proxy_authen_pass";
	/**
	 * Receives login progress and results; heartbeat reuses it to forward the gateway's errcode
	 * and errmsg as msgid and text.
	 */
	public interface OnVPNLoginCallback
	{
		public void onVPNLoginMessage(int msgid, String text);
	}

	public final static int REQUEST_CODE_VPN_TUNNEL = 36010;

	public static final int NC_TUNNEL_STATE_STOPED      = 0;
	public static final int NC_TUNNEL_STATE_CONNECTING  = 1;
	public static final int NC_TUNNEL_STATE_CONNECTED   = 2;
	public static final int NC_TUNNEL_STATE_ERROR       = 3;

	/**
	 * VPN隧道状态更新广播
	 */
	public final static String ACTION_NC_TUNNEL_STATE = "com.garvira.sportal.sdk.vpn.MSG_ACTION";
	/**
	 * Extra keys placed on ACTION_NC_TUNNEL_STATE intents, which receivers registered through
	 * registVPNTunnelStateReceiver can read.
	 */
	public final static String EXTRA_KEY_NC_TUNNEL_STATE = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_STATE";
	public final static String EXTRA_KEY_NC_TUNNEL_IP = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_TUN_IP";
	public final static String EXTRA_KEY_NC_TUNNEL_ERRCODE = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_ERRCODE";

	/**
	 * Session状态广播
	 */
	public final static String ACTION_SESSION_NOTIFY = "com.garvira.sdk.session.notification";

	/**
	 * 当前的认证任务
	 */
	private static AtomicReference<SPAuthSDKTask> mAuthTask = new AtomicReference<SPAuthSDKTask>(null);

	/**
	 * 载入指定名称的本地库
	 */
	public static void loadNativeLibrary(String proxyType)
	{
		LibSecurePortal.systemLoadLibrary(proxyType);
	}

	/**
	 * The mode is chosen by whether a non-empty host and a positive port remain after parsing: a
	 * fresh login logs out, aborts any held task and starts vpnAuth, while otherwise the held
	 * task's vpnVerifyCode receives the username, target and code.
	 */
	public static void login(Context context, Properties properties, OnVPNLoginCallback callback)
	{
		PLog.i("SPVPNClient.login()");
		// A second call while the held task is still pending is refused; with a null callback it
		// just returns without any report.
		if ((mAuthTask.get() != null) && mAuthTask.get().isPending())
		{
			if (callback != null)
			{
				PLog.i("SPVPNClient.login() repeated");
				callback.onVPNLoginMessage(MSGID_LOGIN_FAIL, "[0F000009]另一个登录流程正在进行中");
			}

			return;
		}

		SPApplication.setAppContext(context);
		String vpn_server = properties.getProperty(PARAM_VPN_HOST, "");
		// 443 is the fallback passed when vpn_port is not set.
		int vpn_port = SPStringUtil.propOptInt(properties, PARAM_VPN_PORT, 443);
		// 如果是一个完整URL的话，需要进行特殊处理
		URL url_parsed = SPUriUtil.parseURL(vpn_server);
		if (url_parsed != null)
		{
			if (!TextUtils.isEmpty(url_parsed.getHost()))
			{
				vpn_server = url_parsed.getHost();
			}

			if ((vpn_port < 1) && (url_parsed.getPort() > 0))
			{
				vpn_port = url_parsed.getPort();
			}
		}

		vpn_server = SPStringUtil.opt(vpn_server);
		String oemName = SPStringUtil.opt(properties.getProperty(PARAM_OEM_NAME, ""));
		// An explicit oem_name wins; otherwise a few known server domain suffixes select a
		// built-in OEM name, and any other host leaves the OEM name as it was.
		if (oemName.length() > 0)
		{
			SPApplication.setOEMName(oemName);
		}
		else
		{
			if (vpn_server.endsWith(".bankcomm.com"))
			{
				SPApplication.setOEMName("bankcomm");
			}
			else if (vpn_server.indexOf(".sinopec.com") != -1)
			{
				SPApplication.setOEMName("sinopec");
			}
		}

		// 使用独立会话SDK进行特殊处理
		PortalSession.disablePersist = true;

		if ((vpn_server.length() > 0) && (vpn_port > 0))
		{
			// Either "true" or "yes", in any letter case, turns hooking off; this branch only ever
			// sets the flag, so a later login without hook_disable leaves it on.
			if ("true".equalsIgnoreCase(properties.getProperty("hook_disable", ""))
		|| "yes".equalsIgnoreCase(properties.getProperty("hook_disable", "")))
			{
				PortalSession.hookDisabled.set(true);
			}

			// The proxy options are reset before being filled, so settings from an earlier login
			// do not carry into this one.
			PortalSession.proxyServerOption.initialize();
			PortalSession.proxyServerOption.fromProperties(properties);

			// 开始进行认证
			logout();
			if (mAuthTask.get() != null)
			{
				mAuthTask.get().abort();
			}

			// The new task replaces the old one, so a later login call without vpn_host continues
			// this task.
			mAuthTask.set(new SPAuthSDKTask(context, callback));
			mAuthTask.get().vpnAuth(vpn_server, vpn_port, properties);
		}
		else
		{
			// 继续处理VPN会话认证流程
			if (mAuthTask.get() != null)
			{
				// The callback is replaced so the verify-code result reaches this caller rather
				// than the one that started the login.
				mAuthTask.get().setCallback(callback);
				mAuthTask.get().vpnVerifyCode(properties.getProperty(PARAM_AUTH_USERNAME),
						properties.getProperty(PARAM_VCODE_TARGET),
						properties.getProperty(PARAM_VERIFY_CODE));
			}
			else if (callback != null)
			{
				callback.onVPNLoginMessage(MSGID_LOGIN_FAIL, "[02000404]无效的登录会话");
			}
		}
	}

	/**
	 * 登出
	 */
	public static void logout()
	{
		// Aborts authentication and stops the NC tunnel first; the gateway logout and the session
		// reset only happen when an application context has been set, which login does.
		PLog.i("SPVPNClient.logout()");

		if (mAuthTask.get() != null)
		{
			mAuthTask.get().abort();
		}

		SPNCServiceManagement.stopNC(null);
		if (SPApplication.appContext() != null)
		{
			PortalSession session = PortalSession.instance(SPApplication.appContext());
			if (session.isLogin())
			{
				// sac_logout is sent with the current ticket only when logged in, and no response
				// callback is supplied.
				GatewayReq req = new GatewayReq("sac_logout");
				req.ticket_str = SPStringUtil.opt(session.me().ticketstr);
				GatewayBroker.request(req, PortalSession.vpnHost(), PortalSession.vpnPort(), PortalSession.vpnSNI(), null);
			}

			// Login state is cleared whether or not the session was logged in.
			session.setLogin(null, null);
		}
	}

	/**
	 * 获取登录成功后的身份认证信息，如果未登录则返回null。
	 */
	public static SPOnlineInfo getOnlineInfo()
	{
		// Returns null when there is no application context or no login; otherwise it builds a new
		// info object from the session and the VPN host and port.
		if (SPApplication.appContext() != null)
		{
			PortalSession session = PortalSession.instance(SPApplication.appContext());
			if (session.isLogin())
			{
				SPOnlineInfo info = new SPOnlineInfo();
				info.vpn_host = PortalSession.vpnHost();
				info.vpn_port = PortalSession.vpnPort();
				info.auth_server = session.authsvr.name;
				info.uid = session.userdata().uid;
				info.username = session.username;
				return info;
			}
		}

		return null;
	}

	/**
	 * 会话保活
	 */
	public static void heartbeat(final OnVPNLoginCallback callback)
	{
		PortalSession session = PortalSession.instance(null);
		if (session.isLogin())
		{
			// The ticket proves the session to the gateway; the reply's errcode and errmsg go to
			// the callback as msgid and text.
			GatewayReq req = new GatewayReq("sac_heartbeat");
			req.ticket_str = SPStringUtil.opt(session.me().ticketstr);
			GatewayBroker.request(req, PortalSession.vpnHost(), PortalSession.vpnPort(), PortalSession.vpnSNI(),
					new GatewayBroker.BrokerCallback()
					{
						@Override
						public void onGatewayBrokerRsp(GatewayRsp msgrsp)
					{
						callback.onVPNLoginMessage(msgrsp.errcode, msgrsp.errmsg);
					}
				});
		}
		else
		{
			// When not logged in, no request is sent and the callback gets this fixed code at
			// once.
			callback.onVPNLoginMessage(33555460, "无效会话");
		}
	}

	/**
	 * 已登录且存在NC服务时，需要建立VPN隧道
	 */
	public static boolean needsVPNTunnel()
	{
		PortalSession session = PortalSession.instance(null);
		// True only when logged in and the user data lists at least one NC service.
		return session.isLogin() && (session.userdata().ncSvcList.size() > 0);
	}

	/**
	 * 启动VPN隧道
	 */
	public static void startVPNTunnel(Context context, boolean force_foreground, int number_of_try)
	{
		SPNCServiceManagement.startOrStopNC(context, true, force_foreground, true, number_of_try);
	}

	/**
	 * 注册 隧道状态 广播接收
	 * 
	 * @param receiver
	 */
	public static void registVPNTunnelStateReceiver(Context context, BroadcastReceiver receiver)
	{
		// Registers as a local receiver on the tunnel-state action.
		SPIntentUtil.registLocalReceiver(context, ACTION_NC_TUNNEL_STATE, receiver);
	}

	/**
	 * 注册 会话状态 广播接收
	 * 
	 * @param receiver
	 */
	public static void resitSessionStateReceiver(Context context, BroadcastReceiver receiver)
	{
		SPIntentUtil.registLocalReceiver(context, ACTION_SESSION_NOTIFY, receiver);
	}

	/**
	 * 取消注册广播接收
	 * 
	 * @param receiver
	 */
	public static void unregistBroadcastReceiver(Context context, BroadcastReceiver receiver)
	{
		SPIntentUtil.unregistLocalReceiver(context, receiver);
	}

	/******************************************************************************************************/
	/**
	 * 是否网络劫持正在工作
	 */
	public static boolean isNetHooking()
	{
		return SPLibBridge.isNetHooking();
	}

	/**
	 * 获取指向本地代理端口（127.0.0.1）的HTTP代理配置。
	 */
	public static Proxy getHttpProxy()
	{
		// The port is read from the native library on each call rather than stored here.
		final InetSocketAddress saddr = new InetSocketAddress("127.0.0.1", SPLibBridge.getProxyPort());
		return new Proxy(Proxy.Type.HTTP, saddr);
	}

	/**
	 * 获取本地侦听端口
	 */
	public static int getProxyPort()
	{
		return SPLibBridge.getProxyPort();
	}

	/**
	 * 核心库连接器配置：连接超时、读写（IO）超时
	 */
	public static void setSSLTimeout(int timeout_connect, int timeout_io)
	{
		// Both values are sent as quoted strings; for example setSSLTimeout(10, 30) sends
		// {"vpn_timeout_connect":"10", "vpn_timeout_io":"30"}.
		final String PRM_TEXT = "{\"vpn_timeout_connect\":\"%d\", \"vpn_timeout_io\":\"%d\"}";
		String param_text = String.format(Locale.ENGLISH, PRM_TEXT, timeout_connect, timeout_io);
		SPLibBridge.exeCmd("sys_set_ssl_timeout", param_text, null);
	}

	/**
	 * 设置不接受 VPN 代理转发的发起包名列表，参数为空时清空列表
	 */
	public static void addBypassPackageName(String package_name)
	{
		// A null or empty name clears the whole list; a name already present is not added twice.
		if (TextUtils.isEmpty(package_name))
		{
			PortalSession.bypassPkgNames.clear();
		}
		else
		{
			if (!PortalSession.bypassPkgNames.contains(package_name))
			{
				PortalSession.bypassPkgNames.add(package_name);
			}
		}
	}

	/**
	 * 设置不走 VPN 代理转发的目标地址列表，参数为空时清空列表
	 */
	public static void addBypassAddress(String ip, int fromPort, int toPort)
	{
		// A null or empty ip clears the whole list.
		if (TextUtils.isEmpty(ip))
		{
			PortalSession.bypassAddresses.clear();
		}
		else
		{
			try
			{
				SPInetAddress addr = new SPInetAddress();
				// The address is normalized by InetAddress.getByName, which can do a DNS lookup
				// for a host name; a lookup failure is swallowed below and nothing is added.
				addr.ip = InetAddress.getByName(ip).getHostAddress();
				// Ports are ordered, so (8080, 80) becomes port1 80 and port2 8080.
				addr.port1 = Math.min(fromPort, toPort);
				addr.port2 = Math.max(fromPort, toPort);

				// Ranges whose lower port is not above 1, or whose upper port is not below 65536,
				// are dropped without notice.
				if ((addr.port1 > 1) && (addr.port2 < 65536))
				{
					// A range is first offered to each entry with the same IP through mergePort,
					// and is appended as a new entry only if none accepts it.
					for (int i = 0;i < PortalSession.bypassAddresses.size();i++)
					{
						SPInetAddress ax = PortalSession.bypassAddresses.get(i);
						if (ax.ip.equals(addr.ip))
						{
							if (ax.mergePort(addr.port1, addr.port2))
							{
								return;
							}
						}
					}

					PortalSession.bypassAddresses.add(addr);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 为WebView设置本地代理参数
	 */
	public static void setWebViewProxy(WebView webview)
	{
		SPWebViewUtil.setProxy(webview, "127.0.0.1", getProxyPort());
	}

	/**
	 * 获取代理服务和NC服务列表
	 */
	public static List<SPServiceInfo> getServiceList()
	{
		// A new list is built on each call, with proxy services first and NC services after them.
		List<SPServiceInfo> svcList = new ArrayList<SPServiceInfo>();
		svcList.addAll(PortalSession.instance(SPApplication.appContext()).userdata().proxySvcList);
		svcList.addAll(PortalSession.instance(SPApplication.appContext()).userdata().ncSvcList);
		return svcList;
	}

	/**
	 * 通过本地 HTTP 代理（CONNECT）建立一个走 VPN 的 Socket 连接
	 */
	public static Socket sconnect(String ip, int port, int timeout_connect, int timeout_io, String user, String pass) throws IOException
	{
		Socket conn = new Socket();
		try
		{
		conn.connect(getHttpProxy().address(), timeout_connect);
		// With timeout_io 0, the socket's read timeout stays at its default.
		if (timeout_io > 0)
		{
		  conn.setSoTimeout(timeout_io);
		}

		// 发送请求并读取响应
		StringBuilder request = new StringBuilder();
		request.append("CONNECT ").append(ip).append(":").append(port).append(" HTTP/1.1\r\n");
		request.append("Proxy-Authorization: Basic ");
		String userpass = user + ":" + pass;
		request.append(Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP)).append("\r\n\r\n");
		conn.getOutputStream().write(request.toString().getBytes());

		// 读取响应头，直到遇到空行或读满缓冲区
		byte[] bytes = new byte[128];
		int len = 0;
		InputStream _input = conn.getInputStream();
		for (;len < 128;)
		{
			bytes[len++] = (byte) _input.read();
			// Reading stops at the first CRLF CRLF; if 128 bytes arrive without it, the status
			// check below still runs on those bytes.
			if ((len > 4) && (bytes[len-4] == '\r') && (bytes[len-3] == '\n') && (bytes[len-2] == '\r') && (bytes[len-1] == '\n'))
			{
				break;
			}
		}

		String response = new String(bytes, 0, Math.min(len, bytes.length), "UTF-8");
		// Only a status line starting with exactly "HTTP/1.1 200 " counts as success.
		if (response.startsWith("HTTP/1.1 200 "))
		{
			return conn;
		}
		}
		catch (IOException e)
		{
			// On an I/O error the socket is closed before the same exception is rethrown.
			try {conn.close();} catch (Exception ex) {}
			throw e;
		}

		// 不可以正常建立连接
		try {conn.close();} catch (Exception e) {}
		// Any other proxy reply closes the socket and ends in this generic IOException.
		throw new IOException("Connect failed");
	}

	/**
	 * Shorter overloads pass 0 as the I/O timeout, and user and pass as null when they are not
	 * given.
	 */
	public static Socket sconnect(String ip, int port, int timeout_connect) throws IOException
	{
		return sconnect(ip, port, timeout_connect, 0, null, null);
	}

	public static Socket sconnect(String ip, int port, int timeout_connect, String user, String pass) throws IOException
	{
		return sconnect(ip, port, timeout_connect, 0, user, pass);
	}

	public static Socket sconnect(String ip, int port, String user, String pass) throws IOException
	{
		// 6000 is the connect timeout, in milliseconds as Socket.connect takes it.
		return sconnect(ip, port, 6000, user, pass);
	}

  /**
   * 将指定的TCP远端映射到一个本地监听端口上。
   * @param remoteIP  远端IP
   * @param remotePort  远端端口
   * @return int 核心库返回的映射结果
   */
  public static int mapToLoopback(String remoteIP, int remotePort)
  {
    // The first argument is always 0 here, and the native result is returned unchanged.
    return SPLibBridge.openProxyMapping(0, remoteIP, remotePort);
  }

  /**
   * 更新认证过程的扩展属性
   * @param props
   */
  public static void updateAuthExtras(Properties props)
  {
    // A null argument does nothing; otherwise the properties are converted to a JSON object before
    // being sent.
    if (props != null)
    {
      JSONObject args = SPJSONUtil.propertiesToObject(props);
      SPLibBridge.exeCmdEx("session_set_auth_extra", args);
    }
  }

  public static SPTunStatus getTunnelStatus()
  {
    return SPNCService.tunnelStatus.clone();
  }

	/**
	 * 采集诊断信息
	 */
	public static String diagnose(Context context, boolean silent)
	{
		String sdkInfo = "";

		// 弹出对话框
		if (!silent)
		{
			SPPopupMsgBox.popup(context, "SDK 信息", sdkInfo);
		}

		return sdkInfo;
	}
}
