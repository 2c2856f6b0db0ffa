/*
 * Builds connection data from the current portal session, hands it to SPNCService through Intents,
 * and stops that service. The startOrStopNC overloads fill in defaults and copy ticket, host,
 * policy and bypass data into a fresh SPNCDataInfo. startNC then checks it, applies package-based
 * overrides, sets the service's static DNS_GATEWAY flag and starts the service with action
 * "startnc". The last context and data passed in are kept in static fields, and stopNC falls back
 * to that context.
 */
package com.garvira.sportal.sdk.vpn;

import android.content.Context;
import android.content.Intent;

import com.garvira.comm.SPLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.app.SPOEM;
import com.garvira.comm.net.SPInetAddress;
import com.garvira.sportal.service.PortalSession;

import java.util.List;

public class SPNCServiceManagement {

	private static SPLog mLog = SPLog.getLogp("[NC]");
	
	public static final String ACTION_NC_STATE = "com.garvira.sportal.sdk.vpn.MSG_ACTION";
	
	public static final String MSG_EXTRA_STATE = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_STATE";
	
	public static final String MSG_EXTRA_TUN_IP = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_TUN_IP";
	
	public static final String MSG_EXTRA_ERRCODE = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_ERRCODE";
	
	public static final int REQUEST_CODE = 36010;
	
	public static final int ERR_NC_CONNECT = 0x0F020001;
	
	public static final int ERR_NC_HANDSHAKE = 0x0F020002;
	
	public static final int ERR_NC_TUN = 0x0F020003;
	
	public static final int STATE_STOPED = 0;
	
	public static final int STATE_CONNECTING = 1;
	
	public static final int STATE_CONNECTED = 2;
	
	public static final int STATE_ERROR = 3;
	
	public static SPNCDataInfo mNCData = null;
	
	private static Context mContext = null;
	
	public static int getNCState() {
		return SPNCService.getTunState();
	}
	
	/**
	 * Shorthand with errorTimes 0 and no allowed-package list.
	 */
	public static void startOrStopNC(Context context, boolean connect, boolean toastMsg, boolean autoLogin) {
		startOrStopNC(context, connect, toastMsg, autoLogin, 0, null);
	}
	
	public static void startOrStopNC(Context context, boolean connect, boolean toastMsg, boolean autoLogin, int errorTimes) {
		startOrStopNC(context, connect, toastMsg, autoLogin, errorTimes, null);
	}
	
	public static void startOrStopNC(Context context, boolean connect, boolean toastMsg, boolean autoLogin, int errorTimes, List<String> allowedPkgNames) {
		if (connect) {
			PortalSession session = PortalSession.instance(context);
			SPNCDataInfo ncdata = new SPNCDataInfo();
			ncdata.toastMsg = toastMsg;
			ncdata.autoLogin = autoLogin;
			ncdata.errorTimes = errorTimes;
			ncdata.ticket = session.me().ticket;
			ncdata.username = session.me().username;
			ncdata.vpn_host = PortalSession.vpnHost();
			ncdata.vpn_port = PortalSession.vpnPort();
			ncdata.smxEncryptAlgorithm = session.userdata().smxAlgCipher;
			ncdata.svcList.addAll(session.userdata().ncSvcList);
			ncdata.inetBlockingEnable = session.userdata().policy.inetBlockingEnable;
			ncdata.inetBlockingBlackList.addAll(session.userdata().policy.inetBlockingBlackList);
			ncdata.bypassPkgNames.addAll(PortalSession.bypassPkgNames);
			ncdata.allowedPkgNames.clear();
			if (allowedPkgNames != null && allowedPkgNames.size() > 0) {
				ncdata.allowedPkgNames.addAll(allowedPkgNames);
			}
			// bypassAddresses may be null; only each entry's ip string is copied.
			if (PortalSession.bypassAddresses != null) {
				for (SPInetAddress addr : PortalSession.bypassAddresses) {
					ncdata.bypassIPs.add(addr.ip);
				}
			}
			startNC(context, ncdata);
		} else {
			stopNC(context);
		}
	}
	
	public static void startNC(Context context, SPNCDataInfo ncdata) {
		// With no services there is nothing to tunnel, so a null argument or an empty svcList
		// returns without starting the service.
		if (ncdata == null || ncdata.svcList.size() <= 0 || context == null) {
			return;
		}
		// The application context is kept so stopNC can still find one when it is called with
		// null.
		mContext = context.getApplicationContext();
		if (mNCData != ncdata && ncdata != null) {
			mNCData = ncdata;
		}
		// For these package prefixes or that OEM, errorTimes is reset and toasts are forced on;
		// after the assignment above mNCData is the caller's own object, so the caller sees these
		// changes too.
		if (mContext.getPackageName().startsWith("com.esg360") || mContext.getPackageName().startsWith("com.legendsec.")
				|| SPOEM.isOEM_MPolicyZJ()) {
			mNCData.errorTimes = 0;
			mNCData.toastMsg = true;
		}
		mLog.v("NCServiceManagement.startNC: %s", ncdata.toString());
		
		// DNS_GATEWAY is static on SPNCService, so it is reset on every start to keep an earlier
		// connection's setting from carrying into this one.
		SPNCService.DNS_GATEWAY = false;
		if (ncdata.dnsGateway || ncdata.vpn_host.endsWith(".bankcomm.com") || SPOEM.isOEM_Bankcomm() 
				|| mContext.getPackageName().startsWith("com.bankcomm.")) {
			SPNCService.DNS_GATEWAY = true;
		}
		
		Intent intent = new Intent(mContext, SPNCService.class);
		intent.putExtra("ncdata", mNCData);
		intent.setAction("startnc");
		
		context.startService(intent);
	}
	
	public static void stopNC(Context context) {
		// Falls back from the given context to the last start context, then to the application
		// context; if all of them are null, nothing is stopped.
		if (context == null) {
			context = mContext;
		}
		if (context == null) {
			context = SPApplication.appContext();
		}
		if (context != null) {
			SPNCService.setRunning(false);
			context.stopService(new Intent(context, SPNCService.class));
		}
	}
}
