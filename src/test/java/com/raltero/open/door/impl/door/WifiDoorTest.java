package com.raltero.open.door.impl.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;

import com.raltero.doorui.activity.ElevatorAndDoorListActivity;
import com.raltero.open.door.DoorRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;

import standin.door.UdpDoorDevice;

/**
 * The two Wi-Fi doors: the phone joins the door's access point, then sends the open frame over
 * UDP (the new door to its fixed address, the device-type-2 door to the access point's gateway).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDoorTest {

    private WifiManager wifi;
    private ShadowWifiManager shadowWifi;

    @Before
    public void setUp() {
        DoorRig.resetSingletons();
        DoorRig.startSdk("https://www.door-service.example/");
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowWifi = shadowOf(wifi);
        wifi.setWifiEnabled(true);
    }

    private static int ip(String address) throws Exception {
        byte[] b = InetAddress.getByName(address).getAddress();
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /**
     * Plays the access point: once the phone asks to join the network with this SSID, the phone is
     * on it, with that gateway.
     */
    private void joinWhenAsked(String ssid, String password, String gateway) throws Exception {
        DoorRig.runUntil(() -> shadowWifi.getLastEnabledNetwork() != null
                && ("\"" + ssid + "\"").equals(shadowWifi.getWifiConfiguration(shadowWifi.getLastEnabledNetwork().first).SSID), 5000);
        assertEquals("\"" + password + "\"", shadowWifi.getWifiConfiguration(shadowWifi.getLastEnabledNetwork().first).preSharedKey);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setSSID(ssid);
        shadowInfo.setNetworkId(shadowWifi.getLastEnabledNetwork().first);
        shadowWifi.setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ip(gateway);
        shadowWifi.setDhcpInfo(dhcp);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void theNewWifiDoorOpensAfterThePhoneJoinsItsAccessPoint() throws Exception {
        ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();
        try (UdpDoorDevice door = UdpDoorDevice.newUhome("DOOR-AP-51", "YOUR_WIFI_DOOR_KEY",
                InetAddress.getByName("192.168.4.1"), 6666)) {
            screen.openDoor(DoorRig.door("51", "3", "1", "DOOR-AP-51", "ap-pass-51", "DOOR-AP-51"));

            joinWhenAsked("DOOR-AP-51", "ap-pass-51", "192.168.4.1");

            DoorRig.runUntil(() -> ShadowToast.showedToast("开门成功"), 10000);
            assertEquals(1, door.openings());
        }
    }

    @Test
    public void theDeviceTypeTwoWifiDoorOpensThroughItsGateway() throws Exception {
        ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();
        try (UdpDoorDevice door = UdpDoorDevice.qinlin("QL-61", "ql-pass-61", InetAddress.getByName("127.0.0.1"), 6666)) {
            screen.openDoor(DoorRig.door("61", "2", "1", "QL-AP-61", "ql-pass-61", "QL-61"));

            joinWhenAsked("QL-AP-61", "ql-pass-61", "127.0.0.1");

            DoorRig.runUntil(() -> door.openings() == 1, 10000);
            Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
            DoorRig.runUntil(() -> shadowOf(vibrator).isVibrating(), 5000);
            assertTrue(shadowOf(vibrator).isVibrating());
        }
    }
}
