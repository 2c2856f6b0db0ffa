package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.commonui.CommonApplication;
import com.branoro.utils.constants.PrefConstant;

/**
 * The app's preference files: the device-wide one and each user's own (the same files ConfigBean
 * keeps its values in).
 */
public class PreferencesBean {

    private static PreferencesBean instance;

    private PreferencesBean() {
    }

    public static PreferencesBean getInstance() {
        if (instance == null) {
            synchronized (PreferencesBean.class) {
                if (instance == null) {
                    instance = new PreferencesBean();
                }
            }
        }
        return instance;
    }

    public SharedPreferences getDefaultPreferences() {
        return CommonApplication.getAppContext().getSharedPreferences(PrefConstant.PRE_DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getUserPreferences(String uid) {
        return CommonApplication.getAppContext().getSharedPreferences(String.format(PrefConstant.PRE_USER_NAME, uid), Context.MODE_PRIVATE);
    }
}
