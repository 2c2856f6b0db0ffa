package com.branoro.map.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * What the platform tests share: the SDK started as the app starts it (attach, then init with the
 * platform address the login screen gives), the backend stand-in, a login, and waiting while the
 * main looper and the services the code starts run. The tests run the SDK on a plain Application,
 * as a library the test attaches.
 */
public final class MapTestSupport {

    public static final String APP_KEY = "c2549d8e";
    public static final String MAM = "https://portal.example/" + "/mam-api/";

    private MapTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in and the SDK, on this test's application. */
    public static ModuleBean start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandInServer.start();
        MapSDK.attach(app(), APP_KEY, false);
        MapSDK.init(MAM);
        // the SDK's default: ConnectApplication, a test earlier in this JVM, turns it off until a login
        MapSDK.setEnableAutoLogin();
        return ModuleBean.getInstance(app());
    }

    /** Undoes start() and any login, so the next test begins signed out on a new application. */
    public static void stop() {
        ModuleBean.getInstance(app()).release();
        MapSDK.clearAuth();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Logs in through the SDK and waits for its LoginEvent. */
    public static LoginEvent login(String user, String password) throws Exception {
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
        ModuleBean.getInstance(app()).pwdLogin(user, password);
        waitUntil(() -> EventBus.getDefault().getStickyEvent(LoginEvent.class) != null);
        LoginEvent event = EventBus.getDefault().getStickyEvent(LoginEvent.class);
        if (event.getStatus() != MdEvent.Status.Success) {
            throw new AssertionError("login failed: " + event.getMsg());
        }
        return event;
    }

    /**
     * Runs the main looper and starts the services the code asked for (as the system would) until
     * the condition holds, for at most 20 seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            startRequestedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private static void startRequestedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
