package com.branoro.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.ChatSettingActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SettingActivity;
import com.branoro.activity.SplashActivity;
import com.branoro.adapter.holder.SessionAdapterHolder;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SyncImBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.ContactGroupInfo;
import com.branoro.service.ConnectService;
import com.branoro.utils.GroupUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/**
 * The program as a user meets it, for the tests of the tabs, chats and pickers and of the feature
 * modules: the stand-in servers (the backend and the IM server at the server list's address, with
 * alice and bob of the directory), alice's login through the login screen, the main screen the
 * splash opens for a stored login (the services the code starts run as the system would run them,
 * so the company directory gets synced), alice's groups and their settings screen, bob at another
 * phone (a raw IM connection) sending messages, what the IM server keeps for a user whose phone is
 * off, and the servers asked directly for what others do on their phones and what a test checks
 * there.
 */
public final class ScreensRig {
    static final String APP_KEY = "c2549d8e";

    private ScreensRig() {
    }

    public static void startServers() throws Exception {
        // the backend and, with it, the IM server at the server list's address
        StandInServer.start();
    }

    /**
     * Runs the main looper, its clock going on with the time (animations, delays), until the
     * condition holds (or fails after 60 s).
     */
    public static <T> T await(String what, Callable<T> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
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
            SERVICES.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        }
    }

    /** The services the code asked for, as started by startRequestedServices. */
    private static final List<Service> SERVICES = new ArrayList<>();

    /** The next activity the given one starts. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        return await("an activity started from " + activity.getLocalClassName(), new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }

    /** The login screen, once the given one starts it (the screens started before it passed over). */
    public static Intent loginScreenStarted(final Activity from) throws Exception {
        return started(from, LoginActivity.class);
    }

    /**
     * The screen of this class, once the given one starts it (the screens started before it, such
     * as a permission request, passed over).
     */
    public static Intent started(final Activity from, final Class<? extends Activity> screen) throws Exception {
        return await(screen.getSimpleName(), new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent intent = shadowOf(from).getNextStartedActivity();
                while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
                    intent = shadowOf(from).getNextStartedActivity();
                }
                return intent;
            }
        });
    }

    /**
     * EventBus outlives a test's main looper: a main-thread post whose message an earlier test's
     * reset dropped leaves its poster busy, and the JVM's later tests get no main-thread event. A
     * message of its own restarts it (what it still holds is delivered now).
     */
    public static void restartMainThreadEvents() throws Exception {
        Field field = EventBus.class.getDeclaredField("mainThreadPoster");
        field.setAccessible(true);
        Handler poster = (Handler) field.get(EventBus.getDefault());
        poster.sendMessage(poster.obtainMessage());
        ShadowLooper.idleMainLooper();
    }

    /** Alice logs in on the login screen; answers the screen the login opens. */
    static Intent login() throws Exception {
        return login("alice", "alice-pass-1");
    }

    /** The user logs in on the login screen; answers the screen the login opens. */
    static Intent login(String uid, String password) throws Exception {
        SERVICES.clear();
        restartMainThreadEvents();
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(uid);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login).performClick();
        Intent next = nextStarted(login);
        // The login screen finished itself on the way to the next one: the system destroys it.
        if (login.isFinishing()) {
            screen.pause().stop().destroy();
        }
        return next;
    }

    /**
     * Alice logs in on the login screen, then the splash of the next start opens the main
     * screen, which is returned with its tabs shown once the company directory it syncs is on the
     * phone.
     */
    public static MainActivity loginAndOpenMain() throws Exception {
        return loginAndOpenMain("alice", "alice-pass-1");
    }

    /** The same for this user. */
    public static MainActivity loginAndOpenMain(String uid, String password) throws Exception {
        login(uid, password);
        // the login is stored (who, then the password) on a thread of its own as its screen goes on
        await("the stored login", () -> uid.equals(ConfigBean.getInstance().get("sys_last_login_uid"))
                && !ConfigBean.getInstance().get("user_password", "").isEmpty());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        final MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();

        // The main screen has the company directory synced (a service, which await starts, and
        // which stops itself when the sync is over).
        await("the directory on the phone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Service service : SERVICES) {
                    if (service instanceof ConnectService && !shadowOf(service).isStoppedBySelf()) {
                        return false;
                    }
                }
                return !SERVICES.isEmpty() && OrganizationUserDao.getInstance().queryForId("bob", APP_KEY) != null;
            }
        });
        return home;
    }

    /** The home screen's tab fragment of this class, once it is shown. */
    public static <T extends Fragment> T tab(final MainActivity home, final Class<T> type) throws Exception {
        return await(type.getSimpleName(), new Callable<T>() {
            @Override
            public T call() {
                HomeFragment tabs = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.main);
                Fragment current = tabs.getCurFragment();
                return type.isInstance(current) && current.getView() != null ? type.cast(current) : null;
            }
        });
    }

    /** The session list of the messages tab, once the tab is shown. */
    static SessionFragment sessions(MainActivity home) throws Exception {
        home.findViewById(R.id.message_rbtn).performClick();
        final MessageFragment messages = tab(home, MessageFragment.class);
        return await("the session list", new Callable<SessionFragment>() {
            @Override
            public SessionFragment call() {
                return (SessionFragment) messages.getChildFragmentManager().findFragmentById(R.id.container_session);
            }
        });
    }

    /** The messages tab's session list, opened from the home screen, once it lists a session. */
    static SessionFragment sessionList(MainActivity home) throws Exception {
        final SessionFragment list = sessions(home);
        return await("a session on the messages tab", new Callable<SessionFragment>() {
            @Override
            public SessionFragment call() {
                return list.mAdapter.getItemCount() > 0 ? list : null;
            }
        });
    }

    /** The row of the list's first session (below the search bar), the list laid out anew. */
    static SessionAdapterHolder firstSessionRow(SessionFragment sessions) {
        RecyclerView rows = sessions.session_recycler.getRefreshableView();
        layout(rows);
        return (SessionAdapterHolder) rows.findViewHolderForAdapterPosition(1);
    }

    /** The chat the messages tab opens for a tap on bob's session. */
    static Intent bobsChat(MainActivity home) throws Exception {
        firstSessionRow(sessionList(home)).item_content.performClick();
        return started(home, ChatActivity.class);
    }

    /** Logs out on the settings screen and confirms; answers the settings screen. */
    static SettingActivity logOut(MainActivity home) throws Exception {
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(home, SettingActivity.class)).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        AlertDialog confirm = (AlertDialog) await("the confirmation", new Callable<Object>() {
            @Override
            public Object call() {
                return shownDialog(settings, android.R.id.message);
            }
        });
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return settings;
    }

    /**
     * The dialog this screen opened last that is still showing and holds a view of this id, or
     * null: a dialog another screen shows meanwhile (the main screen's directory download and
     * update offer, as its start-up answers come in) is not taken for it.
     */
    public static Dialog shownDialog(Activity screen, int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (context != screen && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == screen && shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Lays the view out on a phone-sized screen, so that its lists make their rows. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** The shown text view under root with this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest ancestor of the view (or the view) of this class. */
    static <T extends View> T ancestor(View view, Class<T> type) {
        View v = view;
        while (v != null && !type.isInstance(v)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return type.cast(v);
    }

    /** Alice's new group (made as the group screen makes it) with these users of the directory; answers its id. */
    static String group(String name, String... uids) throws Exception {
        List<UserIdentifierInfo> members = new ArrayList<>();
        for (String uid : uids) {
            members.add(UserIdentifierInfo.ConstantPool.obtain(uid, APP_KEY, OrganizationUserDao.getInstance().queryForId(uid, APP_KEY).getCn()));
        }
        final AtomicReference<TeamInfo> team = new AtomicReference<>();
        SyncImBean.createGroup(members, GroupUtil.randomHeadPic(), "alice", name, new SyncImBean.Callback<TeamInfo>() {
            @Override
            public void call(TeamInfo info) {
                team.set(info);
            }
        });
        return await("the group", new Callable<TeamInfo>() {
            @Override
            public TeamInfo call() {
                return team.get();
            }
        }).getTeam_id();
    }

    /** The group's settings screen (as its chat opens it), once it shows alice as the group's owner. */
    static ChatSettingActivity groupSettings(Activity from, String teamId, String name) throws Exception {
        final ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class,
                new Intent(from, ChatSettingActivity.class).putExtra(ChatSettingActivity.UID_EXTRA, teamId)
                        .putExtra(ChatSettingActivity.SID_EXTRA, teamId).putExtra(ChatSettingActivity.NAME_EXTRA, name)).setup().get();
        await("alice as the group's owner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.findViewById(R.id.group_destroy).getVisibility() == View.VISIBLE;
            }
        });
        return settings;
    }

    /** Confirms the dialog on screen. */
    static void confirm() {
        ShadowLooper.idleMainLooper();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper();
    }

    /** Alice opens the chat with bob from his session in the messages tab (bob has written to her). */
    public static ChatActivity openChatWithBob(MainActivity home) throws Exception {
        return Robolectric.buildActivity(ChatActivity.class, bobsChat(home)).setup().get();
    }

    /** The chooser's common contacts, opened from its first page, once they are listed. */
    public static ListView commonContacts(final ContactChooserActivity chooser) throws Exception {
        chooser.findViewById(R.id.contact_common_ll).performClick();
        return await("the common contacts", new Callable<ListView>() {
            @Override
            public ListView call() {
                Object page = chooser.getSupportFragmentManager().findFragmentById(com.branoro.R.id.container);
                if (!(page instanceof RosterChooseFragment) || ((RosterChooseFragment) page).getView() == null) {
                    return null;
                }
                ListView list = (ListView) ((RosterChooseFragment) page).getView().findViewById(R.id.listView);
                return list.getAdapter() != null && list.getAdapter().getCount() >= 2 ? list : null;
            }
        });
    }

    /** Ticks the contact of this uid in the chooser's list. */
    public static void pick(ListView list, String uid) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContactGroupInfo && uid.equals(((ContactGroupInfo) item).getUid())) {
                View row = adapter.getView(i, null, list);
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(uid + " not in the list");
    }

    /** The stand-in's store (also when another test class loader started it). */
    private static Object store() throws Exception {
        StandInServer server = StandInServer.start();
        return server != null ? server.store() : System.getProperties().get("standin.server.store");
    }

    /** The access token of a session the user opens on another phone (as the platform login makes it). */
    public static String token(String uid, String password) throws Exception {
        Object store = store();
        Object session = store.getClass().getMethod("login", String.class, String.class, String.class).invoke(store, uid, password, "2");
        return JsonParser.parseString(session.toString()).getAsJsonObject().get("accessToken").getAsString();
    }

    /** The first row of a stand-in table whose field has the value, as JSON (null when none). */
    public static JsonObject row(String table, String field, String value) throws Exception {
        Object store = store();
        Object row = store.getClass().getMethod("find", String.class, String.class, String.class).invoke(store, table, field, value);
        return row == null ? null : JsonParser.parseString(row.toString()).getAsJsonObject();
    }

    /**
     * A form post to a stand-in URL with the user's token; the answer as JSON. (The client is made
     * while the test runs: its TLS is then Conscrypt's, as the stand-in's is.)
     */
    public static JsonObject post(String url, String token, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(url).header("accessToken", token).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A GET of a stand-in URL with the user's token; the answer as JSON. */
    public static JsonObject get(String url, String token) throws Exception {
        Request request = new Request.Builder().url(url).header("accessToken", token).get().build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A view of the popup window shown last (a screen's drop-down menu). */
    public static View popupView(int id) {
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog shown last (platform or support AlertDialog). */
    public static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
    }

    /** Bob, logged in at another phone, sends alice a text; answers the message's id. */
    public static String bobSays(String text) throws Exception {
        return bobSends(1, text);
    }

    /** Bob, logged in at another phone, sends alice a chat message of this subtype; answers its id. */
    public static String bobSends(int subType, String body) throws Exception {
        String sid = MIMClient.getManager(SidManager.class).getChatSid("alice", "bob");
        return bobSends(new JSONObject().put("toId", "alice").put("sId", sid).put("scene", "p2p")
                .put("type", 1).put("subType", subType).put("body", body));
    }

    /** Bob, logged in at another phone, sends this message (as his); answers the message's id. */
    static String bobSends(JSONObject msg) throws Exception {
        Socket socket = imLogin("bob", "bob-pass-2");
        try {
            write(new DataOutputStream(socket.getOutputStream()), new JSONObject().put("sid", "talk").put("cid", "sendMsg").put("sq", 2)
                    .put("data", new JSONObject().put("msg", msg.put("fId", "bob").put("fName", "Bob Li").put("fApp", APP_KEY))));
            return read(new DataInputStream(socket.getInputStream()), 2).getJSONObject("data").getJSONObject("msg").getString("mid");
        } finally {
            socket.close();
        }
    }

    /** What the IM server keeps for the user while his phone is off: the messages his next login gets. */
    static JSONArray heldFor(String user, String password) throws Exception {
        Socket socket = imLogin(user, password);
        try {
            write(new DataOutputStream(socket.getOutputStream()), new JSONObject().put("sid", "user").put("cid", "syncDone").put("sq", 2));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                JSONObject frame = frame(in);
                if ("offMsg".equals(frame.optString("cid"))) {
                    return frame.getJSONObject("data").getJSONArray("msgs");
                }
                if (frame.optInt("sq") == 2) {
                    return new JSONArray();
                }
            }
        } finally {
            socket.close();
        }
    }

    /** A connection of the user's other phone to the IM server, logged in. */
    private static Socket imLogin(String user, String password) throws Exception {
        Socket socket = new Socket("im.example", 8000);
        write(new DataOutputStream(socket.getOutputStream()), new JSONObject().put("sid", "user").put("cid", "login").put("sq", 1)
                .put("data", new JSONObject().put("username", user).put("password", password)));
        read(new DataInputStream(socket.getInputStream()), 1);
        return socket;
    }

    private static void write(DataOutputStream out, JSONObject frame) throws Exception {
        byte[] body = frame.toString().getBytes(StandardCharsets.UTF_8);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** The reply to the request with this sequence number (pushes before it are skipped). */
    private static JSONObject read(DataInputStream in, int sq) throws Exception {
        while (true) {
            JSONObject frame = frame(in);
            if (frame.optInt("sq") == sq) {
                if (!frame.optBoolean("success")) {
                    throw new AssertionError("IM request failed: " + frame);
                }
                return frame;
            }
        }
    }

    private static JSONObject frame(DataInputStream in) throws Exception {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }
}
