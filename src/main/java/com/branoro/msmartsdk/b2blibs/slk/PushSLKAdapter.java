/*
 * Hands each incoming push message string to the SDK singleton after logging it, and ignores SDK
 * events.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

public class PushSLKAdapter extends BaseSLKAdapter {

    private static final String TAG = PushSLKAdapter.class.getSimpleName();

    public PushSLKAdapter() {
        initialize();
    }

    @Override
    public void onSDKEventNotify(MSmartEvent event) {

    }

    /**
     * Returns true whatever the SDK does with the message.
     */
    public boolean handlePushMessage(String message) {
        HelperLog.d(TAG, String.format("handle push message : %s", message));
        MSmartSDK.getInstance().handlePushMessage(message);
        return true;
    }

}
