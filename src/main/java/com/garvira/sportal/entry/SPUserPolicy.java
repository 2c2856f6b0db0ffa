/*
 * Holds the user's security policy: internal-network blocking ranges, the encrypted private space,
 * gesture login, device management and app SDK switches. Two parsers fill it from differently
 * shaped JSON: the static fromBrokerJSON reads a broker response with a flat "policy" object, and
 * parseFromJSON reads user data whose "mpolicy" carries nested JSON strings plus split_tunnel
 * fields. Both start from initialize, so a section that is absent or disabled keeps its defaults.
 * toString gives the one-line summary that parseFromJSON logs.
 */
package com.garvira.sportal.entry;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.gateway.GatewayLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 用户策略 */
public class SPUserPolicy implements Serializable
{
    private static final long serialVersionUID = 5470728710999922280L;
////内网检测
    public boolean    inetBlockingEnable = false;
    public List<SPIPRange> inetBlockingBlackList = new ArrayList<>();
////私有空间
    public boolean vspaceEnable = false;
    public boolean vspaceEraseOnUninstall = false; // 卸载安全应用时删除安全域下所有数据
    public boolean vspaceEraseOnRooted = false;     // 设备ROOT越狱时，删除安全域下所有数据
    public String  vspaceAlgo = "aes";
    public int vspaceEraseOnTimeout = 0;            // 清除数据在n天未登录安全应用
    public String vspaceWhiteList = "";  // 白名单
    public String vspaceBlackList = "";  // 黑名单
////手势登录
    public int gestureExpires = 0;
    public boolean gestureLogin = false;
///MDM管理
    public boolean  dmEnable = false;
    public boolean  dmCameraEnable = true;   //启用摄像头
    public int      dmPasswordType = 0;      //密码类型
    public int      dmPasswordLen = 0;      //密码长度
    public int      dmLockScreen = 0;       //锁屏时间(秒)
////App SDK
    public  boolean  pkgappNotifyEnable = false; //收到推送是否通知
    public  boolean  pkgappNCEnable = false;     //NC开启
    public  int      pkgappUpgrade = 0;  ///应用升级
    public  String   pkgappSSOTemplate = "";

    public SPUserPolicy() {
    }

    /** 解析网关返回的JSON，生成用户策略 */
    public static SPUserPolicy fromBrokerJSON(JSONObject jobj) {
        SPUserPolicy policy = new SPUserPolicy();
        policy.initialize();
        ///内网检测策略
        policy.inetBlockingEnable = jobj.optInt("inet_blocking")>0;
        String blacks = jobj.optString("inet_blocking_exceptions");
        // The list is parsed only when blocking is on and exceptions are given; the text holds
        // rules separated by "|", pooled by SPIPUtil, combined and returned as ranges.
        if (policy.inetBlockingEnable && !TextUtils.isEmpty(blacks)) {
            policy.inetBlockingBlackList = SPIPUtil.ipRulesToPool(blacks.trim(), "|").combine().getIPRanges();
        }
        JSONObject mpolicy = jobj.optJSONObject("policy");
        if (mpolicy != null) {
            ///手势启用策略
            policy.gestureLogin = mpolicy.optInt("gesture_login")>0;
            policy.gestureExpires = mpolicy.optInt("gesture_expires");
            ///私有空间策略
            policy.vspaceEnable = mpolicy.optInt("vspace_enable")>0;
            if (policy.vspaceEnable) {
                policy.vspaceAlgo = mpolicy.optString("vspace_algo");
                // Only RSA-SM4-SHA1, in any letter case, selects sm4; any other value, or a
                // missing one, selects aes.
                policy.vspaceAlgo = policy.vspaceAlgo.equalsIgnoreCase("RSA-SM4-SHA1")?"sm4":"aes";
                policy.vspaceEraseOnUninstall = mpolicy.optInt("vspace_erase_uninstall")>0;
                policy.vspaceEraseOnRooted = mpolicy.optInt("vspace_erase_rooted")>0;
                policy.vspaceEraseOnTimeout = mpolicy.optInt("vspace_erase_timeout");
            }
            ///设备管理（MDM）策略
            policy.dmEnable = mpolicy.optInt("mdm_enable")>0;
            // MDM fields are read only when enabled; otherwise the camera stays enabled and the
            // password and lock values stay 0.
            if (policy.dmEnable) {
                // Here a positive mdm_camera enables the camera, the reverse sense of
                // disable_camera in parseFromJSON.
                policy.dmCameraEnable = mpolicy.optInt("mdm_camera")>0;
                policy.dmPasswordType = mpolicy.optInt("mdm_pass_type");
                policy.dmPasswordLen = mpolicy.optInt("mdm_pass_len");
                policy.dmLockScreen  = mpolicy.optInt("mdm_lock_seconds");
            }
        }
        return policy;
    }


    /** 从用户数据中提取用户策略("mpolicy" 及内网检测参数) */
    public void parseFromJSON(JSONObject userdata) {
        // Resetting first makes the object reusable, but initialize leaves vspaceAlgo, the white
        // and black lists and pkgappSSOTemplate as they were, so those keep earlier values unless
        // the vspace section sets them.
        this.initialize();
        JSONObject xdata = userdata.optJSONObject("mpolicy");
        if (xdata != null) {
            PLog.v("mpolicy=%s", SPJSONUtil.toString(xdata));
            //获取手势启用策略
            if (xdata.optInt("gesture_enable") > 0) {
                // The floor of 1 turns a gesture_expires of 0 or a missing one into 1, so the >0
                // test below always holds and gestureLogin depends only on gesture_login being
                // nonzero.
                this.gestureExpires = Math.max(1, xdata.optInt("gesture_expires"));
                this.gestureLogin = this.gestureExpires>0 && xdata.optInt("gesture_login", 0) != 0;
            }
            //获取私有空间策略
            JSONObject jobj = SPJSONUtil.parseObject(xdata.optString("vspace"));
            if (jobj != null) {
                this.vspaceEnable = jobj.optInt("enable_encrypt") != 0;
                if (this.vspaceEnable) {
                    this.vspaceEraseOnUninstall = jobj.optInt("remove_type1") != 0;
                    this.vspaceEraseOnRooted = jobj.optInt("remove_type2") != 0;
                    // The timeout in days applies only when remove_type3 is positive, e.g.
                    // remove_type3=1 with timeout=30 gives 30; otherwise it is 0.
                    this.vspaceEraseOnTimeout = jobj.optInt("remove_type3") > 0 ? jobj.optInt("timeout") : 0;
                    this.vspaceWhiteList = jobj.optString("white_list","");
                    this.vspaceBlackList = jobj.optString("blank_list","");
                    // sm4 is chosen when GatewayLink.getSSLSMXVersion returns 4 for
                    // encrypt_algorithm, which defaults to aes when missing.
                    this.vspaceAlgo = GatewayLink.getSSLSMXVersion(jobj.optString("encrypt_algorithm", "aes")) == 4 ? "sm4" : "aes";
                }
            }
            //获取设备管理（MDM）策略
            this.dmEnable = xdata.optInt("app_device_mdm", 0) != 0;
            if (this.dmEnable) {
                // control is another JSON string; if it is missing or yields null, MDM is switched
                // back off below.
                jobj = SPJSONUtil.parseObject(xdata.optString("control"));
                if (jobj != null) {
                    this.dmEnable       = true;
                    this.dmCameraEnable = jobj.optInt("disable_camera")==0;
                    if (jobj.optInt("enable_pass_policy") > 0) {
                        this.dmPasswordType = jobj.optInt("pass_policy_type");
                        this.dmPasswordLen  = jobj.optInt("pass_length");
                        // Lock time counts only when lock_screen is at least 1 and is given in
                        // minutes; the next line converts it, e.g. lock_time 5 becomes 300
                        // seconds.
                        this.dmLockScreen   = jobj.optInt("lock_screen")>=1 ?jobj.optInt("lock_time"):0;
                        this.dmLockScreen  *= 60;//分钟转为秒
                    }
                } else {
                    this.dmEnable= false;
                }
            }//End if mdm
        }
        //获取内网监测策略
        this.inetBlockingEnable = userdata.optInt("split_tunnel_open", 0) != 0;
        String blacks = userdata.optString("split_tunnel_list");
        if (this.inetBlockingEnable & !TextUtils.isEmpty(blacks)) {
            this.inetBlockingBlackList = SPIPUtil.ipRulesToPool(blacks.trim(), "|").combine().getIPRanges();
        }
        PLog.v(toString());
    }

    private void initialize() {
        this.vspaceEnable = false;
        this.vspaceEraseOnUninstall = false;
        this.vspaceEraseOnRooted = false;
        this.vspaceEraseOnTimeout = 0;
        this.gestureExpires = 0;
        this.gestureLogin = false;
        this.inetBlockingEnable = false;
        this.inetBlockingBlackList.clear();
        this.dmEnable = false;
        this.dmCameraEnable = true;
        this.dmPasswordType = 0;
        this.dmPasswordLen = 0;
        this.dmLockScreen = 0;
        this.pkgappNotifyEnable = false;
        this.pkgappUpgrade = 0;
        this.pkgappNCEnable = false;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("UserPolicy[").append("vspaceEnable=").append(this.vspaceEnable);
        buf.append(", vspaceEraseOnUninstall=").append(this.vspaceEraseOnUninstall);
        buf.append(", vspaceEraseOnRooted=").append(this.vspaceEraseOnRooted);
        buf.append(", vspaceEraseOnTimeout=").append(this.vspaceEraseOnTimeout);
        buf.append(", gestureExpires=").append(this.gestureExpires);
        buf.append(", gestureLogin=").append(this.gestureLogin);
        buf.append(", inetBlocking=").append(this.inetBlockingEnable);
        buf.append(", inetBlockingBlackList=").append(this.inetBlockingBlackList.toString());
        buf.append(", dmEnable=").append(this.dmEnable);
        buf.append(", dmCameraEnable=").append(this.dmCameraEnable);
        buf.append(", dmPasswordType=").append(this.dmPasswordType);
        buf.append(", dmPasswordLen=").append(this.dmPasswordLen);
        buf.append(", dmLockScreen=").append(this.dmLockScreen);
        buf.append(", pkgappNotifyEnable=").append(this.pkgappNotifyEnable);
        buf.append(", pkgappNCEnable=").append(this.pkgappNCEnable);
        buf.append(", pkgappUpgrade=").append(this.pkgappUpgrade);
        buf.append("]");
        return buf.toString();
    }


};
