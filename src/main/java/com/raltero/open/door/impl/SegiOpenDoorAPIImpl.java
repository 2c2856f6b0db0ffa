/*
 * Opens door-access devices of several kinds for an Android screen and keeps a local log of open
 * attempts that it later sends to a server. The door object for each DoorCategory is created on
 * first use and kept in doorMap. This class registers itself as that door's open listener, and
 * each result goes to a default handler for the category kept in callbackMap. Those handlers show
 * a toast and, for some categories, save an open record to preferences. regist stores the activity
 * and uploads the saved records; unRegist destroys the doors and handlers and clears the user
 * fields.
 */
package com.raltero.open.door.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.SetGetCookiesManager;
import com.raltero.open.door.beans.DoorInfo;
import com.raltero.open.door.beans.TwoDCodeDoorInfo;
import com.raltero.open.door.enums.DoorCategory;
import com.raltero.open.door.impl.door.AbstractDoor;
import com.raltero.open.door.impl.door.BluetoothDoor;
import com.raltero.open.door.impl.door.BluetoothLeDoor;
import com.raltero.open.door.impl.door.ClassicBluetoothDoor;
import com.raltero.open.door.impl.door.InstantDoor;
import com.raltero.open.door.impl.door.NetworkDoor;
import com.raltero.open.door.impl.door.QinlinWifiDoor;
import com.raltero.open.door.impl.door.WifiDoor;
import com.raltero.open.door.impl.listener.BluetoothStatusCallback;
import com.raltero.open.door.impl.listener.DoorStatusCallbackImpl;
import com.raltero.open.door.impl.listener.NoOpStatusCallback;
import com.raltero.open.door.impl.listener.WifiStatusCallback;
import com.raltero.open.door.interfaces.HttpResponseListener;
import com.raltero.open.door.interfaces.OpenResultListener;
import com.raltero.open.door.interfaces.SegiOpenDoorAPI;
import com.raltero.open.door.net.SegiHttpUtils;
import com.raltero.open.door.utils.MyLog;
import com.raltero.open.door.utils.NetworkUtil;
import com.raltero.open.door.utils.AppVersionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DoorStatusCallbackImpl so the class itself can be passed to addOpenListener, which
 * routes every door result into the onOpenResult override below.
 */
public final class SegiOpenDoorAPIImpl extends DoorStatusCallbackImpl implements SegiOpenDoorAPI {

    //保存门禁列表
    private Map<DoorCategory, AbstractDoor> doorMap = null;

    //当前开门的门禁
    private AbstractDoor activeDoor = null;

    //当前界面
    private Activity activity = null;

    /**
     * Overwritten on every openDoorBy call. It is written into saved records and sent in the
     * upload header, so it is null before the first open and after unRegist.
     */
    private String communityId = null;
    private String userId = null;

    //保存开门结果反馈回调列表
    private Map<DoorCategory, DoorStatusCallbackImpl> callbackMap = null;

    /**
     * Both maps are created here, so init and openDoorBy can use doorMap without a null check.
     */
    public SegiOpenDoorAPIImpl() {
        activeDoor = null;
        activity = null;
        communityId = null;
        userId = null;
        doorMap = new HashMap<DoorCategory, AbstractDoor>();
        callbackMap = new HashMap<DoorCategory, DoorStatusCallbackImpl>();
    }

    /**
     * Handlers are cleared before the doors are destroyed, and the log call runs after both.
     */
    private void destroy() {
        removeAllDoorStatusCallback();
        destroyAllDoors();
        MyLog.e("OpenDoorTool destroyDoor");
    }

    //上传开门记录
    private void uploadOpenRecords(Context activity) {
        // Does nothing when offline; the records stay saved for a later regist.
        if (NetworkUtil.isConnectInternet(activity)) {
            // The stored value is a JSON object whose "record_list" array holds each record as a
            // JSON string, so every item is parsed again with new JSONObject.
            String records = SegiDoorSystemManager.getPreferencesManager().getBuleDoorRecord();
            if (!TextUtils.isEmpty(records)) {
                try {
                    JSONObject jsonObject = new JSONObject(records);
                    JSONArray array = jsonObject.optJSONArray("record_list");
                    if (array != null && array.length() > 0) {
                        // Device model and description for the whole batch come from the first
                        // record only.
                        JSONObject object = new JSONObject(array.optString(0));
                        Log.i("TAGJSON", "门禁记录: array == " + array.toString());
                        JSONObject obj = new JSONObject();
                        obj.put("appType", 1);
                        obj.put("appSystemInfo", object.optString("systemInfo", ""));
                        obj.put("appSystemDesc", object.optString("description", ""));
                        JSONArray listArray = new JSONArray();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject itemObj = new JSONObject(array.optString(i));
                            JSONObject doorObj = new JSONObject();
                            // saveOpenRecord stores userId, communityId and openStatus as strings.
                            // optInt converts numeric strings, and a value it cannot convert
                            // becomes 0.
                            doorObj.put("userId", itemObj.optInt("userId", 0));
                            doorObj.put("doorId", itemObj.optInt("doorId", 0));
                            doorObj.put("organId", itemObj.optInt("communityId", 0));
                            // Reads the activity field rather than the parameter; when called from
                            // regist they are the same object.
                            doorObj.put("appVersion", AppVersionUtil.getVersionName(this.activity));
                            // operatorTime is already in seconds, as produced by
                            // getSecondTimestamp.
                            doorObj.put("openTime", itemObj.optLong("operatorTime"));
                            doorObj.put("openStatus", itemObj.optInt("openStatus", 0));
                            listArray.put(doorObj);
                        }
                        obj.put("doorList", listArray);
                        Log.e("TAGJSON", "门禁上传记录: jsonParams == " + obj.toString());
                        Map<String, String> parameMap = new HashMap<String, String>();
                        parameMap.put("method", "POST");
                        parameMap.put("paramaType", "json");
                        String urlStr = SegiDoorSystemManager.getPreferencesManager().getSubmitOpenResultUrl();
                        parameMap.put("apiStr", urlStr);
                        parameMap.put("actionId", "40004");
                        parameMap.put("actionName", "上传开门记录");

                        Map<String, String> headMap = new HashMap<String, String>();
                        headMap.put("versionCode", "36");
                        headMap.put("deviceid", SegiDoorSystemManager.getMacAddress());
                        // Uses whatever communityId the last open set, which may be null.
                        headMap.put("communityId", communityId);
                        headMap.put("systemVersionCode", Integer.toString(Build.VERSION.SDK_INT));
                        headMap.put("phoneModel", Build.MODEL);
                        headMap.put("platform", SegiDoorSystemManager.getPlatform());
                        headMap.put("packgeName", activity.getPackageName());
                        // Service type 1 authenticates with a cookie and type 2 with the stored
                        // token; any other type sends neither.
                        int serviceType = SegiDoorSystemManager.getPreferencesManager().getServiceType();
                        if (serviceType == 1) {
                            addCookieHeader(headMap);
                        } else if (serviceType == 2) {
                            headMap.put("accessToken", SegiDoorSystemManager.getPreferencesManager().getToken());
                        }
                        Map<String, Object> submitRec = new HashMap<String, Object>();
                        submitRec.put("parama", obj.toString());
                        submitRec.put("url", parameMap);
                        submitRec.put("header", headMap);
                        // The batch size is captured now, so the success handler knows how many
                        // leading records were sent.
                        final int uploadedCount = array.length();
                        SegiHttpUtils.connect(submitRec, new HttpResponseListener() {
                            @Override
                            public void onSuccess(String paramName, String result, String msg) {
                                MyLog.e("上传成功");
                                // Uploaded records are removed only after a successful upload, and
                                // records saved meanwhile are kept. On failure all are kept, so
                                // the next regist sends them again.
                                String latest = SegiDoorSystemManager.getPreferencesManager().getBuleDoorRecord();
                                clearOpenRecords();
                                try {
                                    JSONArray latestArray = TextUtils.isEmpty(latest) ? null : new JSONObject(latest).optJSONArray("record_list");
                                    for (int i = uploadedCount; latestArray != null && i < latestArray.length(); i++) {
                                        SegiDoorSystemManager.getPreferencesManager().putBuleDoorRecord(latestArray.optString(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String e, String paramName, Throwable msg) {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * 保存开门记录
     */
    private void saveOpenRecord(DoorInfo door, int isOpen) {
        // Builds one record per open attempt and appends it through the preferences manager; the
        // next regist uploads it.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONObject obj = new JSONObject();
            // userId and communityId come from the last openDoorBy call, so a record reflects
            // whoever opened most recently.
            obj.put("userId", userId);
            obj.put("communityId", communityId);
            obj.put("doorId", door.getDoorId());
            int serviceType = SegiDoorSystemManager.getPreferencesManager().getServiceType();
            if (serviceType == 1) {
                obj.put("userType", "1");
            } else if (serviceType == 2) {
                obj.put("userType", "2");
            } else {
                obj.put("userType", "1");
            }
            obj.put("doorIdStr", door);
            // Stored in seconds, not milliseconds; see getSecondTimestamp.
            obj.put("operatorTime", getSecondTimestamp(new Date()));
            // Stored as a string, for example "1"; the upload converts it back with optInt.
            obj.put("openStatus", String.valueOf(isOpen));
            obj.put("systemInfo", Build.MODEL);
            obj.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
            // If reading any Build field throws, the text built so far is kept and the record is
            // still saved.
            String description = "";
            try {
                description = "Product: " + Build.PRODUCT;
                description += ", CPU_ABI: " + Build.CPU_ABI;
                description += ", TAGS: " + Build.TAGS;
                description += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
                description += ", MODEL: " + Build.MODEL;
                description += ", SDK: " + Build.VERSION.SDK;
                description += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
                description += ", DEVICE: " + Build.DEVICE;
                description += ", DISPLAY: " + Build.DISPLAY;
                description += ", BRAND: " + Build.BRAND;
                description += ", BOARD: " + Build.BOARD;
                description += ", FINGERPRINT: " + Build.FINGERPRINT;
                description += ", ID: " + Build.ID;
                description += ", MANUFACTURER: " + Build.MANUFACTURER;
                description += ", USER: " + Build.USER;
            } catch (Exception e) {
                e.printStackTrace();
            }
            obj.put("description", description);
            SegiDoorSystemManager.getPreferencesManager().putBuleDoorRecord(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置门禁请求头
     *
     * @param headerMap
     */
    private void addCookieHeader(Map<String, String> headerMap) {
        // A cookie freshly held by SetGetCookiesManager takes priority; the cookie string from
        // preferences is used only when that is empty.
        String newCookie = SetGetCookiesManager.initInstance().getUpdateCookies();
        headerMap.put("Cookie", TextUtils.isEmpty(newCookie) ? SegiDoorSystemManager.getPreferencesManager().getCookieString() : newCookie);
    }

    /*
     * 销毁所有门禁
     */
    private void destroyAllDoors() {
        // The try wraps the whole loop, so the first exception ends it; the map is cleared either
        // way.
        if (doorMap != null && doorMap.keySet().size() > 0) {
            try {
                for (DoorCategory device : doorMap.keySet()) {
                    doorMap.get(device).onDestroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            doorMap.clear();
        }
    }

    private void clearOpenRecords() {
        SegiDoorSystemManager.getPreferencesManager().cleanBuleDoorRecord();
    }

    //获取时间戳
    public static int getSecondTimestamp(Date date) {
        if (null == date)
            return 0;
        String timestamp1 = String.valueOf(date.getTime());
        int length = timestamp1.length();
        if (length > 3)
            return Integer.valueOf(timestamp1.substring(0, length - 3));
        return 0;
    }

    /**
     * Creates the default result handler for a category once. UNKNOWN_DEVICE and categories that
     * already have a handler are skipped.
     */
    public void addDoorStatusCallback(DoorCategory device) {
        if (device == DoorCategory.UNKNOWN_DEVICE)
            return;
        if (null == callbackMap)
            callbackMap = new HashMap<DoorCategory, DoorStatusCallbackImpl>();
        //如果存在，不重复添加
        if (callbackMap.containsKey(device))
            return;
        DoorStatusCallbackImpl defaultCallback = null;
        switch (device) {
            case UHOME_2DCODE:
                defaultCallback = new NoOpStatusCallback();
                break;
            // IKEY_BLUETOOTH, DAHAO_BLE and UHOME_BLUETOOTH toast and save an open record.
            // NEWUHOME_WIFI and UHOME_NET only toast. UHOME_2DCODE and every other category get a
            // handler that does nothing.
            case IKEY_BLUETOOTH:
                defaultCallback = new NoOpStatusCallback() {
                    @Override
                    public void onOpenResult(DoorInfo door, String msg, int isOpen) {
                        // The toast uses the activity field, so it depends on regist having run.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        saveOpenRecord(door, isOpen);
                    }
                };
                break;
            case NEWUHOME_WIFI:
                defaultCallback = new WifiStatusCallback() {
                    @Override
                    public void onOpenResult(DoorInfo door, String msg, int isOpen) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                };
                break;
            case DAHAO_BLE:
                defaultCallback = new NoOpStatusCallback() {
                    @Override
                    public void onOpenResult(DoorInfo door, String msg, int isOpen) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        saveOpenRecord(door, isOpen);
                    }
                };
                break;
            case UHOME_NET:
                defaultCallback = new NoOpStatusCallback() {
                    @Override
                    public void onOpenResult(DoorInfo door, String msg, int isOpen) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                };
                break;
            case UHOME_BLUETOOTH:
                defaultCallback = new BluetoothStatusCallback() {
                    @Override
                    public void onOpenResult(DoorInfo door, String msg, int isOpen) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        saveOpenRecord(door, isOpen);
                    }
                };
                break;
            default:
                defaultCallback = new NoOpStatusCallback();
                break;
        }
        if (!callbackMap.containsKey(device))
            callbackMap.put(device, defaultCallback);
    }

    /**
     * Returns null when no handler exists; the openDoorBy methods use that null to create the
     * default handler.
     */
    public DoorStatusCallbackImpl getDoorStatusCallback(DoorCategory device) {
        return callbackMap != null ? callbackMap.get(device) : null;
    }

    //创建门禁
    public void init(DoorCategory device, Context context) {
        AbstractDoor doorTemp = null;
        if (device == DoorCategory.UHOME_NET) {
            if (!doorMap.containsKey(DoorCategory.UHOME_NET))
                doorTemp = new NetworkDoor();

        } else if (device == DoorCategory.UHOME_BLUETOOTH) {
            if (!doorMap.containsKey(DoorCategory.UHOME_BLUETOOTH))
                doorTemp = new ClassicBluetoothDoor();

        } else if (device == DoorCategory.UHOME_2DCODE) {
            if (!doorMap.containsKey(DoorCategory.UHOME_2DCODE))
                doorTemp = new InstantDoor();

        } else if (device == DoorCategory.NEWUHOME_WIFI) {
            if (!doorMap.containsKey(DoorCategory.NEWUHOME_WIFI))
                doorTemp = new WifiDoor();

        } else if (device == DoorCategory.QINLIN_WIFI) {
            if (!doorMap.containsKey(DoorCategory.QINLIN_WIFI))
                doorTemp = new QinlinWifiDoor();

        } else if (device == DoorCategory.DAHAO_BLE) {
            if (!doorMap.containsKey(DoorCategory.DAHAO_BLE))
                doorTemp = new BluetoothLeDoor();

        } else if (device == DoorCategory.IKEY_BLUETOOTH) {
            if (!doorMap.containsKey(DoorCategory.IKEY_BLUETOOTH))
                doorTemp = new BluetoothDoor();
        }

        if (null != doorTemp) {
            doorTemp.initDoor(context);
            doorMap.put(device, doorTemp);
        }
    }

    @Override
    public void onHandlerStatus(int code, Object object) {
    }

    /**
     * A successful 2D-code result does not reach any handler. Instead the door gets a
     * TwoDCodeDoorInfo built from its device id and the current userId. All other results go to
     * the handler registered for the door's category.
     */
    @Override
    public void onOpenResult(DoorInfo door, String msg, int isOpen) {
        if (door != null && door.getDoorCategory() == DoorCategory.UHOME_2DCODE && isOpen == 1) {
            door.setData(new TwoDCodeDoorInfo(door.getDeviceId(), userId));
        } else {
            try {
                // A null door matches no category, so nothing is dispatched. This covers the
                // invalid-door path of openDoorBy, which passes a possibly null door with code 4.
                for (DoorCategory device : callbackMap.keySet()) {
                    if (door != null && device == door.getDoorCategory()) {
                        callbackMap.get(device).onOpenResult(door, msg, isOpen);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the pause to every door created so far; an exception from one door stops the rest.
     */
    @Override
    public void onPause() {
        try {
            for (DoorCategory device : doorMap.keySet()) {
                doorMap.get(device).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the resume the same way as onPause, with the same early stop on an exception.
     */
    @Override
    public void onResume() {
        try {
            for (DoorCategory device : doorMap.keySet()) {
                doorMap.get(device).onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike openDoorBy, this uses the given callback instead of this class. It does nothing
     * unless init has already created the door for that category.
     */
    public void openDoor(DoorInfo door, DoorStatusCallbackImpl callback) {
        if (door != null && doorMap != null && doorMap.containsKey(door.getDoorCategory()))
            doorMap.get(door.getDoorCategory()).addOpenListener(callback).openDoor(door);
    }

    /**
     * The given token is saved only when none is stored, so an existing stored token is kept.
     * userId and communityId are replaced on every call.
     */
    @Override
    public void openDoorByToken(DoorInfo door, OpenResultListener callback,
                                String uId, String cId, String token) {
        //如果本地没有token，则将传入的token同步到SDK内
        if (TextUtils.isEmpty(SegiDoorSystemManager.getPreferencesManager().getToken())) {
            SegiDoorSystemManager.getPreferencesManager().saveToken(token);
        }
        userId = uId;
        communityId = cId;
        if (door != null && !TextUtils.isEmpty(userId)) {
            door.setUserId(userId);
        }
        // Invalid or unsupported doors are reported with code 4 and never reach any door object.
        if (door == null || door.getDoorCategory() == DoorCategory.UNKNOWN_DEVICE) {
            addOpenResultListener(callback);
            onOpenResult(door, "门禁信息异常或不支持该门禁", 4);
            return;
        }
        // The door is created lazily with the activity set by regist, which is null before regist
        // or after unRegist.
        if (!doorMap.containsKey(door.getDoorCategory()))
            init(door.getDoorCategory(), activity);
        if (door.getDoorCategory() == DoorCategory.UHOME_2DCODE) {
            door.setUserId(uId);
        }
        // Makes sure a default result handler exists for the category before the result can
        // arrive.
        if (getDoorStatusCallback(door.getDoorCategory()) == null)
            this.addDoorStatusCallback(door.getDoorCategory());

        //设置门禁的返回回调事件
        addOpenResultListener(callback);
        // addOpenListener returns the door itself, which is kept as activeDoor and then opened.
        activeDoor = doorMap.get(door.getDoorCategory()).addOpenListener(this);

        //调用开始开门方法
        activeDoor.openDoor(door);
    }

    /**
     * Same flow as openDoorByToken, except the given cookies are saved only when no cookie string
     * is stored.
     */
    @Override
    public void openDoorByCookie(DoorInfo door, OpenResultListener callback,
                                 String uId, String cId, Map<String, String> cookieMap) {
        //如果本地没有cookie，则将传入的cookie同步到SDK内
        if (TextUtils.isEmpty(SegiDoorSystemManager.getPreferencesManager().getCookieString())) {
            SegiDoorSystemManager.getPreferencesManager().saveCookies(cookieMap);
        }
        userId = uId;
        communityId = cId;
        if (door != null && !TextUtils.isEmpty(userId)) {
            door.setUserId(userId);
        }
        if (door == null || door.getDoorCategory() == DoorCategory.UNKNOWN_DEVICE) {
            addOpenResultListener(callback);
            onOpenResult(door, "门禁信息异常或不支持该门禁", 4);
            return;
        }
        // As in openDoorByToken, the door is created with the activity set by regist.
        if (!doorMap.containsKey(door.getDoorCategory()))
            init(door.getDoorCategory(), activity);
        if (door.getDoorCategory() == DoorCategory.UHOME_2DCODE){
            door.setUserId(uId);
        }
        if (getDoorStatusCallback(door.getDoorCategory()) == null)
            this.addDoorStatusCallback(door.getDoorCategory());

        //设置门禁的返回回调事件
        addOpenResultListener(callback);
        activeDoor = doorMap.get(door.getDoorCategory()).addOpenListener(this);

        //调用开始开门方法
        activeDoor.openDoor(door);
    }

    /**
     * Call this before opening a door. The stored activity is used as the context for new doors
     * and for toasts, and each call also tries to upload the saved open records.
     */
    @Override
    public void regist(Activity activi) {
        this.activity = activi;
        this.uploadOpenRecords(activity);
    }

    /**
     * After clearing, the next openDoorBy call creates fresh default handlers for each category it
     * uses.
     */
    public void removeAllDoorStatusCallback() {
        if (callbackMap != null)
            callbackMap.clear();
    }

    /**
     * Destroys all doors and handlers and clears the user fields. A later open creates new doors,
     * but only after regist has supplied an activity again.
     */
    @Override
    public void unRegist() {
        this.destroy();
        this.activity = null;
        this.communityId = null;
        this.userId = null;
        this.activeDoor = null;
    }
}
