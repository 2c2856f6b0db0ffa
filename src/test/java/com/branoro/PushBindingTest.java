package com.branoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.branoro.bean.LoginBean;
import com.branoro.im.sdk.MIMClient;
import com.branoro.push.bean.PushRestBean;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.im.ImServer;
import standin.server.StandInServer;

/**
 * Push binding: once logged in, the app binds the device's push id to the account at the push
 * server (push-api/bind, with the app's key and secret); the logout unbinds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class PushBindingTest {
    @BeforeClass
    public static void startServers() throws Exception {
        // the backend and, with it, the IM server at the server list's address
        StandInServer.start();
    }

    @Test
    public void loginBindsTheDeviceAndLogoutUnbindsIt() throws Exception {
        CoreTestSupport.waitUntil(() -> MIMClient.getInstance().getBuilder().msgPort == 8000);

        LoginBean.getInstance().doLogin("bob", "bob-pass-2");
        CoreTestSupport.waitUntil(() -> binding("bob") != null);

        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), binding("bob").get("token").getAsString());
        CoreTestSupport.waitUntil(() -> PushRestBean.getInstance().isPushSuccess());

        LoginBean.getInstance().doLogout(null);
        CoreTestSupport.waitUntil(() -> binding("bob") == null);
        assertTrue(!PushRestBean.getInstance().isPushSuccess());
    }

    private static JsonObject binding(String alias) throws Exception {
        return CoreTestSupport.store().find("pushBindings", "alias", alias);
    }
}
