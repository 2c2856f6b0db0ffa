package com.framework.lib.application;

import android.os.Looper;

import com.framework.lib.net.OkHttpProxy;
import com.framework.lib.net.cookie.PersistentCookieStore;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's initializer for the framework tests: a client that logs bodies (as the app's does,
 * which upload progress relies on) and keeps cookies in PersistentCookieStore.
 */
public class TestFrameworkInitializer extends FrameworkInitializer {

    /** The initializer the application made (ConnectApplication's SegiOperatorHelper), put back by uninstall. */
    private static FrameworkInitializer previous;

    public static void install() {
        previous = getInternalGetInstance();
        new TestFrameworkInitializer().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Puts back the application's initializer: the shared instance outlives the test, and the
     * next test's ConnectApplication takes it as its SegiOperatorHelper.
     */
    public static void uninstall() throws Exception {
        Field shared = FrameworkInitializer.class.getDeclaredField("mInitializer");
        shared.setAccessible(true);
        shared.set(null, previous);
        previous = null;
    }

    /**
     * Runs the main looper until the condition holds (requests answer on the main thread).
     */
    public static void awaitMain(Callable<Boolean> condition) throws Exception {
        long wallEnd = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > wallEnd) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Override
    public OkHttpClient.Builder initOkHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpProxy.addLogInterceptor(builder);
        OkHttpProxy.updateCookieManager(builder, PersistentCookieStore.getInstance());
        return builder;
    }

    @Override
    public String getSessionStr() {
        return "test-session";
    }

    @Override
    protected String getBaseDomain() {
        return null;
    }

    @Override
    protected void terminateApp() {
    }

    @Override
    public void initDownloadConfig() {
    }
}
