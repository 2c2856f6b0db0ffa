/*
 * Holds gesture-lock data: the password, the face-auth flag and the face id are kept in a private
 * SharedPreferences file. An in-memory last-active timestamp and a cached face id live in static
 * fields. The timestamp is never persisted, so it starts at 0 in each new process. setPassword
 * stores md5(md5(text)), and validatePassword recomputes the same double digest to compare.
 */
package com.garvira.sportal.sdk.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvira.comm.utils.SPStringUtil;

public class SPGestureData {

    public static final String ARG_PAGE = "arg_page";
    public static final int DATA_GUIDE = 0;
    public static final int DATA_COMPARE = 1;
    public static final int DATA_REGISTER = 2;

    public static final String ARG_METHOD = "method";
    public static final String ARG_IS_REGISTER = "is_register";
    public static final String ARG_FACE_ID = "face_id";

    private static final String DATA_NAME = "sportal_gesture";

    private static final String KEY_PASSW = "password";
    private static final String KEY_FACE_AUTH = "face_auth_on";

    public static final String KEY_FACE_ID = "face_id";
    /**
     * In-memory copy that getFaceId fills from storage or from a newly made id.
     */
    public static volatile String face_id = "";

    /**
     * When the app last went to the background; 0 when no stamp is pending.
     */
    private static long lasttime = 0;

    /**
     * Removes every stored key, including the password, face-auth flag and face id; the static
     * cache and timestamp are untouched.
     */
    public static void cleanSp(Context context){
        context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static boolean hasPassword(Context context){
        SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        String password = sp.getString(KEY_PASSW, "");
        // True when any non-empty value is stored under the password key.
        return SPStringUtil.opt(password).length() > 0;
    }

    public static boolean hasFaceAuth(Context context){
        SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_FACE_AUTH, false);
    }

    public static void setFaceAuth(Context context, boolean faceauth){
        SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_FACE_AUTH, faceauth).apply();
    }

    /**
     * Without reset, it returns the cached id, else the stored id, else creates and stores
     * face_id@ plus the current millis, e.g. face_id@5000. With reset, it always makes and stores
     * a new one, and either way the result is cached.
     */
    public static String getFaceId(Context context, boolean reset){
        String face_id;
        if (!reset) {
            face_id = SPGestureData.face_id;
            if (TextUtils.isEmpty(face_id)) {
                SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
                face_id = sp.getString(KEY_FACE_ID, "");
                if (TextUtils.isEmpty(face_id)) {
                    face_id = KEY_FACE_ID + "@" + System.currentTimeMillis();
                    sp.edit().putString(KEY_FACE_ID, face_id).apply();
                }
            }
        }else {
            face_id = KEY_FACE_ID + "@" + System.currentTimeMillis();
            SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
            sp.edit().putString(KEY_FACE_ID, face_id).apply();
        }
        return (SPGestureData.face_id = face_id);
    }

    public static boolean validatePassword(Context context, String passw){
        // Empty input never matches; otherwise the double digest must equal the stored string,
        // which defaults to "" when no password is stored.
        return !TextUtils.isEmpty(passw) && SPStringUtil.md5(SPStringUtil.md5(passw)).equals(context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE).getString(KEY_PASSW, ""));
    }

    public static void setPassword(Context context, String passw){
        SharedPreferences.Editor sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE).edit();
        // Null or empty input removes the password instead of storing a digest.
        passw = SPStringUtil.opt(passw);
        if (!TextUtils.isEmpty(passw)) {
            // The digest of the digest, which is what validatePassword recomputes.
            sp.putString(KEY_PASSW, SPStringUtil.md5(SPStringUtil.md5(passw)));
        }else {
            sp.remove(KEY_PASSW);
        }
        // apply writes to disk asynchronously, though later reads through SharedPreferences
        // already see the change.
        sp.apply();
    }

    public static void setLastTime(long stamp) {
        SPGestureData.lasttime = stamp;
    }

    public static long getLastTime() {
        return SPGestureData.lasttime;
    }
}
