package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.im.sdk.MIMClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * Server-list discovery: at start the app asks muc-api for its servers, keeps the list for the
 * next start and points the IM client, the file transfers and the org directory at them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MucServerListBeanTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theServerListPointsTheClientsAtTheServers() throws Exception {
        ConnectApplication app = CoreTestSupport.app();
        // the list is applied on a background thread, the file server's port last
        CoreTestSupport.waitUntil(() -> MucServerListBean.hasInit && MIMClient.getInstance().getBuilder().filePort == 8001);

        assertEquals("im.example", MIMClient.getInstance().getBuilder().msgServer);
        assertEquals(8000, MIMClient.getInstance().getBuilder().msgPort);
        assertEquals("im.example", MIMClient.getInstance().getBuilder().fileServer);
        assertEquals("https://api.host.example//muc-api/api/", app.getOrgServerUrl());
        assertEquals("https://sige.example/", MucServerListBean.getValueUrl(MucServerListBean.KEY_SIGE));
        assertTrue(ConfigBean.getInstance().get("sys_muc_servers").contains("im_server"));
    }
}
