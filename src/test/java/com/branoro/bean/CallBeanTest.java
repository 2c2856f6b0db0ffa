package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.database.dao.CallMessageDao;
import com.branoro.model.CallMessage;
import com.branoro.rest.OrgRequestHeaderBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Calls and the call log (CallBean): calling a colleague opens the call screen (started by name)
 * with both parties and the numbers to fall back on, and the call is written to the call log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class CallBeanTest {

    @Test
    public void aCallOpensTheCallScreenAndIsLogged() throws Exception {
        ConnectApplication app = CoreTestSupport.app();
        CoreTestSupport.signIn("alice", "alice-pass-1");
        app.preLoadUsersWithHeader(OrgRequestHeaderBuilder.max(), "alice", "bob").blockingFirst();

        CallBean.getInstance().call("bob");
        AtomicReference<Intent> started = new AtomicReference<>();
        CoreTestSupport.waitUntil(() -> {
            started.compareAndSet(null, shadowOf(app).getNextStartedActivity());
            // the call is logged just after the screen is started
            return started.get() != null && !new CallMessageDao().queryAll().isEmpty();
        });

        Intent call = started.get();
        assertEquals("com.tang.gnettangsdkui.activity.CallActivity", call.getComponent().getClassName());
        assertTrue(call.getStringExtra("extra").contains("Bob Li"));
        assertTrue(call.getStringArrayListExtra("extra_tels").toString().contains("13800000002"));
        List<CallMessage> log = new CallMessageDao().queryAll();
        assertEquals(1, log.size());
        assertEquals("alice", log.get(0).getFId());
        assertEquals("bob", log.get(0).getToId());
    }

    @Test
    public void aCallFromSomeoneOutsideTheDirectoryRings() throws Exception {
        CoreTestSupport.app();
        CoreTestSupport.signIn("alice", "alice-pass-1");

        // zed is in no directory: the call still rings, and is written to the call log
        CallBean.getInstance().beCall("zed", "conf-1");
        CoreTestSupport.waitUntil(() -> {
            for (CallMessage logged : new CallMessageDao().queryAll()) {
                if ("zed".equals(logged.getFId()) && "alice".equals(logged.getToId())) {
                    return true;
                }
            }
            return false;
        });
    }
}
