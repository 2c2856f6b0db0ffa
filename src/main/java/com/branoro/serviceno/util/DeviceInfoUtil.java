package com.branoro.serviceno.util;

import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;

/** The watermark of the service number screens: the user's name and account. */
public class DeviceInfoUtil {
    public static String getWaterMark() {
        UserInfo user = CommonApplication.getApp().getMcUser();
        if (user == null) {
            return null;
        }
        return TextUtils.isEmpty(user.getCn()) ? user.getUid() : user.getCn() + " " + user.getUid();
    }
}
