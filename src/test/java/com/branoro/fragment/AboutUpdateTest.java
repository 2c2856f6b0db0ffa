package com.branoro.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SettingAboutActivity;
import com.branoro.map.sdk.event.MdEvent;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The about screen asks the platform for the app's latest version: a newer one is shown as the
 * latest version and offered at once with its release note; its terms-of-service row is labelled;
 * taken, the update downloads whole, its progress shown between 0 and 100 %.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class AboutUpdateTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aNewerVersionIsOfferedWithItsReleaseNote() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        final SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class,
                new Intent(home, SettingAboutActivity.class)).setup().get();
        Dialog offer = ScreensRig.await("the update offer", new Callable<Dialog>() {
            @Override
            public Dialog call() {
                return ScreensRig.shownDialog(about, android.R.id.message);
            }
        });
        assertEquals("1.1", ((TextView) about.findViewById(R.id.setting_about_version)).getText().toString());
        assertEquals("User agreement", ((TextView) about.findViewById(R.id.nav_policies_1)).getText().toString());
        assertTrue(about.findViewById(R.id.nav_policies_1).isShown());
        String message = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("1.1") && message.endsWith("\nFaster start"));

        final Progress progress = new Progress();
        EventBus.getDefault().register(progress);
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensRig.await("the download's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.shown.contains(Integer.MAX_VALUE);
            }
        });
        EventBus.getDefault().unregister(progress);
        for (int percent : progress.shown.subList(0, progress.shown.size() - 1)) {
            assertTrue(progress.shown.toString(), percent >= 0 && percent <= 100);
        }
        File apk = new File(System.getProperty("standin.home", "stubs/standin"), "downloads/connect-1.1.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(progress.path).toPath()));
    }

    /** The progress the update dialog is given, in order (Integer.MAX_VALUE: done, with the file). */
    public static class Progress {
        final List<Integer> shown = new CopyOnWriteArrayList<>();
        volatile String path;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
            path = event.getPath();
            shown.add(event.getProgress());
        }
    }
}
