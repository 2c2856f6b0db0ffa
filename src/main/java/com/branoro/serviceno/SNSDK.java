/*
 * Holds process-wide static settings (an app key, a host and a detail URL) and a single push
 * callback. The setters simply overwrite the static fields. onSavePush forwards each push to
 * whichever callback was registered last.
 */
package com.branoro.serviceno;

import com.branoro.serviceno.info.ServicePushInfo;

/**
 * Global configuration and push callback registry for the service number module.
 */
public class SNSDK {

    public static String APPKEY;
    public static String SN_HOST;

    public static String SN_IMGTEXT_DETAIL_URL;

    public static String getAPPKEY() {
        return APPKEY;
    }

    public static void setAPPKEY(String APPKEY) {
        SNSDK.APPKEY = APPKEY;
    }

    public static String getSnHost() {
        return SN_HOST;
    }

    public static void setSnHost(String snHost) {
        SN_HOST = snHost;
    }

    public static String getSnImgtextDetailUrl() {
        return SN_IMGTEXT_DETAIL_URL;
    }

    public static void setSnImgtextDetailUrl(String snImgtextDetailUrl) {
        SN_IMGTEXT_DETAIL_URL = snImgtextDetailUrl;
    }

    public interface CallBack {
        void onSavePush(ServicePushInfo contentItem);
    }

    /**
     * Only one callback is kept: regCallBack replaces any earlier one, and passing null turns
     * forwarding off.
     */
    private static CallBack callBack;

    public static void regCallBack(CallBack callBack1) {
        callBack = callBack1;
    }

    /**
     * With no callback registered, the push is dropped without any signal.
     */
    public static void onSavePush(ServicePushInfo contentItem) {
        if (callBack != null) {
            callBack.onSavePush(contentItem);
        }
    }
}
