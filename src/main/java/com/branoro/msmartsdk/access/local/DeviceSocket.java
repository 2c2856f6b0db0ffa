/*
 * Wraps one SstSocket to a fixed host and port. connect opens it with up to three attempts and, on
 * success, starts a read thread that hands each received chunk to a single listener and reports
 * end of stream or I/O errors as a disconnect. The volatile flags mConnected and mConnecting are
 * shared by the caller's thread, the read thread and disconnect; mConnected keeps the read loop
 * running and gates sendData. disconnect clears both flags, closes the socket and drops the
 * listener.
 */
package com.branoro.msmartsdk.access.local;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Locale;

public class DeviceSocket {
    private final String TAG = "DeviceSocket";
    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CODE_COMMON = -1;
    public static final int ERROR_CODE_IO_EXCEPTION = -2;

    private final String mHost;
    private final int mPort;
    /**
     * Total attempts, not retries: the loop decrements before each try, so the private connect
     * runs at most 3 times.
     */
    public final int SOCKET_CONNECT_COUNT = 3;//Socket连接次数
    private volatile DeviceChannelDataListener mListener = null;
    private volatile boolean mConnected;
    private volatile boolean mConnecting;


    private SstSocket mSstSocket = null;

    public DeviceSocket(String host, int port) {
        this.mHost = host;
        this.mPort = port;
        if (!TextUtils.isEmpty(host) && port > 0) {
            this.mConnected = false;
            this.mConnecting = false;
        }
    }

    /**
     * 设备连接
     *
     * @param timeout 超时时间-单位为ms
     * @return 设备通道连接状态值
     */
    public int connect(int timeout) {
        int connectCount = SOCKET_CONNECT_COUNT;
        int isSuccess = -1;
        // Returns -1 without trying when a connect is already running or has succeeded.
        if (!mConnecting && !mConnected) {
            mConnecting = true;
            do {
                connectCount--;
                isSuccess = connect(mHost, mPort, timeout);
            }
            while (isSuccess != 0 && connectCount > 0);
            LogUtils.i(TAG, String.format(Locale.getDefault(), "Connect %s:%d isSuccess:"+isSuccess, mHost, mPort));
            mConnecting = false;
            if (isSuccess == 0) {
                this.mConnected = true;
                // One read thread per successful connect; it stops once mConnected turns false.
                new Thread(new ReadTask()).start();
            } else {
                this.mConnected = false;
            }
        } else {
            LogUtils.i(TAG, "Has connected or connecting!");
        }
        return isSuccess;
    }

    public void disconnect() {
        LogUtils.d(TAG, String.format(Locale.getDefault(), "Disconnect %s:%d ", mHost, mPort));
        // Clearing mConnected before closing means the IOException the blocked read gets from the
        // close is not reported as a disconnect, and clearing the listener stops any later
        // callback.
        mConnecting = false;
        this.mConnected = false;
        if (this.mSstSocket != null) {
            try {
                mSstSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mSstSocket = null;
        mListener = null;
    }

    /**
     * 发送消息
     *
     * @param bytes 数据
     * @return 是否发送成功
     */
    public boolean sendData(byte[] bytes) {
        // Both catch branches give false: the IOException branch returns it directly and the
        // general one falls through to the final return.
        if (this.mConnected) {
            try {
                mSstSocket.send(bytes);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.i(TAG, String.format(Locale.getDefault(), "Send data %s failed, %s", Util.bytesToHexString(bytes), e.toString()));
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG, String.format(Locale.getDefault(), "Send data %s failed, %s", Util.bytesToHexString(bytes), e.toString()));
            }
        }
        return false;
    }

    public void setListener(DeviceChannelDataListener listener) {
        mListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    private int connect(String host, int port, int timeout) {
        int status = SUCCESS_CODE;

        try {
            // Each attempt closes the previous attempt's socket and builds a new SstSocket.
            if (mSstSocket != null) {
                try {
                    mSstSocket.close();
                } catch (IOException ignored) {
                }
            }
            mSstSocket = new SstSocket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            boolean isSuccess = mSstSocket.sstConnect(socketAddress, timeout);
            if(isSuccess){
                mSstSocket.setKeepAlive(true);
                // With a 15 s read timeout, receive in ReadTask throws SocketTimeoutException
                // after 15 s of silence, which the loop ignores, so the thread wakes periodically
                // to recheck mConnected.
                mSstSocket.setSoTimeout(15000);
                LogUtils.i(TAG, String.format(Locale.getDefault(),"Connect %s:%d success", host, port));
            }else{
                LogUtils.i(TAG, String.format(Locale.getDefault(),"Connect %s:%d failed", host, port));
                // sstConnect returning false gives -1 and an IOException gives -2; either makes
                // the caller try again while attempts remain.
                status = ERROR_CODE_COMMON;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i(TAG, String.format(Locale.getDefault(), "Connect %s:%d failed,%s", host, port, e.toString()));
            status = ERROR_CODE_IO_EXCEPTION;
        }

        return status;
    }

    private void notifyDataReceive(byte[] bytes) {
        if (this.mListener != null) {
            this.mListener.onReceiveData(this, bytes);
        }
    }

    private void notifyDisconnect() {
        if (this.mListener != null) {
            this.mListener.onDisconnected(this);
        }
    }

    /**
     * Reads into a new 1024-byte buffer each pass, so a message longer than that arrives as
     * several chunks, each passed on separately.
     */
    private class ReadTask implements Runnable {
        public void run() {
            while (mConnected) {
                try {
                    byte[] newResult = new byte[1024];
                    int resultLength = mSstSocket.receive(newResult);
                    // A negative length marks end of stream and ends the loop with a disconnect; a
                    // length of 0 passes on an empty array.
                    if (resultLength >= 0) {
                        byte[] data = Arrays.copyOfRange(newResult, 0, resultLength);
                        notifyDataReceive(data);
                    } else {
                        LogUtils.i("ReadData: -1 -> " + toString());
                        mConnected = false;
                        notifyDisconnect();
                    }
                } catch (SocketTimeoutException e) {
                    LogUtils.i("ReadData: SocketTimeoutException -> " + e.getMessage());
                } catch (IOException e) {
                    LogUtils.i("ReadData: IOException -> " + e.getMessage());
                    // Checked so that a close from disconnect, which has already cleared
                    // mConnected, is not reported as a second disconnect.
                    if (mConnected) {
                        mConnected = false;
                        notifyDisconnect();
                    }
                }
            }
        }
    }

    public interface DeviceChannelDataListener {
        void onReceiveData(DeviceSocket deviceSocket, byte[] DeviceChannelDataListener);

        void onDisconnected(DeviceSocket deviceSocket);
    }
}
