package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SettingMessageActivity;
import com.branoro.bean.SettingBean;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.model.IMMessage;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The new-message switches of the settings: with previews off, bob's message is announced without
 * its text; with new-message reminders off, it is not announced at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MessageNotificationTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /**
     * Hears the received messages after the app has (its handler has the default priority, and
     * handlers of one event run one after another in priority order on one thread).
     */
    public static class Handled {
        final Set<String> mids = Collections.synchronizedSet(new HashSet<String>());

        @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = -1)
        public void onEvent(MessageReceivedEvent event) {
            for (IMMessage message : event.getList()) {
                mids.add(message.getMid());
            }
        }
    }

    private final Handled handled = new Handled();

    /** Waits until the app has handled the message of this id. */
    private void arrived(final String mid) throws Exception {
        ScreensRig.await("message " + mid, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return handled.mids.contains(mid);
            }
        });
    }

    @Test
    public void previewsOffHidesTheTextAndRemindersOffAnnounceNothing() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        EventBus.getDefault().register(handled);
        final ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        SettingMessageActivity settings = Robolectric.buildActivity(SettingMessageActivity.class,
                new Intent(home, SettingMessageActivity.class)).setup().get();

        CheckBox preview = (CheckBox) settings.findViewById(R.id.setting_message_show_sb);
        assertTrue(preview.isChecked());
        preview.performClick();
        ScreensRig.await("previews off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SettingBean.getInstance().isMessagePlain();
            }
        });
        arrived(ScreensRig.bobSays("The secret plan"));
        Notification shown = ScreensRig.await("the notification", new Callable<Notification>() {
            @Override
            public Notification call() {
                List<Notification> all = notifications.getAllNotifications();
                return all.isEmpty() ? null : all.get(0);
            }
        });
        assertEquals("Bob Li", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("1 new messages", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        settings.findViewById(R.id.setting_message_new_sb).performClick();
        assertTrue(!SettingBean.getInstance().isNotifyMessageEnableByCacheInfo());
        arrived(ScreensRig.bobSays("Are you there?"));
        assertEquals(0, notifications.size());
    }
}
