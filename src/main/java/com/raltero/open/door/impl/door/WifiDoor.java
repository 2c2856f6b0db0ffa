/*
 * Opens a door by sending a UDP packet over the door's Wi-Fi hotspot. startOpen hands the work to
 * a thread-pool task and returns at once. The task builds a payload from the door's SSID, sends it
 * to the fixed host and port, and waits up to two seconds for a reply. It reports each outcome
 * only by posting a numbered message to handler. It holds the lock of the DoorInfo object for the
 * whole exchange.
 */
package com.raltero.open.door.impl.door;

import android.text.TextUtils;

import com.raltero.open.door.utils.DeviceUtils;
import com.raltero.open.door.utils.LocalLog;
import com.raltero.open.door.utils.MyLog;
import com.raltero.open.door.utils.ThreadPools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Wifi开门器
 */
public final class WifiDoor extends AbstractWifiDoor {
    /**
     * Wifi开门服务端的热点ip和端口号
     */
    private final int port = 6666;
    private final String host = "192.168.4.1";


    /**
     * Returns null when there is no door, the SSID is null or empty, or MD5 is unavailable. The
     * SSID is hashed together with a fixed key suffix. The inner digest() call hex-encodes that
     * hash and resets the digest, so the second update hashes only "OPEN0001|" plus that hex. The
     * final digest() produces the hex that goes after "OPEN0001|" in the payload.
     */
    private synchronized byte[] unregisterWifiReceiver() {
        byte[] data = null;
        if (doorInfo != null && !TextUtils.isEmpty(doorInfo.getSsid())) {
            MessageDigest md = null;
            // 拼接数据
            try {
                md = MessageDigest.getInstance("MD5");
                md.update((doorInfo.getSsid() + "|YOUR_WIFI_DOOR_KEY").getBytes());
                md.update(("OPEN0001|" + DeviceUtils.byteToHexString(
                        md.digest())).getBytes());
                String str = "OPEN0001|" + DeviceUtils.byteToHexString(md.digest());
                data = new byte[str.length()];
                data = str.getBytes();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private void rebindWifiReceiver() {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A missing door posts 4102 without opening a socket.
                if (doorInfo == null) {
                    LocalLog.getInstance().log("door info has been cleard or to frequently operation");
                    handler.sendEmptyMessageDelayed(4102, 0);
                    return;
                }
                // A null payload, meaning an empty SSID or no MD5, also posts 4102.
                synchronized (doorInfo) {
                    LocalLog.getInstance().log("SSID = " + doorInfo.getSsid() + " wifi community is begin");
                    byte[] data = unregisterWifiReceiver();// 1 准备数据
                    if (data == null) {
                        LocalLog.getInstance().log("wifi door data is empty");
                        handler.sendEmptyMessageDelayed(4102, 0);
                        return;
                    }
                    DatagramSocket client = null;
                    try {
                        client = new DatagramSocket();// 2 创建client对象
                        // The 2000 ms timeout applies to receive below. A timeout throws
                        // SocketTimeoutException, which is an IOException, so it lands in the
                        // receive catch and posts 29765.
                        client.setSoTimeout(2000);
                        MyLog.e("TAG", "wifi data sending...");
                        InetAddress ipServer = InetAddress.getByName(host);// 3创建请求数据包并发送请求
                        int sPort = port;
                        DatagramPacket requestPacket = new DatagramPacket(data, data.length, ipServer, sPort);
                        client.send(requestPacket);
                        MyLog.e("TAG", "wifi data sent");
                    } catch (SocketException e1) {
                        e1.printStackTrace();
                        LocalLog.getInstance().log("wifi sending error");
                        handler.sendEmptyMessageDelayed(29762, 0);
                        if (client != null) {
                            client.close();
                        }
                        return;
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        MyLog.e("TAG", "wifi sending error");
                        LocalLog.getInstance().log("wifi sending error");
                        handler.sendEmptyMessageDelayed(29762, 0);
                        if (client != null) {
                            client.close();
                        }
                        return;
                    }
                    // A reply longer than 1024 bytes is cut to the buffer size.
                    byte[] recvBuffer = new byte[1024];// 4 准备接受数据
                    DatagramPacket receivePacket = new DatagramPacket(recvBuffer, recvBuffer.length);// 创建接受数据包
                    try {
                        MyLog.e("TAG", "wifi data receiving...");
                        client.receive(receivePacket);// 5 接受通信信息
                        MyLog.e("TAG", "wifi data rereived");
                        // Only the received length is decoded. A reply equal to "opok", ignoring
                        // case, posts 4097; any other reply posts 4098.
                        String callBack = new String(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength());// 6计算返回数据的内容
                        MyLog.e("callBack:" + callBack);
                        if (!TextUtils.isEmpty(callBack) && "opok".equalsIgnoreCase(callBack)) {
                            handler.sendEmptyMessageDelayed(4097, 0);
                        } else {
                            handler.sendEmptyMessageDelayed(4098, 0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyLog.e("TAG", "wifi receive data error");
                        LocalLog.getInstance().log("SSID = " + doorInfo.getSsid() + " wifi receive data error");
                        handler.sendEmptyMessageDelayed(29765, 0);
                        return;
                    } finally {
                        if (client != null) {
                            client.close();
                        }
                    }
                    MyLog.e("wifi open door opertate finished");
                    LocalLog.getInstance().log("SSID = " + doorInfo.getSsid() + " open door opertate finished");
                }
            }
        });
    }

    /**
     * Returns at once; the outcome arrives later as a handler message.
     */
    @Override
    public void startOpen() {
        rebindWifiReceiver();
    }

}
