/*
 * Gathers device identity and environment facts for the app. getDeviceInfo fills a string map from
 * build constants, the helpers here and the network utility's Wi-Fi MAC; if a step throws, the
 * exception is logged and the partly filled map is returned. Two device-ID methods hash hardware
 * identifiers and cache the result in separate preference files, so later calls return the stored
 * value. The other methods are independent probes, several of which fall back through alternative
 * sources and swallow their own failures.
 */
package com.garvira.comm.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SPDeviceUtil {

    private SPDeviceUtil() {
    }

    public static Map<String, String> getDeviceInfo(Context context) {
        HashMap<String, String> devinfos = new HashMap<>();
        try {
            // A null context is replaced with the application context, because the helpers below
            // dereference it.
            if (context == null) {
                context = SPApplication.appContext();
            }
            devinfos.put("os", "Android");
            devinfos.put("os_version", Build.VERSION.RELEASE);
            devinfos.put("model", Build.MODEL);
            devinfos.put("product", Build.PRODUCT);
            devinfos.put("name", getDeviceName(context));
            devinfos.put("wifi_address", SPNetUtil.getWifiMac(context));
            devinfos.put("imei", getIMEI(context));
            devinfos.put("serial", Build.SERIAL);
            devinfos.put("manufacturer", Build.MANUFACTURER);
            devinfos.put("devid", getDevID_Lagged(context));
            // Always reported as "1"; nothing is checked.
            devinfos.put("antivirus", "1");
            devinfos.put("rooted", isRooted() ? "1" : "0");
            devinfos.put("package_name", SPApplication.getPkgName(context));
        } catch (Exception ex) {
            // The map keeps whatever entries were added before the failure.
            PLog.v(ex);
        }

        return devinfos;
    }

    /**
     * 由WiFi MAC和IMEI（都为空时用ANDROID_ID）生成设备ID，并缓存到SharedPreferences
     */
    private static String getDevID_Lagged(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sportal_devinfo", Context.MODE_PRIVATE);
        String devid = "";
        if (sp != null) {
            devid = sp.getString("devid", "");
        }
        // A cached value whose length is not 32 counts as absent and is regenerated, so an empty
        // or malformed entry is replaced.
        if (TextUtils.isEmpty(devid) || devid.length() != 32) {
            String wifi = SPNetUtil.getWifiMac(context);
            String imei = getIMEI(context);
            // MAC and IMEI are concatenated when at least one is present, even if the other part
            // is empty; ANDROID_ID becomes the seed only when both are missing.
            if (!TextUtils.isEmpty(imei) || !SPNetUtil.isEmptyWifiMAC(wifi)) {
                devid = wifi + imei;
            } else {
                devid = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }
            // The value that is cached and returned is the hash, not the raw seed.
            devid = SPStringUtil.md5(devid);

            SharedPreferences.Editor spe = context.getSharedPreferences("sportal_devinfo", Context.MODE_PRIVATE).edit();
            spe.putString("devid", devid);
            // commit writes synchronously, so the ID is stored before it is returned.
            spe.commit();
        }

        return devid;
    }

    /**
     * 由WiFi MAC、IMEI、序列号和ANDROID_ID组合后两次md5生成设备ID，并缓存到SharedPreferences
     */
    public static String getDevID_Enhanced(Context context) {
        // This preference file is separate from the one used by getDevID_Lagged, so the two IDs
        // are cached independently and differ.
        String pname = "sportal_devinfox";
        SharedPreferences sp = context.getSharedPreferences(pname, Context.MODE_PRIVATE);
        String devid = "";
        if (sp != null) {
            devid = sp.getString("devid", "");
        }
        if (TextUtils.isEmpty(devid) || devid.length() != 32) {
            String wifi = SPNetUtil.getWifiMac(context);
            String imei = getIMEI(context);
            String serial = Build.SERIAL;

            StringBuffer buf = new StringBuffer();
            // Each available identifier is appended with a trailing dash and missing ones are
            // skipped, so the seed varies by device, e.g. "IMEI-SERIAL-" followed by ANDROID_ID
            // when no Wi-Fi MAC is available.
            if (!SPNetUtil.isEmptyWifiMAC(wifi)) {
                buf.append(wifi).append("-");
            }
            if (!TextUtils.isEmpty(imei)) {
                buf.append(imei).append("-");
            }
            if (!TextUtils.isEmpty(serial)) {
                buf.append(serial).append("-");
            }
            buf.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // A fixed suffix is added and the result is hashed twice; the second hash is taken
            // over the string returned by the first.
            devid = SPStringUtil.md5(buf.toString() + "_secureportal");
            devid = SPStringUtil.md5(devid);

            SharedPreferences.Editor spe = context.getSharedPreferences(pname, Context.MODE_PRIVATE).edit();
            spe.putString("devid", devid);
            spe.commit();
        }

        return devid;
    }

    public static String getDeviceName(Context context) {
        String devname = "";
        try {
            // The Bluetooth adapter name is tried first; on a device without Bluetooth
            // getDefaultAdapter returns null, and the resulting exception is swallowed.
            devname = SPStringUtil.opt(BluetoothAdapter.getDefaultAdapter().getName());
        } catch (Throwable ignored) {
        }
        // If Bluetooth gave nothing, the system setting "device_name" is tried next.
        if (SPStringUtil.opt(devname).length() < 1) {
            try {
                devname = SPStringUtil.opt(Settings.System.getString(context.getContentResolver(), "device_name"));
            } catch (Throwable ignored) {
            }
        }
        devname = SPStringUtil.opt(devname);
        // Brand and model, joined by a space, are the last resort.
        if (devname.length() <= 0) {
            devname = Build.BRAND + " " + Build.MODEL;
        }
        return devname;
    }

    /**
     * 获取IMEI号，GSM卡设备
     */
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = SPStringUtil.opt(tm.getDeviceId());
            // An empty ID or the all-zero fifteen-digit value falls back to the ro.gsm.imei system
            // property.
            if (imei.length() < 1 || "000000000000000".equals(imei)) {
                imei = SPStringUtil.opt(SPSystemUtil.getProperty("ro.gsm.imei"));
            }
        } catch (Exception ignore) {
        }
        return imei;
    }

    /**
     * 获取SIM卡IMSI号
     */
    public static String getIMSI(Context context) {
        String s = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId can return null, which is passed on unchanged; only an exception
            // leaves the empty default.
            s = tm.getSubscriberId();
        } catch (Exception ignore) {
        }
        return s;
    }

    public static String getBluetoothAddress(Context context) {
        String macaddr = "";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Reads the adapter's private service field by reflection and calls its getAddress;
            // any failure, including a null adapter, leaves macaddr empty for the fallbacks below.
            Field mServiceField = BluetoothAdapter.class.getDeclaredField("mService");
            mServiceField.setAccessible(true);
            Object mService = mServiceField.get(bluetoothAdapter);
            if (mService != null) {
                Method getAddressMethod = mService.getClass().getDeclaredMethod("getAddress");
                Object address = getAddressMethod.invoke(mService);
                if (address != null && address instanceof String) {
                    macaddr = SPStringUtil.opt((String) address);
                }
            }
        } catch (Throwable ignored) {
        }
        if (macaddr.isEmpty()) {
            // Next a system property is tried, then the secure setting "bluetooth_address" when a
            // context is available.
            macaddr = SPStringUtil.opt(SPSystemUtil.getProperty("persist.service.bdroid.bdaddr"));
        }
        if (macaddr.isEmpty()) {
            if (context != null) {
                macaddr = SPStringUtil.opt(Settings.Secure.getString(context.getContentResolver(), "bluetooth_address"));
            }
        }
        return macaddr;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isEmulator() {
        boolean isEmulator = false;
        String info = Build.PRODUCT;
        if (info != null) {
            // Matches a product equal to "sdk" or containing "_sdk" or "sdk_"; a null PRODUCT
            // yields false.
            isEmulator = info.equals("sdk") || info.contains("_sdk") || info.contains("sdk_");
        }
        return isEmulator;
    }

    public static boolean isTablet(Context context) {
        // Masks the screen-size bits of the configuration; 3 (large) or 4 (extra large) count as a
        // tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRooted() {
        // Short-circuits in order: Superuser.apk, then the known su paths, then running which, so
        // a process is spawned only when both file checks fail.
        return checkRootMethod2() || checkRootMethod3() || checkRootMethod4();
    }

    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        return (buildTags != null && buildTags.contains("test-keys"));
    }

    private static boolean checkRootMethod2() {
        File file = new File("/system/app/Superuser.apk");
        return file.exists();
    }

    private static boolean checkRootMethod3() {
        // Returns true at the first path that exists.
        String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkRootMethod4() {
        Process process = null;
        try {
            // Any line of output from which means an su binary was found.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            // Failure to start or read the process counts as not rooted.
            return false;
        } finally {
            // The process is destroyed on every path, including the early returns.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
