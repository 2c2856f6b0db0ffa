package com.branoro.model;

/**
 * A user of another company's org directory (appkey and uid), for his head picture.
 */
public class MultiOrgUser {

    private final String appkey;
    private final String uid;

    public MultiOrgUser(String appkey, String uid) {
        this.appkey = appkey;
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getUid() {
        return uid;
    }

    /** Names the cached head picture file. */
    @Override
    public String toString() {
        return appkey + "_" + uid;
    }
}
