package com.branoro.im.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * What MIMClient.connect logs in with. passwordType 0 sends the password, 1 the token password
 * the last login handed out, 2 a face-login token. accessToken, when kept from a login less than
 * 12 hours old, logs in without a password. isRestart marks a login the SDK may repeat by itself.
 */
public class MIMSdkOption implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Where received files are stored.
     */
    public static String defRecFileDir;

    public String username;
    public String password;
    public int passwordType;
    public String accessToken;
    public boolean isRestart;

    public static void initPath(Context context) {
        File dir = context.getExternalFilesDir("im");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "im");
        }
        File rec = new File(dir, "receive");
        rec.mkdirs();
        defRecFileDir = rec.getAbsolutePath();
    }

    public MIMSdkOption deepClone() {
        try {
            return (MIMSdkOption) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets the credentials.
     */
    public void clear() {
        username = null;
        password = null;
        accessToken = null;
        passwordType = 0;
        isRestart = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MIMSdkOption)) return false;
        MIMSdkOption that = (MIMSdkOption) o;
        return passwordType == that.passwordType && isRestart == that.isRestart
                && TextUtils.equals(username, that.username) && TextUtils.equals(password, that.password)
                && TextUtils.equals(accessToken, that.accessToken);
    }

    @Override
    public int hashCode() {
        return username == null ? 0 : username.hashCode();
    }

    @Override
    public String toString() {
        return "MIMSdkOption{username='" + username + "', passwordType=" + passwordType + ", isRestart=" + isRestart + "}";
    }
}

