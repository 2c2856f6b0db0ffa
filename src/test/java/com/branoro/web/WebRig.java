package com.branoro.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * What the container's tests share: the backend stand-in; the system's part in a new process
 * (the page side's link WebAidlManger starts afresh, and binding WebService gives the binder pool
 * of the main process's WebService); a platform login through MapSDK; container screens on a page;
 * and running the main looper and the services the code starts while waiting. The tests run on
 * ConnectApplication, whose start attaches MapSDK to the platform server.
 */
public final class WebRig {

    private static ServiceController<WebService> service;
    private static IBinder pool;

    private WebRig() {
    }

    public static ConnectApplication app() {
        return (ConnectApplication) RuntimeEnvironment.getApplication();
    }

    /** The stand-in, and WebService ready to be bound from the pages' process. */
    public static void start() throws Exception {
        StandInServer.start();
        Field instance = WebAidlManger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent intent = new Intent(app(), WebService.class);
        service = Robolectric.buildService(WebService.class, intent).create();
        pool = service.get().onBind(intent);
        shadowOf((Application) app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), WebService.class), pool);
    }

    /** The binder pool WebService hands to whoever binds it. */
    public static IBinder pool() {
        return pool;
    }

    /** Undoes start() and the login, so the next test begins signed out. */
    public static void stop() {
        service.destroy();
        ModuleBean.getInstance(app()).release();
        MapSDK.clearAuth();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Logs in through MapSDK, as the app's platform login does (LoginBean, MAM), and waits for its LoginEvent. */
    public static void login(String uid, String password) throws Exception {
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
        MapSDK.setUid(uid);
        MapSDK.login(app(), uid, password);
        waitUntil(() -> EventBus.getDefault().getStickyEvent(LoginEvent.class) != null);
        LoginEvent event = EventBus.getDefault().getStickyEvent(LoginEvent.class);
        if (event.getStatus() != MdEvent.Status.Success) {
            throw new AssertionError("login failed: " + event.getMsg());
        }
    }

    /** A page of the test's own in the app's files, as a file:// url. */
    public static String page(String name, String html) throws Exception {
        File file = new File(app().getFilesDir(), name);
        Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
        return "file://" + file.getAbsolutePath();
    }

    /** The container screen on this url, once the page is loaded. */
    public static ModuleWebActivity open(String url) throws Exception {
        return open(WebHelper.intent(app()).url(url).get());
    }

    /** The container screen for this intent, once its page is loaded, with the page's bridge open. */
    public static ModuleWebActivity open(Intent intent) throws Exception {
        ModuleWebActivity activity = Robolectric.buildActivity(ModuleWebActivity.class, intent).setup().get();
        waitUntil(() -> PageBridge.find(activity.getWindow().getDecorView()).getUrl() != null);
        return activity;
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

    /** The activity a screen started last (null when none). */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the services the code asked for since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    static void startRequestedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf((Application) app()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
