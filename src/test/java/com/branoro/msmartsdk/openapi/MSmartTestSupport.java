package com.branoro.msmartsdk.openapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import com.branoro.msmartsdk.h5.MSmartH5;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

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

    private MSmartTestSupport() {
    }

    /** Starts the cloud stand-in and the SDK, as the host app does (MSmartH5). */
    static MSmartSDK startSdk() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandInServer.start();
        MSmartH5.getInstance().initSDKWithAppIDPhone(app(), APP_ID, APP_KEY, APP_SRC);
        return MSmartSDK.getInstance();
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

    /** Captures one SDK callback. */
    static final class Outcome<T> implements MSmartCallback, MSmartDataCallback<T>, MSmartStepDataCallback<T> {
        volatile boolean done;
        volatile T data;
        volatile MSmartErrorMessage error;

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
        }

        Outcome<T> await(long timeoutMillis) throws Exception {
            waitUntil(() -> done, timeoutMillis);
            return this;
        }
    }
}
