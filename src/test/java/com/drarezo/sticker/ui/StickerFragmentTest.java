package com.drarezo.sticker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.fragment.ScreensRig;
import com.drarezo.sticker.R;
import com.drarezo.sticker.database.StickerDaoFactory;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerPackage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker download, in the sticker panel of a chat opened after alice's login: the panel's
 * store lists the packages the sticker server offers this app, a package's download button fetches
 * its zip, which is unpacked into the package's folder and stored, and the panel then has the
 * package's tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class StickerFragmentTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void downloadsAPackageFromTheStore() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        ScreensRig.bobSays("Lunch at noon?");
        ChatActivity chat = ScreensRig.openChatWithBob(home);
        chat.findViewById(com.solrorix.dc.R.id.btn_expression).performClick();
        final StickerFragment panel = (StickerFragment) chat.getSupportFragmentManager().findFragmentById(com.solrorix.dc.R.id.emojicons);
        Application app = RuntimeEnvironment.getApplication();
        final ViewGroup tabs = panel.getView().findViewById(R.id.sticker_tabs);
        assertEquals("emoji and store", 2, tabs.getChildCount());

        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        ScreensRig.await("the store's packages", () -> downloads(panel).size() == 2);
        StickerDownloadFragment office = downloads(panel).get(0);
        assertEquals("Office", ((TextView) office.getView().findViewById(R.id.package_name)).getText().toString());

        office.getView().findViewById(R.id.progress_bar).performClick();
        ScreensRig.await("the package's tab", () -> StickerDaoFactory.getStickerDao(app).queryPackageIds().contains("office") && tabs.getChildCount() == 3);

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
        ScreensRig.await("the store's other package", () -> downloads(panel).size() == 1);
    }

    @Test
    public void aPackagesRowIsMadeAgainWhenItsScreenIsRecreated() {
        StickerPackage office = new StickerPackage();
        office.setId("office");
        office.setName("Office");
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StickerDownloadFragment.newInstance(office, null)).commitNow();

        // the system makes the row again with its no-arg constructor, e.g. after a rotation
        screen.recreate();

        Fragment row = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Office", ((TextView) row.getView().findViewById(R.id.package_name)).getText().toString());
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
}
