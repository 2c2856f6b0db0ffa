package com.garvira.sportal.secid;

import android.text.TextUtils;

/**
 * One SecID account on this device. userinfo is the committed login; cahcedUserInfo holds the
 * last login answer even when it still asks for a step (req_code not 0).
 */
public class SPSecIDSession {
    public SPSecIDUID uid;
    public SPSecIDUserInfo userinfo = null;
    public SPSecIDUserInfo cahcedUserInfo = null;
    public String cachedAccessToken = "";

    public SPSecIDSession(SPSecIDUID uid) {
        this.uid = uid;
    }

    /** Online while the committed login holds an access token. */
    public boolean isOnline() {
        return userinfo != null && !TextUtils.isEmpty(userinfo.access_token);
    }

    public void setUserinfo(SPSecIDUserInfo userinfo) {
        this.userinfo = userinfo;
    }
}
