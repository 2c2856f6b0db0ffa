package com.solrorix.dc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.activity.LoginActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.URL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The program as a user of the dc screens meets it: the stand-in servers, a login through the
 * login screen, and waits on the main looper for what the screens fetch.
 */
public final class DcRig {

    private DcRig() {
    }

    public static void startServers() throws Exception {
        StandInServer.start();
    }

    /** Runs the main looper (its clock going on) until the condition holds, or fails after 20 s. */
    public static <T> T await(String what, Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            startRequestedServices();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the services the code asked for, as the system would. */
    @SuppressWarnings("unchecked")
    private static void startRequestedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The next activity the given one starts. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        return await("an activity started from " + activity.getLocalClassName(), new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }

    /** The user logs in on the login screen. */
    public static void login(String uid, String password) throws Exception {
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(uid);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login).performClick();
        nextStarted(login);
    }

    /** Lays the view out on a phone-sized screen, so that its lists make their rows. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** The texts of the list's rows (the view with this id in each), in order. */
    public static List<String> rows(RecyclerView list, int textId) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** Taps the list's row whose view with this id shows the text. */
    public static void tap(RecyclerView list, int textId, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list, textId));
    }
}
