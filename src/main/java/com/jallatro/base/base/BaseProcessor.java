/*
 * Shared request processor that stamps each request with client headers and reacts to
 * session-related result codes. getGlobalHeaders builds the source, version and device id from the
 * cached static getters below, adds build and platform data, and includes the community id and
 * access token only when they are non-empty. processHttpSuccess handles two result codes by
 * clearing the stored password, rewriting the code and notifying the expired-session listener.
 * processHttpFail returns false for every response.
 */
package com.jallatro.base.base;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.framework.lib.net.AbstractRequestProcessor;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.OperUUIDUtils;
import com.framework.lib.util.PhoneUtils;
import com.jallatro.base.SegiInitializer;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.listener.ExpiredSessionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseProcessor extends AbstractRequestProcessor {
    private static final String TAG = "BaseProcessor";

    @Override
    public Map<String, String> getGlobalHeaders(int requestId, Object data) {
        // A new map is built on every call, so the community id and token reflect their stored
        // values at request time.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", getSource());
        map.put("version", Integer.toString(getVersion()));
        map.put("deviceId", getDeviceId());
        map.put("systemVersionCode", Integer.toString(android.os.Build.VERSION.SDK_INT));
        map.put("phoneModel", android.os.Build.MODEL);
        map.put("platform", FusionConfig.COMPANY_PLATFORM);

        String mCid = UserInfoPreferences.getInstance().getJobCommunityId();
        if (!TextUtils.isEmpty(mCid)) {
            map.put("communityId", mCid);
        }

        String sessionStr = SegiInitializer.getInstance().getSessionStr();
        if (!TextUtils.isEmpty(sessionStr)) {
            map.put("accessToken", sessionStr);
        }

        return map;
    }

    @Override
    protected boolean processHttpSuccess(IRequest request, IResponse response) {
        boolean result = true;
        // A null response or an empty result code leaves result true. Either of the two codes
        // below also keeps it true, and any other non-empty code returns false.
        if (response != null && !TextUtils.isEmpty(response.getStringResultCode())) {
            if ("0000002".equals(response.getStringResultCode()) || "0000001".equals(response.getStringResultCode())) {
                // 清空密码
                UserInfoPreferences.getInstance().setPwd("");
                // The original code is replaced with 600, so anything reading the response
                // afterwards sees 600 instead.
                response.setResultCode(String.valueOf(600));
                ExpiredSessionListener expiredSessionListener = SegiInitializer.getExpiredSessionListener();
                if (expiredSessionListener != null) {
                    expiredSessionListener.expiredSessionCallBack();
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    protected boolean processHttpFail(IRequest request, IResponse response) {
        return false;
    }


    /**
     * 判断程序是否在前台运行
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Only the top running task is checked. A match is a substring test on its top activity's
        // short class name; for example, className "Main" matches ".ui.MainActivity".
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo taskInfo : list) {
            if (taskInfo.topActivity.getShortClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取设备ID
     */
    private static String mDeviceId;

    /**
     * Synchronized so that concurrent first calls settle on one id. The lookup order is
     * preferences, then the UUID file, then a new UUID. Whenever the cache is empty, the result is
     * written back to both stores, keeping them in step.
     */
    public synchronized static String getDeviceId() {
        if (TextUtils.isEmpty(mDeviceId)) {
            String deviceId = CommonPreferences.getInstance().getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = OperUUIDUtils.readUUIDFromFile();
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = OperUUIDUtils.createUUIDStr();
                }
            }
            // 存储deviceId
            CommonPreferences.getInstance().setDeviceId(deviceId);
            OperUUIDUtils.writeUUIDToFile(deviceId);
            mDeviceId = deviceId;
        }
        return mDeviceId;
    }


    private static String mSource;

    /**
     * 获取Source来源
     */
    public static String getSource() {
        // Computed once per process: tablets get "5" and other devices get "4".
        if (TextUtils.isEmpty(mSource)) {
            mSource = "4";
            if (PhoneUtils.isTablet()) {
                mSource = "5";
            }
        }
        return mSource;
    }

    private static int mVersionCode;

    /**
     * 获取当前版本号
     */
    public static int getVersion() {
        // Zero means the value is not yet set; it is then fixed at 60.
        if (mVersionCode == 0) {
            mVersionCode = 60;
        }
        return mVersionCode;
    }
}
