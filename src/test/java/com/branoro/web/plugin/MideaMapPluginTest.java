package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The map plugin's navigation (MideaMap navTo, navToWithFrom): the page hands a place (and a start)
 * to the AMap app, named as coming from this app (its name from the main process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MideaMapPluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void thePlaceGoesToTheMapApp() throws Exception {
        ModuleWebActivity container = WebRig.open(WebRig.page("map.html", "<html><body>Map</body></html>"));
        PageBridge page = PageBridge.open(container);
        String app = WebRig.app().getApplicationInfo().loadLabel(WebRig.app().getPackageManager()).toString();

        page.exec("MideaMap", "navTo", new JSONArray().put(113.32).put(23.12).put("Lobby"));
        Intent map = WebRig.started(container);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.autonavi.minimap", map.getPackage());
        assertEquals("androidamap://viewMap?sourceApplication=" + app + "&poiname=Lobby&lat=23.12&lon=113.32&dev=0",
                map.getDataString());

        page.exec("MideaMap", "navToWithFrom", new JSONArray().put(113.32).put(23.12).put(113.3).put(23.1).put("Gate 2"));
        assertEquals("androidamap://route?sourceApplication=" + app + "&slat=23.1&slon=113.3&sname=我的位置"
                + "&dlat=23.12&dlon=113.32&dname=Gate%202&dev=0&m=0&t=1", WebRig.started(container).getDataString());
    }
}
