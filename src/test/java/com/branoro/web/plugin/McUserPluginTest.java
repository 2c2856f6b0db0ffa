package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.ConnectApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user plugin (MideaUser, McUserPlugin) as a module page asks it: whether someone is signed in
 * and who (getUser), from the main process's platform login; a page that signs the user in
 * (login) through the main process; the password a page saves and checks (savePw, verifyPassword).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class McUserPluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void thePageLearnsWhoIsSignedIn() throws Exception {
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("user.html", "<html><body>Who am I</body></html>")));
        assertFalse(page.call("MideaUser", "isLogin").json().getBoolean("isLogin"));
        assertFalse(page.call("MideaUser", "getUser").ok);

        WebRig.login("alice", "alice-pass-1");
        assertTrue(page.call("MideaUser", "isLogin").json().getBoolean("isLogin"));
        PageBridge.Answer answer = page.call("MideaUser", "getUser");
        assertTrue(answer.toString(), answer.ok);
        JSONObject user = answer.json();
        assertEquals("alice", user.getString("uid"));
        assertEquals("Alice Wang", user.getString("cn"));
        assertEquals("alice@mail.example", user.getString("mail"));
        assertEquals(MapSDK.getAccessToken(), user.getString("ssoToken"));
    }

    @Test
    public void aPageSignsTheUserIn() throws Exception {
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("signin.html", "<html><body>Sign in</body></html>")));
        JSONObject bob = new JSONObject().put("username", "bob").put("password", "bob-pass-2");

        PageBridge.Answer login = page.call("MideaUser", "login", bob);
        assertTrue(login.toString(), login.ok);
        assertEquals("true", login.value);
        assertTrue(page.call("MideaUser", "isLogin").json().getBoolean("isLogin"));
        // already signed in: the page is told so at once
        assertEquals("用户已登录!", page.call("MideaUser", "login", bob).value);
    }

    @Test
    public void aSavedPasswordIsCheckedAgainstWhatThePageGives() throws Exception {
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("password.html", "<html><body>Password</body></html>")));
        assertTrue(page.call("MideaUser", "savePw", new JSONObject().put("username", "carol").put("password", "carol-pass-3")).ok);

        assertEquals("1", page.call("MideaUser", "verifyPassword", "carol-pass-3").value);
        assertEquals("0", page.call("MideaUser", "verifyPassword", "carol-pass-4").value);
        assertEquals("0", page.call("MideaUser", "verifyPassword", "").value);
    }
}
