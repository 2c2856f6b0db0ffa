package com.branoro.glide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.type.MessageType;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * A chat image as Glide loads it for the conversation: the picture of an image message is fetched
 * from the IM file server by its task; a picture the file server no longer has shows the
 * out-of-date picture instead of the error one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMMessageFetcherTest {
    private static final String APPKEY = "c2549d8e";
    private Context context;
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // the backend and, with it, the IM server at the server list's address
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        MIMClient.builder(context).appkey(APPKEY).sidDelimiter("#")
                .msgServer("im.example").msgPort(8000)
                .fileServer("im.example").filePort(8001)
                .init();
        EventBus.getDefault().register(this);
        Glide.get(context).getRegistry().prepend(IMMessage.class, InputStream.class, new IMMessageFetcher.Factory());
    }

    @After
    public void tearDown() throws Exception {
        MIMClient.disconnect();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void anImageMessagesPictureComesFromTheFileServerAndAnExpiredOneShowsAsOutOfDate() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        login("alice", "alice-pass-1");
        MIMClient.getManager(FileManager.class).sendFileReq("bob", photo.getPath(), IMFile.FileType.FILE_TYPE_OFFLINE, 0, new IMMessage());
        String taskId = await(FileTransDoneEvent.class).getTaskId();

        login("bob", "bob-pass-2");
        FutureTarget<Bitmap> picture = Glide.with(context).asBitmap().load(imageMessage(taskId, photo.length()))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).submit();
        waitUntil(picture::isDone);
        Bitmap loaded = picture.get();
        assertEquals(60, loaded.getWidth());
        assertEquals(40, loaded.getHeight());
        assertEquals(Color.RED, loaded.getPixel(30, 20));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView view = new ImageView(activity);
        activity.setContentView(view);
        Glide.with(context).load(imageMessage("f-gone", 1024)).listener(new IMMessageListener<Drawable>(view)).submit();
        waitUntil(() -> view.getDrawable() != null);
        assertEquals(R.drawable.chat_image_load_ood, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static IMMessage imageMessage(String taskId, long size) throws Exception {
        IMMessage message = new IMMessage();
        message.setFId("alice");
        message.setToId("bob");
        message.setScene(IMMessage.SCENE_P2P);
        message.setType(MessageType.MESSAGE_CHAT.getTypeValue());
        message.setSubType(MessageType.SubType.MESSAGE_CHAT_IMAGE.getValue());
        message.setBody(new JSONObject().put("taskId", taskId).put("fName", "photo.png").put("fSize", size).toString());
        return message;
    }

    private void login(String user, String password) throws Exception {
        MIMClient.disconnect();
        events.clear();
        MIMSdkOption option = new MIMSdkOption();
        option.username = user;
        option.password = password;
        // MIMClient ignores a connect while it still winds down the last user's link
        for (int i = 0; i < 10; i++) {
            MIMClient.connect(option);
            long end = System.currentTimeMillis() + 2000;
            Object event;
            while ((event = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
                if (event instanceof AuthEvent && ((AuthEvent) event).getAuthType() == AuthType.LOGIN_SUCCESS) {
                    return;
                }
            }
        }
        throw new AssertionError("no login for " + user);
    }

    @SuppressWarnings("unchecked")
    private <T> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        for (Object e; (e = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.isInstance(e)) {
                return (T) e;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
