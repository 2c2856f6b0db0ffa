package com.branoro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.branoro.bean.ConfigBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * What the core tests share: the backend stand-in, a platform session for a user as the login
 * leaves it in the settings, and waiting while the main looper and the services the code starts
 * run. The tests run on ConnectApplication, as the manifest names it.
 */
public final class CoreTestSupport {

    public static final String APP_KEY = "c2549d8e";

    private CoreTestSupport() {
    }

    public static ConnectApplication app() {
        return (ConnectApplication) RuntimeEnvironment.getApplication();
    }

    public static Store store() throws Exception {
        StandInServer.start();
        return (Store) System.getProperties().get("standin.server.store");
    }

    /** Signs the user in on the platform and keeps the session as the login does. */
    public static String signIn(String uid, String password) throws Exception {
        JsonObject session = store().login(uid, password, "2");
        if (session == null) {
            throw new AssertionError("no session for " + uid);
        }
        String token = session.get("accessToken").getAsString();
        ConfigBean.getInstance().config("sys_last_login_uid", uid);
        ConfigBean.getInstance().config("user_accesstoken", token);
        com.branoro.map.sdk.MapSDK.setUid(uid);
        com.branoro.map.sdk.MapSDK.setAccessToken(token);
        return token;
    }

    /**
     * Ends every platform session the user holds on the stand-in, as if all the user's other
     * devices had logged out. The stand-in lives as long as the JVM, so logins of earlier test
     * classes (their own rigs sign in on the platform directly) would otherwise still be open, and
     * the app's pre-login check (CustomAspect.checkLogin) would stop at "logged in on another
     * device". Works on the store also when another test class loader started the stand-in.
     */
    public static void signOutEverywhere(String uid) throws Exception {
        StandInServer server = StandInServer.start();
        Object store = server != null ? server.store() : System.getProperties().get("standin.server.store");
        for (Object session : (List<?>) store.getClass().getMethod("sessionsOf", String.class).invoke(store, uid)) {
            String token = JsonParser.parseString(session.toString()).getAsJsonObject().get("accessToken").getAsString();
            store.getClass().getMethod("logout", String.class).invoke(store, token);
        }
    }

    /**
     * Runs the main looper and starts the services the code asked for (as the system would) until
     * the condition holds, for at most 30 seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!condition.call()) {
            if (System.nanoTime() > end) {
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
