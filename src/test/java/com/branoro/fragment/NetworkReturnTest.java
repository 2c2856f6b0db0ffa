package com.branoro.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import standin.im.ImServer;

/**
 * The IM link with Wi-Fi off and on again while the messages tab stays open: the tab tells the
 * network is unavailable, and once it is back the notice goes and a message sent meanwhile
 * arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class NetworkReturnTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void theLinkComesBackWithTheNetwork() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        final SessionFragment sessions = ScreensRig.sessions(home);
        final View notice = sessions.getView().findViewById(R.id.net_tips_ly);

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ImServer.drop("alice");
        ScreensRig.await("the network notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notice.getVisibility() == View.VISIBLE;
            }
        });

        ScreensRig.bobSays("Are you back?");
        shadowOf(network).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final String sid = MIMClient.getManager(SidManager.class).getChatSid("alice", "bob");
        ScreensRig.await("bob's message, the notice gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (IMSession session : sessions.mAdapter.getData()) {
                    if (sid.equals(session.getSid()) && session.getUnread() == 1) {
                        return notice.getVisibility() == View.GONE;
                    }
                }
                return false;
            }
        });
    }
}
