package com.branoro.mideacountlysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CountlyTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private static String field(String form, String name) throws Exception {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    @Test
    public void reportsReachTheDataServerWithTheUserAndTheAction() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse());
        }
        server.start();
        Countly countly = Countly.sharedInstance();
        countly.init(RuntimeEnvironment.getApplication(), server.url("/report").toString(), "app-key-1");
        countly.initUser("zhangsan", "Sales", "Manager", "staff", "D001", "Zhang San");

        countly.onClick("ChatActivity", "send");
        RecordedRequest click = server.takeRequest(10, TimeUnit.SECONDS);
        String form = click.getBody().readUtf8();
        assertEquals("POST", click.getMethod());
        assertEquals("user_action", field(form, "topic"));
        JSONObject clickJson = new JSONObject(field(form, "msgJson"));
        assertEquals("click", clickJson.getString("action_type"));
        assertEquals("send", clickJson.getString("button_link_name"));
        assertEquals("zhangsan", clickJson.getString("user_account"));
        assertEquals("app-key-1", clickJson.getString("app_key"));

        // The logout report still names the user; later reports carry none.
        countly.logout();
        RecordedRequest logout = server.takeRequest(10, TimeUnit.SECONDS);
        String logoutForm = logout.getBody().readUtf8();
        assertEquals("app_base_action", field(logoutForm, "topic"));
        JSONObject logoutJson = new JSONObject(field(logoutForm, "msgJson"));
        assertEquals("logout", logoutJson.getString("action_type"));
        assertEquals("Zhang San", logoutJson.getString("user_name"));
        assertEquals("com.solrorix.dc", logoutJson.getString("app_package"));

        countly.install();
        JSONObject install = new JSONObject(field(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8(), "msgJson"));
        assertFalse(install.has("user_name"));
    }
}
