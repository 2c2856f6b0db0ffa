/*
 * Static helpers that forward work to the native library through SPLibBridge: log control, file
 * encryption, SSL fingerprint pinning, PEM extraction from PFX data, reading and signing with a
 * certificate on a TF key, the tunnel address query and connectivity probes. Most methods build a
 * JSON request, send a named command with exeCmd, exeCmdEx or loopbackExeCmdEx, and read fields
 * from the response json when errcode is 0. The only shared state is a cached certificate info,
 * which getTFCertInfo fills after its first successful read and returns on later calls whatever
 * their arguments.
 */
package com.garvira.sportal.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.comm.SPLog;
import com.garvira.comm.entry.SPMessageCallbackEx;
import com.garvira.comm.entry.SPX509Info;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.vpn.SPToolConnectTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户端工具库
 */
public final class SPVPNTool
{
  /**
   * Set only by getTFCertInfo, after a read that yields a non-empty subject CN; nothing in this
   * class clears it.
   */
  private static AtomicReference<SPX509Info> mX509Info = new AtomicReference<SPX509Info>(null);

  /**
   * 设置日志等级（Java层与核心库）
   */
  public static void setLogcatLevel(int toLevel)
  {
    // Levels map as 0 or 2 to trace, 3 to debug, 4 or 5 to info, and 6 or 8 to error; any other
    // value, such as 1 or 7, changes neither SPLog.level nor the native level.
    String toCmd = "";
    switch (toLevel)
    {
    case 0:
    case 2:
      SPLog.level = toLevel;
      toCmd = "log_set_trace";
      break;
    case 3:
      SPLog.level = toLevel;
      toCmd = "log_set_debug";
      break;
    case 4:
    case 5:
      SPLog.level = toLevel;
      toCmd = "log_set_info";
      break;
    case 6:
    case 8:
      SPLog.level = toLevel;
      toCmd = "log_set_error";
      break;
    default:
      break;
    }

    if (!TextUtils.isEmpty(toCmd))
    {
      SPLibBridge.exeCmd(toCmd, "{}", null);
    }
  }

  /**
   * 日志落盘，返回日志文件路径
   */
  public static String setLogFlush()
  {
    JSONObject reqjson = new JSONObject();
    SPJSONUtil.put(reqjson, "action", "flush");
    SPMsgRspEmpty rsp = SPLibBridge.exeCmdEx("sys_log_perform", reqjson);
    // The file path is returned only when errcode is 0 and a json body came back; in every other
    // case the result is "".
    if ((rsp.errcode == 0) && (rsp.json != null))
    {
      return rsp.json.optString("filepath");
    }

    return "";
  }

  /**
   * 加密文件
   */
  public static boolean encryptFile(String srcPath, String dxtPath, String pwd)
  {
    // Encryption and decryption use the same native call, with the first flag true to encrypt and
    // false to decrypt.
    return SPLibBridge.encryptFile(true, srcPath, dxtPath, pwd);
  }

  /**
   * 解密文件
   */
  public static boolean decryptFile(String srcPath, String dxtPath, String pwd)
  {
    return SPLibBridge.encryptFile(false, srcPath, dxtPath, pwd);
  }

  /**
   * 预置指定地址的SSL服务器证书指纹
   * @param ip
   * @param port
   * @param fp64  服务器证书指纹
   * @return true/false
   */
  public static boolean putSSLFingerprint(String ip, int port, String fp64)
  {
    // An empty or null ip returns false without calling the native side; otherwise success means
    // the native call returned 0.
    return (!TextUtils.isEmpty(ip) ? (SPLibBridge.putSSLFingerprint(ip, port, fp64) == 0) : false);
  }

  /**
   * 清除所有的SSL指纹信息
   */
  public static void clearSSLFingerprint()
  {
    // A null ip with port 0 and an empty fingerprint is the request that clears every stored
    // fingerprint.
    SPLibBridge.putSSLFingerprint(null, 0, "");
  }

  /**
   * 校验特定地址的SSL证书指纹
   * @param ip
   * @param port
   * @return boolean
   */
  public static boolean checkSSLFingerprint(String ip, int port, String host, String signfp)
  {
    return SPLibBridge.checkSSLFingerprint(ip, port, host, signfp);
  }

  /**
   * 从PFX证书文件中提取PEM
   * @param pfxbytes
   * @param pfxpass
   * @return String[] PEM列表
   */
  public static String[] extractPEMs(Context context, byte[] pfxbytes, String pfxpass)
  {
    // The native library is initialized before the command is sent, and the PFX bytes go to it as
    // Base64 without line breaks.
    SPLibBridge.initLibrary(context);
    JSONObject reqjson = new JSONObject();
    SPJSONUtil.put(reqjson, "pfx_base64", Base64.encodeToString(pfxbytes, Base64.NO_WRAP));
    SPJSONUtil.put(reqjson, "password", pfxpass);
    SPMsgRspEmpty rsp = SPLibBridge.loopbackExeCmdEx("sys_ssl_extract_pfx", reqjson);

    List<String> bl = new ArrayList<String>();
    // On errcode 0 each pem_base64 entry is decoded to text; a failure or a missing array gives an
    // empty array, never null.
    if (rsp.errcode == 0)
    {
      JSONArray pems = rsp.json.optJSONArray("pem_base64");
      for (int ix = 0;(pems != null) && (ix < pems.length());ix ++)
      {
        String pembase64 = pems.optString(ix);
        bl.add((new String(Base64.decode(pembase64, Base64.NO_WRAP))));
      }
    }

    String[] r = new String[bl.size()];
    return bl.toArray(r);
  }

  /**
   * 获取TF中的公钥证书信息
   * @param pin
   * @param app
   * @param container
   * @return SPX509Info
   */
  public static SPX509Info getTFCertInfo(String pin, String app, String container)
  {
    SPX509Info xinfo = null;
    // Once cached, the stored info is returned even if pin, app or container differ from the
    // earlier call.
    if (mX509Info.get() != null)
    {
      xinfo = mX509Info.get();
    }
    else
    {
      xinfo = new SPX509Info();

      JSONObject reqjson = new JSONObject();
      SPJSONUtil.put(reqjson, "pin", pin);
      SPJSONUtil.put(reqjson, "app", app);
      SPJSONUtil.put(reqjson, "container", container);
      SPMsgRspEmpty rsp = SPLibBridge.loopbackExeCmdEx("sys_ssl_read_key", reqjson);
      if (rsp.errcode == 0)
      {
        xinfo.key_serial = rsp.json.optString("key_serial");
        String pemb64 = rsp.json.optString("pem");
        xinfo.pem = new String(Base64.decode(pemb64.getBytes(), Base64.NO_WRAP));

        xinfo.version = rsp.json.optInt("version");
        // Times arrive in seconds and are stored in milliseconds, so 1000 becomes 1000000.
        xinfo.notBefore = rsp.json.optLong("not_before") * 1000L;
        xinfo.notAfter = rsp.json.optLong("not_after") * 1000L;
        xinfo.subject = rsp.json.optString("subject_name");
        xinfo.subject = SPStringUtil.decodeHexMixed(xinfo.subject);
        xinfo.issuer = rsp.json.optString("issuer_name");
        xinfo.sn = rsp.json.optString("sn");
        xinfo.signature = rsp.json.optString("signature");

        // 例如：/C=CN/O=XXX BUREAU/OU=CA CENTER/CN=XXX CA
        int pos = xinfo.subject.indexOf("CN=");
        if (pos > 0)
        {
          xinfo.subject_cn = xinfo.subject.substring(pos + 3);
          pos = xinfo.subject_cn.indexOf("/");
          if (pos > 0)
          {
            xinfo.subject_cn = xinfo.subject_cn.substring(0, pos);
          }
        }
        else
        {
          xinfo.subject_cn = xinfo.subject;
        }

        // Only a read with a non-empty CN is cached, so a failed read is tried again on the next
        // call.
        if (!TextUtils.isEmpty(xinfo.subject_cn))
        {
          // 如果未成功则不缓存
          mX509Info.set(xinfo);
        }
      }
      else
      {
        // 失败时以错误信息作为subject返回
        xinfo.subject = rsp.errmsg;
      }
    }

    return xinfo;
  }

  /**
   * 获取TF中证书的签名，成功时将证书、签名和类型写入outjson
   * @param pin
   * @param app
   * @param container
   * @param pembase64
   *                 认证的公钥证书BASE64，传递""或者null时不指定证书
   * @return 是否成功
   */
  public static boolean getTFKeyCertSign(String pin, String app, String container, String pembase64, JSONObject outjson)
  {
    // outjson receives the three keys only on success; on failure it is left unchanged.
    SPMsgRspEmpty cmdrsp = getTFKeyCertSignImpl(pin, app, container, pembase64);
    if (cmdrsp.errcode == 0)
    {
      SPJSONUtil.put(outjson, "auth_cert_base64", cmdrsp.json.optString("pem"));
      SPJSONUtil.put(outjson, "auth_cert_sign", cmdrsp.json.optString("signature"));
      SPJSONUtil.put(outjson, "auth_cert_type", "SM2_SM3_SM2_SKF");
      return true;
    }

    return false;
  }

  /**
   * 执行TF证书签名命令
   * @param pin
   * @param app
   * @param container
   * @param pembase64
   */
  public static SPMsgRspEmpty getTFKeyCertSignImpl(String pin, String app, String container, String pembase64)
  {
    JSONObject reqjson = new JSONObject();
    SPJSONUtil.put(reqjson, "container", container);
    SPJSONUtil.put(reqjson, "app", app);
    SPJSONUtil.put(reqjson, "pin", pin);
    // A null or empty pembase64 leaves the pem key out of the request entirely.
    String s = SPStringUtil.opt(pembase64);
    if (s.length() > 0)
    {
      SPJSONUtil.put(reqjson, "pem", s);
    }

    return SPLibBridge.loopbackExeCmdEx("sys_ssl_sign_cert", reqjson);
  }

  public static boolean specifyTFVendor(String vendor)
  {
    return false;
  }

  /**
   * 查询SSL隧道IP与端口
   */
  public static String getVpnAddress()
  {
    SPMsgRspEmpty rsp = SPLibBridge.exeCmdEx("session_get_vpn", new JSONObject());
    if (rsp.errcode == 0)
    {
      return (new StringBuilder(rsp.json.optString("vpn_ip"))).append(":").append(rsp.json.optString("vpn_port")).toString();
    }

    return "";
  }

  /**
   * 测试网络连通性，每个地址一个线程
   * @param hosts
   * @param calback
   */
  public static void probeConnectivity(List<String> hosts, SPMessageCallbackEx calback)
  {
    // One counter starting at the host count is shared by all tasks, and each host gets its own
    // thread; the method returns at once, and an empty list starts no threads.
    AtomicInteger counter = new AtomicInteger(hosts.size());
    for (String host : hosts)
    {
      new Thread(new SPToolConnectTask(counter, host, calback)).start();
    }
  }

}
