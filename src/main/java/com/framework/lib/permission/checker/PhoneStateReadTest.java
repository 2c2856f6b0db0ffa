/*
 * Reports whether phone state can be read. The result defaults to true on devices without the
 * telephony feature, and on devices whose phone type is none.
 */
package com.framework.lib.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;

class PhoneStateReadTest implements PermissionTest {

    @Override
    public boolean test() throws Throwable {
        final PackageManager pm = FrameworkInitializer.getContext().getPackageManager();

        boolean result = true;

        final boolean phone = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (phone) {
            final TelephonyManager manager = (TelephonyManager) FrameworkInitializer.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                // True when either the device id or the subscriber id is non-empty; any exception
                // from these reads leaves test through its throws clause.
                result = !TextUtils.isEmpty(manager.getDeviceId()) || !TextUtils.isEmpty(manager.getSubscriberId());
            }
        }

        return result;
    }

}
