package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stand-in for the Aliyun push SDK's push service (vendor SDK, no registry serves it): the
 * called members only.
 */
public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    /**
     * The id this device is known by to the push service.
     */
    String getDeviceId();
}
