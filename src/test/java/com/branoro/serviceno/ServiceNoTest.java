package com.branoro.serviceno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.fragment.ContactGroupFragment;
import com.branoro.fragment.ScreensRig;
import com.branoro.serviceno.adapter.ServiceGroupAdapter;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrorix.dc.DcRig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Service accounts against the stand-in, from the contacts tab after a login: the subscribed list
 * and unsubscribing, discovering and subscribing (the new account's chat welcomes), a chat with an
 * account (menus, keyword reply) and its pushed history. Each test logs its user in, and out
 * after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ServiceNoTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
    }

    /** The subscribed accounts, opened from the contacts tab. */
    private static ServiceGroupActivity openSubscriptions(MainActivity home) throws Exception {
        home.findViewById(com.solrorix.dc.R.id.contact_rbtn).performClick();
        View contacts = ScreensRig.tab(home, ContactGroupFragment.class).getView();
        ScreensRig.layout(contacts);
        contacts.findViewById(com.solrorix.dc.R.id.service_layout).performClick();
        return Robolectric.buildActivity(ServiceGroupActivity.class, ScreensRig.started(home, ServiceGroupActivity.class)).setup().get();
    }

    /** The chat with an account, as the subscribed list's row opens it. */
    private static ServiceChatActivity openChat(String title) throws Exception {
        ServiceGroupActivity subscribed = openSubscriptions(DcRig.openMain("alice", "alice-pass-1"));
        View row = ScreensRig.await(title + " in the list", () -> withText(layout(subscribed), title));
        ((View) row.getParent().getParent()).performClick();
        return Robolectric.buildActivity(ServiceChatActivity.class, ScreensRig.started(subscribed, ServiceChatActivity.class)).setup().get();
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
        MainActivity home = DcRig.openMain("carol", "carol-pass-3");
        // carol subscribed to HR News on her other phone
        String token = ConnectApplication.getInstance().getAccessToken();
        ScreensRig.get("https://sn.example/api/mx/sub_sno?sid=303&accessToken=" + token, token);
        ServiceGroupActivity activity = openSubscriptions(home);
        ServiceGroupAdapter adapter = (ServiceGroupAdapter) field(activity, "adapter");
        ScreensRig.await("HR News", () -> adapter.getCount() == 1);
        assertEquals("HR News", adapter.getItem(0).getTitle());

        View row = withText(layout(activity), "HR News");
        ((View) row.getParent().getParent()).performLongClick();
        ScreensRig.await("the delete button", () -> layout(activity).findViewById(R.id.service_delete_tv).getVisibility() == View.VISIBLE);
        layout(activity).findViewById(R.id.service_delete_tv).performClick();
        ScreensRig.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        ScreensRig.await("the emptied list", () -> adapter.getCount() == 0);
        assertNull(new ServiceDao(activity).queryForSid(303));
        assertNull(ScreensRig.row("serviceSubscriptions", "uid", "carol"));
    }

    @Test
    public void iDiscoverAndSubscribeAndTheChatWelcomesMe() throws Exception {
        ServiceGroupActivity subscribed = openSubscriptions(DcRig.openMain("bob", "bob-pass-2"));
        shadowOf(subscribed).clickMenuItem(R.id.add);
        ServiceAddActivity add = Robolectric.buildActivity(ServiceAddActivity.class, ScreensRig.nextStarted(subscribed)).setup().get();
        McBaseAdapter<?> found = (McBaseAdapter<?>) field(add, "adapter");
        ScreensRig.await("the accounts to discover", () -> found.getCount() == 3);
        ListView list = ((PullToRefreshListView) add.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        int canteen = -1;
        for (int i = 0; i < found.getCount(); i++) {
            if ("Canteen".equals(((ServiceInfo) found.getItem(i)).getTitle())) {
                canteen = i;
            }
        }
        list.performItemClick(null, canteen + list.getHeaderViewsCount(), 0);

        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class, ScreensRig.nextStarted(add)).setup().get();
        TextView subscribe = detail.findViewById(R.id.subscribe_btn);
        ScreensRig.await("the subscribe button", () -> detail.getString(R.string.message_subscribe).equals(subscribe.getText().toString()));
        subscribe.performClick();
        ServiceChatActivity chat = Robolectric.buildActivity(ServiceChatActivity.class, ScreensRig.nextStarted(detail)).setup().get();
        ScreensRig.await("the welcome", () -> has(chat, "Hello from the canteen"));
        assertEquals("bob", ScreensRig.row("serviceSubscriptions", "uid", "bob").get("uid").getAsString());
    }

    @Test
    public void aChatShowsTheMenuAndAnswersAKeyword() throws Exception {
        ServiceChatActivity chat = openChat("IT Help Desk");
        View menu1 = chat.findViewById(R.id.menu1);
        ScreensRig.await("the menu", () -> menu1.getVisibility() == View.VISIBLE);
        assertEquals("Guides", ((TextView) menu1.findViewById(R.id.name_tv)).getText().toString());
        menu1.performClick();
        ScreensRig.await("the menu's articles", () -> {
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
        ScreensRig.await("the keyword reply", () -> has(chat, "Reset your password at the self-service page."));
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
        ServiceChatActivity chat = openChat("IT Help Desk");
        shadowOf(chat).clickMenuItem(R.id.chat_more);
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class, ScreensRig.nextStarted(chat)).setup().get();
        detail.findViewById(R.id.history_lyout).performClick();
        ServiceHistoryActivity history = Robolectric.buildActivity(ServiceHistoryActivity.class, ScreensRig.nextStarted(detail)).setup().get();
        com.branoro.serviceno.adapter.ServiceMessageListAdapter adapter =
                (com.branoro.serviceno.adapter.ServiceMessageListAdapter) field(history, "adapter");
        ScreensRig.await("the pushed history", () -> adapter.getItemCount() == 2);
        boolean maintenance = false;
        for (ServicePushInfo push : adapter.getData()) {
            maintenance |= "Maintenance tonight at 22:00".equals(push.getContent());
        }
        assertTrue(maintenance);
    }
}
