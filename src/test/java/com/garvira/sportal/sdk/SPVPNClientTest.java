package com.garvira.sportal.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvira.sportal.entry.SPOnlineInfo;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** Portal login through the stand-in gateway (vpn.example) and the stand-in of the native core. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SPVPNClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    private static Properties login(String user, String password) {
        Properties p = new Properties();
        p.setProperty(SPVPNClient.PARAM_VPN_HOST, "vpn.example");
        p.setProperty(SPVPNClient.PARAM_VPN_PORT, "443");
        p.setProperty(SPVPNClient.PARAM_AUTH_USERNAME, user);
        p.setProperty(SPVPNClient.PARAM_AUTH_PASSWORD, password);
        return p;
    }

    /** Runs the login and returns {msgid, text} of its first message. */
    private static Object[] runLogin(Properties p) throws Exception {
        final Object[] result = new Object[2];
        Context ctx = RuntimeEnvironment.getApplication();
        SPVPNClient.login(ctx, p, (msgid, text) -> {
            if (result[0] == null) {
                result[0] = msgid;
                result[1] = text;
            }
        });
        long end = System.currentTimeMillis() + 30000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull("no login message", result[0]);
        return result;
    }

    @Test
    public void loginOpensSessionAndHandsUserDataToCore() throws Exception {
        Object[] r = runLogin(login("zhangsan", "Portal#2024"));
        assertEquals(String.valueOf(r[1]), SPVPNClient.MSGID_LOGIN_SUCC, r[0]);

        SPOnlineInfo info = SPVPNClient.getOnlineInfo();
        assertNotNull(info);
        assertEquals("zhangsan", info.username);
        assertEquals("vpn.example", info.vpn_host);
        // the gateway's services: one for the app proxy, one for the device tunnel
        assertEquals(2, SPVPNClient.getServiceList().size());
        assertTrue(SPVPNClient.needsVPNTunnel());
        // the user data reached the core over its loopback JSON-RPC
        long end = System.currentTimeMillis() + 5000;
        while (SPLibBridge.getWhoami() != 501 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(501, SPLibBridge.getWhoami());

        SPVPNClient.logout();
        assertNull(SPVPNClient.getOnlineInfo());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        Object[] r = runLogin(login("zhangsan", "wrong"));
        assertEquals(SPVPNClient.MSGID_LOGIN_FAIL, r[0]);
        assertTrue(String.valueOf(r[1]), String.valueOf(r[1]).contains("用户名或密码错误"));
        assertNull(SPVPNClient.getOnlineInfo());
    }
}
