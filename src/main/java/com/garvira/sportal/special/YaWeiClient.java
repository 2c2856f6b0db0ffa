/*
 * Logs in through SPVPNClient by packing the host, port and credentials into a Properties map,
 * then turns the VPN callback into a success flag plus a decoded XML payload for the caller. The
 * file encryption, decryption and logout methods pass straight through to SPVPNTool and
 * SPVPNClient.
 */
package com.garvira.sportal.special;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.sdk.SPVPNClient;
import com.garvira.sportal.sdk.SPVPNTool;
import com.garvira.sportal.service.PortalSession;

import java.util.Properties;

public class YaWeiClient {

	public interface OnLoginListener {
		public void onLoginResult(boolean isok, String xmlRetData);
	}

	private static class YWClientCallback implements
			SPVPNClient.OnVPNLoginCallback {
		private OnLoginListener listener;

		public YWClientCallback(OnLoginListener l) {
			listener = l;
		}

		@Override
		public void onVPNLoginMessage(int msgid, String errmsg) {
			SPUserInfo userinfo = PortalSession.instance(null).me();
			boolean isok = (msgid == 0 && (userinfo.uid > 0));
			String xmlRetData = "";
			if (userinfo.extra != null) {
				String xmldata = userinfo.extra.optString("xmldata");
				if (!TextUtils.isEmpty(xmldata))
					xmlRetData = new String(Base64.decode(xmldata,
							Base64.NO_WRAP));
			}
			// On failure the VPN session is logged out before the listener hears the result.
			if (!isok)
				SPVPNClient.logout();
			if (listener != null)
				listener.onLoginResult(isok, xmlRetData);
		}

	}

	public static void login(Context context, String vpnHost, int vpnPort,
			String appID, String accountName, String accountPwd,
			String extInfo, OnLoginListener listener) {
		Properties param = new Properties();
		param.put("vpn_host", vpnHost);
		// put stores the port as an Integer, so Properties.getProperty returns null for this key
		// and readers must use get.
		param.put("vpn_port", vpnPort);
		param.put("auth_server", "亚微认证");
		param.put("auth_username", accountName);
		param.put("auth_password", accountPwd);
		param.put("extra_yawei_appid", appID);
		// The account name and password are sent twice, once under the auth_ keys and again under
		// the extra_yawei_ keys.
		param.put("extra_yawei_accountname", accountName);
		param.put("extra_yawei_accountpwd", accountPwd);
		param.put("extra_yawei_extinfo", extInfo);
		SPVPNClient.login(context, param, new YWClientCallback(listener));
	}

	public static boolean encryptFile(String infile, String outfile,
			String password) {
		return SPVPNTool.encryptFile(infile, outfile, password);
	}

	public static boolean decryptFile(String infile, String outfile,
			String password) {
		return SPVPNTool.decryptFile(infile, outfile, password);
	}

	public static void logout() {
		SPVPNClient.logout();
	}

}
