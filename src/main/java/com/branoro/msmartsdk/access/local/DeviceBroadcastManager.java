/*
 * Discovers appliances on the local network by repeatedly broadcasting a UDP scan request and
 * parsing the replies. startScanDevice creates a dedicated HandlerThread and registers
 * mMulticastDataReceiver on two receive ports plus the send port. Each MSG_SEND_BROADCAST message
 * on that thread notifies listeners that a scan has started, sends the request four times,
 * notifies completion and queues the next cycle. Replies arrive in mMulticastDataReceiver, which
 * registers each device with SstInitManager and passes the parsed result to every listener.
 * stopScanDevice clears mScanning first, so pending cycles stop, then unregisters the ports and
 * ends the thread.
 */
package com.branoro.msmartsdk.access.local;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.local.request.DeviceScanRequest;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.net.DatagramPacket;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import com.branoro.msmartsdk.access.EventCode;

public class DeviceBroadcastManager {

    private static final DeviceBroadcastManager sInstance = new DeviceBroadcastManager();

    public static DeviceBroadcastManager getInstance() {
        return sInstance;
    }

    private static final String DEFAULT_BROADCAST_IP = "255.255.255.255";
    /**
     * Scan requests go out to port 6445; replies are accepted on 7083, on 15000 and on the
     * socket's own send port.
     */
    private static final int SEND_BROADCAST_PORT = 6445;
    private static final int RECEIVE_BROADCAST_PORT = 7083;

    private static final int RECEIVE_BROADCAST_NEW_PORT = 15000;

    private static final int DEFAULT_SEND_BROADCAST_INTERVAL = 2000;

    private static final int MSG_SEND_BROADCAST = 1;

    /**
     * Copy-on-write, so listeners can register or unregister from any thread while a scan cycle or
     * a reply is iterating the set; adding the same listener twice has no effect.
     */
    private Set<DeviceBroadcastListener> mDeviceBroadcastListenerSet = new CopyOnWriteArraySet<>();

    /**
     * Delay between the end of one send cycle and the start of the next; it is reset to 2000 ms on
     * every fresh start.
     */
    private int mSendBroadcastInterval = DEFAULT_SEND_BROADCAST_INTERVAL;

    private Handler mScanHandler;
    private HandlerThread mScanThread;

    /**
     * Volatile because the scan thread reads it without taking the lock that startScanDevice and
     * stopScanDevice hold.
     */
    private volatile boolean mScanning;

    public interface DeviceBroadcastListener {
        void onScanStart();

        void onScanComplete();

        void onReceiveDevice(DeviceScanResult deviceInfo);
    }

    private final Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages still queued after stopScanDevice are dropped here instead of running.
            if (mScanning) {
                switch (msg.what) {
                    case MSG_SEND_BROADCAST:
                        notifyScanStart();
                        sendScanBroadcast();
                        notifyScanComplete();
                        // This is null after stopScanDevice; the check keeps a cycle that finishes
                        // during a stop from rescheduling.
                        // A cycle already queued by startScanDevice takes the place of the reschedule.
                        Handler handler = mScanHandler;
                        if (handler != null && !handler.hasMessages(MSG_SEND_BROADCAST)) {
                            handler.sendEmptyMessageDelayed(MSG_SEND_BROADCAST, mSendBroadcastInterval);
                        }
                        break;
                }
            }
            return true;
        }
    };



    private static final int BROADCAST_RESPONSE_TIME_OUT = 10 * 1000; /*广播应答超时时间 */
    /**
     * 构造广播包
     */
    private DatagramPacket getBroadcastDatagramPacket() throws UnknownHostException {
        //body
        DeviceScanRequest deviceScanRequest = new DeviceScanRequest();
        byte[] body = deviceScanRequest.toBytes();
        // Wraps the scan body in a frame of type 0x92. If no frame is built, an
        // IllegalArgumentException is thrown rather than a null packet being returned.
        WifiDatagram datagram = WifiDatagram.buildDatagram(body, (short) 0x92, 0, Utils.createDeviceId(null,null), true, true);
        if(datagram==null){
            throw new IllegalArgumentException("");
        }
        //设置超时时间
        datagram.setRespTimeout(Util.intToBytes(BROADCAST_RESPONSE_TIME_OUT));
        byte[] data = datagram.toBytes();
        return UDPDatagramManager.createDatagramPacket(data, UDPDatagramManager.getBroadcastAddress(SDKContext.getInstance().getContext()), SEND_BROADCAST_PORT);
    }


    public boolean registerDeviceBroadcastListener(DeviceBroadcastListener listener) {
        // Returns false for a null listener or for one that is already registered.
        return listener != null && mDeviceBroadcastListenerSet.add(listener);
    }

    public boolean removeDeviceBroadcastListener(DeviceBroadcastListener listener) {
        return listener != null && mDeviceBroadcastListenerSet.remove(listener);
    }

    public synchronized void startScanDevice() {
        // Setup runs only when no scan is active; a repeat call while scanning skips it and only
        // restarts the cycle below.
        if (!mScanning) {
            mScanThread = new HandlerThread("ScanDeviceThread");
            mScanThread.start();
            mScanHandler = new Handler(mScanThread.getLooper(), mHandlerCallback);
            boolean ret = UDPDatagramManager.getInstance().registerUDPDataReceiver(RECEIVE_BROADCAST_PORT, mMulticastDataReceiver);
            LogUtils.d("startScanDevice ret:" + ret);
            // Only the result for the primary receive port leads to a bind-failure event.
            if (!ret) {
                MSmartEvent mSmartEvent = new MSmartEvent(EventCode.EVENT_CODE_PORT_BIND_FAILED, "upd port bind failed");
                MSmartEventCenter.getInstance().dispatchSDKEvent(mSmartEvent);
            }
            UDPDatagramManager.getInstance().registerUDPDataReceiver(RECEIVE_BROADCAST_NEW_PORT, mMulticastDataReceiver);
            //获取本地端口号
            UDPDatagramManager.getInstance().registerSendPortDataReceiver(mMulticastDataReceiver);
            // Reads the local send port after its receiver is registered, then publishes it in a
            // port event under the Bundle key "port".
            int id = UDPDatagramManager.getInstance().getSendPort();
            Bundle mBundle = new Bundle();
            mBundle.putInt("port",id);
            MSmartEvent mSmartEvent = new MSmartEvent(EventCode.EVENT_CODE_UDP_PORT, "upd port:" + id, mBundle);
            MSmartEventCenter.getInstance().dispatchSDKEvent(mSmartEvent);
            mSendBroadcastInterval = DEFAULT_SEND_BROADCAST_INTERVAL;
            mScanning = true;
        }
        // Removing any pending cycle before queuing an immediate one means repeated start calls
        // trigger a scan at once without stacking duplicate cycles.
        mScanHandler.removeMessages(MSG_SEND_BROADCAST);
        mScanHandler.sendEmptyMessage(MSG_SEND_BROADCAST);
    }

    public synchronized void stopScanDevice() {
        if (mScanning) {
            // Cleared before teardown so that a cycle running on the scan thread does not queue
            // another one.
            mScanning = false;
            UDPDatagramManager.getInstance().removeUDPDataReceiver(RECEIVE_BROADCAST_PORT, mMulticastDataReceiver);
            UDPDatagramManager.getInstance().removeUDPDataReceiver(RECEIVE_BROADCAST_NEW_PORT, mMulticastDataReceiver);
            UDPDatagramManager.getInstance().closeSendUDPPort();

            // The interrupt breaks a running cycle out of its sleeps in sendScanBroadcast; quit
            // then stops the looper so that queued messages are discarded.
            mScanThread.interrupt();
            mScanThread.quit();
            mScanHandler = null;
        }
    }

    /**
     * Sends the same packet four times, pausing 200, 400, 600 and 800 ms after the sends. One
     * cycle therefore takes about 2000 ms, which is followed by the 2000 ms reschedule delay.
     * Returns true only if every send and sleep completes, and false after an interrupt or an
     * address failure.
     */
    private boolean sendScanBroadcast() {
        boolean isSend = false;
        try {
            DatagramPacket datagramPacket = getBroadcastDatagramPacket();
            UDPDatagramManager.getInstance().sendDatagram(datagramPacket, false);
            TimeUnit.MILLISECONDS.sleep(200);
            UDPDatagramManager.getInstance().sendDatagram(datagramPacket, false);
            TimeUnit.MILLISECONDS.sleep(400);
            UDPDatagramManager.getInstance().sendDatagram(datagramPacket, false);
            TimeUnit.MILLISECONDS.sleep(600);
            UDPDatagramManager.getInstance().sendDatagram(datagramPacket, false);
            TimeUnit.MILLISECONDS.sleep(800);
            isSend = true;
        } catch (InterruptedException | UnknownHostException e) {
            e.printStackTrace();
        }
        return isSend;
    }

    public final UDPDatagramManager.UDPDataReceiver mMulticastDataReceiver = new UDPDatagramManager.UDPDataReceiver() {

        @Override
        public void onReceiveUDPData(DatagramPacket datagramPacket) {
            if (datagramPacket != null) {
                byte[] data = datagramPacket.getData();
                WifiDatagram wifiDatagram = WifiDatagram.parseDataBytes(data);
                if(wifiDatagram==null){
                    return;
                }
                // Frames of type 0x92, the type used by the outgoing request, are skipped. Only
                // types 0x807A, 0x8092 and 122 are parsed as scan results, and any other type is
                // only logged.
                if(wifiDatagram.getMsgType()==0x92){
                    return;
                }else if(wifiDatagram.getMsgType()== (short) 0x807A
                        ||wifiDatagram.getMsgType()== (short) 0x8092
                        ||wifiDatagram.getMsgType()== 122){
                    byte[] body = wifiDatagram.getBody();
                    DeviceScanResult deviceInfo = DeviceScanResult.parseDataBytes(body);
                    if (deviceInfo != null) {
                        // The device ID comes from the frame header rather than the body, so it is
                        // filled in before the result is used.
                        deviceInfo.setDeviceID(wifiDatagram.getDevID());//获取devid
                        // Registers the device's decimal ID, MAC as hex text, IP and serial with
                        // SstInitManager before any listener sees the result.
                        SstInitManager.getInstance().initDeviceIdMacIp(deviceInfo.getDecDeviceID(), Util.bytesToHexString(deviceInfo.getDeviceMAC()), deviceInfo.getDeviceIP(), deviceInfo.getDeviceSN());

                        for (DeviceBroadcastListener listener : mDeviceBroadcastListenerSet) {
                            listener.onReceiveDevice(deviceInfo);
                        }
                    }
                }else{
                    LogUtils.i("not broad cast!");
                }
            }
        }
    };

    private void notifyScanStart() {
        for (DeviceBroadcastListener listener : mDeviceBroadcastListenerSet) {
            listener.onScanStart();
        }
    }

    private void notifyScanComplete() {
        for (DeviceBroadcastListener listener : mDeviceBroadcastListenerSet) {
            listener.onScanComplete();
        }
    }

}
