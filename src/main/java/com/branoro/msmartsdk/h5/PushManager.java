/*
 * Forwards the port of the SDK's local HTTP server to MSmartH5. init() registers one static event
 * listener with MSmartSDK; for event code 4106 the listener reads the "port" entry from the
 * event's extra data and hands it to MSmartH5.setPort, and other events are only logged.
 */
package com.branoro.msmartsdk.h5;

import android.os.Bundle;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

public class PushManager {
    private static PushManager sPushManager = null;

    public static PushManager getInstance() {
        if (sPushManager == null) {
            synchronized (PushManager.class) {
                if (sPushManager == null)
                    sPushManager = new PushManager();
            }
        }
        return sPushManager;
    }

    public void init() {
        MSmartSDK.getInstance().registerSDKEvent(mEventListener);
    }

    /**
     * Static, so every call to init() registers this same listener object.
     */
    private static MSmartEventListener mEventListener = new MSmartEventListener() {
        @Override
        public void onSDKEventNotify(MSmartEvent event) {
            int state = event.getEventCode();
            LogUtils.i("onNotify:" + state + " " + event.getEventMessage() + " "
                + event.getExtraData());
            Bundle data = event.getExtraData();
            switch (state) {
                case 4106: // local http server started
                    // Bundle.getInt gives 0 when "port" is absent, and that 0 would be passed on.
                    int port = data.getInt("port");
                    MSmartH5.getInstance().setPort(port);
                    break;
                default:
                    break;
            }

        }
    };

}
