package com.drarezo.sticker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.drarezo.sticker.R;
import com.drarezo.sticker.database.StickerDaoFactory;
import com.drarezo.sticker.model.Sticker;
import com.branoro.common.sdk.util.URL;
import com.branoro.filedownloader.MideaFileDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * The sticker download: the panel's store lists the packages the sticker server offers this app,
 * a package's download button fetches its zip, which is unpacked into the package's folder and
 * stored, and the panel then has the package's tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerFragmentTest {

    private static final String APP_KEY = "c2549d8e";

    @Test
    public void downloadsAPackageFromTheStore() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        URL.initUrl("https://portal.example//mam-api/");
        MideaFileDownloader.init(app, false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final StickerFragment panel = StickerFragment.newInstance(APP_KEY);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        final ViewGroup tabs = panel.getView().findViewById(R.id.sticker_tabs);
        assertEquals("emoji and store", 2, tabs.getChildCount());

        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        waitUntil(() -> downloads(panel).size() == 2);
        StickerDownloadFragment office = downloads(panel).get(0);
        assertEquals("Office", ((android.widget.TextView) office.getView().findViewById(R.id.package_name)).getText().toString());

        office.getView().findViewById(R.id.progress_bar).performClick();
        waitUntil(() -> StickerDaoFactory.getStickerDao(app).queryPackageIds().contains("office") && tabs.getChildCount() == 3);

        List<Sticker> stickers = StickerDaoFactory.getStickerDao(app).queryByPackage("office");
        assertEquals(3, stickers.size());
        Sticker thanks = StickerDaoFactory.getStickerDao(app).query("office", "thanks");
        assertNotNull(thanks);
        assertEquals(120, thanks.getWidth());
        assertEquals(100, thanks.getHeight());
        String folder = new File(app.getFilesDir(), "sticker/office").getAbsolutePath();
        assertEquals(new File(folder, "thanks.png").getPath(), thanks.getBigPicUrl());
        assertTrue(new File(thanks.getBigPicUrl()).length() > 0);
        assertTrue(new File(thanks.getSmallPicUrl()).length() > 0);
        // the store now offers only the package not downloaded yet
        waitUntil(() -> downloads(panel).size() == 1);
    }

    private static List<StickerDownloadFragment> downloads(StickerFragment panel) {
        List<StickerDownloadFragment> list = new ArrayList<>();
        for (Fragment child : panel.getChildFragmentManager().getFragments()) {
            if (child instanceof StickerDownloadFragment && child.getView() != null) {
                list.add((StickerDownloadFragment) child);
            }
        }
        return list;
    }

    /** Runs the main looper and the services the code starts (the downloader's) until the condition holds. */
    @SuppressWarnings("unchecked")
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
