package com.branoro.bean;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.SidType;
import com.solrorix.dc.R;

import java.util.Calendar;
import java.util.List;

/**
 * The notifications of the app: new messages (as the user's reminder settings allow) and a kick.
 */
public class NotificationBean {

    private static final String CHANNEL_MESSAGE = "message";
    private static final int ID_MESSAGE = 1001;
    private static final int ID_KICKED = 1002;

    private static NotificationBean instance;

    private NotificationBean() {
    }

    public static NotificationBean getInstance() {
        if (instance == null) {
            synchronized (NotificationBean.class) {
                if (instance == null) {
                    instance = new NotificationBean();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return CommonApplication.getAppContext();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private NotificationManager manager() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_MESSAGE) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_MESSAGE,
                    context().getString(R.string.notification_channel_message), NotificationManager.IMPORTANCE_HIGH));
        }
        return manager;
    }

    /**
     * Shows the newest of the messages, unless reminders are off, it is the quiet hours, or its
     * session is set to no reminder. The text is hidden when previews are off; the number is the
     * unread total of all sessions.
     */
    public void notify(List<IMMessage> messages) {
        SettingBean settings = SettingBean.getInstance();
        if (messages == null || messages.isEmpty() || !settings.isNotifyMessageEnableByCacheInfo()) {
            return;
        }
        Calendar now = Calendar.getInstance();
        if (settings.isInMuteTime(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE))) {
            return;
        }
        IMMessage message = null;
        int count = 0;
        for (IMMessage item : messages) {
            if (settings.getRecMode(item.getSId()) == 0) {
                message = item;
                count++;
            }
        }
        if (message == null) {
            return;
        }
        String title = !TextUtils.isEmpty(message.getFName()) ? message.getFName() : message.getFId();
        String text;
        if (settings.isMessagePlain()) {
            String subText = null;
            try {
                subText = SessionSubtextBean.getSubText(message);
            } catch (Exception e) {
                MLog.e(e);
            }
            text = TextUtils.isEmpty(subText) ? context().getString(R.string.notification_new_message, count) : subText;
        } else {
            text = context().getString(R.string.notification_new_message, count);
        }
        boolean group = MIMClient.getManager(SidManager.class).getType(message.getSId()) == SidType.GROUPCHAT;
        Intent intent = ChatActivity.intent(context()).sid(message.getSId())
                .uid(group ? message.getSId() : message.getFId())
                .name(title)
                .from("notification")
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .get();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context(), CHANNEL_MESSAGE)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(SessionBean.getInstance().getUnReads())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context(), ID_MESSAGE, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        int defaults = 0;
        if (settings.isMessageVoiceEnableByCacheInfo()) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (settings.isMessageVibrateEnableByCacheInfo()) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        manager().notify(ID_MESSAGE, builder.build());
    }

    /** Tells the user the account was logged in elsewhere. */
    public void showKickedNotify(String tips) {
        Intent intent = new Intent(context(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context(), CHANNEL_MESSAGE)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context().getString(R.string.app_name))
                .setContentText(tips)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context(), ID_KICKED, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager().notify(ID_KICKED, builder.build());
    }

    /** Removes the message notification. */
    public void cancel() {
        manager().cancel(ID_MESSAGE);
    }
}
