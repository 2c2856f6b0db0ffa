package com.jallatro.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.raltero.open.door.DoorServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The property-management modules as the host starts them: the stand-in server, the framework
 * initializer on this test's application, and a staff member's session (a platform login handed
 * to saveSession, then profile and menus, as SDKInitService loads them).
 */
public final class SegiTestSupport {

    private SegiTestSupport() {
    }

    public static void init() {
        DoorServer.start();
        // other tests of this JVM may have set their own initializer up: the host has only this one
        if (!(FrameworkInitializer.getInternalGetInstance() instanceof SegiInitializer)) {
            new SegiInitializer();
        }
        SegiInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        forgetLastClick();
    }

    /**
     * The double-click guard keeps the last click's elapsed time in a static, and every test's
     * clock starts again from zero: a click left by an earlier test (of any area, in the same JVM)
     * would make this test's first guarded click count as a double click and be dropped.
     */
    public static void forgetLastClick() {
        try {
            java.lang.reflect.Field last = com.framework.lib.util.DoubleClickUtils.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void signIn(String uid, String password) {
        init();
        SegiInitializer.getInstance().saveSession(DoorServer.login(uid, password));
        check(call(UserProcessor.getInstance(), UserRequestSetting.GET_OWNER_INFO_V2, null));
        check(call(UserProcessor.getInstance(), UserRequestSetting.GET_USER_MENU_V2, null));
    }

    private static void check(IResponse response) {
        if (response.getResultCode() != 0) {
            throw new IllegalStateException(response.getResultCode() + " " + response.getResultDesc());
        }
    }

    /** Runs a request (network or local by the processor's setting) and waits for its answer. */
    public static IResponse call(Processor processor, int actionId, Object data) {
        return call(processor, actionId, data, null, true);
    }

    public static IResponse callLocal(Processor processor, int actionId, Object data) {
        return call(processor, actionId, data, null, false);
    }

    public static IResponse call(Processor processor, int actionId, Object data, Object otherData, boolean net) {
        final IResponse[] answer = new IResponse[1];
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onProcessSuccessResult(IRequest request, IResponse response) {
                answer[0] = response;
            }

            @Override
            public void onProcessFailResult(IRequest request, IResponse response) {
                answer[0] = response;
            }
        };
        if (net) {
            RequestUtils.processNetAction(listener, processor, actionId, data, otherData);
        } else {
            RequestUtils.processLocalAction(listener, processor, actionId, data, otherData);
        }
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** Runs the main looper until the condition holds (answers arrive on the main thread). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // delayed work (a list's pull to refresh) comes due as the clock moves on
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                Thread.sleep(5);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity a navigation started from the given one (or from the application). */
    public static Intent nextStarted(Activity from) {
        return from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity an intent names, through its whole start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
