package com.branoro.map.sdk.core;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapTestSupport;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.model.ModuleState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The module jobs of ModuleBean (ModuleCoreImpl) against the stand-in: the catalogue, adding a
 * module (its package downloads, unzips and is installed), and the workbench's order and removal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleCoreImplTest {

    private ModuleBean moduleBean;

    @Before
    public void setUp() throws Exception {
        moduleBean = MapTestSupport.start();
    }

    @After
    public void tearDown() {
        MapTestSupport.stop();
    }

    @Test
    public void catalogueListsTheServersModules() throws Exception {
        MapTestSupport.login("bob", "bob-pass-2");
        fetchCatalogue();

        assertEquals(list("com.example.h5.notice", "com.example.h5.hello", "com.example.link.repair", "com.branoro.mission.schedule"),
                identifiers(ModuleDao.getInstance(MapTestSupport.app()).queryForEffective()));
        List<ModuleInfo> workbench = ModuleDao.getInstance(MapTestSupport.app()).queryForFavorite();
        assertEquals(list("com.example.h5.notice"), identifiers(workbench));
        assertFalse(workbench.get(0).isDeletable());
        ModuleInfo repair = moduleBean.getModuleByIdentifier("com.example.link.repair");
        assertEquals("Property", repair.getCategoryName());
        assertEquals(ModuleState.UNINSTALL, repair.getState());
    }

    @Test
    public void addedModuleDownloadsAndInstalls() throws Exception {
        MapTestSupport.login("carol", "carol-pass-3");
        fetchCatalogue();
        ModuleInfo hello = moduleBean.getModuleByIdentifier("com.example.h5.hello");
        assertFalse(moduleBean.isExits(hello));

        moduleBean.addFavorite(hello);
        MapTestSupport.waitUntil(() -> moduleBean.getModuleByIdentifier("com.example.h5.hello").getState() == ModuleState.INSTALLED);

        ModuleInfo installed = moduleBean.getModuleByIdentifier("com.example.h5.hello");
        assertTrue(installed.isFavorite());
        assertEquals("1.2.0", installed.getOldVersion());
        assertFalse(installed.isUpdatable());
        assertTrue(moduleBean.isExits(installed));
        String page = new String(Files.readAllBytes(new File(URL.getModulePath("com.example.h5.hello"), "index.html").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(page.contains("'MideaUser', 'isLogin'"));
        // The server keeps it on carol's workbench: a fresh catalogue still lists it there.
        fetchCatalogue();
        assertTrue(moduleBean.getModuleByIdentifier("com.example.h5.hello").isFavorite());
    }

    @Test
    public void workbenchIsSortedAndModulesRemoved() throws Exception {
        MapTestSupport.login("dave", "dave-pass-4");
        fetchCatalogue();
        ModuleInfo hello = moduleBean.getModuleByIdentifier("com.example.h5.hello");
        moduleBean.addFavorite(Collections.singletonList(hello), false);
        MapTestSupport.waitUntil(() -> moduleBean.getModuleByIdentifier("com.example.h5.hello").isFavorite());

        // updateSort sends the order, then fetches the catalogue again.
        moduleBean.updateSort(new String[]{"com.example.h5.hello", "com.example.h5.notice"});
        MapTestSupport.waitUntil(() -> identifiers(ModuleDao.getInstance(MapTestSupport.app()).queryForFavorite())
                .equals(list("com.example.h5.hello", "com.example.h5.notice")));

        Deletions deletions = new Deletions();
        EventBus.getDefault().register(deletions);
        try {
            // A default module stays: the server refuses, and nothing is removed.
            moduleBean.removeFavorite(Collections.singletonList(moduleBean.getModuleByIdentifier("com.example.h5.notice")));
            MapTestSupport.waitUntil(() -> deletions.failed.get());
            moduleBean.removeFavorite(Collections.singletonList(moduleBean.getModuleByIdentifier("com.example.h5.hello")));
            MapTestSupport.waitUntil(() -> deletions.succeeded.get());
        } finally {
            EventBus.getDefault().unregister(deletions);
        }
        assertEquals(list("com.example.h5.notice"), identifiers(ModuleDao.getInstance(MapTestSupport.app()).queryForFavorite()));
        fetchCatalogue();
        assertEquals(list("com.example.h5.notice"), identifiers(ModuleDao.getInstance(MapTestSupport.app()).queryForFavorite()));
    }

    public static class Deletions {
        final AtomicBoolean succeeded = new AtomicBoolean();
        final AtomicBoolean failed = new AtomicBoolean();

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(MdEvent.ModuleDeleteEvent event) {
            (event.isSuccess() ? succeeded : failed).set(true);
        }
    }

    private void fetchCatalogue() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        moduleBean.getWidgets(() -> done.set(true), false);
        MapTestSupport.waitUntil(done::get);
    }

    private static List<String> identifiers(List<ModuleInfo> modules) {
        List<String> identifiers = new ArrayList<>();
        for (ModuleInfo module : modules) {
            identifiers.add(module.getIdentifier());
        }
        return identifiers;
    }

    private static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }
}
