/*
 * Manages one LAN connection to a device identified by its SN. It owns a DeviceSocket, connects it
 * on a background thread, attaches a DeviceHeartbeat once connected, and passes connection events
 * and parsed WifiDatagram messages to registered listeners. updateIpAndPort starts the flow and
 * connect reports success or failure; socket callbacks arrive through mDeviceListener and
 * heartbeat failures through mHeartbeatListener, and both failure paths end in close followed by
 * onDisconnected. The current mDeviceSocket is the shared state: connect results and disconnects
 * from a socket that is no longer current are ignored. Both sent and received bytes go to the
 * heartbeat so it can tell when the link has gone quiet.
 */
package com.branoro.msmartsdk.access.local;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceChannel {

    private final String TAG = "DeviceChannel";
    public static final int DEFAULT_CONNECT_TIMEOUT = 3000;// 连接超时，单位：毫秒
    private String mDeviceID;//设备ID
    private final String mDeviceSN;//设备SN
    private int mConnectTimeout;//连接超时，单位：毫秒
    private DeviceSocket mDeviceSocket;//设备Socket通道
    private String mDeviceIP;//IP 地址
    private int mDevicePort;//端口
    /**
     * Replaced on every successful connect and set to null by close or a heartbeat failure. It is
     * read without the lock by send and notifyDataReceive, hence volatile, and those callers
     * null-check it each time.
     */
    private volatile DeviceHeartbeat mDeviceHeartbeat;//设备心跳
    /**
     * Copy-on-write sets let listeners be added or removed while a notify loop iterates them on
     * another thread, and a listener registered twice is held once.
     */
    private final Set<LanDeviceChannelListener> mLanDeviceListenerSet;//设备通道监听器集合
    private final Set<LanDeviceChannelDataReceiver> mLanDeviceChannelDataReceiverSet;//设备数据监听器集合
    private DeviceSocket.DeviceChannelDataListener mDeviceListener = new DeviceSocket.DeviceChannelDataListener() {
        public void onReceiveData(DeviceSocket socket, byte[] bytes) {
            DeviceChannel.this.notifyDataReceive(bytes);
        }

        public void onDisconnected(DeviceSocket deviceSocket) {
            // Compared by identity so that a disconnect from a socket already closed or replaced
            // by updateIpAndPort does not tear down the newer connection.
            if (deviceSocket == DeviceChannel.this.mDeviceSocket) {
                DeviceChannel.this.notifyDisconnect();
            }
        }
    };
    private DeviceHeartbeat.DeviceHeartbeatListener mHeartbeatListener = new DeviceHeartbeat.DeviceHeartbeatListener() {
        @Override
        public void onHeartbeatFailed(String devSN) {
            LogUtils.e(TAG, "onHeartbeatFailed devSN:" + devSN);
            // The heartbeat is destroyed here so its pending timer messages are removed;
            // notifyDisconnect then closes the socket and tells the channel listeners.
            if (mDeviceHeartbeat != null) {
                mDeviceHeartbeat.destroy();
                mDeviceHeartbeat = null;
            }
            notifyDisconnect();
        }
    };


    public DeviceChannel(String deviceSN, String deviceID) {
        this.mDeviceID = deviceID;
        this.mDeviceSN = deviceSN;
        this.mLanDeviceListenerSet = new CopyOnWriteArraySet<>();
        this.mLanDeviceChannelDataReceiverSet = new CopyOnWriteArraySet<>();
        this.mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
    }

    /**
     * Has an effect only while connected, because the heartbeat exists only between
     * notifyConnected and close; each new heartbeat starts enabled, so a value set before
     * connecting is not carried over.
     */
    public void setHeartBeatEnable(boolean enable) {
        LogUtils.d("mDeviceHeartbeat:"+mDeviceHeartbeat);
        if (mDeviceHeartbeat != null) {
            mDeviceHeartbeat.setHeartBeatEnable(enable);
        }
    }

    /**
     * 注册设备通道监听器
     *
     * @param listener 监听器
     * @return true：注册成功，否则失败
     */
    public boolean registerDeviceChannelListener(LanDeviceChannelListener listener) {
        // Returns false for null or for a listener that is already registered.
        return listener != null && this.mLanDeviceListenerSet.add(listener);
    }

    /**
     * 移除设备通道监听器
     *
     * @param listener 监听器
     * @return true：取消注册成功，否则失败
     */
    public boolean removeDeviceChannelListener(LanDeviceChannelListener listener) {
        return listener != null && this.mLanDeviceListenerSet.remove(listener);
    }

    /**
     * 注册设备 Socket 消息监听器
     *
     * @param receiver DeviceChannelDataReceiver
     * @return true：注册成功，否则失败
     */
    public boolean registerDeviceChannelDataReceiver(LanDeviceChannelDataReceiver receiver) {
        return receiver != null && this.mLanDeviceChannelDataReceiverSet.add(receiver);
    }

    /**
     * 移除设备 Socket 消息监听器
     *
     * @param receiver DeviceChannelDataReceiver
     * @return true：取消注册成功，否则失败
     */
    public boolean removeDeviceChannelDataReceiver(LanDeviceChannelDataReceiver receiver) {
        return receiver != null && this.mLanDeviceChannelDataReceiverSet.remove(receiver);
    }

    /**
     * Null before the first updateIpAndPort and after close.
     */
    public DeviceSocket getDeviceChannel() {
        return mDeviceSocket;
    }

    /**
     * 获取设备ID
     *
     * @return deviceID
     */
    public String getDeviceID() {
        return mDeviceID;
    }

    /**
     * 设置设备ID
     *
     * @param deviceID 设备ID
     */
    public void setDeviceID(String deviceID) {
        this.mDeviceID = deviceID;
    }

    /**
     * 获取设备SN
     *
     * @return deviceSN
     */
    public String getDeviceSN() {
        return this.mDeviceSN;
    }

    /**
     * 获取设备 IP
     *
     * @return deviceIP
     */
    public String getDeviceIP() {
        return this.mDeviceIP;
    }

    /**
     * 获取设备端口值
     *
     * @return devicePort
     */
    public int getDevicePort() {
        return this.mDevicePort;
    }

    public int getConnectTimeout() {
        return this.mConnectTimeout;
    }

    /**
     * Read by connect on the worker thread, so a new value applies to the next connection;
     * DeviceSocket.connect uses it for each of its up to three attempts.
     */
    public void setConnectTimeout(int timeout) {
        this.mConnectTimeout = timeout;
    }

    /**
     * 打开设备 Socket 通道
     *
     * @param deviceIP   IP 地址
     * @param devicePort 端口
     */
    public synchronized void updateIpAndPort(String deviceIP, int devicePort) {

        // Same host and port: a connected socket is reused and listeners get onConnected again,
        // which also replaces the heartbeat, and a socket still connecting is left to finish. Any
        // other existing socket is closed first.
        if (this.mDeviceSocket != null) {
            if (this.mDeviceSocket.getHost().equals(deviceIP) && this.mDeviceSocket.getPort() == devicePort) {
                if (this.mDeviceSocket.isConnected()) {
                    this.notifyConnected();
                    return;
                }

                if (this.mDeviceSocket.isConnecting()) {
                    return;
                }
            }

            this.close();
        }

        this.mDeviceIP = deviceIP;
        this.mDevicePort = devicePort;
        // Captured in a final local so the worker thread connects exactly this instance; connect
        // compares it with mDeviceSocket to drop the result if another call replaced it meanwhile.
        final DeviceSocket deviceSocket = new DeviceSocket(deviceIP, devicePort);
        this.mDeviceSocket = deviceSocket;
        this.mDeviceSocket.setListener(this.mDeviceListener);
        (new Thread(new Runnable() {
            public void run() {
                DeviceChannel.this.connect(deviceSocket);
            }
        })).start();
    }

    /**
     * 发送数据到智能设备
     *
     * @param wifiDatagram WiFi 报文
     * @return messageID
     */
    public int send(WifiDatagram wifiDatagram) {
        // 没有连接成功，不执行发送操作
        if (!this.isConnected()) {
            return -1;
        }

        // 判断消息是否为空
        if (wifiDatagram == null) {
            return -1;
        }

        byte[] sendData = wifiDatagram.toBytes();

        // 判断报文是否为空
        if (sendData == null) {
            return -1;
        }

        // The connection check above is made separately, so the socket may be closed by now; the
        // synchronized sendSocketData then returns false and send returns -1.
        boolean isSuccess = this.sendSocketData(sendData);

        if (isSuccess) {
            // Each successful send arms the heartbeat's response check, so a device that stops
            // answering is detected.
            if (mDeviceHeartbeat != null) mDeviceHeartbeat.notifyDataSend(sendData);

            return wifiDatagram.getMsgID();
        }

        return -1;
    }

    public synchronized boolean isConnected() {
        return this.mDeviceSocket != null && this.mDeviceSocket.isConnected();
    }

    /**
     * 关闭智能设备通道
     */
    public synchronized void close() {
        // The heartbeat is stopped before the socket is disconnected; DeviceSocket.disconnect also
        // clears that socket's listener, so this close produces no onDisconnected from it.
        if (mDeviceHeartbeat != null) {
            mDeviceHeartbeat.destroy();
            mDeviceHeartbeat = null;
        }
        if (this.mDeviceSocket != null) {
            this.mDeviceSocket.disconnect();
            this.mDeviceSocket = null;
        }
    }

    /**
     * Runs on the worker thread from updateIpAndPort. It skips the attempt if this socket is no
     * longer current or is already connecting, and after the blocking connect it checks currency
     * again so a result for a replaced or closed socket reaches no listener.
     */
    private void connect(DeviceSocket deviceChannel) {
        // 判断是否退出连接操作
        if (this.mDeviceSocket != null && deviceChannel == this.mDeviceSocket) {

            // 判断是否正在连接
            if (this.mDeviceSocket.isConnecting()) {
                return;
            }

            int code = deviceChannel.connect(this.mConnectTimeout);

            if (this.mDeviceSocket == null || deviceChannel != this.mDeviceSocket) {
                return;
            }

            // Notifying under the lock keeps notifyConnected, or the close inside
            // notifyConnectFailed, from interleaving with updateIpAndPort or close on another
            // thread.
            synchronized (this) {
                if (code == DeviceSocket.SUCCESS_CODE) {
                    this.notifyConnected();
                } else {
                    this.notifyConnectFailed(code);
                }
            }
        }
    }

    /**
     * Replaces any existing heartbeat with a new one bound to the current socket, then calls
     * onConnected on every listener. Used after a fresh connect and when updateIpAndPort finds the
     * same address already connected.
     */
    private void notifyConnected() {
        if (mDeviceHeartbeat != null) {
            mDeviceHeartbeat.destroy();
            mDeviceHeartbeat = null;
        }

        mDeviceHeartbeat = new DeviceHeartbeat(this.mDeviceSocket, this.mDeviceSN, this.mDeviceID);
        mDeviceHeartbeat.setHeartbeatListener(mHeartbeatListener);
        for (LanDeviceChannelListener listener : mLanDeviceListenerSet) {
            listener.onConnected(this);
        }

    }

    /**
     * Closes first, so listeners see isConnected false when onConnectFailed runs; code is the
     * DeviceSocket status, for example -2 when the last attempt threw IOException.
     */
    private void notifyConnectFailed(int code) {
        this.close();

        for (LanDeviceChannelListener connectListener : mLanDeviceListenerSet) {
            connectListener.onConnectFailed(this, code);
        }
    }

    /**
     * Reached from a read error or end of stream on the current socket and from a heartbeat
     * failure; because the socket is closed first, a later updateIpAndPort builds a new socket
     * instead of reusing this one.
     */
    private void notifyDisconnect() {
        LogUtils.d("notifyDisconnect");
        this.close();

        for (LanDeviceChannelListener listener : mLanDeviceListenerSet) {
            listener.onDisconnected(this);
        }
    }

    /**
     * Called on the socket's read thread with each received chunk, which is parsed as one
     * datagram; a chunk that does not parse is dropped and does not reach the heartbeat.
     */
    public void notifyDataReceive(byte[] data) {
        WifiDatagram wifiDatagram = WifiDatagram.parseDataBytes(data);

        if (wifiDatagram == null) {
            LogUtils.e("error,wifiDatagram == null");
            return;
        }
        // Any parsed datagram, heartbeat reply or not, resets the heartbeat's failure detection.
        if (mDeviceHeartbeat != null) mDeviceHeartbeat.notifyDataReceive(data);

        //心跳包的消息不需抛出到上层
        if (wifiDatagram.getMsgType() == (short) (0x807B)) return;

        // Receivers get the parsed datagram, not the raw bytes.
        for (LanDeviceChannelDataReceiver lanDeviceChannelDataReceiver : mLanDeviceChannelDataReceiverSet) {
            lanDeviceChannelDataReceiver.onReceiveData(this, wifiDatagram);
        }

    }

    /**
     * Synchronized with close so the socket cannot be disconnected and nulled between the null
     * check and the write.
     */
    private synchronized boolean sendSocketData(byte[] data) {
        return this.mDeviceSocket != null && this.mDeviceSocket.sendData(data);
    }

    /**
     * 设备通道监听器
     */
    public interface LanDeviceChannelListener {
        void onConnected(DeviceChannel deviceChannel);

        void onConnectFailed(DeviceChannel deviceChannel, int code);

        void onDisconnected(DeviceChannel deviceChannel);
    }

    /**
     * 设备数据监听器
     */
    public interface LanDeviceChannelDataReceiver {
        void onReceiveData(DeviceChannel deviceChannel, WifiDatagram dataBytes);
    }
}
