package com.branoro.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branoro.ConnectApplication;
import com.branoro.CoreTestSupport;
import com.branoro.events.ConnectionChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Network changes (ConnectionChangeReceiver, registered as MainActivity does): each connectivity
 * broadcast after the first (the sticky one of the registration) is passed on as a
 * ConnectionChangeEvent with the network now in use, -1 for none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ConnectionChangeReceiverTest {

    public static class Listener {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onEvent(ConnectionChangeEvent event) {
            types.add(event.getType());
        }
    }

    @Test
    public void connectivityChangesArePassedOnWithTheNetworkInUse() {
        ConnectApplication app = CoreTestSupport.app();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        app.registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            broadcast(app);
            shadowOf(cm).setActiveNetworkInfo(null);
            broadcast(app);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(cm).setActiveNetworkInfo(wifi);
            broadcast(app);
        } finally {
            EventBus.getDefault().unregister(listener);
        }

        List<Integer> expected = new ArrayList<>();
        expected.add(-1);
        expected.add(ConnectivityManager.TYPE_WIFI);
        assertEquals(expected, listener.types);
    }

    private static void broadcast(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
