/*
 * Turns SDK entities (device types, devices, share users, families, users and user search results)
 * into Android Bundles under fixed string keys, maps HTTP failures to MSmartErrorMessage objects,
 * and builds and dispatches device online and offline events. Every convert method returns a new
 * empty Bundle instead of null when its input is null, so callers can read keys without a null
 * check and get Bundle defaults (null strings, false booleans). The device converters and both
 * notify methods share the same device keys ("deviceID", "deviceType", "deviceSubType", "SN",
 * "deviceSSID", "isOnline"), so consumers can read any of these bundles the same way. The notify
 * methods fill that device bundle plus a message and hand it to the MSmartEventCenter singleton.
 */
package com.branoro.msmartsdk.business.common;

import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.user.DeviceShareUserListResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import org.json.JSONException;
import org.json.JSONObject;
import com.branoro.msmartsdk.access.EventCode;

public class ConvertUtils {

    /**
     * These two keys are used only by the notify methods; "deviceID" is the same key the
     * converters write as a literal, so the event bundles line up with them.
     */
    private static final String BUNDLE_DEVICE_ID = "deviceID";
    private static final String BUNDLE_MESSAGE = "message";

    /**
     * Each tip is written both into the bundle under "message" and into the event's own message.
     */
    private static final String DEVICE_ONLINE_TIPS = "Device online";
    private static final String DEVICE_OFFLINE_TIPS = "Device offline";

    /**
     * Fixed texts for the two error builders below; they carry no result code.
     */
    private static final String ERROR_DEVICE_NOT_EXIST_IN_LOCAL_MSG = "Local without this device!";
    private static final String ERROR_NOT_IN_FAMILY_MSG = "Member not in the family!";


    /**
     * Only the type name and type are copied; a null input gives an empty Bundle.
     */
    public static Bundle convertDeviceTypeNameToBundle(DeviceTypeName deviceTypeName) {
        Bundle bundle;
        if (null == deviceTypeName) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle();
            bundle.putString("deviceTypeName", deviceTypeName.getDeviceTypeName());
            bundle.putString("deviceType", deviceTypeName.getDeviceType());
        }
        return bundle;
    }

    /**
     * The caller supplies isAdded and isActive, while isOnline comes from the device: it is true
     * if it is online over LAN or WAN. For example, LAN false and WAN true gives true.
     */
    public static Bundle convertDeviceToBundle(Device device, boolean isAdded, boolean isActive) {
        Bundle Bundle;
        if (null == device) {
            Bundle = new Bundle();
        } else {
            Bundle = new Bundle();
            Bundle.putString("deviceName", device.getDeviceName());
            Bundle.putString("deviceID", device.getDeviceID());
            Bundle.putString("deviceType", device.getDeviceType());
            Bundle.putString("deviceSubType", device.getDeviceSubtype());
            Bundle.putString("deviceSSID", device.getDeviceSSID());
            Bundle.putBoolean("isAdded", isAdded);
            Bundle.putBoolean("isActivated", isActive);
            Bundle.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline());
            Bundle.putString("SN", device.getDeviceSN());
        }
        return Bundle;
    }

    /**
     * Fields are read straight off the share user; its applianceId goes under "deviceID" so it
     * matches the key used in the device bundles.
     */
    public static Bundle convertShareUserToBundle(DeviceShareUserListResult.User user) {
        Bundle bundle;
        if (null == user) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle();
            bundle.putString("userEmail", user.email);
            bundle.putString("userMobile", user.mobile);
            bundle.putString("userNickName",user.nickname);
            bundle.putString("userId",user.id);
            bundle.putString("deviceID",user.applianceId);
        }
        return bundle;
    }

    /**
     * Writes the same keys as convertDeviceToBundle plus "familyId", which is added only when the
     * device is non-null.
     */
    public static Bundle convertDataFamilyDeviceToBundle(Device device, boolean isAdded, boolean isActivated, String familyId) {
        Bundle bundle;
        if (null == device) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle();
            bundle.putString("deviceName", device.getDeviceName());
            bundle.putString("deviceID", device.getDeviceID());
            bundle.putString("deviceType", device.getDeviceType());
            bundle.putString("deviceSubType", device.getDeviceSubtype());
            bundle.putString("deviceSSID", device.getDeviceSSID());
            bundle.putBoolean("isAdded", isAdded);
            bundle.putBoolean("isActivated", isActivated);
            bundle.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline());
            bundle.putString("SN", device.getDeviceSN());
            bundle.putString("familyId", familyId);
        }
        return bundle;
    }

    /**
     * Same device keys as the other device converters, but the isBinding argument is stored under
     * "isActivated", and "isOwner" is added.
     */
    public static Bundle convertDataUserDeviceToBundle(Device device, boolean isAdded, boolean isBinding, boolean isOwner) {
        Bundle bundle;
        if (null == device) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle();
            bundle.putString("deviceSSID", device.getDeviceSSID());
            bundle.putString("deviceName", device.getDeviceName());
            bundle.putString("deviceID", device.getDeviceID());
            bundle.putString("deviceType", device.getDeviceType());
            bundle.putString("deviceSubType", device.getDeviceSubtype());
            bundle.putString("SN", device.getDeviceSN());
            bundle.putBoolean("isAdded", isAdded);
            bundle.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline());
            bundle.putBoolean("isActivated", isBinding);
            bundle.putBoolean("isOwner", isOwner);
        }
        return bundle;
    }

    /**
     * Both flags come from the caller, not from the Family; the descriptive fields after them are
     * copied as the Family returns them.
     */
    public static Bundle convertFamilyToBundle(Family family,boolean isDefault,boolean isIsParent) {
        Bundle bundle;
        if (null == family) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle();
            bundle.putString("familyId", family.getFamilyID());
            bundle.putString("familyNumber", family.getFamilyNumber());
            bundle.putString("familyName", family.getFamilyName());
            bundle.putBoolean("isDefault", isDefault);
            bundle.putBoolean("isParent", isIsParent);

            bundle.putString("familyDescription", family.getFamilyDescription());
            bundle.putString("familyAddress", family.getFamilyAddress());
            bundle.putString("familyCoordinate", family.getFamilyCoordinate());
            bundle.putString("familyCreateTime", family.getFamilyCreateTime());

        }
        return bundle;
    }

    /**
     * The user's mobile number is stored under "userPhone" here, while
     * convertDataUserBySearchToBundle keeps separate "userMobile" and "userPhone" keys; readers
     * must use the key that matches the bundle they get.
     */
    public static Bundle convertDataUserToBundle(User user, boolean isParent) {
        Bundle bundle;
        if (null == user) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle();
            bundle.putString("userId", user.getUserID());
            bundle.putString("userNickName", user.getUserNickName());
            bundle.putString("userPhone", user.getUserMobile());
            bundle.putString("userEmail", user.getUserEmail());
            bundle.putBoolean("isParent", isParent);
        }
        return bundle;
    }

    /**
     * The three creator fields come from the arguments, not from the family, and are written even
     * if they are null.
     */
    public static Bundle convertDataFamilyBySearchToBundle(Family family, String familyCreateUserEmail, String familyCreateUserMobile, String familyCreateUserNickName) {
        Bundle bundle;
        if (null == family) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle();
            bundle.putString("familyId", family.getFamilyID());
            bundle.putString("familyNumber", family.getFamilyNumber());
            bundle.putString("familyName", family.getFamilyName());
            bundle.putString("familyDescription", family.getFamilyDescription());
            bundle.putString("familyAddress", family.getFamilyAddress());
            bundle.putString("familyCoordinate", family.getFamilyCoordinate());
            bundle.putString("familyCreateTime", family.getFamilyCreateTime());

            bundle.putString("familyCreateUserEmail",familyCreateUserEmail);
            bundle.putString("familyCreateUserMobile", familyCreateUserMobile);
            bundle.putString("familyCreateUserNickName",familyCreateUserNickName);
        }
        return bundle;
    }

    /**
     * Copies every public field of the search result, with mobile and phone kept as two separate
     * keys.
     */
    public static Bundle convertDataUserBySearchToBundle(UserInfoResult userInfoResult) {
        Bundle bundle;
        if (null == userInfoResult) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle();
            bundle.putString("userId", userInfoResult.id);
            bundle.putString("userNickName", userInfoResult.nickname);
            bundle.putString("userMobile",userInfoResult.mobile);
            bundle.putString("userEmail",userInfoResult.email);
            bundle.putString("userSex", userInfoResult.sex);
            bundle.putString("userAge", userInfoResult.age);
            bundle.putString("userAddress", userInfoResult.address);
            bundle.putString("userPhone", userInfoResult.phone);
            bundle.putString("userRegisterTime", userInfoResult.registerTime);
            bundle.putString("userPicUrl", userInfoResult.profilePicUrl);
            bundle.putString("userSignature", userInfoResult.signature);
        }
        return bundle;
    }


    /**
     * Maps the response's transport code to an SDK error code: -100 to -104 become 4352 to 4356,
     * and any other code becomes 4355, the same as -103. The result code and message are passed
     * through unchanged. Extra data is built only for -104 with result code 3101. For example,
     * code -104, result code 3101 and result {"leftCount":2} give code 4356 with data leftCount=2;
     * code -104 with any other result code gives 4356 with null data.
     */
    public static MSmartErrorMessage getHttpErrorMessage(HttpResponse httpResponse) {
        int code;
        Bundle data = null;
        switch (httpResponse.getCode()){
            case -100:
                code = 4352;
                break;
            case -101:
                code = 4353;
                break;
            case -102:
                code = 4354;
                break;
            case -103:
                code = 4355;
                break;
            case -104:
                code = 4356;
                // Only result code 3101 carries a remaining count; all other -104 results leave
                // data null.
                if (httpResponse.getResultCode() == 3101) {
                    data = new Bundle();
                    int leftcount = 0;
                    try {
                        if (null != httpResponse.getResult()) {
                            // When the result is non-null it must be a JSONObject; only
                            // JSONException is caught here.
                            JSONObject res = (JSONObject) httpResponse.getResult();
                            if (res.has("leftCount")) leftcount = res.getInt("leftCount");
                        }
                    } catch (JSONException e) {
                        // leftCount stays 0 when it cannot be read
                    }
                    // The key is always written in this branch, so a missing or unreadable
                    // "leftCount" shows up as 0, not as an absent key.
                    data.putInt("leftCount", leftcount);
                }
                break;
            // Unknown codes share 4355 with -103, so callers cannot tell them apart by code alone.
            default:
                    code = 4355;
                break;

        }

        return new MSmartErrorMessage(code, httpResponse.getResultCode(), httpResponse.getMessage(), data);
    }
    /**
     * Uses the three-argument constructor, so no HTTP result code is attached.
     */
    public static MSmartErrorMessage getDBErrorMessage(){
        return new MSmartErrorMessage(16385, ERROR_DEVICE_NOT_EXIST_IN_LOCAL_MSG, null);
    }
    public static MSmartErrorMessage getNotInFamilyErrorMessage(){
        return new MSmartErrorMessage(8274, ERROR_NOT_IN_FAMILY_MSG, null);
    }

    /**
     * Unlike the converters, there is no null check: a null device throws a NullPointerException
     * at the first getter. isAdded and isActivated are always true, while isOnline is still read
     * from the device's LAN and WAN state.
     */
    public static void notifyDeviceOnline(Device device) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_DEVICE_ID, device.getDeviceID());
        bundle.putString(BUNDLE_MESSAGE, DEVICE_ONLINE_TIPS);
        bundle.putString("deviceName", device.getDeviceName());
        bundle.putString("deviceType", device.getDeviceType());
        bundle.putString("deviceSubType", device.getDeviceSubtype());
        bundle.putString("SN", device.getDeviceSN());
        bundle.putString("deviceSSID", device.getDeviceSSID());
        bundle.putBoolean("isAdded", true);
        bundle.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline());
        bundle.putBoolean("isActivated", true);
        // The event code marks the status as on, whatever isOnline holds in the bundle.
        MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_PUSH_DEVICE_STATUS_ON, DEVICE_ONLINE_TIPS, bundle);
        // Sent through the SDK dispatch path of the event center singleton.
        MSmartEventCenter.getInstance().dispatchSDKEvent(event);
    }

    /**
     * Builds the same bundle as notifyDeviceOnline, but with the offline message and the
     * status-off event code; a null device also throws here.
     */
    public static void notifyDeviceOffline(Device device) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_DEVICE_ID, device.getDeviceID());
        bundle.putString(BUNDLE_MESSAGE, DEVICE_OFFLINE_TIPS);
        bundle.putString("deviceName", device.getDeviceName());
        bundle.putString("deviceType", device.getDeviceType());
        bundle.putString("deviceSubType", device.getDeviceSubtype());
        bundle.putString("SN", device.getDeviceSN());
        bundle.putString("deviceSSID", device.getDeviceSSID());
        bundle.putBoolean("isAdded", true);
        bundle.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline());
        bundle.putBoolean("isActivated", true);
        MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_PUSH_DEVICE_STATUS_OFF, DEVICE_OFFLINE_TIPS, bundle);
        // Unlike notifyDeviceOnline, this goes through the internal dispatch path, not the SDK
        // one.
        MSmartEventCenter.getInstance().dispatchInternalEvent(event);
    }
}
