/*
 * Keeps a connected device socket alive and detects a dead link with timed messages on a Handler
 * bound to the main looper. About ten seconds after the last send it sends a heartbeat datagram.
 * Each send also schedules a check three seconds later; if no data has arrived by then it enters
 * detection, sends more heartbeats and, if nothing arrives, reports failure to its listener.
 * notifyDataReceive, which the owner calls for each received datagram, cancels all pending checks
 * and restarts the keep-alive timer. destroy removes every pending message and the listener.
 */
package com.branoro.msmartsdk.access.local;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.LogUtils;

public class DeviceHeartbeat {
    private static final int MSG_HEARTBEAT_KEEPING = 0x1001;//keeping heartbeat
    private static final int MSG_HEARTBEAT_DETECTION = 0x1002;//detect heartbeat
    private static final int MSG_TIMEOUT_DETECTION = 0x1003;//check timeout of heartbeat
    private static final int MSG_HEARTBEAT_FAILED = 0x1004;//heartbeat failed,disconnect device

    private static final int HEARTBEAT_KEEPING_INTERVAL = 10 * 1000;// keeping heartbeat interval

    /**
     * Also the delay before the failure message, so a detection run lasts about 3 s to its last
     * probe plus 3 s more before failure.
     */
    private static final int DATA_RESPONSE_TIMEOUT = 3 * 1000;// assume heartbeat failed if reach this timeout

    /**
     * Set as arg1 only on the last detection probe, marking the one after which the failure timer
     * is armed.
     */
    private static final int FLAG_TIMEOUT_DETECTION = 0x0001;

    private final DeviceSocket mDeviceChannel;
    private final String mDeviceSN;
    private final String mDeviceID;
    /**
     * True from a missed response until data arrives or failure is reported; while set, routine
     * keep-alives are skipped and detection probes run.
     */
    private volatile boolean mDetecting;//detecting heartbeat
    private volatile Handler mHandler;
    private boolean mHeartbeatEnable = true;//heartbeat enable
    private DeviceHeartbeatListener mListener;


    public DeviceHeartbeat(DeviceSocket deviceChannel, String deviceSN, String deviceID) {
        this.mDeviceChannel = deviceChannel;
        this.mDeviceSN = deviceSN;
        this.mDeviceID = deviceID;
        // Without a connected socket the handler stays null, so every other method does nothing
        // for this instance.
        if (mDeviceChannel == null || !mDeviceChannel.isConnected()) {
            LogUtils.e("Socket not connected!");
            return;
        }
        Handler.Callback handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages that fire after the socket disconnected are consumed without
                // rescheduling, so the timer chain stops on its own.
                if (!mDeviceChannel.isConnected() || mHandler == null) {
                    return true;
                }
                switch (msg.what) {
                    case MSG_HEARTBEAT_KEEPING:
                        // sendHeartbeatData goes through notifyDataSend, which schedules the next
                        // keep-alive and a timeout check.
                        if (mDetecting) {//already detecting
                            return true;
                        }
                        sendHeartbeatData();
                        break;
                    case MSG_HEARTBEAT_DETECTION:
                        if (!mDetecting) {// not detecting
                            return true;
                        }
                        sendHeartbeatData();
                        if (msg.arg1 == FLAG_TIMEOUT_DETECTION) {
                            mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT_FAILED, DATA_RESPONSE_TIMEOUT);
                        }
                        break;
                    case MSG_TIMEOUT_DETECTION:
                        if (mDetecting) {//already detecting
                            return true;
                        }
                        // Trace with t in ms from this message: probes at t=0 and t=2000, then the
                        // flagged probe at t=3000 arms failure at t=6000. Each probe also
                        // schedules another timeout check, which is ignored while mDetecting is
                        // true.
                        mDetecting = true;
                        mHandler.sendEmptyMessage(MSG_HEARTBEAT_DETECTION);
                        mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT_DETECTION, DATA_RESPONSE_TIMEOUT - 1000);
                        Message msg1 = mHandler.obtainMessage(MSG_HEARTBEAT_DETECTION, 1, 0);
                        mHandler.sendMessageDelayed(msg1, DATA_RESPONSE_TIMEOUT);
                        break;
                    // Fires only if nothing arrived since detection began, because
                    // notifyDataReceive removes this message.
                    case MSG_HEARTBEAT_FAILED:
                        if(mListener!=null){
                            mListener.onHeartbeatFailed(mDeviceSN);
                            mDetecting = false;
                        }
                        break;
                }
                return true;
            }
        };
        // Every timer step runs on the main thread; the socket write itself is handed to a pool
        // thread in sendData.
        mHandler = new Handler(Looper.getMainLooper(), handlerCallback);
        mHandler.removeMessages(MSG_HEARTBEAT_KEEPING);
        mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT_KEEPING, HEARTBEAT_KEEPING_INTERVAL);

    }

    public void notifyDataSend(byte[] data) {
        if (mHandler != null && mHeartbeatEnable) {
            //detect heartbeat if there were no response after a period of time
            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT_DETECTION, DATA_RESPONSE_TIMEOUT);
            // Removing before re-adding leaves one pending keep-alive, pushed 10 s past the latest
            // send.
            mHandler.removeMessages(MSG_HEARTBEAT_KEEPING);
            mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT_KEEPING, HEARTBEAT_KEEPING_INTERVAL);
        }

    }

    public void notifyDataReceive(byte[] data) {
        if (mHandler != null && mHeartbeatEnable) {
            // Any incoming data ends detection and clears pending checks, probes and failure, then
            // re-arms the keep-alive 10 s out.
            mDetecting = false;
            mHandler.removeMessages(MSG_HEARTBEAT_FAILED);
            mHandler.removeMessages(MSG_TIMEOUT_DETECTION);
            mHandler.removeMessages(MSG_HEARTBEAT_DETECTION);
            mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT_KEEPING, HEARTBEAT_KEEPING_INTERVAL);

        }
    }

    /**
     * Does not check mHeartbeatEnable itself, but when disabled the nested notifyDataSend
     * schedules nothing.
     */
    private void sendHeartbeatData() {
        if (mHandler != null) {
            sendData(getHeartbeatDatagram());
            notifyDataSend(null);
        }
    }

    public void setHeartBeatEnable(boolean enable) {
        this.mHeartbeatEnable = enable;
        if (!enable && mHandler != null) {
            mHandler.removeMessages(MSG_HEARTBEAT_FAILED);
            mHandler.removeMessages(MSG_TIMEOUT_DETECTION);
            mHandler.removeMessages(MSG_HEARTBEAT_KEEPING);
            mHandler.removeMessages(MSG_HEARTBEAT_DETECTION);
        }
    }

    public void setHeartbeatListener(DeviceHeartbeatListener listener) {
        mListener = listener;
    }

    /**
     * Removes all four message types and drops the listener; the owner calls it before discarding
     * or replacing the instance.
     */
    public void destroy() {
        mDetecting = false;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_HEARTBEAT_FAILED);
            mHandler.removeMessages(MSG_TIMEOUT_DETECTION);
            mHandler.removeMessages(MSG_HEARTBEAT_DETECTION);
            mHandler.removeMessages(MSG_HEARTBEAT_KEEPING);
        }
        mListener = null;
    }

    /**
     * 发送消息到智能设备
     *
     * @param data 数据
     */
    private void sendData(final byte[] data) {
        // The write runs on AsyncTask's shared pool because handler callbacks run on the main
        // thread, where Android forbids network I/O.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (mDeviceChannel.isConnected()) {
                    mDeviceChannel.sendData(data);
                }
            }
        });
    }

    /**
     * 本地Socket设备心跳报文
     *
     * @return 二进制报文数据
     */
    private byte[] getHeartbeatDatagram() {

        // Built with an empty body and the device ID; a null result becomes an
        // IllegalArgumentException thrown on the main thread.
        WifiDatagram wifiDatagram = WifiDatagram.buildDatagram(new byte[0], (short) 123, 0, mDeviceID, true, false);

        if (wifiDatagram == null) {
            throw new IllegalArgumentException();
        }

        return wifiDatagram.toBytes();
    }

    public interface DeviceHeartbeatListener {
        void onHeartbeatFailed(String deviceSN);
    }
}
