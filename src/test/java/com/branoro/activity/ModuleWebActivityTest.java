package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.support.v4.app.FragmentActivity;

import com.branoro.ConnectApplication;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.model.ModuleState;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app platform end to end: a user logs in through MapSDK, the catalogue lists the stand-in's
 * modules, one is added (its package downloads and installs), the user opens it and it shows in
 * the container (ModuleWebActivity), where its page asks a plugin (MideaUser isLogin) through
 * Cordova's bridge and gets its answer from the main process's binder pool; a link module opens
 * its page on its own server, which gets the user's token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ModuleWebActivityTest {

    private static final String HELLO = "com.example.h5.hello";

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void anInstalledModuleOpensAndItsPageGetsAPluginsAnswer() throws Exception {
        WebRig.login("carol", "carol-pass-3");
        ModuleBean modules = ModuleBean.getInstance(WebRig.app());
        AtomicBoolean listed = new AtomicBoolean();
        modules.getWidgets(() -> listed.set(true), false);
        WebRig.waitUntil(listed::get);
        modules.addFavorite(modules.getModuleByIdentifier(HELLO));
        WebRig.waitUntil(() -> modules.getModuleByIdentifier(HELLO).getState() == ModuleState.INSTALLED);

        FragmentActivity workbench = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ModuleInfo hello = modules.getModuleByIdentifier(HELLO);
        ModuleUIHelper.openModule(workbench, hello);
        Intent opened = shadowOf(workbench).getNextStartedActivity();
        assertEquals(ModuleWebActivity.class.getName(), opened.getComponent().getClassName());

        ModuleWebActivity container = WebRig.open(opened);
        PageBridge page = PageBridge.open(container);
        assertEquals(URL.getSDFile(HELLO), page.url());
        PageBridge.Answer answer = page.call("MideaUser", "isLogin");
        assertTrue(answer.toString(), answer.ok);
        assertTrue(answer.json().getBoolean("isLogin"));
    }

    @Test
    public void aLinkModuleOpensItsRemotePageWithTheUsersToken() throws Exception {
        WebRig.login("bob", "bob-pass-2");
        ModuleBean modules = ModuleBean.getInstance(WebRig.app());
        AtomicBoolean listed = new AtomicBoolean();
        modules.getWidgets(() -> listed.set(true), false);
        WebRig.waitUntil(listed::get);
        ModuleInfo repairs = modules.getModuleByIdentifier("com.example.link.repair");

        FragmentActivity workbench = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ModuleUIHelper.openModule(workbench, repairs);
        ModuleWebActivity container = WebRig.open(shadowOf(workbench).getNextStartedActivity());
        PageBridge page = PageBridge.open(container);
        assertEquals("https://portal.example/repair/", page.url());
        // the remote page gets the user's token as a cookie, and reaches the plugins
        assertTrue(CookieManager.getInstance().getCookie(page.url()).contains("accessToken=" + MapSDK.getAccessToken()));
        assertEquals(MapSDK.getAccessToken(), page.call("MideaCommon", "getToken").value);
    }
}
