/*
 * Singleton that owns the app's UDP sockets: a lazily created send socket on an ephemeral port,
 * plus one listening socket per registered port. Each socket is drained by a UDPDataListenTask on
 * a shared cached thread pool. Tasks are indexed by local port in mMulticastListenTaskMap, so
 * registering a receiver for a port already in the map, the send socket's port included, adds it
 * to the existing task instead of opening another socket. A task passes each received packet to
 * all its receivers and closes its socket when cancelled. A port's task is cancelled once its last
 * receiver is removed, and closeSendUDPPort tears down the send socket and its listener. Every
 * socket is an SstDatagramSocket, and only the send socket has its encryption flag set.
 */
package com.branoro.msmartsdk.access.local;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.access.security.secsmarts.SstDatagramSocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UDPDatagramManager {
    /**
     * A cached pool, so each listen task occupies its own thread for as long as its loop runs.
     */
    private static final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Keyed by local port. It is read and changed inside blocks synchronized on this instance.
     */
    private Map<Integer, UDPDataListenTask> mMulticastListenTaskMap = new HashMap<>();
    private static final UDPDatagramManager sInstance = new UDPDatagramManager();
    /**
     * Null until the first send or send-port registration, and set back to null by
     * closeSendUDPPort.
     */
    private DatagramSocket mSendDatagramSocket;
    private UDPDataListenTask mSendPortDataListenerTask;

    public static UDPDatagramManager getInstance() {
        return sInstance;
    }

    private UDPDatagramManager() {

    }

    /**
     * Creates the send socket on first use, checking again under the lock. needEncrypt only takes
     * effect on the call that creates the socket; later calls reuse the flag set then.
     */
    public boolean sendDatagram(DatagramPacket datagramPacket, boolean needEncrypt) {
        try {
            DatagramSocket socket = mSendDatagramSocket;
            if (socket == null) {
                synchronized (this) {
                    if (mSendDatagramSocket == null) {
                        mSendDatagramSocket = createDatagramSocket(0);
                        ((SstDatagramSocket) mSendDatagramSocket).setNeedEncrypt(needEncrypt);
                        // A send-port listener that already exists is given the new socket,
                        // indexed under its port and submitted to the executor.
                        if (mSendPortDataListenerTask != null) {
                            mSendPortDataListenerTask.setDatagramSocket(mSendDatagramSocket);
                            mMulticastListenTaskMap.put(mSendDatagramSocket.getLocalPort(), mSendPortDataListenerTask);
                            mExecutor.execute(mSendPortDataListenerTask);
                        }
                    }
                    socket = mSendDatagramSocket;
                }
            }
            // An IOException from creating the socket or sending is printed and reported as false.
            socket.send(datagramPacket);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lets callers hear replies that arrive at the send socket's port. When needed, it creates
     * that socket unencrypted and starts one listener for it. It always returns true.
     */
    public boolean registerSendPortDataReceiver(UDPDataReceiver dataReceiver) {
        synchronized (this) {
            if (mSendPortDataListenerTask == null) {
                if (mSendDatagramSocket == null) {
                    synchronized (this) {
                        if (mSendDatagramSocket == null)
                            try {
                                mSendDatagramSocket = createDatagramSocket(0);
                                ((SstDatagramSocket) mSendDatagramSocket).setNeedEncrypt(false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                }
                mSendPortDataListenerTask = new UDPDataListenTask(mSendDatagramSocket);
                if (mSendDatagramSocket != null) {
                    mMulticastListenTaskMap.put(mSendDatagramSocket.getLocalPort(), mSendPortDataListenerTask);
                }
                mExecutor.execute(mSendPortDataListenerTask);
            }
            // The receivers are kept in a set, so registering the same receiver twice has no
            // effect.
            mSendPortDataListenerTask.addDataReceiver(dataReceiver);
        }
        return true;
    }

    /**
     * 0 means there is no send socket at the moment.
     */
    public int getSendPort() {
        if (mSendDatagramSocket != null) {
            return mSendDatagramSocket.getLocalPort();
        }
        return 0;
    }

    /**
     * The listener is cancelled first, which also closes the socket it holds, and then the port
     * entry is removed and the fields are cleared so that the next send creates a fresh socket.
     */
    public synchronized boolean closeSendUDPPort() {
        if (mSendPortDataListenerTask != null) {
            mSendPortDataListenerTask.cancel();
            mSendPortDataListenerTask = null;
        }
        if (mSendDatagramSocket != null) {
            mMulticastListenTaskMap.remove(mSendDatagramSocket.getLocalPort());
            mSendDatagramSocket.close();
            mSendDatagramSocket = null;
        }
        return true;
    }

    /**
     * Reuses the task already on this port, or binds a new socket there; it returns false if
     * binding fails, for example when the port is already in use.
     */
    public synchronized boolean registerUDPDataReceiver(int port,
                                                        UDPDataReceiver dataReceiver) {
        boolean success;
        if (mMulticastListenTaskMap.containsKey(port)) {
            UDPDataListenTask task = mMulticastListenTaskMap.get(port);
            if (task != null) {
                task.addDataReceiver(dataReceiver);
                success = true;
            } else {
                success = false;
            }
        } else {
            try {
                DatagramSocket datagramSocket = createDatagramSocket(port);
                UDPDataListenTask task = new UDPDataListenTask(datagramSocket);
                task.addDataReceiver(dataReceiver);
                mMulticastListenTaskMap.put(port, task);
                mExecutor.execute(task);
                success = true;
            } catch (SocketException e) {
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * Removing the last receiver cancels the task and drops the port, so a later registration
     * binds a new socket. It returns false when the port has no task.
     */
    public synchronized boolean removeUDPDataReceiver(int port,
                                                      UDPDataReceiver dataReceiver) {
        if (mMulticastListenTaskMap.containsKey(port)) {
            UDPDataListenTask task = mMulticastListenTaskMap.get(port);
            if (task != null) {
                task.removeDataReceiver(dataReceiver);
                if (!task.containDataReceiver()) {
                    task.cancel();
                    mMulticastListenTaskMap.remove(port);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A port of 0 or below lets the system pick an ephemeral port.
     */
    private DatagramSocket createDatagramSocket(int port) throws IOException {
        DatagramSocket socket;
        if (port <= 0)
            socket = new SstDatagramSocket();
        else
            socket = new SstDatagramSocket(port);
        return socket;
    }

    public static InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        InetAddress broadcast = null;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp != null) {
            int broadcastInt = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; ++k) {
                quads[k] = (byte) ((broadcastInt >> k * 8) & 0xFF);
            }
            broadcast = InetAddress.getByAddress(quads);
            // An all-zero result, as when no DHCP lease values are set, falls back to the limited
            // broadcast address.
            if (broadcast.getHostAddress().equals("0.0.0.0")) {
                broadcast = InetAddress.getByName("255.255.255.255");
            }
        } else {
            broadcast = InetAddress.getByName("255.255.255.255");
        }
        return broadcast;
    }

    public static DatagramPacket createDatagramPacket(byte[] b, InetAddress hostName, int port) {
        return new DatagramPacket(b, b.length, hostName, port);
    }

    public interface UDPDataReceiver {
        void onReceiveUDPData(DatagramPacket datagramPacket);
    }

    private class UDPDataListenTask implements Runnable {

        public DatagramSocket mDatagramSocket;
        public final Set<UDPDataReceiver> mDataReceiverList = new CopyOnWriteArraySet<>();
        private volatile boolean mCanceled;

        private UDPDataListenTask(DatagramSocket datagramSocket) {
            this.mDatagramSocket = datagramSocket;
        }

        @Override
        public void run() {
            while (!mCanceled) {
                try {
                    // A new 1024-byte buffer per packet lets receivers keep the packet they were
                    // given; longer datagrams are cut to 1024 bytes.
                    DatagramPacket datagramPacket = new DatagramPacket(new byte[1024], 1024);
                    mDatagramSocket.receive(datagramPacket);
                    // Iteration walks a snapshot of the set, so receivers added or removed during
                    // delivery do not disturb this loop.
                    for (UDPDataReceiver dataReceiver : mDataReceiverList) {
                        dataReceiver.onReceiveUDPData(datagramPacket);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // After cancel() closes the socket, receive throws and the loop ends without
                    // sleeping. Other errors wait one second before retrying so that the loop does
                    // not spin.
                    if (!mCanceled)
                        try {
                            TimeUnit.MILLISECONDS.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                }
            }
            if (mDatagramSocket != null) {
                mDatagramSocket.close();
            }
        }

        public void setDatagramSocket(DatagramSocket datagramSocket) {
            this.mDatagramSocket = datagramSocket;
        }

        public boolean addDataReceiver(UDPDataReceiver dataReceiver) {
            return mDataReceiverList.add(dataReceiver);
        }

        public boolean removeDataReceiver(UDPDataReceiver dataReceiver) {
            return mDataReceiverList.remove(dataReceiver);
        }

        public boolean containDataReceiver() {
            return mDataReceiverList.size() > 0;
        }

        /**
         * Closing the socket unblocks a pending receive so that run() can leave its loop.
         */
        public void cancel() {
            if (!mCanceled) {
                mCanceled = true;
                if (mDatagramSocket != null) {
                    mDatagramSocket.close();
                }
            }
        }
    }
}
