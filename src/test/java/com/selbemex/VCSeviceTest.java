package com.selbemex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selbemex.entities.IncomingCall;
import com.selbemex.webrtc.RTCManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Logging an account in for incoming calls: the call arrives, and hanging up turns it down. */
@RunWith(RobolectricTestRunner.class)
public class VCSeviceTest {

    private MeetingStandIn standIn;
    private Application app;
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn = new MeetingStandIn();
        app = RuntimeEnvironment.getApplication();
        RTCManager.init(app);
        SELBEMEXPreferences prefs = new SELBEMEXPreferences(app);
        prefs.setApiServer(standIn.host);
        prefs.setMcuHost(standIn.host);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(VCSevice.VC_ACTION));
    }

    @After
    public void tearDown() throws Exception {
        standIn.close();
    }

    private ServiceController<VCSevice> login(String password) {
        Intent start = new Intent(app, VCSevice.class)
                .putExtra(VCSevice.CMD, VCSevice.CMD_LOGIN)
                .putExtra(VCSevice.DATA_ACCOUNT, MeetingStandIn.ACCOUNT)
                .putExtra(VCSevice.DATA_PASSWORD, password);
        return Robolectric.buildService(VCSevice.class, start).create().startCommand(0, 1);
    }

    private Intent awaitMessage(String msg) throws InterruptedException {
        Intent[] found = new Intent[1];
        MeetingStandIn.await(() -> {
            for (Intent i : broadcasts) {
                if (msg.equals(i.getStringExtra(VCSevice.MSG))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void aLoggedInAccountIsCalledAndHangsUp() throws Exception {
        ServiceController<VCSevice> service = login(MeetingStandIn.ACCOUNT_PASSWORD);
        awaitMessage(VCSevice.MSG_LOGIN_SUCCESS);
        MeetingStandIn.await(() -> broadcasts.stream().anyMatch(i -> VCSevice.MSG_ONLINE_STATUS.equals(i.getStringExtra(VCSevice.MSG))
                && i.getBooleanExtra(VCSevice.DATA_BROADCAST, false)));

        try (MeetingStandIn.Participant host = standIn.new Participant("Host", MeetingStandIn.HOST_PIN)) {
            JSONObject dial = host.post("dial", "{\"destination\":\"" + MeetingStandIn.ACCOUNT
                    + "\",\"protocol\":\"webrtc\",\"remote_display_name\":\"Alice\",\"role\":\"guest\"}");
            String callee = dial.getJSONArray("result").getString(0);

            IncomingCall call = (IncomingCall) awaitMessage(VCSevice.MSG_INCOMING).getSerializableExtra(VCSevice.DATA_BROADCAST);
            assertEquals(MeetingStandIn.ALIAS, call.getConferenceAlias());

            service.get().onStartCommand(new Intent().putExtra(VCSevice.CMD, VCSevice.CMD_HANGUP), 0, 2);
            host.await("participant_delete", d -> callee.equals(d.optString("uuid")));
        }
        service.get().onStartCommand(new Intent().putExtra(VCSevice.CMD, VCSevice.CMD_LOGOUT), 0, 3);
    }

    @Test
    public void aRestartWithoutAStartIntentKeepsRunning() {
        VCSevice service = Robolectric.buildService(VCSevice.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 1));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        login("wrong");
        assertEquals("wrong account or password",
                awaitMessage(VCSevice.MSG_LOGIN_FAILED).getStringExtra(VCSevice.DATA_BROADCAST));
    }
}
