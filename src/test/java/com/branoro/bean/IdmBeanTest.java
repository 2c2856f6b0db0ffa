package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The single sign-on token (IdmBean): signed with the user's stored account and password, the
 * IDM server hands out a ticket, which is kept and handed to the H5 pages that ask for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class IdmBeanTest {

    @Test
    public void theTicketOfTheStoredLoginIsFetchedAndKept() throws Exception {
        CoreTestSupport.signIn("bob", "bob-pass-2");
        ConfigBean.getInstance().config("user_password", AlgorithmUtil.MdCipher.encryptString("bob-pass-2"));

        AtomicReference<String> ticket = new AtomicReference<>();
        IdmBean.getInstance().updateIdmToken(ticket::set);
        // the ticket is kept just after it is handed back
        CoreTestSupport.waitUntil(() -> ticket.get() != null && ticket.get().equals(IdmBean.getInstance().idmToken()));

        assertTrue(ticket.get().startsWith("TGT-"));
        JsonObject issued = CoreTestSupport.store().find("idmTickets", "tgt", ticket.get());
        assertEquals("bob", issued.get("uid").getAsString());
    }
}
