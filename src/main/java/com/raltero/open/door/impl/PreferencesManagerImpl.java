/*
 * Keeps door-system state in four private SharedPreferences files: doorSystemSPF for config and
 * user ids, one for cookies, one for the access token, and one for bluetooth door records. It also
 * builds API URLs by joining the stored server URL to a relative path, choosing staff or user
 * paths by the stored service type. saveSystemConfig and saveBaseInfo fill the stores that the
 * getters read back. Before they run, the getters return their defaults. Every access goes through
 * selectPreferences, which needs SegiDoorSystemManager.app() to return a Context.
 */
package com.raltero.open.door.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.interfaces.PreferencesManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PreferencesManagerImpl implements PreferencesManager {
    private static PreferencesManagerImpl instance = null;

    /**
     * These are relative request paths. Each builder appends one of them to the stored server URL.
     */
    private final String userSubmitOpenDoorPath; // 用户开门接口
    private final String userDoorListPath;  // 获取门禁列表
    private final String userSubmitOpenHistoryPath;      // 提交开锁结果
    private final String userQRCodePath;       // 业主二维码
    private final String userElevatorGroupPath;   // 获取用户电梯分组
    private final String userParkingInvokePath; // 完成电梯呼叫

    /**
     * Staff-side counterparts, chosen when the stored service type is 2. The elevator group path
     * and the elevator call path are the same as the user ones.
     */
    private final String cfwSubmitOpenDoorPath;  // 员工开门
    private final String cfwDoorListPath;        // 获取员工门禁列表
    private final String cfwSubmitOpenHistoryPath;        // 员工提交开锁结果记录
    private final String cfwQRCodePath;        // 员工二维码

    private final String cfwElevatorGroupPath;    // 获取员工电梯分组
    private final String cfwParkingInvokePath;    // 完成电梯呼叫


    public PreferencesManagerImpl() {
        userSubmitOpenDoorPath = "uhomecp-app/v1/userapp/opendoor/submit.json";
        userDoorListPath = "door-restapi/v1/userapp/doorList";
        userSubmitOpenHistoryPath = "door-restapi/v1/userapp/openhis/submit";
        userQRCodePath = "door-restapi/v1/userapp/generateQRCodeForOwner";
        userElevatorGroupPath = "basic-data-api/rest-api/v1/customerElevGroupSetting/queryGroupFloorByUser";
        userParkingInvokePath = "parking-midea/rest-api/v1/mideaParkingApi/invokeApi";

        cfwSubmitOpenDoorPath = "uhomecp-app/v1/cfwapp/opendoor/submit.json";
        cfwDoorListPath = "door-restapi/v1/cfwapp/doorList";
        cfwSubmitOpenHistoryPath = "door-restapi/v1/cfwapp/openhis/submit";
        cfwQRCodePath = "door-restapi/v1/cfwapp/generateQRCodeForEmployee";
        cfwElevatorGroupPath = "basic-data-api/rest-api/v1/customerElevGroupSetting/queryGroupFloorByUser";
        cfwParkingInvokePath = "parking-midea/rest-api/v1/mideaParkingApi/invokeApi";
    }

    /**
     * Only the first name is examined. Each of the four recognised names maps to the private
     * preferences file of the same name, and any other name yields null, so callers of
     * getSharedPreferences must pass one of those four.
     */
    private SharedPreferences selectPreferences(String... names) {
        return names[0].equals("segi_open_door_token") ?
                SegiDoorSystemManager.app().getSharedPreferences(names[0], Context.MODE_PRIVATE) : names[0].equals("segi_open_door_cookie") ?
                SegiDoorSystemManager.app().getSharedPreferences(names[0], Context.MODE_PRIVATE) : names[0].equals("doorSystemSPF") ?
                SegiDoorSystemManager.app().getSharedPreferences(names[0], Context.MODE_PRIVATE) : names[0].equals("blue_door_preferences_name") ?
                SegiDoorSystemManager.app().getSharedPreferences(names[0], Context.MODE_PRIVATE) : null;
    }

    /**
     * The URL is plain concatenation with no separator added, so the stored server URL must end
     * with a slash. Service type 2 picks the staff path and any other value picks the user path;
     * for example, a stored URL S with type 1 gives S followed by userSubmitOpenDoorPath.
     */
    private String buildSubmitOpenDoorUrl(int serviceType) {
        return selectPreferences("doorSystemSPF").getString("serverUrl", "") +
                (serviceType != 2 ? userSubmitOpenDoorPath : cfwSubmitOpenDoorPath);
    }

    private String buildDoorListUrl(int serviceType) {
        return selectPreferences("doorSystemSPF").getString("serverUrl", "") +
                (serviceType != 2 ? userDoorListPath : cfwDoorListPath);
    }

    private String buildSubmitOpenHistoryUrl(int serviceType) {
        return selectPreferences("doorSystemSPF").getString("serverUrl", "") +
                (serviceType != 2 ? userSubmitOpenHistoryPath : cfwSubmitOpenHistoryPath);
    }

    private String buildQRCodeUrl(int serviceType) {
        return selectPreferences("doorSystemSPF").getString("serverUrl", "") +
                (serviceType != 2 ? userQRCodePath : cfwQRCodePath);
    }

    private String buildElevatorListUrl(int serviceType) {
        return selectPreferences("doorSystemSPF").getString("serverUrl", "") +
                (serviceType != 2 ? userElevatorGroupPath : cfwElevatorGroupPath);
    }

    private String buildCallElevatorUrl(int serviceType) {
        return selectPreferences("doorSystemSPF").getString("serverUrl", "") +
                (serviceType != 2 ? userParkingInvokePath : cfwParkingInvokePath);
    }

    @Override
    public void cleanBuleDoorRecord() {
        // Removes every bluetooth door record that putBuleDoorRecord appended. The removal is
        // synchronous.
        selectPreferences("blue_door_preferences_name").edit().clear().commit();
    }

    @Override
    public void clearCookies() {
        // After this call getCookies returns an empty map, so getCookieString returns an empty
        // string, not null.
        selectPreferences("segi_open_door_cookie").edit().clear().commit();
    }

    @Override
    public Map<String, String> getBaseInfo() {
        // Missing entries default to "" here. getUseId, getCustId and getCommunityId instead
        // default to their own key names, for example "communityId".
        Map<String, String> hashMap = new HashMap<String, String>();
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        String userId = sp.getString("userId", "");
        hashMap.put("userId", userId);
        String communityId = sp.getString("communityId", "");
        hashMap.put("communityId", communityId);
        String custId = sp.getString("custId", "");
        hashMap.put("custId", custId);
        return hashMap;
    }


    @Override
    public String getBuleDoorRecord() {
        SharedPreferences sp = selectPreferences("blue_door_preferences_name");
        return sp.getString("blue_door_data", "");
    }

    @Override
    public String getCallElevatorUrl() {
        // The service type is read on each call, so a later saveSystemConfig changes the URL
        // returned.
        return buildCallElevatorUrl(getServiceType());
    }

    @Override
    public String getCommunityId() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        String communityId = sp.getString("communityId", "communityId");
        return communityId;
    }

    @Override
    public String getCookieString() {
        // Builds "key=value;" for each cookie, with a trailing semicolon; for example {a=1, b=2}
        // gives "a=1;b=2;" in key-set iteration order. It returns null only when getCookies
        // returns null.
        String cookies = null;
        StringBuffer sb = new StringBuffer();
        Map<String, String> map = getCookies();
        if (map != null && map.keySet() != null) {
            Iterator<String> i = map.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                sb.append(key).append("=").append(map.get(key)).append(";");
            }
            cookies = sb.toString();
        }
        return cookies;
    }

    @Override
    public Map<String, String> getCookies() {
        Map<String, String> map = null;
        try {
            SharedPreferences sp = selectPreferences("segi_open_door_cookie");
            Map<String, ?> all = null;
            all = sp.getAll();
            // Unchecked cast: every value in the cookie file is taken to be a String, which is how
            // saveCookies writes them.
            map = (Map<String, String>) all;
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public String getCustId() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        String custId = sp.getString("custId", "custId");
        return custId;
    }

    @Override
    public int getDoorIconId() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        return sp.getInt("doorIconId", 0);
    }

    @Override
    public String getElevatorListUrl() {
        return buildElevatorListUrl(getServiceType());
    }

    @Override
    public int getFrequentlyUsedDoorBgId() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        return sp.getInt("frequentlyUsedDoorBgId", 0);
    }

    @Override
    public String getGetDoorListUrl() {
        return buildDoorListUrl(getServiceType());
    }

    @Override
    public int getOpenDoorSound() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        // When sound settings are unsupported, voice 1 is returned whatever selectVoiceId holds.
        // Otherwise the saved id is returned, defaulting to 1.
        boolean isSupportSoundSetting = sp.getBoolean("isSupportSoundSetting", true);
        if(isSupportSoundSetting){
            int openDoorSound_id = sp.getInt("selectVoiceId", 1);
            return openDoorSound_id;
        }else{
            return 1;
        }
    }

    @Override
    public String getOpenNetworkDoorUrl() {
        return buildSubmitOpenDoorUrl(getServiceType());
    }

    @Override
    public String getQRCodeUrl() {
        return buildQRCodeUrl(getServiceType());
    }

    @Override
    public int getServiceType() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        // The default of 1 makes the URL builders choose user paths. Only 2 chooses staff paths.
        int serviceType = sp.getInt("serviceType", 1);
        return serviceType;
    }

    @Override
    public String getServicesUrl() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        return sp.getString("serverUrl", "");
    }


    @Override
    public SharedPreferences getSharedPreferences(String... names) {
        // A null or empty array returns null here, before selectPreferences would index names[0].
        if (names == null || names.length == 0) {
            return null;
        }
        return selectPreferences(names);
    }

    @Override
    public String getSubmitOpenResultUrl() {
        return buildSubmitOpenHistoryUrl(getServiceType());
    }

    @Override
    public String getToken() {
        String token = null;
        SharedPreferences sp = selectPreferences("segi_open_door_token");
        // A token that was never saved comes back as "", not null.
        token = sp.getString("accessToken", "");
        return token;
    }

    @Override
    public String getUseId() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        String userId = sp.getString("userId", "userId");
        return userId;
    }

    @Override
    public boolean isSupportSoundSetting() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        return sp.getBoolean("isSupportSoundSetting", true);
    }

    @Override
    public boolean isSupprotFrequentlyUsedDoor() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        return sp.getBoolean("isSupportFrequentlyUsedDoor", true);
    }

    @Override
    public boolean isVibratorOpen() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        boolean isVibratorOpen = sp.getBoolean("vibratorSwitch", true);
        return isVibratorOpen;
    }

    @Override
    public boolean isVoiceOpen() {
        SharedPreferences sp = selectPreferences("doorSystemSPF");
        boolean isVoiceOpen = sp.getBoolean("voiceSwitch", true);
        return isVoiceOpen;
    }

    /**
     * Appends record to the JSON array under "record_list" in blue_door_data, creating
     * {"record_list":[record]} when nothing is stored; for example stored ["a"] plus "b" becomes
     * ["a","b"]. Every path, including a caught exception, returns true.
     */
    @Override
    public boolean putBuleDoorRecord(String record) {
        SharedPreferences sp = selectPreferences("blue_door_preferences_name");
        try {
            String dataString = getBuleDoorRecord();
            if (TextUtils.isEmpty(dataString)) {
                JSONObject dataObj = new JSONObject();
                JSONArray array = new JSONArray();
                // The array is attached before the record is appended. The object holds that same
                // array, so the later put shows up in the serialised string.
                dataObj.putOpt("record_list", array);
                int insert = array.length();
                array.put(insert, record);
                String jsonString = dataObj.toString();
                sp.edit().putString("blue_door_data", jsonString).commit();
            } else {
                JSONObject dataObj = new JSONObject(dataString);
                // A stored object without record_list gives null here. The resulting exception on
                // length() is caught and nothing is written.
                JSONArray array = dataObj.optJSONArray("record_list");
                int insert = array.length();
                array.put(insert, record);
                String jsonString = dataObj.toString();
                sp.edit().putString("blue_door_data", jsonString).commit();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void saveBaseInfo(String useId, String custId, String communityId, Map<String, String> cookies, String token) {
        // apply writes the ids asynchronously, while saveCookies and saveToken below use
        // synchronous commit.
        selectPreferences("doorSystemSPF").edit()
                .putString("userId", useId)
                .putString("custId", custId)
                .putString("communityId", communityId)
                .apply();
        saveCookies(cookies);
        saveToken(token);
    }

    @Override
    public void saveCookies(Map<String, String> cookies) {
        // A null or empty map leaves the stored cookies untouched. Otherwise entries are added or
        // overwritten by key, and keys already stored but absent from the map are kept.
        if (cookies == null || cookies.size() == 0) {
            return;
        }
        SharedPreferences.Editor editor = selectPreferences("segi_open_door_cookie").edit();
        Iterator<String> i = cookies.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            editor.putString(key, cookies.get(key));
        }
        editor.commit();
    }

    @Override
    public void saveSystemConfig(SegiDoorConfig config) {
        // Persists every config field under doorSystemSPF. getServiceType and the URL builders
        // read serviceType and serverUrl back from here, so URLs change only after this runs.
        selectPreferences("doorSystemSPF").edit()
                .putInt("serviceType", config.getServiceType())
                .putString("serverUrl", config.getServerUrl())
                .putBoolean("isSupportAdView", config.isSupportAdView())
                .putBoolean("isSupportFrequentlyUsedDoor", config.isSupportFrequentlyUsedDoor())
                .putBoolean("isSupportSoundSetting", config.isSupportSoundSetting())
                .putBoolean("isSupportSubmitOpenResult", config.isSupportSubmitOpenResult())
                .putInt("doorThemeColorId", config.getDoorThemeColorId())
                .putInt("doorIconId", config.getDoorIconId())
                .putInt("frequentlyUsedDoorBgId", config.getFrequentlyUsedDoorBgId()).apply();

    }

    @Override
    public void saveToken(String token) {
        // A null token keeps the previously saved one.
        if (token != null) {
            selectPreferences("segi_open_door_token").edit().putString("accessToken", token).commit();
        }
    }


    @Override
    public void setOpenDoorSound(int id) {
        // Ids outside 1 to 4 fall back to 1; for example 7 is stored as 1.
        if (id != 1 && id != 2 && id != 3 && id != 4) {
            id = 1;
        }
        selectPreferences("doorSystemSPF").edit().putInt("selectVoiceId", id).commit();
    }

    @Override
    public void setVoiceOpen(boolean flag) {
        // Stored under voiceSwitch, which isVoiceOpen reads back with a default of true.
        selectPreferences("doorSystemSPF").edit().putBoolean("voiceSwitch", flag).commit();
    }

}
