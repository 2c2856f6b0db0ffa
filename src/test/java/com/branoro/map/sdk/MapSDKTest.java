package com.branoro.map.sdk;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.rest.result.Retry;
import com.drarezo.http.result.Result;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The platform login through MapSDK/ModuleBean against the stand-in: a user signs in and is kept;
 * a wrong password is refused; an expired token is renewed by the automatic login and the request
 * retried (Retry).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapSDKTest {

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
    public void userLogsInAndIsKept() throws Exception {
        assertFalse(MapSDK.isLogin());
        MapTestSupport.login("alice", "alice-pass-1");

        assertTrue(MapSDK.isLogin());
        assertEquals("alice", MapSDK.getCurrentUser().getUid());
        assertEquals("Alice Wang", MapSDK.getCurrentUser().getName());
        assertFalse(MapSDK.getAccessToken().isEmpty());
        assertTrue(MapSDK.hasRole("employee"));
        assertEquals("alice", MapSDK.getLastUser().getUid());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        moduleBean.pwdLogin("alice", "not-her-password");
        MapTestSupport.waitUntil(() -> EventBus.getDefault().getStickyEvent(LoginEvent.class) != null);

        LoginEvent event = EventBus.getDefault().getStickyEvent(LoginEvent.class);
        assertEquals(MdEvent.Status.Fail, event.getStatus());
        assertEquals(1001, event.getErrorCode());
        assertFalse(MapSDK.isLogin());
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestRetried() throws Exception {
        MapTestSupport.login("bob", "bob-pass-2");
        String token = MapSDK.getAccessToken();
        MapSDK.setAccessToken("a-token-the-server-no-longer-knows");

        Result<List<com.branoro.map.sdk.model.Template>> templates = MapSDK.provideMapRestClient(MapTestSupport.app())
                .getFeedbackTemplate()
                .compose(new Retry<Result<List<com.branoro.map.sdk.model.Template>>>())
                .blockingFirst();

        assertTrue(templates.isSuccess());
        assertEquals(2, templates.getData().size());
        assertNotEquals(token, MapSDK.getAccessToken());
        assertNotEquals("a-token-the-server-no-longer-knows", MapSDK.getAccessToken());
    }
}
