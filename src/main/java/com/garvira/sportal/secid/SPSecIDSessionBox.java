package com.garvira.sportal.secid;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPTripleDes;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SecID accounts of this device, by "{username}@{host}:{port}", and which one is active.
 * Stored encrypted in the app's private file "secid_sessions".
 */
public class SPSecIDSessionBox {
    private static final String FILE = "secid_sessions";

    /** The user name when the app allows only one account. */
    public static String mSingleUsername = "";

    private static SPSecIDSessionBox _instance;

    private final Map<String, SPSecIDSession> mSessions = new LinkedHashMap<>();
    private String mActive = "";
    private boolean mLoaded = false;

    public static synchronized SPSecIDSessionBox instance() {
        if (_instance == null) _instance = new SPSecIDSessionBox();
        return _instance;
    }

    /**
     * The session of uid (a null uid means the active one). With existing, a missing session
     * gives null; otherwise one is made.
     */
    public synchronized SPSecIDSession get(SPSecIDUID uid, boolean existing) {
        String key = uid == null ? mActive : uid.key();
        SPSecIDSession session = mSessions.get(key);
        if (session == null && !existing && uid != null && !TextUtils.isEmpty(key)) {
            session = new SPSecIDSession(uid.clone());
            mSessions.put(key, session);
        }
        return session;
    }

    public synchronized void setActive(SPSecIDUID uid) {
        if (uid != null && mSessions.containsKey(uid.key())) mActive = uid.key();
    }

    public synchronized void remove(Context context, String devid, SPSecIDUID uid) {
        if (uid == null) return;
        mSessions.remove(uid.key());
        if (uid.key().equals(mActive)) mActive = "";
        store(context, devid);
    }

    /** Reads the stored sessions once per process; sessions already in memory are kept. */
    public synchronized void load(Context context, String devid) {
        if (mLoaded || context == null) return;
        mLoaded = true;
        Object text = SPFileUtil.readObject(context, FILE);
        JSONObject json = SPJSONUtil.parseObject(SPTripleDes.decrypt(text instanceof String ? (String) text : ""));
        JSONArray list = json.optJSONArray("sessions");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            SPSecIDUID uid = SPSecIDUID.fromJSON(item.optJSONObject("uid"));
            if (uid == null || mSessions.containsKey(uid.key())) continue;
            SPSecIDSession session = new SPSecIDSession(uid);
            session.userinfo = SPSecIDUserInfo.parse(item.optJSONObject("userinfo"), devid);
            mSessions.put(uid.key(), session);
        }
        if (TextUtils.isEmpty(mActive)) mActive = json.optString("active");
    }

    /** Saves the committed sessions (those with a login). */
    public synchronized void store(Context context, String devid) {
        if (context == null) return;
        JSONArray list = new JSONArray();
        for (SPSecIDSession session : mSessions.values()) {
            if (session.userinfo == null) continue;
            JSONObject item = new JSONObject();
            SPJSONUtil.put(item, "uid", session.uid.toJSON());
            SPJSONUtil.put(item, "userinfo", session.userinfo.toJSON(devid));
            list.put(item);
        }
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "active", mActive);
        SPJSONUtil.put(json, "sessions", list);
        SPFileUtil.writeObject(context, FILE, SPTripleDes.encrypt(json.toString()));
    }
}
