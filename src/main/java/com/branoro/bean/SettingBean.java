package com.branoro.bean;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.model.CacheInfo;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.utils.constants.PrefConstant;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The user's settings: the app lock (pattern, fingerprint, face), message reminders and the
 * do-not-disturb modes of sessions, kept per user through ConfigBean. The settings cache the IM
 * server keeps (message preview, mute hours) is read from the IM SDK and written back with the
 * IM "setCache" request.
 */
public class SettingBean {

    /** The quiet hours set by {@link #setMuteTime()}. */
    private static final int MUTE_START_HOUR = 22;
    private static final int MUTE_END_HOUR = 8;

    private static SettingBean instance;

    private CacheInfo clientCache;

    private SettingBean() {
    }

    public static SettingBean getInstance() {
        if (instance == null) {
            synchronized (SettingBean.class) {
                if (instance == null) {
                    instance = new SettingBean();
                }
            }
        }
        return instance;
    }

    private static ConfigBean config() {
        return ConfigBean.getInstance();
    }

    // ---- app lock ----

    public String getLockPattern() {
        return config().get(PrefConstant.USER_LOCK_PATTERN, "");
    }

    public void setLockPattern(String pattern) {
        config().config(PrefConstant.USER_LOCK_PATTERN, pattern);
    }

    public boolean isLockPatternSet() {
        return config().getBoolean(PrefConstant.USER_LOCK_PATTERN_IS_SET) && !TextUtils.isEmpty(getLockPattern());
    }

    public void setLockPatternSet(boolean set) {
        config().config(PrefConstant.USER_LOCK_PATTERN_IS_SET, set);
    }

    public boolean isLockPatternEnable() {
        return config().getBoolean(PrefConstant.USER_LOCK_PATTERN_ENABLE);
    }

    public void setLockPatternEnable(boolean enable) {
        config().config(PrefConstant.USER_LOCK_PATTERN_ENABLE, enable);
    }

    public boolean isSkipLockPattern() {
        return config().getBoolean(PrefConstant.USER_LOCK_PATTERN_SKIP);
    }

    public void setSkipLockPattern(boolean skip) {
        config().config(PrefConstant.USER_LOCK_PATTERN_SKIP, skip);
    }

    public boolean isLockFingerprintEnable() {
        return config().getBoolean(PrefConstant.USER_LOCK_FINGERPRINT_ENABLE);
    }

    public void setLockFingerprintEnable(boolean enable) {
        config().config(PrefConstant.USER_LOCK_FINGERPRINT_ENABLE, enable);
    }

    public boolean isLockFaceSet() {
        return config().getBoolean(PrefConstant.USER_LOCK_FACE_IS_SET);
    }

    public void setLockFaceSet(boolean set) {
        config().config(PrefConstant.USER_LOCK_FACE_IS_SET, set);
    }

    public boolean isLockFaceEnable() {
        return config().getBoolean(PrefConstant.USER_LOCK_FACE_ENABLE);
    }

    public void setLockFaceEnable(boolean enable) {
        config().config(PrefConstant.USER_LOCK_FACE_ENABLE, enable);
    }

    public String getLockFace() {
        return config().get(PrefConstant.USER_LOCK_FACE, "");
    }

    public void setLockFace(String face) {
        config().config(PrefConstant.USER_LOCK_FACE, face);
    }

    public boolean isVerifyPwdPattern() {
        return config().getBoolean(PrefConstant.USER_VERIFY_PWD_PATTERN);
    }

    public void setVerifyPwdPattern(boolean verify) {
        config().config(PrefConstant.USER_VERIFY_PWD_PATTERN, verify);
    }

    // ---- message reminders (on this device) ----

    public boolean isNotifyMessageEnableByCacheInfo() {
        return config().getBoolean(PrefConstant.USER_REMINDER_ACCEPT_MSG, true);
    }

    public void setMessageNotify(boolean notify) {
        config().config(PrefConstant.USER_REMINDER_ACCEPT_MSG, notify);
    }

    public boolean isMessageVoiceEnableByCacheInfo() {
        return config().getBoolean(PrefConstant.USER_REMINDER_VOICE_TIP, true);
    }

    public void setMessageVoice(boolean voice) {
        config().config(PrefConstant.USER_REMINDER_VOICE_TIP, voice);
    }

    public boolean isMessageVibrateEnableByCacheInfo() {
        return config().getBoolean(PrefConstant.USER_REMINDER_VIBRATE_TIP, true);
    }

    public void setMessageVibrate(boolean vibrate) {
        config().config(PrefConstant.USER_REMINDER_VIBRATE_TIP, vibrate);
    }

    // ---- the IM server's settings cache ----

    public CacheInfo getClientCache() {
        if (clientCache == null) {
            reloadClientCache();
        }
        return clientCache;
    }

    public void reloadClientCache() {
        clientCache = MIMClient.getManager(SettingManager.class).getCacheInfo();
    }

    /** Whether message text is shown in notifications (true unless the cache says otherwise). */
    public boolean isMessagePlain() {
        CacheInfo cache = getClientCache();
        return cache == null || cache.getPush_plain() == null || cache.getPush_plain();
    }

    public void setMessagePlain(boolean plain) {
        JsonObject cache = cacheJson();
        cache.addProperty("push_plain", plain);
        saveCache(cache);
    }

    /** Turns the quiet hours on, 22:00 to 08:00. */
    public void setMuteTime() {
        setMuteTime(MUTE_START_HOUR, MUTE_END_HOUR);
    }

    /** Quiet hours from start to end (hours of the day); the same hour twice turns them off. */
    public void setMuteTime(int startHour, int endHour) {
        JsonObject cache = cacheJson();
        if (startHour == endHour) {
            cache.remove("mute_start_time");
            cache.remove("mute_end_time");
        } else {
            cache.addProperty("mute_start_time", String.format(Locale.US, "%02d:00", startHour));
            cache.addProperty("mute_end_time", String.format(Locale.US, "%02d:00", endHour));
        }
        saveCache(cache);
    }

    /** Whether the time of day (minutes since midnight) falls in the quiet hours. */
    public boolean isInMuteTime(int minuteOfDay) {
        CacheInfo cache = getClientCache();
        if (cache == null || !cache.isSetMuteStartEndTime()) {
            return false;
        }
        int start = minutes(cache.getMute_start_time());
        int end = minutes(cache.getMute_end_time());
        return start <= end ? minuteOfDay >= start && minuteOfDay < end : minuteOfDay >= start || minuteOfDay < end;
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
    }

    private JsonObject cacheJson() {
        CacheInfo cache = getClientCache();
        return cache == null ? new JsonObject() : new Gson().toJsonTree(cache).getAsJsonObject();
    }

    private void saveCache(JsonObject cache) {
        cache.addProperty("timestamp", System.currentTimeMillis());
        clientCache = new Gson().fromJson(cache, CacheInfo.class);
        MIMClient.getManager(SettingManager.class).saveCacheInfo(clientCache);
        try {
            IMRequest.prepare(IMRequest.SID_USER, "setCache", new JSONObject(cache.toString())).send();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    // ---- do-not-disturb mode of a session: 0 off, 1 no reminder, 2 no reminder and folded ----

    public int getRecMode(String sid) {
        try {
            JSONObject modes = new JSONObject(config().get(PrefConstant.USER_NO_DISTURB_LIST, "{}"));
            return modes.optInt(sid, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setTeamRecMode(String sid, int mode) {
        try {
            JSONObject modes = new JSONObject(config().get(PrefConstant.USER_NO_DISTURB_LIST, "{}"));
            if (mode == 0) {
                modes.remove(sid);
            } else {
                modes.put(sid, mode);
            }
            config().config(PrefConstant.USER_NO_DISTURB_LIST, modes.toString());
            EventBus.getDefault().post(new RecModeChangeEvent());
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
