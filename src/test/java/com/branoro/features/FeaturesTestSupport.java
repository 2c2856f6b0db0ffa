package com.branoro.features;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.commonui.model.UserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/** What the feature modules' tests share: the stand-in, a login on it, waiting for the code. */
public final class FeaturesTestSupport {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private FeaturesTestSupport() {
    }

    public static FeaturesTestApp app() {
        return (FeaturesTestApp) RuntimeEnvironment.getApplication();
    }

    /** The stand-in's store (also when another test class loader started it). */
    private static Object store() throws Exception {
        StandInServer server = StandInServer.start();
        return server != null ? server.store() : System.getProperties().get("standin.server.store");
    }

    /** Logs the user in on the stand-in (a session as the platform login makes) and makes it the app's user. */
    public static UserInfo login(String uid, String password) throws Exception {
        Object store = store();
        Method login = store.getClass().getMethod("login", String.class, String.class, String.class);
        Object session = login.invoke(store, uid, password, "2");
        if (session == null) {
            throw new AssertionError("login failed for " + uid);
        }
        String token = JsonParser.parseString(session.toString()).getAsJsonObject().get("accessToken").getAsString();
        UserInfo info = user(uid);
        info.setAccessToken(token);
        app().user = info;
        return info;
    }

    /** A user of the stand-in's directory as the app knows it (uid, name, department). */
    public static UserInfo user(String uid) throws Exception {
        Object store = store();
        Object row = store.getClass().getMethod("user", String.class).invoke(store, uid);
        JsonObject json = JsonParser.parseString(row.toString()).getAsJsonObject();
        UserInfo info = new UserInfo();
        info.setUid(uid);
        info.setCn(json.get("cn").getAsString());
        info.setDepartmentName(json.get("departmentnumber").getAsString());
        app().users.put(uid, info);
        return info;
    }

    /** The members of a group chat, for the screens that ask the app (getMembersById). */
    public static void members(String sid, String... uids) throws Exception {
        List<UserInfo> list = new ArrayList<>();
        for (String uid : uids) {
            list.add(user(uid));
        }
        app().members.put(sid, list);
    }

    /** The first row of a stand-in table whose field has the value, as JSON (null when none). */
    public static JsonObject row(String table, String field, String value) throws Exception {
        Object store = store();
        Object row = store.getClass().getMethod("find", String.class, String.class, String.class).invoke(store, table, field, value);
        return row == null ? null : JsonParser.parseString(row.toString()).getAsJsonObject();
    }

    /** A form post to a stand-in URL with the user's token; the answer as JSON. */
    public static JsonObject post(String url, String token, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(url).header("accessToken", token).post(form.build()).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A view of the popup window shown last (a screen's drop-down menu). */
    public static android.view.View popupView(int id) {
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog shown last (platform or support AlertDialog). */
    public static void pressDialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
    }

    /** A GET of a stand-in URL with the user's token; the answer as JSON. */
    public static JsonObject get(String url, String token) throws Exception {
        Request request = new Request.Builder().url(url).header("accessToken", token).get().build();
        try (Response response = HTTP.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
