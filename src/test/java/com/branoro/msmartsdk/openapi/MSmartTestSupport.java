package com.branoro.msmartsdk.openapi;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import com.branoro.msmartsdk.h5.MSmartH5;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.msmart.Appliance;
import standin.server.StandInServer;

/**
 * What the SDK's tests share: the app (as seeded in stubs/standin/data/msmart.json), the cloud
 * stand-in, and waiting for answers while the main looper runs.
 */
final class MSmartTestSupport {

    static final String APP_ID = "1017";
    static final String APP_KEY = "e69b8464c0491b1e4ffc40d778f76cd5";
    static final String APP_SRC = "17";
    static final String ACCOUNT = "erin@mail.example";
    static final String PASSWORD = "erin-pass-5";
    /** Erin's living-room air conditioner, and the secret its module shares with the cloud. */
    static final String DEVICE_ID = "271466977538721";
    static final String SECRET = "54c29193b7b470bef9da14029324a9234eaa8fc1f8319d51771c9540da37fea9";
    /** Erin's gateway: its second scene and its second sub-device have no info yet. */
    static final String GATEWAY_ID = "291300000000001";

    private MSmartTestSupport() {
    }

    /** Starts the cloud stand-in and the SDK, as the host app does (MSmartH5). */
    static MSmartSDK startSdk() throws Exception {
        if (Boolean.getBoolean("msmart.log")) {
            ShadowLog.stream = System.out;
        }
        StandInServer.start();
        MSmartH5.getInstance().initSDKWithAppIDPhone(app(), APP_ID, APP_KEY, APP_SRC);
        return MSmartSDK.getInstance();
    }

    /** Logs Erin in, which starts the SDK's LAN scan. */
    static void login(MSmartSDK sdk) throws Exception {
        Outcome<Void> login = new Outcome<>();
        ((MSmartUserManager) sdk.getSDKManager(MSmartSDK.USER_MANAGER_NAME)).loginWithAccount(ACCOUNT, PASSWORD, null, login);
        assertNull(String.valueOf(login.await(20000).error), login.error);
    }

    /**
     * The module of Erin's air conditioner, set up (station mode), with the appliance type's protocol
     * script stored as the SDK keeps it: encrypted with the app key.
     */
    static Appliance livingRoomAc() throws Exception {
        byte[] secret = new byte[32];
        for (int i = 0; i < secret.length; i++) {
            secret[i] = (byte) Integer.parseInt(SECRET.substring(2 * i, 2 * i + 2), 16);
        }
        try (FileWriter out = new FileWriter(new File(app().getFilesDir(), "T_0000_AC_1.lua"))) {
            out.write(EncodeAndDecodeUtils.getInstance().eaesWithKey(Appliance.LUA_SCRIPT, APP_KEY));
        }
        return new Appliance("0000AC11100013590121000000010001", (byte) 0xAC, (short) 11001,
                new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x55}, DEVICE_ID, secret, false, "ac.bin");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The Wi-Fi network's addresses: this machine's loopback, so LAN broadcasts reach the stand-ins here. */
    static void joinLoopbackNetwork() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;    // 127.0.0.1, first octet in the low byte
        dhcp.netmask = 0x000000FF;      // 255.0.0.0
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most the timeout. */
    static void waitUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Plays the phone's Wi-Fi: in range of the given networks (SSID and capabilities), joined to the
     * first one; when the SDK enables another network, it joins that one and says so with the
     * system's broadcast.
     */
    static final class WifiAir {
        private final WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        private int lastJoined = -1;

        WifiAir(String... ssidAndCapabilities) {
            List<ScanResult> results = new ArrayList<>();
            for (int i = 0; i < ssidAndCapabilities.length; i += 2) {
                results.add(ShadowScanResult.newInstance(ssidAndCapabilities[i], bssid(i / 2),
                        ssidAndCapabilities[i + 1], -50, 2412));
            }
            shadowOf(wifi).setScanResults(results);
            wifi.setWifiEnabled(true);
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            connectTo(ssidAndCapabilities[0], bssid(0));
        }

        /** Joins the network the SDK enabled last, if it has not been joined yet. */
        void tick() {
            Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
            if (enabled != null && enabled.first != lastJoined) {
                lastJoined = enabled.first;
                WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
                connectTo(config.SSID.replace("\"", ""), bssid(9));
                Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                app().sendBroadcast(intent);
            }
        }

        String connectedSsid() {
            return wifi.getConnectionInfo().getSSID();
        }

        private void connectTo(String ssid, String bssid) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
            shadowOf(wifi).setConnectionInfo(info);
        }

        private static String bssid(int n) {
            return String.format("02:00:00:00:00:%02x", n + 1);
        }
    }

    /** Captures one SDK callback. */
    static final class Outcome<T> implements MSmartCallback, MSmartDataCallback<T>, MSmartStepDataCallback<T> {
        volatile boolean done;
        volatile T data;
        volatile MSmartErrorMessage error;
        volatile int lastStep;

        @Override
        public void onComplete() {
            done = true;
        }

        @Override
        public void onComplete(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(MSmartErrorMessage errMsg) {
            error = errMsg;
            done = true;
        }

        @Override
        public void onStepChanged(int totalStep, int currentStep, Bundle extraData) {
            lastStep = currentStep;
        }

        Outcome<T> await(long timeoutMillis) throws Exception {
            waitUntil(() -> done, timeoutMillis);
            return this;
        }
    }
}
