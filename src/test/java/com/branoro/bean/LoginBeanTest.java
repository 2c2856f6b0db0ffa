package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.im.sdk.MIMClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.im.ImServer;
import standin.server.StandInServer;

/**
 * Login and logout through LoginBean: the IM login (at the server the server list names) leaves
 * the user, his password and token in the settings, so the next start logs in again; the logout
 * that clears the app's data drops them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LoginBeanTest {
    @BeforeClass
    public static void startServers() throws Exception {
        // the backend and, with it, the IM server at the server list's address
        StandInServer.start();
    }

    @Test
    public void loginKeepsTheUserAndLogoutForgetsHim() throws Exception {
        ConnectApplication app = CoreTestSupport.app();
        CoreTestSupport.waitUntil(() -> MIMClient.getInstance().getBuilder().msgPort == 8000);

        LoginBean.getInstance().doLogin("alice", "alice-pass-1");
        CoreTestSupport.waitUntil(app::isLogin);
        assertTrue(LoginBean.getInstance().isLogin());

        assertEquals("alice", ConfigBean.getInstance().get("sys_last_login_uid"));
        assertEquals("alice-pass-1", AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password")));
        assertEquals("Alice Wang", app.getLastName());
        assertTrue(ImServer.online("alice"));

        AtomicBoolean loggedOut = new AtomicBoolean();
        LoginBean.getInstance().doLogoutImmediately(() -> loggedOut.set(true));
        CoreTestSupport.waitUntil(loggedOut::get);

        assertFalse(app.isLogin());
        assertFalse(LoginBean.getInstance().isLogin());
        assertTrue(ConfigBean.getInstance().get("user_password", "").isEmpty());
        CoreTestSupport.waitUntil(() -> !ImServer.online("alice"));
    }
}
