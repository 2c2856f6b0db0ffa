/*
 * Turns cloud push payloads into typed DataPushMsg objects and applies them to the local store
 * when they are addressed to the signed-in user. handlePushMsg reads the "message" field of the
 * JSON envelope and splits it on ";". It then uses getResultClass to pick the message class for
 * the type and parses the content JSON into it. For the current user, handlePushAction sends the
 * message to a per-type handler, which edits the device, family, user, sharing and friend tables
 * through DAOs cached at construction, and sometimes the DevicePoolManager. Each handled message
 * is then broadcast as an SDK event.
 */
package com.branoro.msmartsdk.business.internal;

import android.os.Bundle;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.push.ApplianceActive;
import com.branoro.msmartsdk.access.cloud.push.ApplianceAdd;
import com.branoro.msmartsdk.access.cloud.push.ApplianceDelete;
import com.branoro.msmartsdk.access.cloud.push.ApplianceOnlineStatusOff;
import com.branoro.msmartsdk.access.cloud.push.ApplianceOnlineStatusOn;
import com.branoro.msmartsdk.access.cloud.push.ApplianceOwnerDelete;
import com.branoro.msmartsdk.access.cloud.push.ApplianceStatusReport;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserAskRequest;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserAskResponse;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserShareCancel;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserShareRequest;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserShareResponse;
import com.branoro.msmartsdk.access.cloud.push.DataPushMsg;
import com.branoro.msmartsdk.access.cloud.push.HomeDelete;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberAddRequest;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberAddResponse;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberDelete;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberJoinRequest;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberJoinResponse;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberQuit;
import com.branoro.msmartsdk.access.cloud.push.Pro2Base;
import com.branoro.msmartsdk.access.cloud.push.UserLogin;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.common.JsonParse;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.FamilyDao;
import com.branoro.msmartsdk.access.dao.FamilyDeviceDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserDeviceDao;
import com.branoro.msmartsdk.access.dao.UserFamilyDao;
import com.branoro.msmartsdk.access.dao.UserFriendDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.access.entity.UserFriend;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import org.json.JSONObject;
import com.branoro.msmartsdk.access.EventCode;

/**
 * Has no synchronization of its own. Each handler reads and writes the DAO references cached at
 * construction, so two pushes for the same device or family handled at once may interleave their
 * edits.
 */
public class MSmartPushMsgHandler {
    private static final String TAG = "MSmartPushMsgHandler";
    /**
     * The separator between message fields. Element 0 is the push type, 1 the target user ID and 2
     * the content JSON, and handlePushMsg rejects a message that splits into fewer than four
     * elements.
     */
    private static final String SPLIT = ";";
    /**
     * The type strings here are the keys of both switches, in getResultClass and in
     * handlePushAction. A new type needs a case in each: getResultClass must map it to a class or
     * the message is dropped, and handlePushAction must have a handler or it returns false and no
     * event is sent.
     */
    private static final String MSG_APPLIANCE_ADD = "appliance/add";
    private static final String MSG_APPLIANCE_DELETE = "appliance/delete";
    private static final String MSG_APPLIANCE_USER_ASK_SHARE = "appliance/user/ask/share";
    private static final String MSG_APPLIANCE_USER_ASK_SHARE_RESPONSE = "appliance/user/ask/share/response";
    //设备激活
    private static final String MSG_TYPE_APPLIANCE_ACTIVE = "appliance/active";
    //设备上线
    private static final String MSG_TYPE_APPLIANCE_ONLINE_STATUS_ON = "appliance/online/status/on";
    //设备下线
    private static final String MSG_TYPE_APPLIANCE_ONLINE_STATUS_OFF = "appliance/online/status/off";
    //设备状态变更推送
    private static final String MSG_TYPE_APPLIANCE_STATUS_REPORT = "appliance/status/report";
    //设备状态变更上报协议数据转发
    private static final String MSG_TYPE_APPLIANCE_VITAL_DATA_REPORT = "appliance/vital/data/report";

    //加入家庭申请
    private static final String MSG_TYPE_JOIN_FAMILY_REQUEST = "homegroup/member/join/send";
    //加入家庭响应
    private static final String MSG_TYPE_JOIN_FAMILY_RESPONSE = "homegroup/member/join/response";

    //设备所有者删除设备
    private static final String MSG_TYPE_APPLIANCE_OWNER_DELETE = "appliance/owner/delete";

    //家庭删除
    private static final String MSG_TYPE_DELETE_FAMILY = "homegroup/delete";
    //邀请家庭成员申请
    private static final String MSG_TYPE_INVITE_FAMILY_MEMBER_REQUEST = "homegroup/member/add/send";
    //邀请家庭成员响应
    private static final String MSG_TYPE_INVITE_FAMILY_MEMBER_RESPONSE = "homegroup/member/add/response";
    //家庭成员删除
    private static final String MSG_TYPE_DELETE_FAMILY_MEMBER = "homegroup/member/delete";
    //家庭成员退出家庭
    private static final String MSG_TYPE_QUIT_FAMILY = "homegroup/member/quit";


    //用户登录
    private static final String MSG_TYPE_USER_LOGIN = "user/login";

    // 分享设备请求
    private static final String MSG_TYPE_SHARE_DEVICE = "appliance/user/share/send";
    // 分享设备响应
    private static final String MSG_TYPE_INVITE_SHARE_DEVICE_RESPONSE = "appliance/user/share/response";
    // 用户身份撤回推送
    private static final String MSG_TYPE_CANCEL_SHARE_DEVICE = "appliance/user/share/cancel";

    /**
     * Parsed into Pro2Base. Its handler changes no local data, so the only effect is the SDK
     * event.
     */
    private static final String MSG_TYPE_PRO2BASE_MSG_PUSH = "pro2base/msg/push";


    /**
     * The handlers use these DAO references, which the constructor fetches once from DBManager.
     * Later changes to what DBManager returns are not seen by this instance.
     */
    private DeviceDao deviceDao;
    private FamilyDeviceDao familyDeviceDao;
    private FamilyDao familyDao;
    private UserFamilyDao familyUserDao;
    private UserDao userDao;
    private UserDeviceDao userDeviceDao;
    private UserFriendDao userFriendDao;

    /**
     * Every DAO is taken from the DBManager singleton at construction time. The handler therefore
     * depends on the database layer being reachable at the moment it is created.
     */
    public MSmartPushMsgHandler() {
        deviceDao = DBManager.getInstance().getDeviceDao();
        familyDeviceDao = DBManager.getInstance().getFamilyDeviceDao();
        familyDao = DBManager.getInstance().getFamilyDao();
        familyUserDao = DBManager.getInstance().getUserFamilyDao();
        userDao = DBManager.getInstance().getUserDao();
        userDeviceDao = DBManager.getInstance().getUserDeviceDao();
        userFriendDao = DBManager.getInstance().getUserFriendDao();
    }

    /**
     * Read from SDKContext on each call, not cached. A logout or account switch between pushes
     * changes which messages are accepted.
     */
    private String getCurrentLoginUserId() {
        return SDKContext.getInstance().getUserID();
    }

    /**
     * 处理推送消息
     *
     * @param data 消息体，其 "message" 字段以 ";" 分隔：类别;推送用户ID;内容JSON;...
     */
    public DataPushMsg handlePushMsg(String data) {
        // Stays null on every early return. The caller therefore gets null for a missing "message"
        // key, too few fields, an unknown type or a parse failure.
        DataPushMsg result = null;
        try {
            JSONObject dataJson = new JSONObject(data);
            if (!dataJson.has("message")) {
                LogUtils.e(TAG, "push content no [message] key exists!");
                return result;
            }

            // getString throws if "message" is not a string, and the catch below logs that and
            // returns null.
            String msg = dataJson.getString("message");
            // String.split drops trailing empty strings. For example, "appliance/add;42;{...};"
            // yields only three elements and is rejected by the length check below, while
            // "appliance/add;42;{...};x" gives four, with type "appliance/add", user "42" and
            // content "{...}".
            String[] msgElements = msg.split(SPLIT);
            if (msgElements.length < 4) {
                return result;
            }

            String pushType = msgElements[0];

            // An unknown type makes getResultClass return null, so the message is dropped here
            // before any parsing.
            Class resultClass = getResultClass(pushType);
            if (resultClass == null) {
                return result;
            }

            // Only element 2 is parsed as the message body. Elements 0 and 1 are copied onto the
            // result below, and the full raw string is kept as the push message.
            result = (DataPushMsg) JsonParse.parse(new JSONObject(msgElements[2]), resultClass, null);
            if (result != null) {
                result.setPushType(pushType);
                result.setPushUserId(msgElements[1]);
                result.setPushContent(msgElements[2]);
                result.setPushMessage(msg);
                // Only pushes whose target user ID equals the signed-in user change local data or
                // raise events. A push for another user is still parsed and returned to the
                // caller, but nothing else happens.
                if (result.getPushUserId().equals(getCurrentLoginUserId())) {
                    // Runs inside the try. An exception in a handler, such as a DAO or network
                    // failure, is logged by the catch below, but the parsed result assigned above
                    // is still returned.
                    handlePushAction(pushType, result);
                } else {
                    LogUtils.e(TAG, "PUSH USERID NOT CURRENT USER ! CURRENT:" + getCurrentLoginUserId() + " PUSHUSERID:" + result.getPushUserId());
                }
            }

        } catch (Exception e) {
            // Catches JSON errors, failed casts and handler exceptions alike, and logs the whole
            // raw payload with the exception message.
            LogUtils.e(TAG, "json exception " + data + " " + e.getMessage());
        }
        return result;
    }

    /**
     * 根据消息类别处理业务
     *
     * @param pushType 消息类别
     * @param dataPush 消息实体数据
     */
    private boolean handlePushAction(String pushType, DataPushMsg dataPush) {
        // Each handler below returns true. The default branch is the only false path, and since
        // getResultClass lists the same types, a message reaches here only if it has a handler.
        boolean result;
        switch (pushType) {
            case MSG_TYPE_APPLIANCE_ACTIVE:
                result = handleApplianceActive((ApplianceActive) dataPush);
                break;
            case MSG_APPLIANCE_ADD:
                result = handleApplianceAdd((ApplianceAdd) dataPush);
                break;
            case MSG_APPLIANCE_DELETE:
                result = handleApplianceDelete((ApplianceDelete) dataPush);
                break;
            case MSG_TYPE_APPLIANCE_ONLINE_STATUS_ON:
                result = handleApplianceStatusOn((ApplianceOnlineStatusOn) dataPush);
                break;
            case MSG_TYPE_APPLIANCE_ONLINE_STATUS_OFF:
                result = handleApplianceStatusOff((ApplianceOnlineStatusOff) dataPush);
                break;
            case MSG_TYPE_APPLIANCE_STATUS_REPORT:
                result = handleApplianceStatusReport((ApplianceStatusReport) dataPush);
                break;
            case MSG_TYPE_APPLIANCE_VITAL_DATA_REPORT:
                // The vital-data type shares the status-report class and handler. Both types
                // differ only in the event code the parsed object carries.
                result = handleApplianceStatusReport((ApplianceStatusReport) dataPush);
                break;
            case MSG_TYPE_DELETE_FAMILY:
                result = handleHomeDelete((HomeDelete) dataPush);
                break;
            case MSG_TYPE_INVITE_FAMILY_MEMBER_REQUEST:
                result = handleHomeMemberAddRequest((HomeMemberAddRequest) dataPush);
                break;
            case MSG_TYPE_INVITE_FAMILY_MEMBER_RESPONSE:
                result = handleHomeMemberAddResponse((HomeMemberAddResponse) dataPush);
                break;
            case MSG_TYPE_JOIN_FAMILY_REQUEST:
                result = handleHomeMemberJoinRequest((HomeMemberJoinRequest) dataPush);
                break;
            case MSG_TYPE_JOIN_FAMILY_RESPONSE:
                result = handleHomeMemberJoinResponse((HomeMemberJoinResponse) dataPush);
                break;
            case MSG_TYPE_QUIT_FAMILY:
                result = handleHomeMemberQuit((HomeMemberQuit) dataPush);
                break;
            case MSG_TYPE_DELETE_FAMILY_MEMBER:
                result = handleHomeMemberDelete((HomeMemberDelete) dataPush);
                break;
            case MSG_TYPE_USER_LOGIN:
                result = handleUserLogin((UserLogin) dataPush);
                break;
            case MSG_TYPE_PRO2BASE_MSG_PUSH:
                result = handlePro2Base((Pro2Base) dataPush);
                break;
            case MSG_TYPE_SHARE_DEVICE:
                result = handleApplianceUserShareRequest((ApplianceUserShareRequest) dataPush);
                break;
            case MSG_TYPE_INVITE_SHARE_DEVICE_RESPONSE:
                result = handleApplianceUserShareResponse((ApplianceUserShareResponse) dataPush);
                break;
            case MSG_TYPE_CANCEL_SHARE_DEVICE:
                result = handleApplianceUserShareCancel((ApplianceUserShareCancel) dataPush);
                break;
            case MSG_TYPE_APPLIANCE_OWNER_DELETE:
                result = handleApplianceOwnerDelete((ApplianceOwnerDelete) dataPush);
                break;
            case MSG_APPLIANCE_USER_ASK_SHARE:
                result = handleApplianceUserAskRequest((ApplianceUserAskRequest) dataPush);
                break;
            case MSG_APPLIANCE_USER_ASK_SHARE_RESPONSE:
                result = handleApplianceUserAskResponse((ApplianceUserAskResponse) dataPush);
                break;
            default:
                LogUtils.e(TAG, "no result class by push type:" + pushType);
                result = false;
                break;
        }

        // An event goes out only after a handler returns true. Every handler does so, even when it
        // logs a failure or changes nothing, so the SDK event is raised in those cases too.
        if (result) {
            // 设备状态上报时额外分发内部事件
            if (EventCode.EVENT_CODE_PUSH_DEVICE_STATUS_REPORT == dataPush.getEventCode()) {
                Bundle extras = new Bundle();
                extras.putByteArray("byte_array", Util.decStringToBytes(((ApplianceStatusReport) dataPush).getMsg()));
                extras.putLong("time", System.currentTimeMillis());
                MSmartEvent msmartEvent = new MSmartEvent(EventCode.EVENT_CODE_DEVICE_STATUS_REPORT, "设备状态更新", extras);
                MSmartEventCenter.getInstance().dispatchInternalEvent(msmartEvent);
            }

            // Event code, tip text and extras all come from the message object itself, so each
            // DataPushMsg subclass decides what listeners receive.
            MSmartEvent msmartEvent = new MSmartEvent(dataPush.getEventCode(), dataPush.getTips(), dataPush.getExtras(dataPush));
            MSmartEventCenter.getInstance()
                    .dispatchSDKEvent( msmartEvent);
        }

        return result;
    }

    /**
     * Maps a push type to the class JsonParse builds, or returns null for an unknown type, which
     * handlePushMsg treats as a reason to drop the message. Two types, status report and vital
     * data report, map to ApplianceStatusReport.
     */
    private Class getResultClass(String type) {
        Class result;
        switch (type) {
            case MSG_TYPE_APPLIANCE_ACTIVE:
                result = ApplianceActive.class;
                break;
            case MSG_APPLIANCE_ADD:
                result = ApplianceAdd.class;
                break;
            case MSG_APPLIANCE_DELETE:
                result = ApplianceDelete.class;
                break;
            case MSG_TYPE_APPLIANCE_ONLINE_STATUS_ON:
                result = ApplianceOnlineStatusOn.class;
                break;
            case MSG_TYPE_APPLIANCE_ONLINE_STATUS_OFF:
                result = ApplianceOnlineStatusOff.class;
                break;
            case MSG_TYPE_APPLIANCE_STATUS_REPORT:
                result = ApplianceStatusReport.class;
                break;
            case MSG_TYPE_APPLIANCE_VITAL_DATA_REPORT:
                result = ApplianceStatusReport.class;
                break;
            case MSG_TYPE_DELETE_FAMILY:
                result = HomeDelete.class;
                break;
            case MSG_TYPE_INVITE_FAMILY_MEMBER_REQUEST:
                result = HomeMemberAddRequest.class;
                break;
            case MSG_TYPE_INVITE_FAMILY_MEMBER_RESPONSE:
                result = HomeMemberAddResponse.class;
                break;
            case MSG_TYPE_JOIN_FAMILY_REQUEST:
                result = HomeMemberJoinRequest.class;
                break;
            case MSG_TYPE_JOIN_FAMILY_RESPONSE:
                result = HomeMemberJoinResponse.class;
                break;
            case MSG_TYPE_QUIT_FAMILY:
                result = HomeMemberQuit.class;
                break;
            case MSG_TYPE_DELETE_FAMILY_MEMBER:
                result = HomeMemberDelete.class;
                break;
            case MSG_TYPE_USER_LOGIN:
                result = UserLogin.class;
                break;
            case MSG_TYPE_PRO2BASE_MSG_PUSH:
                result = Pro2Base.class;
                break;
            case MSG_TYPE_SHARE_DEVICE:
                result = ApplianceUserShareRequest.class;
                break;
            case MSG_TYPE_INVITE_SHARE_DEVICE_RESPONSE:
                result = ApplianceUserShareResponse.class;
                break;
            case MSG_TYPE_CANCEL_SHARE_DEVICE:
                result = ApplianceUserShareCancel.class;
                break;
            case MSG_TYPE_APPLIANCE_OWNER_DELETE:
                result = ApplianceOwnerDelete.class;
                break;
            case MSG_APPLIANCE_USER_ASK_SHARE:
                result = ApplianceUserAskRequest.class;
                break;
            case MSG_APPLIANCE_USER_ASK_SHARE_RESPONSE:
                result = ApplianceUserAskResponse.class;
                break;
            default:
                LogUtils.e(TAG, "no result class by push type:" + type);
                result = null;
                break;
        }
        return result;

    }

    //设备激活
    private boolean handleApplianceActive(ApplianceActive dataPush) {
        // The device is looked up by its cloud appliance ID. The links below are keyed by the
        // device's serial number taken from the stored row, so a device that is not stored locally
        // is only logged.
        Device device = getDeviceDao().queryByDeviceID(dataPush.getApplianceId());
        if (device != null) {
            // Build flag choosing between family-based and user-based ownership. In the family
            // build the device moves between family links; in the other build the push user's link
            // and the device row are removed.
            if (BuildConfig.IS_FAMILY_TYPE) {
                // Remove Old Family ID With Device SN
                getFamilyDeviceDao().delete(new FamilyDevice(dataPush.getOldHomegroupId(), device.getDeviceSN()));
                //Add New Family ID With Device SN
                FamilyDevice oldFamilyDevice = getFamilyDeviceDao().get(dataPush.getNewHomegroupId(), device.getDeviceSN());
                if (oldFamilyDevice != null) {
                    // An existing link is written back only when its flag must change, which
                    // avoids an update when it is already activated.
                    if (!oldFamilyDevice.isActivated()) {
                        oldFamilyDevice.setActivated(true);
                        getFamilyDeviceDao().update(oldFamilyDevice);
                    }
                } else {
                    FamilyDevice newFamilyDevice = new FamilyDevice(dataPush.getNewHomegroupId(), device.getDeviceSN());
                    newFamilyDevice.setActivated(true);
                    getFamilyDeviceDao().add(newFamilyDevice);
                }
            } else {
                UserDevice userDevice = new UserDevice(dataPush.getPushUserId(), device.getDeviceSN());
                // The user-device link is deleted before the device row, so no link is left
                // pointing at a removed serial number.
                getUserDeviceDao().delete(userDevice);
                getDeviceDao().delete(device.getDeviceSN());
            }
        } else {
            LogUtils.e(TAG, "appliance " + dataPush.getApplianceId() + " not exists local!");
        }
        return true;
    }

    //设备新增
    private boolean handleApplianceAdd(ApplianceAdd dataPush) {
        DeviceRequest deviceRequest = new DeviceRequest();
        // Fetches the bind info from the cloud for the appliance ID in the push and reads the
        // response straight off the session that submitRequest returns. A failed request only logs
        // the code and message, and the method still returns true.
        HttpSession<DeviceBindInfoResult> httpSession = deviceRequest.getDevBindInfoReqContext(dataPush.getApplianceId()).submitRequest(null);
        if (httpSession.getResponse().isSuccess()) {
            DeviceBindInfoResult result = httpSession.getResponse().getResult();
            if (result != null) {
                Device device = new Device();
                device.setDeviceSN(result.getDevice().getDeviceSN());
                device.setDeviceID(dataPush.getApplianceId());
                device.setDeviceName(result.name);
                device.setDeviceSSID(result.getDevice().getDeviceSSID());
                device.setDeviceType(result.type);
                // The protocol version is always stored as "0" here. The cloud result supplies
                // name, type, model number, online state and description.
                device.setDeviceProtocolVersion("0");
                device.setDeviceSubtype(result.modelNumber);
                device.setWanOnline(result.isOnline());
                device.setDeviceDescription(result.des);
                getDeviceDao().addOrUpdate(device);

                FamilyDevice familyDevice = new FamilyDevice();
                // The family link is marked activated only when activeStatus is exactly "1". Any
                // other value, for example "0", stores it as not activated.
                familyDevice.setActivated(result.activeStatus.equals("1"));
                familyDevice.setFamilyID(dataPush.getHomegroupId());
                familyDevice.setDeviceSN(result.getDevice().getDeviceSN());
                // The family comes from the push's homegroup ID, not from the cloud result. The
                // same serial number then joins the in-memory device pool.
                getFamilyDeviceDao().addOrUpdate(familyDevice);

                DevicePoolManager.getInstance().addDevice(device);
            }
        } else {
            LogUtils.e(TAG, "getApplianceInfo error:" + httpSession.getResponse().getCode() + " " + httpSession.getResponse().getMessage());
        }

        return true;
    }

    //设备删除
    private boolean handleApplianceDelete(ApplianceDelete dataPush) {
        // Resolves the serial number from the local row. The family link is built from the push's
        // homegroup ID plus that serial and removed before the device row and its pool entry.
        Device device = getDeviceDao().queryByDeviceID(dataPush.getApplianceId());
        if (device != null) {
            FamilyDevice familyDevice = new FamilyDevice(dataPush.getHomegroupId(), device.getDeviceSN());
            getFamilyDeviceDao().delete(familyDevice);
            getDeviceDao().delete(device);
            DevicePoolManager.getInstance().removeDeviceBySN(device.getDeviceSN());
        } else {
            LogUtils.e(TAG, "appliance " + dataPush.getApplianceId() + " not exists local!");
        }
        return true;
    }

    //设备上线
    private boolean handleApplianceStatusOn(ApplianceOnlineStatusOn dataPush) {
        // Only a locally known device is marked online, saved and added to the pool. An unknown
        // appliance ID is logged and left out of the pool.
        Device device = getDeviceDao().queryByDeviceID(dataPush.getApplianceId());
        if (device != null) {
            device.setWanOnline(true);
            getDeviceDao().update(device);
            DevicePoolManager.getInstance().addDevice(device);
        }else{
            LogUtils.e(TAG, "appliance " + dataPush.getApplianceId() + " not exists local!");
        }
        return true;
    }

    //设备下线
    private boolean handleApplianceStatusOff(ApplianceOnlineStatusOff dataPush) {
        Device device = getDeviceDao().queryByDeviceID(dataPush.getApplianceId());
        if (device != null) {
            device.setWanOnline(false);
            getDeviceDao().update(device);
        }
        // Pool removal by appliance ID runs whether or not a local row was found. Even a device
        // missing from the database is taken out of the in-memory pool.
        DevicePoolManager.getInstance().removeDeviceByID(dataPush.getApplianceId());
        return true;
    }

    //设备协议状态上报
    private boolean handleApplianceStatusReport(ApplianceStatusReport dataPush) {

        // Changes no local data. Returning true lets handlePushAction raise the status events, and
        // that is the entire effect of status and vital-data reports.
        return true;
    }

    /**
     * Request-type pushes change nothing locally. Their only effect is the SDK event raised after
     * the true return.
     */
    private boolean handleApplianceUserAskRequest(ApplianceUserAskRequest dataPush) {

        return true;
    }

    /**
     * On acceptance, fetches the device from the cloud as appliance add does. It stores the device
     * row, a bound user-device link for the push's user ID, and a pool entry. A rejection only
     * produces the event.
     */
    private boolean handleApplianceUserAskResponse(ApplianceUserAskResponse dataPush) {
        if (dataPush.isAccept()) {
            DeviceRequest deviceRequest = new DeviceRequest();
            HttpSession<DeviceBindInfoResult> httpSession = deviceRequest.getDevBindInfoReqContext(dataPush.getApplianceId()).submitRequest(null);
            if (httpSession.getResponse().isSuccess()) {
                DeviceBindInfoResult result = httpSession.getResponse().getResult();
                if (result != null) {
                    Device device = new Device();
                    device.setDeviceSN(result.getDevice().getDeviceSN());
                    device.setDeviceID(dataPush.getApplianceId());
                    device.setDeviceName(result.name);
                    device.setDeviceSSID(result.getDevice().getDeviceSSID());
                    device.setDeviceType(result.type);
                    device.setDeviceProtocolVersion("0");
                    device.setDeviceSubtype(result.modelNumber);
                    device.setWanOnline(result.isOnline());
                    device.setDeviceDescription(result.des);
                    getDeviceDao().addOrUpdate(device);

                    UserDevice userDevice = new UserDevice();
                    userDevice.setDeviceSN(result.getDevice().getDeviceSN());
                    // getUserId is converted with String.valueOf because the link stores the user
                    // ID as a string.
                    userDevice.setUserID(String.valueOf(dataPush.getUserId()));
                    userDevice.setDeviceName(result.name);
                    userDevice.setBind(true);
                    // Role ID "1004" is fixed for links created from accepted ask-share responses.
                    // The share-response handler uses the same value.
                    userDevice.setRoleID("1004");
                    getUserDeviceDao().addOrUpdate(userDevice);

                    DevicePoolManager.getInstance().addDevice(device);
                }
            } else {
                LogUtils.e(TAG, "getApplianceInfo error:" + httpSession.getResponse().getCode() + " " + httpSession.getResponse().getMessage());
            }
        }
        return true;
    }

    /**
     * Same as the other request pushes: nothing is stored, and only the SDK event follows.
     */
    private boolean handleApplianceUserShareRequest(ApplianceUserShareRequest dataPush) {

        return true;
    }

    private boolean handleApplianceUserShareResponse(ApplianceUserShareResponse dataPush) {

        // On acceptance the accepting user's profile, looked up by the account in the push, is
        // stored, and the accepting user is recorded as a friend of the sharing user the push is
        // for. The friend note name comes from the fetched profile's nickname.
        if (dataPush.isAccept()) {
            UserRequest userRequest = new UserRequest();
            HttpSession<UserInfoResult> session = userRequest.getSearchUserAccountRequestContext(dataPush.getLoginAccount()).submitRequest(null);
            if (session.getResponse().isSuccess()) {
                UserInfoResult userInfoResult = session.getResponse().getResult();
                if (userInfoResult != null) {
                    getUserDao().add(userInfoResult.getUser());

                    // The friend record pairs the push target (the signed-in user) with the
                    // accepting user's ID, which is turned into a string by concatenating it with
                    // an empty string.
                    UserFriend userFriend = new UserFriend(dataPush.getPushUserId(), "" + dataPush.getUserId());
                    userFriend.setFriendNoteName(userInfoResult.nickname);
                    getUserFriendDao().addOrUpdate(userFriend);

                    // A user-device link for the accepting user is added only if the appliance is
                    // already stored locally, and its name is copied from that local row. An
                    // unknown appliance leaves the user and friend records saved but adds no
                    // device link.
                    Device device = DBManager.getInstance().getDeviceDao().queryByDeviceID(dataPush.getApplianceId());
                    if (device != null) {
                        UserDevice userDevice = new UserDevice("" + dataPush.getUserId(), device.getDeviceSN());
                        userDevice.setDeviceName(device.getDeviceName());
                        userDevice.setRoleID("1004");
                        getUserDeviceDao().addOrUpdate(userDevice);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Revoking a share starts from the local device. Which records are removed depends on whether
     * queryByDeviceAndOwner finds a link for the serial number sent in the push.
     */
    private boolean handleApplianceUserShareCancel(ApplianceUserShareCancel dataPush) {
        Device device = getDeviceDao().queryByDeviceID(dataPush.getApplianceId());
        if (device != null) {
            UserDevice oldUserDevice = getUserDeviceDao().queryByDeviceAndOwner(dataPush.getSn());
            // With no link found for that serial, every user link of the device and the device row
            // itself are deleted. Otherwise only the revoked user's link is removed and the device
            // stays.
            if (oldUserDevice == null) {
                getUserDeviceDao().deleteByDevice(device.getDeviceSN());
                getDeviceDao().delete(device.getDeviceSN());
            } else {
                getUserDeviceDao().delete(new UserDevice(dataPush.getUserId(), device.getDeviceSN()));
            }
        } else {
            LogUtils.e(TAG, "appliance " + dataPush.getApplianceId() + " not exists local!");
        }

        return true;
    }

    //删除家庭
    private boolean handleHomeDelete(HomeDelete dataPush) {
        // Child records go first: device links and member links of the family, then the family row
        // itself. This order keeps any link from outliving its family.
        getFamilyDeviceDao().deleteByFamily(dataPush.getHomegroupId());
        getFamilyUserDao().deleteByFamily(dataPush.getHomegroupId());
        getFamilyDao().delete(new Family(dataPush.getHomegroupId()));
        return true;
    }

    //邀请家庭成员申请
    private boolean handleHomeMemberAddRequest(HomeMemberAddRequest dataPush) {

        return true;
    }

    //邀请家庭成员响应
    private boolean handleHomeMemberAddResponse(HomeMemberAddResponse dataPush) {
        // Acceptance adds the invited user's profile, looked up by the account in the push, and
        // family membership. A failed profile lookup skips the membership as well.
        if (dataPush.isAccept()) {
            UserRequest userRequest = new UserRequest();
            HttpSession<UserInfoResult> session = userRequest.getSearchUserAccountRequestContext(dataPush.getLoginAccount()).submitRequest(null);
            if (session.getResponse().isSuccess()) {
                UserInfoResult userInfoResult = session.getResponse().getResult();
                if (userInfoResult != null) {
                    getUserDao().addOrUpdate(userInfoResult.getUser());

                    UserFamily userFamily = new UserFamily();
                    userFamily.setFamilyID(dataPush.getHomegroupId());
                    userFamily.setUserID(dataPush.getUserId());
                    getFamilyUserDao().addOrUpdate(userFamily);
                }
            }
        }
        return true;
    }

    //删除家庭成员
    private boolean handleHomeMemberDelete(HomeMemberDelete dataPush) {
        // Removes the membership for the user and homegroup named in the push. The user row and
        // the family's devices stay untouched.
        UserFamily userFamily = new UserFamily();
        userFamily.setFamilyID(dataPush.getHomegroupId());
        userFamily.setUserID(dataPush.getUserId());
        getFamilyUserDao().delete(userFamily);
        return true;
    }

    //申请加入家庭
    private boolean handleHomeMemberJoinRequest(HomeMemberJoinRequest dataPush) {

        return true;
    }

    //申请加入家庭响应
    private boolean handleHomeMemberJoinResponse(HomeMemberJoinResponse dataPush) {
        // The member added is the push target user, who equals the signed-in user because
        // handlePushMsg checks that. The membership is stored with role ID "1002". A rejection
        // stores nothing.
        if (dataPush.isAccept()) {
            UserFamily userFamily = new UserFamily();
            userFamily.setFamilyID(dataPush.getHomegroupId());
            userFamily.setUserID(dataPush.getPushUserId());
            userFamily.setRoleID("1002");
            getFamilyUserDao().addOrUpdate(userFamily);
        }
        return true;
    }

    //主动退出家庭
    private boolean handleHomeMemberQuit(HomeMemberQuit dataPush) {
        // Same deletion as removing a member, keyed by the homegroup and user ID in the push. Only
        // the user-family link is removed.
        UserFamily userFamily = new UserFamily();
        userFamily.setFamilyID(dataPush.getHomegroupId());
        userFamily.setUserID(dataPush.getUserId());
        getFamilyUserDao().delete(userFamily);
        return true;
    }

    //透传消息
    private boolean handlePro2Base(Pro2Base dataPush) {
        String[] pushTypes = dataPush.getPushType().split("/");
        // Only the returned true matters to the caller, since it lets handlePushAction send the
        // SDK event. No local data is changed.
        return true;
    }

    //用户登录(其他设备登录，本设备退出登录)
    private boolean handleUserLogin(UserLogin dataPush) {
        // Looks up the user manager by the "user_manager" key and logs out only when it is an
        // MSmartUserManager. The instanceof test is already false for null, so a missing manager
        // is skipped.
        Object object = MSmartSDK.getInstance().getSDKManager("user_manager");
        if (object != null && object instanceof MSmartUserManager) {
            MSmartUserManager manager = (MSmartUserManager) object;
            manager.logout();
        }
        return true;
    }

    //设备所有者删除设备
    private boolean handleApplianceOwnerDelete(ApplianceOwnerDelete dataPush) {
        // Checks that the appliance exists locally by its appliance ID but deletes by the serial
        // number carried in the push. The device row goes first, then all user links for that
        // serial, then its pool entry.
        Device device = getDeviceDao().queryByDeviceID(dataPush.getApplianceId());
        if (device != null) {
            getDeviceDao().delete(dataPush.getSn());
            getUserDeviceDao().deleteByDevice(dataPush.getSn());
            DevicePoolManager.getInstance().removeDeviceBySN(dataPush.getSn());
        } else {
            LogUtils.e(TAG, "appliance " + dataPush.getApplianceId() + " not exists local!");
        }
        return true;
    }


    /**
     * Private accessors for the DAO references cached in the constructor. The handlers reach the
     * DAOs through these rather than the fields directly.
     */
    private DeviceDao getDeviceDao() {
        return deviceDao;
    }

    private FamilyDeviceDao getFamilyDeviceDao() {
        return familyDeviceDao;
    }

    private FamilyDao getFamilyDao() {
        return familyDao;
    }

    private UserFamilyDao getFamilyUserDao() {
        return familyUserDao;
    }

    private UserDao getUserDao() {
        return userDao;
    }

    private UserDeviceDao getUserDeviceDao() {
        return userDeviceDao;
    }

    private UserFriendDao getUserFriendDao() {
        return userFriendDao;
    }
}
