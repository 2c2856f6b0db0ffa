/*
 * Opens a door by sending an HTTP POST through SegiHttpUtils. The constructor reads the request
 * URL and the platform from SegiDoorSystemManager, and initDoor stores the Context that connect
 * uses for the app version and package name. openDoor sends the preparation message, and connect
 * then builds the JSON body, the URL descriptor and the headers. The stored service type decides
 * the body fields and how the request authenticates. The reply's code becomes a result code, and
 * onResponse reports it with the server message and clears doorInfo. initDoor must be called
 * before openDoor, because connect calls context.getPackageName().
 */
package com.raltero.open.door.impl.door;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.SetGetCookiesManager;
import com.raltero.open.door.beans.DoorInfo;
import com.raltero.open.door.interfaces.HttpResponseListener;
import com.raltero.open.door.net.SegiHttpUtils;
import com.raltero.open.door.utils.AppVersionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开网络门,http请求
 */
public final class NetworkDoor extends AbstractDoor {


    /** 开网络门的http请求地址 **/
    private String doorUrl;
    private String platform;
    protected Context context;
    /**
     * connect reads cookies and the token from the preferences manager, not from these fields; the
     * setters write both places.
     */
    private Map<String, String> cookies;
    private String token;
    /**
     * Shared between the HTTP callback and onResponse; every callback path sets it before calling
     * onResponse.
     */
    String message;

    public NetworkDoor() {
        this.doorUrl = SegiDoorSystemManager.getPreferencesManager().getOpenNetworkDoorUrl();
        this.platform = SegiDoorSystemManager.getPlatform();
    }

    /**
     * 拼接cookie串
     * @param headers
     */
    private void addCookieHeader(Map<String, String> headers) {
        // Freshly updated cookies win; when they are null or empty, the stored cookie string is
        // sent instead.
        String updateCookies = SetGetCookiesManager.initInstance().getUpdateCookies();
        updateCookies = TextUtils.isEmpty(updateCookies) ? SegiDoorSystemManager.getPreferencesManager().getCookieString() : updateCookies;
        headers.put("Cookie", updateCookies);
    }

    @Override
    protected boolean isEnvironmentOk() {
        return true;
    }

    @Override
    protected void connect() {
        // Without a door or a listener, no request is sent and onResponse is never reached.
        if (doorInfo == null || openDoorListener == null) {
            return;
        }
        JSONObject parm = new JSONObject();
        int serviceType = SegiDoorSystemManager.getPreferencesManager().getServiceType();
        // Service type 1 sends custId and the door's communityId. Every other type sends organId,
        // taken from the stored community id.
        if (serviceType == 1) {
            try {
                parm.put("userId", doorInfo.getUserId());
                parm.put("custId", SegiDoorSystemManager.getPreferencesManager().getCustId());
                parm.put("doorId", String.valueOf(doorInfo.getDoorId()));
                parm.put("communityId", doorInfo.getCommunityId());
                parm.put("doorIdStr", doorInfo.getDoorStr());
                parm.put("appVersion", AppVersionUtil.getVersionName(context));
                parm.put("appType", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                parm.put("userId", doorInfo.getUserId());
                parm.put("doorId", String.valueOf(doorInfo.getDoorId()));
                parm.put("organId", SegiDoorSystemManager.getPreferencesManager().getCommunityId());
                parm.put("doorIdStr", doorInfo.getDoorStr());
                parm.put("appVersion", AppVersionUtil.getVersionName(context));
                parm.put("appType", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // SegiHttpUtils.connect reads three entries: the JSON body as a string, the URL descriptor
        // map and the header map.
        HashMap<String, Object> map = new HashMap<String, Object>();


        Map<String, String> paramaUrl = new HashMap<>();
        paramaUrl.put("method", "POST");
        paramaUrl.put("paramaType", "json");
        paramaUrl.put("apiStr", doorUrl);
        paramaUrl.put("actionName", "开网络门");
        paramaUrl.put("actionId", "40003");


        Map<String, String> headers = new HashMap<String, String>();
        headers.put("versionCode", "36");
        headers.put("deviceid", SegiDoorSystemManager.getMacAddress());
        headers.put("communityId", doorInfo.getCommunityId());
        headers.put("systemVersionCode", Integer.toString(Build.VERSION.SDK_INT));
        headers.put("phoneModel", Build.MODEL);
        headers.put("platform", platform);
        headers.put("packgeName", context.getPackageName());

        // Service type 1 authenticates with the Cookie header. Other types send the stored access
        // token instead.
        if (serviceType == 1) {
            addCookieHeader(headers);
        } else {
            headers.put("accessToken", SegiDoorSystemManager.getPreferencesManager().getToken());
        }


        map.put("parama", parm.toString());
        map.put("url", paramaUrl);
        map.put("header", headers);

        SegiHttpUtils.connect(map, new HttpResponseListener() {
            @Override
            public void onSuccess(String requestMethod, String url, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt returns 0 when "code" is missing or not numeric, so such a reply
                    // counts as success. Code 0 maps to 1, codes 1 and 2 map to -2, and anything
                    // else maps to 0. For example, {"code":2,"message":"x"} calls onResponse(-2)
                    // with message "x".
                    int code = jsonObject.optInt("code");
                    message = jsonObject.optString("message");
                    jsonObject.optString("data");
                    switch (code) {
                        case 0://成功
                            onResponse(1);
                            break;
                        case 1:
                        case 2:
                            onResponse(-2);
                            break;
                        default://code为未知错误编号
                            onResponse(0);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable body is reported as code 0, with the parser's message as the
                    // text.
                    message = e.getMessage();
                    onResponse(0);
                }

            }

            @Override
            public void onFail(String requestMethod, String url, Throwable throwable) {
                // A transport failure is reported as code 0, with the throwable's message as the
                // text.
                message = throwable.getMessage();
                onResponse(0);//请求失败
            }
        });
    }

    @Override
    protected void onResponse(int code) {
        if (openDoorListener != null && doorInfo != null) {
            // Locks on the DoorInfo object itself, so other code synchronized on the same instance
            // waits until the report has finished.
            synchronized (doorInfo) {
                switch (code) {
                    case -2:
                    case 0:
                    case 1:
                        // With a non-empty message, both callbacks receive it. With an empty one,
                        // only onAfterOpenResult runs, with an empty text.
                        if (!TextUtils.isEmpty(message)) {
                            openDoorListener.onOpenResult(doorInfo, message, code);
                            openDoorListener.onAfterOpenResult(doorInfo, message, code);
                        } else {
                            openDoorListener.onAfterOpenResult(doorInfo, "", code);
                        }
                        break;
                    default:
                        openDoorListener.onAfterOpenResult(doorInfo, "", code);
                        break;
                }
            }
        }
        // Cleared after reporting, even when no listener was present.
        doorInfo = null;
        unRegist();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    protected void unRegist() {

    }

    @Override
    protected void prepareOpen() {
        if (openDoorListener != null) {
            openDoorListener.onPrepareOpen("准备开门中");
        }
    }

    @Override
    public void initDoor(Context context) {
        this.context = context;
    }

    @Override
    public void openDoor(DoorInfo doorInfo) {
        super.openDoor(doorInfo);
        prepareOpen();
        // isEnvironmentOk always returns true here, so connect runs after every preparation
        // message.
        if (isEnvironmentOk()) {
            connect();
        }
    }

    public void setCookie(Map<String, String> srcCookies) {
        this.cookies = srcCookies;
        SegiDoorSystemManager.getPreferencesManager().saveCookies(cookies);
    }

    public void setToken(String token) {
        this.token = token;
        SegiDoorSystemManager.getPreferencesManager().saveToken(token);
    }
}
