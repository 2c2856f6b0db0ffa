/*
 * Collects a device fingerprint as one flat JSONObject and wraps a native SM4-ECB buffer command.
 * getDeviceFP writes os., dev., net. and app. keys in turn, handing the same object to helpers
 * that add network interfaces, storage volumes and sizes, and installed apps. The IMEI and package
 * signatures pass through SPStringUtil.md5 and carry a "[md5]" prefix instead of being stored as
 * returned. Most probes swallow their exceptions, so a failing source leaves its key absent, empty
 * or partial instead of aborting the whole fingerprint.
 */
package com.garvira.sportal.secid.uniq;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.jni.SPLibBridge;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPUniqueIDUtil {
    public static JSONObject getDeviceFP(Context context) {
        JSONObject fp = new JSONObject();
        // OS
        SPJSONUtil.put(fp, "os.name", "Android");
        SPJSONUtil.put(fp, "os.version", Build.VERSION.RELEASE);
        SPJSONUtil.put(fp, "os.rooted", SPDeviceUtil.isRooted() ? "1" : "0");
        // Kernel version comes from /proc/version; if it cannot be read the key is still written,
        // as an empty string.
        byte[] data = SPFileUtil.readFile("/proc/version");
        if (data != null) {
            String kv = new String(data).trim();
            SPJSONUtil.put(fp, "os.kernel.version", kv);
        } else {
            SPJSONUtil.put(fp, "os.kernel.version", "");
        }
        // DEV
        SPJSONUtil.put(fp, "dev.name", SPDeviceUtil.getDeviceName(context));
        SPJSONUtil.put(fp, "dev.model", Build.MODEL);
        SPJSONUtil.put(fp, "dev.product", Build.PRODUCT);
        SPJSONUtil.put(fp, "dev.android_id",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        SPJSONUtil.put(fp, "dev.imei", "[md5]" + SPStringUtil.md5(SPDeviceUtil.getIMEI(context)));
        SPJSONUtil.put(fp, "dev.imsi", SPDeviceUtil.getIMSI(context));
        SPJSONUtil.put(fp, "dev.serial", Build.SERIAL);
        SPJSONUtil.put(fp, "dev.manufacturer", Build.MANUFACTURER);
        SPJSONUtil.put(fp, "dev.wifi.mac", SPNetUtil.getWifiMac(context));
        SPJSONUtil.put(fp, "dev.bluetooth.mac", SPDeviceUtil.getBluetoothAddress(context));
        Point ssize = SPViewUtil.screenSize(context);
        SPJSONUtil.put(fp, "dev.screen.width", String.valueOf(ssize.x));
        SPJSONUtil.put(fp, "dev.screen.height", String.valueOf(ssize.y));
        getBuildPropFP(fp);
        getStorageFP(context, fp);
        // NET
        SPJSONUtil.put(fp, "net.hostname", SPSystemUtil.getProperty("net.hostname"));
        getNetInfFP(fp);

        // APP
        String pkgname = context.getPackageName();
        SPJSONUtil.put(fp, "app.packagename", pkgname);
        // A failed package lookup is ignored, so both app.version keys are then absent.
        try {
            PackageInfo pkginfo = context.getPackageManager().getPackageInfo(pkgname, 0);
            SPJSONUtil.put(fp, "app.version.name", pkginfo.versionName);
            SPJSONUtil.putStr(fp, "app.version.code", pkginfo.versionCode);
        } catch (Exception e) {

        }
        String sig = SPSystemUtil.getSignature(context, context.getPackageName());
        SPJSONUtil.put(fp, "app.signature", "[md5]" + SPStringUtil.md5(sig));
        SPJSONUtil.put(fp, "app.uid", "" + android.os.Process.myUid());
        getAppInfoFP(context, fp);
        // USR
        getUserFP(context, fp);
        return fp;
    }

    private static void getBuildPropFP(JSONObject fp) {
    }

    /**
     * Adds net.inf, an array of name and mac pairs for each interface that reports a hardware
     * address; interfaces returning null are skipped.
     */
    private static void getNetInfFP(JSONObject fp) {
        JSONArray netinf = new JSONArray();
        try {
            List<NetworkInterface> nifList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : nifList) {
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                    continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is masked to 0..255 and printed as two uppercase hex digits plus a
                    // dash, e.g. bytes 0x0A, 0xFF give "0A-FF-" before the trailing dash is
                    // removed.
                    sb.append(String.format("%02X-", b & 0xFF));
                }
                // An empty hardware address leaves the builder empty, so nothing is deleted and
                // mac is written as an empty string.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                JSONObject jnif = new JSONObject();
                SPJSONUtil.put(jnif, "name", nif.getName());
                SPJSONUtil.put(jnif, "mac", sb.toString().replace(':', '-').toUpperCase(Locale.ENGLISH));
                netinf.put(jnif);
            }
        } catch (Exception e) {
        }
        // An exception mid-loop keeps the entries gathered so far, and net.inf is written even
        // when empty.
        SPJSONUtil.put(fp, "net.inf", netinf);
    }
    /**
     * Volume UUIDs are reached through reflection on getVolumeList and StorageVolume.getUuid; only
     * non-empty UUIDs are kept, and any Throwable ends collection with whatever was found.
     */
    private static void getStorageFP(Context context, JSONObject fp) {
        // UUID
        JSONArray storages = new JSONArray();
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getUuid = storageVolumeClazz.getMethod("getUuid");
            Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String uuid = (String) getUuid.invoke(storageVolumeElement);
                if (!TextUtils.isEmpty(uuid)) {
                    storages.put(uuid);
                }
            }
        } catch (Throwable e) {

        }
        SPJSONUtil.put(fp, "dev.storage.uuid", storages);

        // total sizes, in KB
        if (Build.VERSION.SDK_INT >= 18) {
            // Sizes are written only on SDK 18 and above, the level the long StatFs getters in
            // getTotalSpaceJBMR2 need; below it no size keys appear.
            SPJSONUtil.put(fp, "dev.storage.internal.total", "" + getTotalSpaceJBMR2(Environment.getDataDirectory()));
            SPJSONUtil.put(fp, "dev.storage.system.total", "" + getTotalSpaceJBMR2(Environment.getRootDirectory()));
            SPJSONUtil.put(fp, "dev.storage.sdcard.total", "" + getTotalSpaceJBMR2(Environment.getExternalStorageDirectory()));
            // extended sdcard
            String extsdcard = SPFileUtil.getExtSdCardPath(context);
            // The external card size is added only when SPFileUtil reports a non-empty path.
            if (!TextUtils.isEmpty(extsdcard)) {
                SPJSONUtil.put(fp, "dev.storage.extsdcard.total", "" + getTotalSpaceJBMR2(new File(extsdcard)));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getTotalSpaceJBMR2(File file) {
        long total = 0;
        try {
            StatFs stats = new StatFs(file.getAbsolutePath());
            // Bytes per block times block count, divided by 1024 for KB, e.g. 4096-byte blocks
            // times 1,000,000 blocks give 4,000,000 KB; any failure returns 0.
            total = stats.getBlockSizeLong() * stats.getBlockCountLong() / 1024l;
        } catch (Throwable e) {

        }
        return total;
    }

    /**
     * Builds dev.sensor with name, vendor and type for every sensor; the type is the string form
     * on SDK 20 and above and the numeric constant as text below it.
     */
    private static void getSensorFP(Context context, JSONObject fp) {
        JSONArray sensors = new JSONArray();
        try {
            SensorManager smgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensorList = smgr.getSensorList(Sensor.TYPE_ALL);
            for (Sensor sensor : sensorList) {
                JSONObject jsonsor = new JSONObject();
                SPJSONUtil.put(jsonsor, "name", sensor.getName());
                SPJSONUtil.put(jsonsor, "vendor", sensor.getVendor());
                if (Build.VERSION.SDK_INT >= 20) {
                    SPJSONUtil.put(jsonsor, "type", getSensorStringType(sensor));
                } else {
                    SPJSONUtil.put(jsonsor, "type", "" + sensor.getType());
                }
                sensors.put(jsonsor);
            }
        } catch (Throwable e) {

        }
        SPJSONUtil.put(fp, "dev.sensor", sensors);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private static String getSensorStringType(Sensor sensor) {
        return sensor.getStringType();
    }

    /**
     * Adds app.install with one entry per installed application: package name, uid, hashed
     * signature and, when found, the class name of the first service guarded by
     * android.permission.BIND_VPN_SERVICE.
     */
    private static void getAppInfoFP(Context context, JSONObject fp) {
        JSONArray japps = new JSONArray();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : appInfos) {
            JSONObject japp = new JSONObject();
            SPJSONUtil.put(japp, "pkgname", appInfo.packageName);
            SPJSONUtil.putStr(japp, "uid", appInfo.uid);
            String sig = SPSystemUtil.getSignature(context, appInfo.packageName);
            SPJSONUtil.put(japp, "signature", "[md5]" + SPStringUtil.md5(sig));
            // Any failure while reading the package's services just leaves service.vpn out for
            // that entry.
            try {
                PackageInfo pi = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_SERVICES);
                for (ServiceInfo si : pi.services) {
                    if ("android.permission.BIND_VPN_SERVICE".equals(si.permission)) {
                        SPJSONUtil.put(japp, "service.vpn", si.name);
                        break;
                    }
                }
            } catch (Exception e) {
                
            }
            
            
            japps.put(japp);
        }
        SPJSONUtil.put(fp, "app.install", japps);
    }

    private static void getUserFP(final Context context, JSONObject fp) {
    }

    /**
     * Runs SM4-ECB on input through the native vspace_crypt_buffer command: enc selects "1" or
     * "0", key goes as the password, and data travels Base64-encoded both ways; input must not be
     * null.
     */
    @SuppressWarnings("deprecation")
    public static byte[] sm4ecbEncrypt(boolean enc, byte[] input, String key) {
		JSONObject json_req = new JSONObject();
		SPJSONUtil.put(json_req, "encrypt", enc ? "1":"0");
		SPJSONUtil.put(json_req, "password", key);
		SPJSONUtil.put(json_req, "algorithm", "sm4_ecb_optimized");
		// strip trailing zero bytes
		int len = input.length;
		// Trailing zero bytes are dropped first, e.g. {1, 2, 0, 0} becomes {1, 2}; an all-zero
		// input sends an empty buffer.
		while ((len > 0)&&(input[len - 1] == 0)) {
			len--;
		}
		byte[] xdata;
		if (len < input.length) {
			xdata = new byte[len];
			System.arraycopy(input, 0, xdata, 0, len);
		} else {
			// With no trailing zeros the caller's array is sent as is, without a copy.
			xdata = input;
		}
		SPJSONUtil.put(json_req, "base64", Base64.encodeToString(xdata, Base64.NO_WRAP));
		SPMsgRspEmpty rsp = SPLibBridge.exeCmdEx("vspace_crypt_buffer", json_req);
		// A non-zero errcode returns an empty array rather than null, so callers detect failure by
		// its length.
		if (rsp.errcode == 0) {
			return Base64.decode(rsp.json.optString("base64"), Base64.NO_WRAP);
		} else {
			return new byte[]{};
		}

    }
}
