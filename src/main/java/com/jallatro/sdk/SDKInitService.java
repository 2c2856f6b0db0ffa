/*
 * Runs the SDK start-up sequence as a started service. It fetches a public key, then uses it to
 * prove the host app's package, signing certificate and app key to the server. After that it loads
 * the owner's info and menu and reports to each registered SessionInitResultListener. Every
 * network outcome arrives in onProcessSuccessResult or onProcessFailResult, which choose the next
 * request by action id, so the order is key, permission check, owner info, menu, then authorised
 * communities and pending orders. Cached permission and user data stand in when the network is
 * down or a step fails.
 */
package com.jallatro.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.service.BaseFrameworkService;
import com.framework.lib.util.AppUtils;
import com.framework.lib.util.EncodeUtils;
import com.framework.lib.util.EncryptUtils;
import com.framework.lib.util.NetworkUtils;
import com.jallatro.base.SegiInitializer;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.listener.BaseSegiListener;
import com.jallatro.base.listener.ResultCode;
import com.jallatro.base.listener.SegiListenerManager;
import com.jallatro.base.listener.SessionInitResultListener;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.util.OrderOperUtil;
import com.jallatro.order.module.patrol.service.TimingTaskService;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKInitService extends BaseFrameworkService {
    /**
     * Taken from the start intent and sent by checkPermission, so it must be set before the key
     * request returns.
     */
    private String appKey;

    /**
     * Retry timer on the main thread. A failed authorised-community or pending-order request posts
     * a message whose what is its own action id, and this handler re-issues that same request
     * about two seconds later, again and again until it succeeds or the service is destroyed.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (UserRequestSetting.GET_AUTH_COMMUNITY == msg.what) {
                requestAuthCommunity();
            } else if (OrderRequestSetting.QUERY_PENDING_ORDER == msg.what) {
                requestPendingOrders();
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null means clients cannot bind to
        // it.
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops queued retries so none re-issues a request after the service is gone.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // With no cached user id there is nothing to fall back on, so start-up fails; otherwise
        // the cached job community id decides, as in the success path.
        if (request.getActionId() == UserRequestSetting.GET_OWNER_INFO_V2
                || request.getActionId() == UserRequestSetting.GET_USER_MENU_V2) {
            if (TextUtils.isEmpty(UserInfoPreferences.getInstance().getUserId())) {
                dispatchInitResult(ResultCode.FAIL, response.getResultDesc());
            } else if (request.getActionId() == UserRequestSetting.GET_OWNER_INFO_V2) {
                String jobCommunityId = UserInfoPreferences.getInstance().getJobCommunityId();
                // An empty id and "0" both mean the employee has no project.
                if (TextUtils.isEmpty(jobCommunityId) || "0".equals(jobCommunityId)) {
                    //员工无项目权限，提醒用户
                    dispatchInitResult(ResultCode.FAIL, "员工没有项目权限");
                } else {
                    requestUserMenu();
                }
            } else if (request.getActionId() == UserRequestSetting.GET_USER_MENU_V2) {
                // On a failed menu request the result data is read as a boolean; true runs the
                // same follow-up as a successful menu load.
                if ((boolean) response.getResultData()) {
                    dispatchInitResult(ResultCode.SUCCESS, response.getResultDesc());
                    requestAuthCommunity();
                    requestPendingOrders();
                    TimingTaskService.checkTask();
                } else {
                    dispatchInitResult(ResultCode.FAIL, getString(R.string.no_menu_data));
                }
            }
        } else if (request.getActionId() == UserRequestSetting.GET_AUTH_COMMUNITY) {
            // 2 * 1000 ms later; these failures are retried silently and never reported to
            // listeners.
            messageHandler.sendEmptyMessageDelayed(UserRequestSetting.GET_AUTH_COMMUNITY, 2 * 1000);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_PENDING_ORDER) {
            messageHandler.sendEmptyMessageDelayed(OrderRequestSetting.QUERY_PENDING_ORDER, 2 * 1000);
        } else if (request.getActionId() == SDKProcessor.SDKRequestSetting.CHECK_PERMISSION
                || request.getActionId() == SDKProcessor.SDKRequestSetting.GET_SDK_PUBLIC_SIGN_KEY) {
            // When the key fetch or permission check fails, the last saved permission state
            // decides, so an app authorised earlier can still load its session.
            if (PermissionState.isAuthorized()) {
                loadSession();
            } else {
                dispatchInitResult(ResultCode.UNAUTHORIZED, response.getResultDesc());
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // SDKProcessor has already reduced the response to data.publicKey; an empty key stops
        // authorisation.
        if (request.getActionId() == SDKProcessor.SDKRequestSetting.GET_SDK_PUBLIC_SIGN_KEY) {
            String publicKey = (String) response.getResultData();
            if (TextUtils.isEmpty(publicKey)) {
                dispatchInitResult(ResultCode.UNAUTHORIZED, "SDK鉴权失败");
            } else {
                checkPermission(publicKey);
            }
        }
        // A plain if, not else-if, so a key response also reaches the chain below, but it matches
        // none of that chain's branches.
        if (request.getActionId() == SDKProcessor.SDKRequestSetting.CHECK_PERMISSION) {
            // Reads the saved permission state rather than the response itself.
            if (PermissionState.isAuthorized()) {
                loadSession();
            } else {
                dispatchInitResult(ResultCode.UNAUTHORIZED, "SDK鉴权失败");
            }
        } else if (response.getResultCode() == 0) {
            if (request.getActionId() == UserRequestSetting.GET_OWNER_INFO_V2) {
                String jobCommunityId = UserInfoPreferences.getInstance().getJobCommunityId();
                if (!TextUtils.isEmpty(jobCommunityId) && !"0".equals(jobCommunityId)) {
                    requestUserMenu();
                } else {
                    //员工无项目权限，提醒用户
                    dispatchInitResult(ResultCode.FAIL, "员工没有项目权限");
                }
            } else if (request.getActionId() == UserRequestSetting.GET_USER_MENU_V2) {
                // Listeners hear success here, before communities and pending orders arrive; the
                // service stays up until the pending-order query succeeds.
                dispatchInitResult(ResultCode.SUCCESS, response.getResultDesc());
                requestAuthCommunity();
                requestPendingOrders();
                TimingTaskService.checkTask();
            } else if (request.getActionId() == OrderRequestSetting.QUERY_PENDING_ORDER) {
                OrderOperUtil.notifyPendingOrderNums();
                // Last step of the online path.
                stopSelf();
            }
        } else {
            if (request.getActionId() == UserRequestSetting.GET_OWNER_INFO_V2
                    || request.getActionId() == UserRequestSetting.GET_USER_MENU_V2) {
                dispatchInitResult(ResultCode.FAIL, response.getResultDesc());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        appKey = intent.getStringExtra("appKey");
        startAuthorization();
        // If the process is killed, the system restarts the service with this same intent, so
        // appKey is restored and authorisation runs again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Entry point for the host app; it uses the framework's stored context, so callers need no
     * context of their own.
     */
    public static void startSdkService(String appKey) {
        Context context = FrameworkInitializer.getContext();
        Intent intent = new Intent(context, SDKInitService.class);
        intent.putExtra("appKey", appKey);
        context.startService(intent);
    }

    public static void stopSdkService() {
        Context context = FrameworkInitializer.getContext();
        context.stopService(new Intent(context, SDKInitService.class));
    }

    /**
     * Notifies every registered SessionInitResultListener and skips an absent or empty list. Only
     * FAIL stops the service: UNAUTHORIZED leaves it running, and callers that report SUCCESS
     * either stop it themselves or keep it alive for follow-up requests.
     */
    private void dispatchInitResult(ResultCode resultCode, String resultDesc) {
        List<BaseSegiListener> listeners = SegiListenerManager.get(SessionInitResultListener.class);
        if (listeners != null && !listeners.isEmpty()) {
            for (BaseSegiListener listener : listeners) {
                ((SessionInitResultListener) listener).initResultCallBack(resultCode, resultDesc);
            }
        }
        if (ResultCode.FAIL == resultCode) {
            stopSelf();
        }
    }

    /**
     * 公钥RSA加密
     */
    public static String encryptRsa(String content, String publicKey) {
        // Empty or null content gives an empty string instead of a ciphertext; an encoding failure
        // below does the same.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            // The UTF-8 bytes are Base64-encoded, that text is RSA-encrypted with PKCS#1 padding
            // under the Base64-decoded public key, and the cipher bytes are Base64-encoded again
            // to give a printable string.
            byte[] encodedText = EncodeUtils.base64Encode(EncryptUtils.encryptRSA(EncodeUtils.base64Encode(content.getBytes("UTF-8")),
                    EncodeUtils.base64Decode(publicKey), true, "RSA/ECB/PKCS1Padding"));
            return new String(encodedText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /***
     * MD5计算
     */
    private static String computeMd5Hex(byte[] data) {
        // Null or empty input returns null rather than the digest of nothing.
        if (data == null || data.length <= 0) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(data);

            byte[] messageDigest = md5.digest();

            // Each digest byte becomes two hex digits, so an MD5 yields 32 characters; bytes below
            // 0x10 get a leading 0, e.g. 0x0A becomes "0a" rather than "a".
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte element : messageDigest) {
                if ((element & 0xFF) < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(0xFF & element));
            }
            return hexString.toString().toLowerCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 公钥RSA加密内容的MD5摘要
     */
    public static String encryptSignRsa(String content, String publicKey) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            // Same wrapping as encryptRsa, but it encrypts the 32-character lowercase MD5 hex of
            // the content instead of the content itself.
            byte[] encodedText = EncodeUtils.base64Encode(EncryptUtils.encryptRSA(EncodeUtils.base64Encode(computeMd5Hex(content.getBytes("UTF-8"))),
                    EncodeUtils.base64Decode(publicKey), true, "RSA/ECB/PKCS1Padding"));
            return new String(encodedText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void startAuthorization() {
        // Online, the chain starts by fetching the key; offline, it falls back to the permission
        // saved by an earlier check.
        if (NetworkUtils.isAvailableInternet(this)) {
            processNetAction(SDKProcessor.getSdkProcessor(), SDKProcessor.SDKRequestSetting.GET_SDK_PUBLIC_SIGN_KEY, null);
        } else if (PermissionState.isAuthorized()) {
            loadSession();
        } else {
            dispatchInitResult(ResultCode.UNAUTHORIZED, "SDK鉴权失败");
        }
    }

    private void checkPermission(String publicKey) {
        // Identifies the host app by package name, SHA-1 signing certificate, app key and client
        // type "1"; a JSON error skips only the fields after it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", AppUtils.getAppPackageName());
            jsonObject.put("sign", AppUtils.getAppSignatureSHA1());
            jsonObject.put("appKey", appKey);
            jsonObject.put("clientType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        // The encrypted payload goes under "sign" and its encrypted digest under "headerSign";
        // SDKRequestSetting.build moves headerSign into a request header.
        map.put("sign", encryptRsa(jsonObject.toString(), publicKey));
        map.put("headerSign", encryptSignRsa(jsonObject.toString(), publicKey));
        processNetAction(SDKProcessor.getSdkProcessor(), SDKProcessor.SDKRequestSetting.CHECK_PERMISSION,
                new JSONObject(map));
    }

    private void loadSession() {
        // Online, owner info starts the chain; offline, start-up succeeds only if a user id, a job
        // community id and a session string are all cached.
        if (NetworkUtils.isAvailableInternet(this)) {
            processNetAction(UserProcessor.getInstance(), UserRequestSetting.GET_OWNER_INFO_V2, null);
        } else {
            if (!TextUtils.isEmpty(UserInfoPreferences.getInstance().getUserId())
                    && !TextUtils.isEmpty(UserInfoPreferences.getInstance().getJobCommunityId())) {
                if (TextUtils.isEmpty(SegiInitializer.getInstance().getSessionStr())) {
                    dispatchInitResult(ResultCode.FAIL, "不存在会话信息");
                } else {
                    TimingTaskService.checkTask();
                    OrderOperUtil.notifyPendingOrderNums();
                    dispatchInitResult(ResultCode.SUCCESS, "初始化成功");
                    stopSelf();
                }
            } else {
                dispatchInitResult(ResultCode.FAIL, "不存在用户信息");
            }
        }
    }

    private void requestUserMenu() {
        processNetAction(UserProcessor.getInstance(), UserRequestSetting.GET_USER_MENU_V2, null);
    }

    private void requestAuthCommunity() {
        processNetAction(UserProcessor.getInstance(), UserRequestSetting.GET_AUTH_COMMUNITY, null);
    }

    private void requestPendingOrders() {
        Map<String, Object> map = new HashMap<>();
        map.put("organId", "0");
        map.put("userId", UserInfoPreferences.getInstance().getUserId());
        // Sent as a JSON string, unlike the other requests, which pass null or a JSONObject.
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_PENDING_ORDER, new JSONObject(map).toString());
    }
}
