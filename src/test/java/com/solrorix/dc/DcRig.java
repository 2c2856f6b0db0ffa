package com.solrorix.dc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SplashActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.fragment.HomeFragment;
import com.branoro.fragment.ScreensRig;
import com.branoro.map.sdk.bean.ModuleBean;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    /**
     * The user's favourite apps on the platform server, besides its default ones: these, in this
     * order (none to undo what a test added, as the server of the next class in this JVM expects).
     */
    public static void setFavourites(String uid, String... identifiers) throws Exception {
        List<JsonObject> rows = StandInServer.start().store().table("moduleFavorites");
        rows.removeIf(row -> uid.equals(row.get("uid").getAsString()));
        for (int i = 0; i < identifiers.length; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("identifier", identifiers[i]);
            // after the default apps (seq 1 on)
            row.addProperty("seq", 100 + i);
            rows.add(row);
        }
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
        ScreensRig.restartMainThreadEvents();
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(uid);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login).performClick();
        // a session of the user the server still holds (an earlier test's) is confirmed away
        Object next = await("the login's answer", () -> {
            Intent started = shadowOf(login).getNextStartedActivity();
            return started != null ? started : elsewhereDialog();
        });
        if (next instanceof AlertDialog) {
            ((AlertDialog) next).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            nextStarted(login);
        }
    }

    /** The login's question whether to go on though the account is logged in elsewhere, when shown. */
    private static AlertDialog elsewhereDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null && "该账户正在其他设备上登录，是否继续登录".contentEquals(message.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * The user logs out as the settings screen does, so that the next test of this JVM (whose IM
     * client and event bus outlive the test's application) begins signed out.
     */
    public static void logout() throws Exception {
        final boolean[] done = {false};
        LoginBean.getInstance().doLogout(() -> done[0] = true);
        await("the logout", () -> done[0]);
        // as the settings screen's logout does: kept, its application of this test would switch the
        // platform's database to that test's files under the next test's threads
        ModuleBean.getInstance(RuntimeEnvironment.getApplication()).release();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The user logs in, and the splash of the next start opens the main screen, which is returned. */
    public static MainActivity openMain(String uid, String password) throws Exception {
        login(uid, password);
        // the login is stored (who, then the password) on a thread of its own as its screen goes on
        await("the stored login", () -> uid.equals(ConfigBean.getInstance().get("sys_last_login_uid"))
                && !ConfigBean.getInstance().get("user_password", "").isEmpty());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The home screen's tab fragment of this class, once it is shown. */
    public static <T extends Fragment> T tab(final MainActivity home, final Class<T> type) throws Exception {
        return await(type.getSimpleName(), () -> {
            HomeFragment tabs = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.main);
            Fragment current = tabs.getCurFragment();
            return type.isInstance(current) && current.getView() != null ? type.cast(current) : null;
        });
    }

    /** Lays the view out on a phone-sized screen, so that its lists make their rows. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** The texts of the list's rows (the view with this id in each, none where a row lacks it), in order. */
    public static List<String> rows(RecyclerView list, int textId) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The text view with this text under root (or root), or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
