package com.branoro.msmartsdk.access;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

/**
 * Process-wide holder of app identity and login state, shared through getInstance().
 */
public final class SDKContext {
    private String mAppId;
    private String mAppKey;

    /**
     * 应用来源
     */
    private String mAppSrc;
    /**
     * 客户端类型
     */
    private String mClientType;
    private Context mContext;
    /**
     * 账号登录后生成的会话ID
     */
    private volatile String mSessionID;
    /**
     * 当前登录的用户ID
     */
    private volatile String mUserID = "";
    /**
     * 加密数据使用的密钥
     */
    private volatile String mDataKey;
    /**
     * 是否已经登录
     */
    private volatile boolean mLogined;
    /**
     * 表示用户信息是否已拷贝
     */
    private volatile boolean mCopied;

    private boolean isFamilyType;


    private volatile String currentFamilyId;

    private static final SDKContext sInstance = new SDKContext();

    /**
     *
     * @return Singleton instance of SDKContext
     */
    public static SDKContext getInstance() {
        return sInstance;
    }

    /**
     * Every call clears login state, data key and session ID, but keeps the user ID and the copied
     * flag. The current family ID is reloaded from preferences and defaults to "".
     */
    public void initSDKContext(Context context, String AppId, String appKey
            , String appSrc, String pSDKType) {
        this.mContext = context;
        this.mAppId = AppId;
        this.mAppKey = appKey;
        this.mAppSrc = appSrc;
        this.mClientType = pSDKType;

        this.mLogined = false;
        this.mDataKey = null;
        this.mSessionID = null;

        currentFamilyId = null;
        currentFamilyId = (String) SharedPreferencesUtils.getParam(context, "current_family_id", "");
    }

    /**
     * 获取AppId
     * @return the mAppId
     */
    public String getAppId() {
        return mAppId;
    }
    /**
     * 设置AppId
     * @param mAppId the mAppId to set
     */
    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }
    /**
     * 获取AppKey
     * @return the mAppKey
     */
    public String getAppKey() {
        return mAppKey;
    }
    /**
     * 设置AppKey
     * @param mAppKey the mAppKey to set
     */
    public void setAppKey(String mAppKey) {
        this.mAppKey = mAppKey;
    }

    /**
     * 获取AppSrc
     * @return the appSrc
     */
    public String getAppSrc() {
        return mAppSrc;
    }
    /**
     * 设置AppSrc
     * @param appSrc the appSrc to set
     */
    public void setAppSrc(String appSrc) {
        this.mAppSrc = appSrc;
    }

    /**
     * 获取客户端类型
     * @return 客户端类型
     */
    public String getClientType() {
        return mClientType;
    }

    /**
     * 设置客户端类型
     * @param aClientType 客户端类型
     */
    public void setClientType(String aClientType) {
        this.mClientType = aClientType;
    }

    /**
     * 获取Context
     * @return the mContext
     */
    public Context getContext() {
        return mContext;
    }
    /**
     * 设置Context
     * @param mContext the mContext to set
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * 获取Session
     * @return the mSessionID
     */
    public String getSessionID() {
        return mSessionID;
    }

    public String getSessionIdEncrypted() {
        String sessionId = SDKContext.getInstance().getSessionID();
        String encodeAppKey = null;
        if (!TextUtils.isEmpty(sessionId)) {
            // The AES key is the first 16 characters of the MD5 of the app key. The result is null
            // when there is no session, or when the digest is empty or shorter than 16.
            encodeAppKey = EncodeAndDecodeUtils.getInstance().encodeMD5(SDKContext.getInstance().getAppKey());

            if(!TextUtils.isEmpty(encodeAppKey) && encodeAppKey.length() >= 16) {
                encodeAppKey = encodeAppKey.substring(0, 16);
                sessionId = SecurityUtils.encodeAES128(sessionId, encodeAppKey);
            } else {
                sessionId = null;
            }
        }else{
            sessionId = null;
        }

        return sessionId;
    }

    /**
     * 是否已登陆
     * @return the mLogined
     */
    public boolean isLogined() {
        return mLogined;
    }
    /**
     * 是否已登陆
     * @param mLogined the mLogined to set
     */
    public void setLogined(boolean mLogined) {
        this.mLogined = mLogined;
    }
    /**
     * 设置Session ID
     * @param mSessionID the mSessionID to set
     */
    public void setSessionID(String mSessionID) {
        this.mSessionID = mSessionID;
    }
    /**
     * 获取UserID
     * @return the mUserID
     */
    public String getUserID() {
        return mUserID;
    }
    /**
     * 设置UserID
     * @param mUserID the mUserID to set
     */
    public void setUserID(String mUserID) {
        // Null is stored as "", so getUserID never returns null, matching the field's initial
        // value.
        if (mUserID == null) {
            mUserID = "";
        }
        this.mUserID = mUserID;
    }
    /**
     * 获取加密数据使用的密钥
     * @return the mDataKey
     */
    public String getDataKey() {
        return mDataKey;
    }
    /**
     * 设置加密数据使用的密钥
     * @param mDataKey the mDataKey to set
     */
    public void setDataKey(String mDataKey) {
        this.mDataKey = mDataKey;
    }

    public boolean isFamilyType() {
        return isFamilyType;
    }

    public void setFamilyType(boolean familyType) {
        isFamilyType = familyType;
    }

    /**
     * 用户信息是否已拷贝
     * @return true:yes; false:no
     */
    public boolean isCopied() {
        return mCopied;
    }
    /**
     * 设置用户信息是否已拷贝
     * @param mCopied the mCopied to set
     */
    public void setCopied(boolean mCopied) {
        this.mCopied = mCopied;
    }

    /**
     * The ID is persisted to preferences using mContext, so initSDKContext or setContext must have
     * set a context first. initSDKContext restores the value on the next start.
     */
    public void setCurrentFamilyId(String id) {
        this.currentFamilyId = id;
        SharedPreferencesUtils.setParam(mContext, "current_family_id", id);
    }

    public String getCurrentFamilyId() {
        return this.currentFamilyId;
    }

}
