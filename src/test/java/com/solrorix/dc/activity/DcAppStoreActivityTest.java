package com.solrorix.dc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.map.sdk.event.MdEvent;
import com.google.gson.JsonObject;
import com.solrorix.dc.DcRig;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

/**
 * The workbench editor (DcAppStoreActivity.start from the workplace): the platform's apps by
 * category; in edit mode one is added to the favourites and saved, which the platform server then
 * keeps in the order of the editor's grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class DcAppStoreActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
    }

    /** The identifiers of the user's favourites on the server, in their order. */
    private static List<String> favouritesOnServer(String uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.store().table("moduleFavorites")) {
            if (uid.equals(row.get("uid").getAsString())) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> a.get("seq").getAsInt() - b.get("seq").getAsInt());
        List<String> ids = new ArrayList<>();
        for (JsonObject row : rows) {
            ids.add(row.get("identifier").getAsString());
        }
        return ids;
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
        DcRig.setFavourites("alice");
    }

    @Test
    public void addsAnAppToTheWorkbenchAndSavesIt() throws Exception {
        DcRig.login("alice", "alice-pass-1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DcAppStoreActivity.class).putExtra("edit", true);
        final DcAppStoreActivity store = Robolectric.buildActivity(DcAppStoreActivity.class, start).setup().get();
        DcRig.await("the apps of the platform", () -> DcRig.rows(store.allList, R.id.name_tv).contains("Hello"));
        // the default app is the one favourite so far; the editor is opened from the setting button
        assertEquals("[Notices]", DcRig.rows(store.editFavList, R.id.name_tv).toString());
        assertEquals(1, store.favList.getAdapter().getItemCount());
        store.setting.performClick();

        DcRig.tap(store.allList, R.id.name_tv, "Hello");
        DcRig.await("Hello in the editor's grid", () -> DcRig.rows(store.editFavList, R.id.name_tv).contains("Hello"));
        store.ok.performClick();

        // the addition, then the order of the grid (sent side by side)
        DcRig.await("alice's favourites saved in order",
                () -> "[com.example.h5.notice, com.example.h5.hello]".equals(favouritesOnServer("alice").toString()));
    }

    /** Counts the platform's refreshes of the apps, at each of which the editor reloads. */
    public static class Refreshes {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onEvent(MdEvent.RefreshModuleEvent event) {
            count.incrementAndGet();
        }
    }

    @Test
    public void removesAnAppAddedInAnEarlierSave() throws Exception {
        DcRig.login("alice", "alice-pass-1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DcAppStoreActivity.class).putExtra("edit", true);
        final DcAppStoreActivity store = Robolectric.buildActivity(DcAppStoreActivity.class, start).setup().get();
        DcRig.await("the apps of the platform", () -> DcRig.rows(store.allList, R.id.name_tv).contains("Hello"));
        Refreshes refreshes = new Refreshes();
        EventBus.getDefault().register(refreshes);
        try {
            store.setting.performClick();
            DcRig.tap(store.allList, R.id.name_tv, "Hello");
            DcRig.await("Hello in the editor's grid", () -> DcRig.rows(store.editFavList, R.id.name_tv).contains("Hello"));
            store.ok.performClick();
            // the addition's refresh, then the one after the order is saved
            DcRig.await("alice's favourites saved and reloaded", () -> refreshes.count.get() >= 2
                    && "[com.example.h5.notice, com.example.h5.hello]".equals(favouritesOnServer("alice").toString()));
            DcRig.await("Hello among the favourites", () -> "[Notices, Hello]".equals(DcRig.rows(store.editFavList, R.id.name_tv).toString()));
        } finally {
            EventBus.getDefault().unregister(refreshes);
        }

        // the buttons take one tap a second
        Thread.sleep(1100);
        store.setting.performClick();
        DcRig.tap(store.editFavList, R.id.name_tv, "Hello");
        DcRig.await("Hello off the editor's grid", () -> "[Notices]".equals(DcRig.rows(store.editFavList, R.id.name_tv).toString()));
        store.ok.performClick();

        DcRig.await("Hello removed on the server", () -> "[com.example.h5.notice]".equals(favouritesOnServer("alice").toString()));
    }
}
