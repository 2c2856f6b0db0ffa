package com.raltero.open.door.impl.door;

import android.text.TextUtils;

import com.raltero.open.door.utils.DeviceUtils;
import com.raltero.open.door.utils.LocalLog;
import com.raltero.open.door.utils.MyLog;
import com.raltero.open.door.utils.ThreadPools;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;

/**
 * Wi-Fi door of device type 2. Like WifiDoor it first joins the door's access point (SSID doorStr,
 * password deviceId); the open command then goes by UDP to that access point's gateway, port 6666:
 * "OPEN0001|" followed by the hex MD5 of "ssid|deviceId". The door answers "opok" when it opens.
 */
public final class QinlinWifiDoor extends AbstractWifiDoor {

    private static final int PORT = 6666;

    private static final int TIMEOUT = 2000;

    private byte[] createOpenFrame() {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((doorInfo.getSsid() + "|" + doorInfo.getDeviceId()).getBytes("UTF-8"));
            return ("OPEN0001|" + DeviceUtils.byteToHexString(digest)).getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void startOpen() {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (doorInfo == null) {
                    handler.sendEmptyMessage(4102);
                    return;
                }
                byte[] frame;
                String gateway;
                synchronized (doorInfo) {
                    frame = createOpenFrame();
                    gateway = getGateway();
                }
                if (frame == null || TextUtils.isEmpty(gateway) || "0.0.0.0".equals(gateway)) {
                    handler.sendEmptyMessage(29765);
                    return;
                }
                DatagramSocket client = null;
                try {
                    client = new DatagramSocket();
                    client.setSoTimeout(TIMEOUT);
                    client.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(gateway), PORT));
                    byte[] buffer = new byte[256];
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    client.receive(reply);
                    String answer = new String(reply.getData(), reply.getOffset(), reply.getLength(), "UTF-8");
                    MyLog.e("TAG", "qinlin door answer: " + answer);
                    handler.sendEmptyMessage("opok".equalsIgnoreCase(answer.trim()) ? 4097 : 29765);
                } catch (Exception e) {
                    LocalLog.getInstance().log("qinlin wifi door error: " + e.getMessage());
                    handler.sendEmptyMessage(29765);
                } finally {
                    if (client != null) {
                        client.close();
                    }
                }
            }
        });
    }
}
