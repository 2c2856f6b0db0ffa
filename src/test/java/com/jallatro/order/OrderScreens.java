package com.jallatro.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.order.module.order.fragment.PendingOrderChildFragment;
import com.jallatro.order.module.order.fragment.PendingOrderFragment;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.view.refresh.PullToRefreshRecyclerView;

import org.robolectric.RuntimeEnvironment;

/** Ways into the order screens as a staff member takes them: menus, the pending list, buttons. */
public final class OrderScreens {

    private OrderScreens() {
    }

    /** Dave (an officer of North Garden) signed in, with the permissions the screens ask for granted. */
    public static void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
        reseed();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The order area's server tables back to their seed (stubs/standin/data/order.json): the server
     * lives as long as the JVM, so without this a test would see the orders, requests and stock that
     * earlier tests (of any area) made or changed, and its lists' first pages would depend on the run
     * order. Tables other data files seed too (the menus) stay as they are: the order tests only read
     * them.
     */
    @SuppressWarnings("unchecked")
    private static void reseed() {
        Object store = System.getProperties().get("standin.server.store");
        java.io.File data = new java.io.File(System.getProperty("standin.home", "stubs/standin"), "data");
        try {
            java.util.Set<String> shared = new java.util.HashSet<>();
            for (java.io.File file : data.listFiles((dir, name) -> name.endsWith(".json") && !name.equals("order.json"))) {
                shared.addAll(json(file).keySet());
            }
            // the rows are made by the server's own Gson: the server may run in another class loader
            java.lang.reflect.Method parse = store.getClass().getClassLoader().loadClass("com.google.gson.JsonParser").getMethod("parseString", String.class);
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> seeded : json(new java.io.File(data, "order.json")).entrySet()) {
                if (seeded.getValue().isJsonArray() && !shared.contains(seeded.getKey())) {
                    java.util.List<Object> rows = new java.util.ArrayList<>();
                    for (com.google.gson.JsonElement row : seeded.getValue().getAsJsonArray()) {
                        Object parsed = parse.invoke(null, row.toString());
                        rows.add(parsed.getClass().getMethod("getAsJsonObject").invoke(parsed));
                    }
                    java.util.List<Object> table = (java.util.List<Object>) store.getClass().getMethod("table", String.class).invoke(store, seeded.getKey());
                    table.clear();
                    table.addAll(rows);
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static com.google.gson.JsonObject json(java.io.File file) throws java.io.IOException {
        return com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(file.toPath()),
                java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPEN = new java.util.ArrayList<>();
    /** The intent each open screen was started with (receiveResult finds the request by it). */
    private static final java.util.Map<Activity, Intent> STARTED = new java.util.HashMap<>();

    /** The intent as the receiving screen gets it: through a parcel, as between processes. */
    static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Starts the activity an intent names, through its whole start; closeAll ends it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent started) {
        Intent intent = parcelled(started);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(type, intent).setup();
            OPEN.add(controller);
            STARTED.put(controller.get(), started);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends every screen the test started, as leaving them would: screens register with app-wide
     * notifiers (red dots, pending counts) that outlive a test otherwise.
     */
    public static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed by its own code
            }
        }
        OPEN.clear();
        STARTED.clear();
    }

    /**
     * The phone without a connection while the action runs: no active network, and every request
     * fails as it does then (the host is not found). Afterwards the phone is online again.
     */
    public static void offline(Runnable action) {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        okhttp3.OkHttpClient.Builder online = com.framework.lib.net.OkHttpProxy.getInstance().getNewBuilder();
        com.framework.lib.net.OkHttpProxy.buildNewClient(com.framework.lib.net.OkHttpProxy.getInstance().getNewBuilder()
                .addInterceptor(chain -> {
                    throw new java.net.UnknownHostException(chain.request().url().host());
                }));
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            action.run();
        } finally {
            com.framework.lib.net.OkHttpProxy.buildNewClient(online);
            org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    /** The screen a menu (by its code) opens. */
    public static <T extends Activity> T openMenu(String resCode) {
        MenuInfo menu = MenuDbAdapter.getInstance().queryMenuByResCode(resCode);
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), menu);
        return start(SegiTestSupport.nextStarted(null));
    }

    /** The pending list's child fragment, once the list has loaded. */
    public static PendingOrderChildFragment pendingList() {
        FragmentActivity activity = openMenu("RES_ORDER_PENDING");
        PendingOrderFragment parent = (PendingOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        PendingOrderChildFragment child = (PendingOrderChildFragment) parent.getChildFragmentManager().findFragmentById(R.id.content_fl);
        SegiTestSupport.await(() -> pendingOrders(child).size() > 0);
        return child;
    }

    /** An order's screen, opened from the pending list (either tab). */
    public static com.jallatro.order.module.order.ui.OrderInfoActivity openOrder(String orderId) {
        PendingOrderChildFragment list = pendingList();
        int at = positionOf(list, orderId);
        list.onItemClick(null, null, at >= 0 ? at : inDealTab(list, orderId));
        return next(list.getActivity());
    }

    /** The position of an order in the pending list's "to handle" tab, once the tab shows it. */
    public static int inDealTab(PendingOrderChildFragment list, String orderId) {
        tap(list.getView().findViewById(R.id.btn_dcl));
        SegiTestSupport.await(() -> positionOf(list, orderId) >= 0);
        return positionOf(list, orderId);
    }

    private static int positionOf(PendingOrderChildFragment list, String orderId) {
        java.util.List<OrderInfoV2> orders = pendingOrders(list);
        for (int i = 0; i < orders.size(); i++) {
            if (orderId.equals(orders.get(i).serviceOrderId)) {
                return i;
            }
        }
        return -1;
    }

    /** The orders the pending list shows. */
    @SuppressWarnings("unchecked")
    public static java.util.List<OrderInfoV2> pendingOrders(PendingOrderChildFragment child) {
        PullToRefreshRecyclerView list = child.getView().findViewById(R.id.refresh_rv);
        return ((BaseQuickAdapter<OrderInfoV2, ?>) list.getRefreshableView().getAdapter()).getData();
    }

    /** The screen started from the given one (or from the application). */
    public static <T extends Activity> T next(Activity from) {
        SegiTestSupport.await(() -> peek(from) != null);
        Intent intent = SegiTestSupport.nextStarted(from);
        return start(intent);
    }

    private static Intent peek(Activity from) {
        return from == null ? org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                : org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity();
    }

    /** Waits for the screen to finish and hands its result to the screen that started it. */
    public static void returnResult(Activity child, Activity parent) {
        SegiTestSupport.await(child::isFinishing);
        org.robolectric.Shadows.shadowOf(parent).receiveResult(STARTED.get(child),
                org.robolectric.Shadows.shadowOf(child).getResultCode(), parcelled(org.robolectric.Shadows.shadowOf(child).getResultIntent()));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The items a list (RecyclerView with a BaseQuickAdapter) shows. */
    @SuppressWarnings("unchecked")
    public static <T> java.util.List<T> items(android.support.v7.widget.RecyclerView list) {
        return list.getAdapter() == null ? java.util.Collections.<T>emptyList() : ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
    }

    /** The order ids a pull-to-refresh list of orders shows, once it shows any. */
    public static java.util.List<String> listedOrders(View list) {
        android.support.v7.widget.RecyclerView rv = list instanceof PullToRefreshRecyclerView
                ? ((PullToRefreshRecyclerView) list).getRefreshableView() : (android.support.v7.widget.RecyclerView) list;
        SegiTestSupport.await(() -> !items(rv).isEmpty());
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Object o : items(rv)) {
            ids.add(((OrderInfoV2) o).serviceOrderId);
        }
        return ids;
    }

    /** The first view of the type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Debug: every text under root. */
    public static String dumpTexts(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView) {
            sb.append('[').append(((TextView) root).getText()).append(']');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                sb.append(dumpTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The first view under root showing exactly this text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root whose text contains the given text, or null. */
    public static TextView textContaining(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textContaining(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the latest popup window to show a view with the text, then clicks it. */
    public static void clickInPopup(String text) {
        SegiTestSupport.await(() -> {
            android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && text(popup.getContentView(), text) != null;
        });
        tap(text(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text));
    }

    /** The pending list's orders (both tabs) as kept on the phone after a fresh load. */
    public static java.util.List<String> pendingIds() {
        pendingList();
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (String tab : new String[]{"1", "2"}) {
            for (OrderInfoV2 o : com.jallatro.order.module.order.provider.OrderBackLogDbAdapterV2.getInstance().query(tab, "全部")) {
                ids.add(o.serviceOrderId);
            }
        }
        return ids;
    }

    /** Waits for the latest dialog to show a view with the text, then clicks it. */
    public static void clickInDialog(String text) {
        SegiTestSupport.await(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && text(dialog.getWindow().getDecorView(), text) != null;
        });
        tap(text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /**
     * The scan screen the activity opened (started for its result) reads a code: its result, as the
     * scan screen returns it for a business type, is handed back.
     */
    public static void scanned(Activity activity, String code) {
        SegiTestSupport.await(() -> peek(activity) != null);
        Intent scan = SegiTestSupport.nextStarted(activity);
        Intent result = new Intent(scan);
        result.putExtra("result_code", code);
        result.putExtra("result_data", code);
        org.robolectric.Shadows.shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A moment passing, as between two taps (the screens ignore double taps). */
    public static void pause() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** A tap, a moment after the last one. */
    public static void tap(View view) {
        pause();
        view.performClick();
    }

    /** A tap on a list item (RecyclerView with a BaseQuickAdapter), a moment after the last one. */
    public static void tapItem(android.support.v7.widget.RecyclerView list, int position) {
        pause();
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(position), position);
    }

    /** Waits for a view showing the text in the activity, then clicks it. */
    public static void click(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        SegiTestSupport.await(() -> text(root, text) != null);
        tap(text(root, text));
    }

    /** The requests a tab (0 or 1) of an approvals list screen shows, once it shows any. */
    public static java.util.List<com.jallatro.order.module.apply.model.OrderInfo> requests(FragmentActivity history, int tab) {
        android.support.v4.app.Fragment parent = history.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        return requests(parent.getChildFragmentManager(), tab);
    }

    /** The requests a tab (0 or 1) of the fragments' pager shows, once it shows any. */
    public static java.util.List<com.jallatro.order.module.apply.model.OrderInfo> requests(android.support.v4.app.FragmentManager tabs, int tab) {
        SegiTestSupport.await(() -> tabs.getFragments().size() > tab);
        com.framework.view.refresh.PullToRefreshListView list = tabs.getFragments().get(tab).getView().findViewById(R.id.refresh_listview);
        android.widget.ListAdapter adapter = list.getRefreshableView().getAdapter();
        SegiTestSupport.await(() -> adapter.getCount() > 0);
        java.util.List<com.jallatro.order.module.apply.model.OrderInfo> requests = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            requests.add((com.jallatro.order.module.apply.model.OrderInfo) adapter.getItem(i));
        }
        return requests;
    }

    /** The screen a warehouse menu opens for the store picked (by name) in its store chooser. */
    public static <T extends Activity> T inStore(String resCode, String storeName) {
        Activity chooser = openMenu(resCode);
        android.support.v7.widget.RecyclerView stores = chooser.findViewById(R.id.recycler_view);
        SegiTestSupport.await(() -> !items(stores).isEmpty());
        java.util.List<MenuInfo> listed = items(stores);
        for (int i = 0; i < listed.size(); i++) {
            if (storeName.equals(listed.get(i).name)) {
                tapItem(stores, i);
                return next(chooser);
            }
        }
        throw new AssertionError(storeName + " is not offered");
    }

    /** A row of a list, as its adapter makes it (listeners bound to the row's item). */
    public static View row(android.widget.AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    /** The position of the first item of a list whose text form contains the text, once listed. */
    public static int position(android.widget.AdapterView<?> list, java.util.function.Function<Object, String> label, String text) {
        SegiTestSupport.await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (label.apply(list.getAdapter().getItem(i)).contains(text)) {
                    return true;
                }
            }
            return false;
        });
        int i = 0;
        while (!label.apply(list.getAdapter().getItem(i)).contains(text)) {
            i++;
        }
        return i;
    }

    /** The latest popup window's content, once it shows. */
    public static View popup() {
        return popupAfter(null);
    }

    /** The content of a popup window shown over the one given, once it shows. */
    public static View popupAfter(View under) {
        SegiTestSupport.await(() -> {
            android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView() != under;
        });
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A list scrolled down to its last item. */
    public static void scrollToEnd(android.support.v7.widget.RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        pause();
    }

    /** The rows of a stand-in server table, as JSON text (for what no screen shows). */
    public static java.util.List<String> serverRows(String table) {
        Object store = System.getProperties().get("standin.server.store");
        try {
            java.util.List<String> rows = new java.util.ArrayList<>();
            for (Object row : (java.util.List<?>) store.getClass().getMethod("table", String.class).invoke(store, table)) {
                rows.add(row.toString());
            }
            return rows;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
