/*
 * Keeps an authorized or unauthorized flag in CommonPreferences under "permission_status", stored
 * as the MD5 string of "true" or "false". saveStatus writes the flag, and isAuthorized reads it
 * into the static cachedStatus and then answers from that cache.
 */
package com.jallatro.sdk;

import android.text.TextUtils;

import com.framework.lib.util.EncryptUtils;
import com.jallatro.base.db.CommonPreferences;

/**
 * 判定权限状态
 */

public class PermissionState {

    /**
     * -1、未读取
     * 0、已授权
     * 1、未授权
     */
    public static int cachedStatus = -1;


    /**
     * 保存状态值，true为已授权，false为未授权
     * @param state
     */
    public static void saveStatus(boolean state){
        CommonPreferences.getInstance().put("permission_status", EncryptUtils.encryptMD5ToString(Boolean.toString(state)));
    }

    /**
     * 获取权限状态,未保存过时为false
     * @return
     */
    public static boolean isAuthorized() {
        boolean value = false;
        // Only the value -1 triggers a preference read; once cachedStatus holds 0 or 1, later
        // calls skip storage.
        if(-1 == cachedStatus){
            String stateValue = CommonPreferences.getInstance().getStringDefault("permission_status");
            // 为空视为未授权
            if(TextUtils.isEmpty(stateValue)){
                // An empty stored value returns false without setting cachedStatus, so the next
                // call reads storage again.
                return value;
            }
            // Any non-empty value other than the digest of "true", including the digest of
            // "false", caches 1 and means unauthorized.
            if(stateValue.equals(EncryptUtils.encryptMD5ToString(Boolean.toString(true)))){
                cachedStatus = 0;
            }else{
                cachedStatus = 1;
            }
        }
        if(cachedStatus == 0){
            value = true;
        }else{
            value = false;
        }
        return value;
    }
}
