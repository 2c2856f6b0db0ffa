package com.branoro.serviceno;

import static com.branoro.features.FeaturesTestSupport.app;
import static com.branoro.features.FeaturesTestSupport.login;
import static com.branoro.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.features.FeaturesTestApp;
import com.branoro.features.FeaturesTestSupport;
import com.branoro.serviceno.adapter.ServiceGroupAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Service accounts against the stand-in: the subscribed list the contacts tab opens and
 * unsubscribing, discovering, searching and subscribing, a chat with an account (welcome, menus,
 * keyword reply) and its pushed history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeaturesTestApp.class)
public class ServiceNoTest {

    @Before
    public void setUp() throws Exception {
        // what the app sets at its start for the module
        SNSDK.setAPPKEY(FeaturesTestApp.APP_KEY);
        SNSDK.setSnHost("https://sn.example/");
        SNSDK.setSnImgtextDetailUrl("https://sn.example/imgtext/detail");
        // each test runs on a new application: the last one's service database is closed, as at a logout
        ServiceBean.doLogout();
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** The shown view with this text under the root, or null. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theContactsTabListsMySubscriptionsAndIUnsubscribe() throws Exception {
        login("carol", "carol-pass-3");
        FeaturesTestSupport.get("https://sn.example/api/mx/sub_sno?sid=303&accessToken=" + app().getAccessToken(), app().getAccessToken());
        ServiceGroupActivity activity = Robolectric.buildActivity(ServiceGroupActivity.class,
                new Intent(app(), ServiceGroupActivity.class)).setup().get();
        ServiceGroupAdapter adapter = (ServiceGroupAdapter) field(activity, "adapter");
        waitUntil(() -> adapter.getCount() == 1);
        assertEquals("HR News", adapter.getItem(0).getTitle());

        View row = withText(layout(activity), "HR News");
        ((View) row.getParent().getParent()).performLongClick();
        View delete = layout(activity).findViewById(R.id.service_delete_tv);
        waitUntil(() -> delete.getVisibility() == View.VISIBLE || layout(activity).findViewById(R.id.service_delete_tv).getVisibility() == View.VISIBLE);
        layout(activity).findViewById(R.id.service_delete_tv).performClick();
        FeaturesTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> adapter.getCount() == 0);
        assertNull(new ServiceDao(app()).queryForSid(303));
        assertNull(FeaturesTestSupport.row("serviceSubscriptions", "uid", "carol"));
    }

    @Test
    public void iDiscoverSearchAndSubscribe() throws Exception {
        login("bob", "bob-pass-2");
        ServiceAddActivity add = Robolectric.buildActivity(ServiceAddActivity.class).setup().get();
        McBaseAdapter<?> found = (McBaseAdapter<?>) field(add, "adapter");
        waitUntil(() -> found.getCount() == 3);
        ListView list = ((PullToRefreshListView) add.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        int canteen = -1;
        for (int i = 0; i < found.getCount(); i++) {
            if ("Canteen".equals(((ServiceInfo) found.getItem(i)).getTitle())) {
                canteen = i;
            }
        }
        list.performItemClick(null, canteen + list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(add).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());

        ServiceDetailActivity activity = Robolectric.buildActivity(ServiceDetailActivity.class, detail).setup().get();
        TextView subscribe = activity.findViewById(R.id.subscribe_btn);
        waitUntil(() -> activity.getString(R.string.message_subscribe).equals(subscribe.getText().toString()));
        subscribe.performClick();
        waitUntil(() -> new ServiceDao(app()).queryForSid(302) != null);
        assertNotNull(FeaturesTestSupport.row("serviceSubscriptions", "uid", "bob"));

        ServiceSearchActivity search = Robolectric.buildActivity(ServiceSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_service_no_edit)).setText("hr");
        McBaseAdapter<?> results = (McBaseAdapter<?>) field(search, "adapter");
        waitUntil(() -> results.getCount() == 1);
        assertEquals("HR News", ((ServiceInfo) results.getItem(0)).getTitle());
    }

    @Test
    public void aChatWelcomesShowsTheMenuAndAnswersAKeyword() throws Exception {
        login("alice", "alice-pass-1");
        ServiceBean.getInstance().loadService();
        waitUntil(() -> new ServiceDao(app()).queryForSid(301) != null);

        // as a service-number module or the subscribed list opens it
        ServiceChatActivity chat = Robolectric.buildActivity(ServiceChatActivity.class, new Intent(app(), ServiceChatActivity.class)
                .putExtra(ServiceChatActivity.SID_EXTRA, 301).putExtra(ServiceChatActivity.NEED_WELCOME_EXTRA, true)).setup().get();
        waitUntil(() -> has(chat, "Welcome to the IT Help Desk"));

        View menu1 = chat.findViewById(R.id.menu1);
        waitUntil(() -> menu1.getVisibility() == View.VISIBLE);
        assertEquals("Guides", ((TextView) menu1.findViewById(R.id.name_tv)).getText().toString());
        menu1.performClick();
        waitUntil(() -> {
            for (ServicePushInfo push : chat.messageAdapter.getData()) {
                if (push.getEPushType() == ServicePushInfo.PushType.MULTI && push.getMsgList().size() == 2) {
                    return true;
                }
            }
            return false;
        });

        chat.findViewById(R.id.chat_keyboard).performClick();
        ((EditText) chat.findViewById(R.id.chat_content)).setText("I forgot my password");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        chat.findViewById(R.id.chat_send).performClick();
        waitUntil(() -> has(chat, "Reset your password at the self-service page."));
        assertTrue(has(chat, "I forgot my password"));
    }

    private static boolean has(ServiceChatActivity chat, String content) {
        for (ServicePushInfo push : chat.messageAdapter.getData()) {
            if (content.equals(push.getContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theDetailOpensThePushHistory() throws Exception {
        login("alice", "alice-pass-1");
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class,
                new Intent(app(), ServiceDetailActivity.class).putExtra("sid", 301)).setup().get();
        detail.findViewById(R.id.history_lyout).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ServiceHistoryActivity.class.getName(), open.getComponent().getClassName());

        ServiceHistoryActivity history = Robolectric.buildActivity(ServiceHistoryActivity.class, open).setup().get();
        com.branoro.serviceno.adapter.ServiceMessageListAdapter adapter =
                (com.branoro.serviceno.adapter.ServiceMessageListAdapter) field(history, "adapter");
        waitUntil(() -> adapter.getItemCount() == 2);
        boolean maintenance = false;
        for (ServicePushInfo push : adapter.getData()) {
            maintenance |= "Maintenance tonight at 22:00".equals(push.getContent());
        }
        assertTrue(maintenance);
    }
}
