/*
 * Collects VPN log files and logcat output and sends them to log servers as multipart POST bodies.
 * dumpLogcat writes a logcat dump to a file on a worker thread, then hands the path to a callback
 * on the main thread. uploadLogcat moves itself off the main thread and shows a waiting popup. It
 * copies the current log to a temp file, builds a device-info JSON, may call upLogToVpn, and then
 * posts to the fixed log server. Both upload paths read the static log_tmp_path and
 * log_backup_path, so upLogToVpn depends on uploadLogcat having set the backup path and made the
 * temp copy first. uploadLogHeader, writeLog and uploadLogTail must be written in that order to
 * form one multipart body.
 */
package com.garvira.comm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.app.SPOEM;
import com.garvira.comm.net.SPHttpClient;
import com.garvira.comm.view.SPPopupClosedListener;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.comm.view.SPPopupWaiting;
import com.garvira.sportal.entry.SPTunStatus;
import com.garvira.sportal.sdk.SPVPNClient;
import com.garvira.sportal.sdk.SPVPNTool;
import com.garvira.sportal.secid.uniq.SPUniqueIDUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPLogUtil {
	private final static String LOG_NAME = "vpncore.log";
	private final static String LOG_NAME_BACKUP = "vpncore.log.1";
	/**
	 * Arguments for Runtime.exec. -d makes logcat dump its current buffer and exit, so the read
	 * loop in dumpLogcat reaches end of stream. -s with the tag:V entries keeps the listed tags at
	 * every priority, and the trailing wildcard entries add priority filters for all other tags.
	 */
	private static String[] LOGCAT_CMD = new String[] { "logcat", "-d", "-s",
			"vpncore:V", "vpnclient:V", "sportal:V","secm:V","secmobi:V",
			"*:F", "*:E", "*:W", };
	/**
	 * Fixed copy of the live log under external storage. Both uploads stream this file rather than
	 * the live log, so what is sent stays fixed while it is written out.
	 */
	private static String log_tmp_path = SPFileUtil.getSdCardPath()
			+ "/Android/log_tmp.txt";
	/**
	 * Empty until uploadLogcat sets it from its log_path argument; upLogToVpn only reads it.
	 */
	private static String log_backup_path = "";

	public static void dumpLogcat(final String filename,
			final SPRunnable<String> postTask) {
		// Runs on a new thread; the caller returns at once and learns the outcome only through
		// postTask.
		new Thread() {
			@Override
			public void run() {
				String logfn = filename;
				// A null or empty name is replaced by a timestamp name in the form
				// yyyy-MM-dd_HHmmss followed by .log.txt, placed directly under the external
				// storage root.
				if (TextUtils.isEmpty(logfn)) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd_HHmmss");
					logfn = sdf.format(new Date()) + ".log.txt";
				}
				String filepath = new File(SPFileUtil.getSdCardPath() + "/"
						+ logfn).getAbsolutePath();
				// Removes any file left by an earlier run, so the existence check below shows only
				// this run's output. If exec fails, the path is then reported as null rather than
				// as stale content.
				new File(filepath).delete();
				try {
					Process process = Runtime.getRuntime().exec(LOGCAT_CMD);
					final BufferedReader reader = new BufferedReader(
							new InputStreamReader(process.getInputStream()));
					final PrintWriter out = new PrintWriter(filepath);
					String line = null;
					while ((line = reader.readLine()) != null) {
						out.println(line);
					}
					out.close();
					reader.close();
				} catch (Exception e) {
				}
				if (null != postTask) {
					// The callback receives the absolute path, or null when no file was written,
					// and is run on the main thread after a delay of 10.
					postTask.setUserObject(new File(filepath).exists() ? filepath
							: null);
					SPIntentUtil.runOnMainThread(postTask, 10);
				}
			}
		}.start();
	}

	@SuppressLint("TrulyRandom")
	public static void uploadLogcat(final Context context,
			final String log_path, final String svr_host, final int svr_port,
			final String auth_user,final String ticket) {
		new SPVPNTool();
		SPVPNTool.setLogFlush();
		// The popup is created inside a main-thread runnable but read later on this worker thread,
		// so it is handed across through this holder.
		final AtomicReference<SPPopupWaiting> msgbox = new AtomicReference<SPPopupWaiting>();
		// On the main thread the whole method restarts on a new thread and returns at once. The
		// copying, the sleeps and the network calls below therefore always run off the main
		// thread.
		if (SPSystemUtil.isRunInMainThread()) {
			new Thread() {
				@Override
				public void run() {
					uploadLogcat(context, log_path, svr_host, svr_port,
							auth_user,ticket);
				}
			}.start();
			return;
		}
		SPIntentUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				msgbox.set(SPPopupWaiting.popup(context, "请稍后", null, null));
				msgbox.get().setMessage("正在收集日志信息");
			}
		}, 0);
		// Gives the posted runnable time to create the popup before msgbox.get() is used below;
		// msgbox stays empty until that runnable has run.
		SPSystemUtil.sleepEx(1000);
		// log_path is used as a prefix and joined with the names by plain concatenation, so it
		// needs a trailing separator. For example, "/d/logs/" gives "/d/logs/vpncore.log.1" and
		// "/d/logs/vpncore.log".
		log_backup_path = log_path + LOG_NAME_BACKUP;
		(new File(log_tmp_path)).delete();
		final File src = new File(log_path + LOG_NAME);
		final File dst = new File(log_tmp_path);
		SPFileUtil.copyFile(src, dst);
		final JSONObject devinfo = SPUniqueIDUtil.getDeviceFP(context);
		SPJSONUtil.put(devinfo, "svr.host", svr_host);
		SPJSONUtil.putStr(devinfo, "svr.port", svr_port);
		SPJSONUtil.put(devinfo, "svr.username", auth_user);
		SPJSONUtil.put(devinfo, "app.oem", SPOEM.oemName());
		SPTunStatus tun = SPVPNClient.getTunnelStatus();
		// Tunnel status is added only when a VPN host is set.
		if (!TextUtils.isEmpty(tun.vpn_host))
			SPJSONUtil.put(devinfo, "vpn.tunnel.status", tun.toJSON());
		JSONArray admins = new JSONArray();
		try {
			for (String pkgname : SPSystemUtil.getActiveAdminPkgnames(context))
				admins.put(pkgname);
		} catch (Exception e) {
		}
		SPJSONUtil.put(devinfo, "dev.admins", admins);
		try {
			// A failure to serialise devinfo with indent 2 closes the popup, reports the error and
			// ends the method before any upload starts.
			devinfo.toString(2).getBytes();
		} catch (final Exception ex) {
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					msgbox.get().close(0);
					SPPopupMsgBox.popup(context, "",
							"收集设备信息失败: " + ex.getLocalizedMessage());
				}
			}, 0);
			return;
		}
		msgbox.get().setMessage("正在上传日志信息");
		//判断用户是否登陆，登陆就把日志文件上传到vpn服务器
		if (!(TextUtils.isEmpty(ticket) || TextUtils.isEmpty(svr_host))) {
			upLogToVpn(svr_host, svr_port, auth_user);
		} else
			PLog.d("user is not login, do not upload log to vpn");
		try {
			StringBuilder sburl = new StringBuilder();
			sburl.append("https://203.0.113.10:8443/upload.php");
			String url = sburl.toString();
			PLog.v("Upload log to " + url);
			final HttpURLConnection conn = (HttpURLConnection) (new URL(url))
					.openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			if (url.startsWith("https")) {
				HttpsURLConnection sconn = (HttpsURLConnection) conn;
				TrustManager tmo0 = new SPHttpClient.SPX509TrustManager();
				TrustManager[] tma = { tmo0 };
				// Trust decisions and hostname checks come from SPHttpClient's own classes instead
				// of the platform defaults. SDK versions below 9 request "TLS"; later ones request
				// "SSL".
				SSLContext sc = SSLContext
						.getInstance(Build.VERSION.SDK_INT < 9 ? "TLS" : "SSL");
				sc.init(null, tma, new SecureRandom());
				sconn.setSSLSocketFactory(sc.getSocketFactory());
				sconn.setHostnameVerifier(new SPHttpClient.SPHostnameVerifier());
			}
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The boundary "*****" must match the delimiters built in uploadLogHeader and
			// uploadLogTail.
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=*****;");
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMdd_HHmmss");
			final Date date = new Date(System.currentTimeMillis());
			String log_filename;
			// Each non-empty part is added to the name. For example, host "h1" and user "u1" give
			// "vpn-android-h1-u1-" plus a yyyyMMdd_HHmmss stamp plus ".txt"; with both empty, only
			// the prefix and stamp remain.
			if (!TextUtils.isEmpty(svr_host)) {
				if (!TextUtils.isEmpty(auth_user))
					log_filename = "vpn-android-" + svr_host + "-" + auth_user
							+ "-" + simpleDateFormat.format(date) + ".txt";
				else
					log_filename = "vpn-android-" + svr_host + "-"
							+ simpleDateFormat.format(date) + ".txt";
			} else {
				if (!TextUtils.isEmpty(auth_user))
					log_filename = "vpn-android-" + auth_user + "-"
							+ simpleDateFormat.format(date) + ".txt";
				else
					log_filename = "vpn-android-"
							+ simpleDateFormat.format(date) + ".txt";
			}
			// Body order on one stream: multipart header, then the backup log if present, then the
			// temp copy, then the closing delimiter. The two logs become one file part.
			conn.connect();
			conn.getOutputStream().write(
					uploadLogHeader(log_filename).getBytes());
			conn.getOutputStream().flush();

			if ((new File(log_backup_path)).exists()) {
				PLog.v("backup log file is exist => " + log_backup_path);
				writeLog(log_backup_path, conn.getOutputStream());
			} else {
				PLog.v("backup log file is not exist => " + log_backup_path);
			}
			writeLog(log_tmp_path, conn.getOutputStream());
			conn.getOutputStream().write(uploadLogTail().getBytes());
			conn.getOutputStream().close();
			byte[] buffer = new byte[1024 * 10];
			int contentLength = 0;
			final int rspcode = conn.getResponseCode();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PLog.v("Upload " + url + " log response code=" + rspcode);
			if (HttpURLConnection.HTTP_OK == rspcode) {
				contentLength = conn.getContentLength();
				InputStream hin = conn.getInputStream();
				// With a known length the loop stops after that many bytes. With 0 or -1, the
				// check contentLength < 1 keeps it reading until read returns 0 or less. For
				// example, 15000 bytes with the 10240-byte buffer takes two reads.
				for (int recv = 0, cur; recv < contentLength
						|| contentLength < 1; recv += cur) {
					cur = hin.read(buffer);
					if (cur <= 0)
						break;
					baos.write(buffer, 0, cur);
				}
				conn.getInputStream().close();
				conn.disconnect();
				// The reply is parsed as JSON, and its "msg" value is shown inside <big> tags in
				// the final popup.
				JSONObject rsp = SPJSONUtil.parseObject(baos.toString());
				PLog.v(rsp.toString());
				final StringBuilder msgtitle = new StringBuilder();
				final StringBuilder msgtxt = new StringBuilder();
				String msg =rsp.optString("msg");
				msgtitle.append("提示");
				msgtxt.append("<big>").append(msg).append("</big>");
				SPIntentUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						msgbox.get().close(0);
						SPPopupMsgBox.popup(context, msgtitle.toString(),
								msgtxt.toString());
					}
				}, 0);
			} else {
				// Any status other than 200 closes the waiting popup and reports the numeric code.
				SPIntentUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						msgbox.get().close(0);
						SPPopupMsgBox.popup(context, "上传失败", "日志服务器异常(错误码 "
								+ rspcode + "),请联系管理员.");
					}
				}, 0);
			}
		} catch (final Exception ex) {
			// Any IOException, including connect and read timeouts, is shown as a fixed
			// cannot-connect text; other exceptions show their own message.
			final String errmsg = ex instanceof IOException ? "无法连接日志服务器"
					: ex.getLocalizedMessage();
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					msgbox.get().close(0);
					SPPopupMsgBox.msgbox(context, "提示", "收集或上传日志失败: " + errmsg,
							new SPPopupClosedListener() {
								// This callback runs on the main thread. It passes the dialog to
								// the parent's positive handler and then calls uploadLogcat again
								// with the same arguments, which moves itself to a new thread at
								// once.
								@Override
								public void onDismissNegative(
										DialogInterface dialog) {
									super.onDismissPositive(dialog);
									uploadLogcat(context, log_path, svr_host,
											svr_port, auth_user,ticket);
								}
							}, "取消", "重试", null);
				}
			}, 0);
		}
	}
	
	//上传日志文件到vpn服务器
		public static void upLogToVpn(String svr_host, int svr_port, String username) {
			// Posts the same multipart body to the VPN server and reports nothing to the user;
			// every outcome is only logged. The temp copy at log_tmp_path must already exist,
			// otherwise writeLog throws and the exception is caught below.
			try {
				StringBuilder sburl = new StringBuilder();
				sburl.append(new StringBuilder("https://").append(svr_host)
						.append(":").append(svr_port).append("/rest/log/"));
				String url = sburl.toString();
				PLog.v(new StringBuilder("Upload log to ").append(url).toString());
				final HttpURLConnection conn = (HttpURLConnection) (new URL(url))
						.openConnection();
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				conn.setRequestProperty("Connection", "Keep-Alive");
				if (url.startsWith("https")) {
					HttpsURLConnection sconn = (HttpsURLConnection) conn;
					TrustManager tmo0 = new SPHttpClient.SPX509TrustManager();
					TrustManager[] tma = { tmo0 };
					SSLContext sc = SSLContext
							.getInstance(Build.VERSION.SDK_INT < 9 ? "TLS" : "SSL");
					sc.init(null, tma, new SecureRandom());
					sconn.setSSLSocketFactory(sc.getSocketFactory());
					sconn.setHostnameVerifier(new SPHttpClient.SPHostnameVerifier());
				}
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=*****");
				final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				final Date date = new Date(System.currentTimeMillis());
				String log_filename;
				if (!TextUtils.isEmpty(svr_host)) {
					if (!TextUtils.isEmpty(username))
						log_filename = new StringBuilder("vpn-android-")
								.append(svr_host).append("-").append(username)
								.append("-").append(simpleDateFormat.format(date))
								.append(".txt").toString();
					else
						log_filename = new StringBuilder("vpn-android-")
								.append(svr_host).append("-")
								.append(simpleDateFormat.format(date)).append(".txt")
								.toString();
				} else {
					if (!TextUtils.isEmpty(username))
						log_filename = new StringBuilder("vpn-android-")
								.append(username).append("-")
								.append(simpleDateFormat.format(date)).append(".txt")
								.toString();
					else
						log_filename = "vpn-android-"
								+ simpleDateFormat.format(date) + ".txt";
				}
				conn.connect();
				conn.getOutputStream().write(
						uploadLogHeader(log_filename).getBytes());
				conn.getOutputStream().flush();
				if ((new File(log_backup_path)).exists()) {
					PLog.v("upLogToVpn backup log file is exist => "
							+ log_backup_path);
					writeLog(log_backup_path, conn.getOutputStream());
				} else {
					PLog.v("upLogToVpn backup log file is not exist => "
							+ log_backup_path);
				}
				writeLog(log_tmp_path, conn.getOutputStream());
				conn.getOutputStream().write(uploadLogTail().getBytes());
				conn.getOutputStream().close();
				int rspcode = conn.getResponseCode();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PLog.v(new StringBuilder("Upload ").append(url)
						.append(" log response code=").append(rspcode).toString());
				byte[] buffer = new byte[1024 * 10];
				// On 200 the response is read the same way as in uploadLogcat and logged, and the
				// method returns. Only other status codes reach the error log line.
				if (HttpURLConnection.HTTP_OK == rspcode) {
					int contentLength = conn.getContentLength();
					InputStream hin = conn.getInputStream();
					for (int recv = 0, cur; recv < contentLength
							|| contentLength < 1; recv += cur) {
						cur = hin.read(buffer);
						if (cur <= 0)
							break;
						baos.write(buffer, 0, cur);
					}
					conn.getInputStream().close();
					conn.disconnect();
					JSONObject rsp = SPJSONUtil.parseObject(baos.toString());
					PLog.v("upload log to vpn response: " + rsp.toString());
					return;
				}
				PLog.v("Upload log to vpn error.");
			} catch (final Exception ex) {
				PLog.v("Upload log to vpn Exception error");
			}
		}
		
	public static List<String> exportLogFile(String dstdir) {
		// Always returns a new empty list and does not use dstdir.
		List<String> filepaths = new ArrayList<String>();
		return filepaths;
	}

	public static boolean uploadLogFile() {
		// Always reports false.
		return false;
	}

	// Multipart body start: "method" field, empty "token" field, then the file part header
	public static String uploadLogHeader(String log_filename) {
		final String crlf = "\r\n";
		final String twoHyphens = "--";
		final String boundary = "*****";
		final String strBoundary = twoHyphens + boundary + crlf;
		final String strMethod = "Content-Disposition: form-data; name=\"method\""
				+ crlf;
		final String strFile = twoHyphens + boundary + crlf;
		final String strMethodValue = "upload-clientlog" + crlf;
		final String strToken = twoHyphens + boundary + crlf;
		final String strTokenValue = "Content-Disposition: form-data; name=\"token\""
				+ crlf;
		final String strTokenName = crlf;
		final String strFilename = "Content-Disposition: form-data; name=\"file\";filename=\""
				+ log_filename + "\"" + crlf;
		final String strContent = "Content-Type: text/plain" + crlf;
		// Line layout: boundary, method disposition, blank line, value "upload-clientlog",
		// boundary, token disposition, blank line, an empty value line, boundary, file disposition
		// with the name, Content-Type text/plain, blank line. The file bytes follow directly. The
		// variable names do not match their contents; the order in this expression sets the
		// layout.
		return strBoundary + strMethod + crlf + strMethodValue + strFile
				+ strTokenValue + crlf + strTokenName + strToken + strFilename
				+ strContent + crlf;
	}

	public static String uploadLogTail() {
		final String crlf = "\r\n";
		final String twoHyphens = "--";
		final String boundary = "*****";
		// The leading CRLF ends the last line of file content, and "--*****--" is the closing
		// delimiter that ends the body.
		final String tail = crlf + twoHyphens + boundary + twoHyphens + crlf;
		return tail;
	}

	public static void writeLog(String log_path, OutputStream out)
			throws IOException {
		PLog.v("upload file " + log_path);
		// A missing file throws FileNotFoundException to the caller. The output stream is never
		// closed here, so callers can write more parts after it.
		InputStream fin = new FileInputStream(log_path);
		try {
			byte[] buffer = new byte[1024 * 10];
			for (int len = 0; -1 != (len = fin.read(buffer));) {
				out.write(buffer, 0, len);
				out.flush();
			}
		} finally {
			fin.close();
		}
	}

	public static String toGBK(String str) {
		String result = null;
		try {
			// Encodes to GBK and decodes back, so characters GBK cannot represent come back as
			// replacements. Returns null if the charset is unsupported.
			result = new String(str.getBytes("GBK"), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] toUtf8(byte[] str) {
		String result = null;
		try {
			// Decodes the bytes as UTF-8 and re-encodes them with the platform default charset,
			// which is UTF-8 on Android. Malformed input comes back as replacement characters.
			result = new String(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result.getBytes();
	}
}
