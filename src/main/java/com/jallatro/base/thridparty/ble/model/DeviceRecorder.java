/*
 * Saves the last chosen reader device's name and MAC to a private SharedPreferences file and reads
 * them back. Each save overwrites the previous pair.
 */
package com.jallatro.base.thridparty.ble.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.framework.lib.application.FrameworkInitializer;

/**
 * 功能描述:  读取身份证信息的蓝牙设备记录.<br>
 */
public class DeviceRecorder {

    public static void recordMac(String name, String mac) {
        SharedPreferences mSP = FrameworkInitializer.getContext().getSharedPreferences("scan_device_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEd = mSP.edit();
        spEd.putString("name", name);
        spEd.putString("mac", mac);
        // commit writes synchronously, so a getMac call right after this one sees the new values.
        spEd.commit();
    }

    public static String[] getMac() {
        SharedPreferences mSP = FrameworkInitializer.getContext().getSharedPreferences("scan_device_record", Context.MODE_PRIVATE);
        // With nothing recorded, the name is empty and the MAC slot holds a prompt text rather
        // than an address, so an empty check on the MAC cannot detect "no device".
        String[] devinfo = {mSP.getString("name",""), mSP.getString("mac", "请选取一个设备")};
        return devinfo;
    }
}
