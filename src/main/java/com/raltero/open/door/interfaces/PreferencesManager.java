/*
 * Declares access to the door module's settings and session data. This covers voice, sound and
 * vibration switches, display resource ids, the service type, identity values, cookies and token.
 * It also covers service URLs and a text record handled by put, get and clean calls. saveBaseInfo
 * and saveSystemConfig write groups of values that the single getters read back.
 */
package com.raltero.open.door.interfaces;

import android.content.SharedPreferences;

import com.raltero.open.door.impl.SegiDoorConfig;

import java.util.Map;

public interface PreferencesManager {
    /**
     * Interface fields are implicitly public static final, so every implementer shares this key.
     */
    String RECORD_LIST = "record_list";

    /**
     * Varargs lets callers pass zero or more names; the implementation decides which preferences
     * they select.
     */
    SharedPreferences getSharedPreferences(String... name);

    void setVoiceOpen(boolean open);

    boolean isVoiceOpen();

    void setOpenDoorSound(int index);

    int getOpenDoorSound();

    boolean isVibratorOpen();

    boolean isSupportSoundSetting();

    boolean isSupprotFrequentlyUsedDoor();

    int getFrequentlyUsedDoorBgId();

    int getServiceType();

    int getDoorIconId();

    Map<String, String> getBaseInfo();

    void saveBaseInfo(String communityId, String custId, String useId, Map<String, String> cookies, String token);

    void saveSystemConfig(SegiDoorConfig config);

    void saveCookies(Map<String, String> cookies);

    Map<String, String> getCookies();

    String getCookieString();

    void clearCookies();

    void saveToken(String token);

    String getToken();

    String getCommunityId();

    String getCustId();

    String getUseId();

    String getQRCodeUrl();

    String getServicesUrl();

    String getElevatorListUrl();

    String getCallElevatorUrl();

    String getOpenNetworkDoorUrl();

    String getSubmitOpenResultUrl();

    String getGetDoorListUrl();

    boolean putBuleDoorRecord(String sl);

    String getBuleDoorRecord();

    void cleanBuleDoorRecord();
}
