/*
 * Extends a TCP socket with a connect step that finds the target device by IP, then either skips
 * key exchange for legacy devices or, depending on device status, asks SstKeyManager for a key
 * bound to this socket. send frames each message through SstPacketAnalyze; receive reads one frame
 * by its 8-byte header and returns the decoded payload. Both use the device stored at connect
 * time, so sstConnect must succeed first. close releases the socket's key before closing.
 */
package com.branoro.msmartsdk.access.security.secsmarts;

import android.annotation.SuppressLint;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstPacketAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * TCP Socket 安全模块类，兼容旧版设备
 */
public class SstSocket extends Socket {
    /** 握手成功 */
    private volatile boolean mHandShakeOver = false;
    // Sst算法类，封装握手、加解密
    private SstPacketAnalyze mTcpAnalyze = new SstPacketAnalyze();
    // KM 对象，用于获取和清除 TCP Key
    private SstKeyManager mKeyManager = SstKeyManager.getInstance();
    /** 发送数据包的包序号 */
    private int mSendCount;
    /** 接收数据包的包序号 */
    private int mRecvCount;
    private SstDeviceManager mDeviceManager = SstDeviceManager.getInstance();
    /**
     * Set by sstConnect from the device manager; stays null until a connect reaches the lookup.
     */
    private SstDevice mDevice;

    /**
     * 连接设备
     * @param remoteAddr IP 地址和端口号
     * @return true 连接成功。false 连接失败
     */
    public boolean sstConnect(SocketAddress remoteAddr) throws IOException {
        // A timeout of 0 makes Socket.connect wait with no limit.
        setHandShakeDone(false);
        return sstConnect(remoteAddr, 0);
    }

    /**
     * 连接设备
     * @param remoteAddr IP 地址和端口号
     * @param timeout    超时时间
     * @return true 连接成功。false 连接失败
     */
    public boolean sstConnect(SocketAddress remoteAddr, int timeout) throws IOException {
        boolean result = false;
        setHandShakeDone(false);

        super.connect(remoteAddr, timeout);
        if (!isConnected()) {
            LogUtils.d("连接失败");
        } else {
            // remoteAddr is cast, so it must be an InetSocketAddress; the device is matched by its
            // textual IP and must already be registered, or SstException is thrown with the TCP
            // link already open.
            String deviceIP = ((InetSocketAddress)remoteAddr).getAddress().getHostAddress();
            mDevice = mDeviceManager.getDeviceByIp(deviceIP);
            LogUtils.d("sstwzs", "sstConnect deviceIp:"+deviceIP+" Device:"+mDevice);

            if (mDevice == null) {
                throw new SstException(115);
            }
            LogUtils.d("sstwzs", "sstConnect isLegacy:"+mDevice.isLegacy()+" status:"+mDevice.getStatus());
            // 如果是旧版设备，设置 HandShakeDone = true，然后返回
            if (mDevice.isLegacy()) {
                // Legacy devices are accepted only when SstSetting.SUPPORT_LEGACY is set, and then
                // no key is fetched.
                if (!SstSetting.SUPPORT_LEGACY) {
                    throw new SstException(401);
                }
                setHandShakeDone(true);
                return isConnected();
            }

            // 如果传入的设备 SST 状态不对，则抛出异常
            switch (mDevice.getStatus()) {
                // Status 0 goes straight to marking the handshake done, status 1 first fetches a
                // TCP key for this socket, and any other status aborts with an SstException.
                case 0:
                    break;
                case 1:
                    LogUtils.d("Before KeyManager.getKeyByTcpSocket, socket = " + this.hashCode());
                    mKeyManager.getKeyByTcpSocket(this, 3);
                    LogUtils.d("End KeyManager.getKeyByTcpSocket, socket = " + this.hashCode());
                    break;
                default:
                    throw new SstException(400);
            }
            setHandShakeDone(true);
            result = isConnected();
        }
        return result;
    }

    /**
     * 发送消息
     * @param sendMSG  要发送的消息内容
     */
    public void send(byte[] sendMSG) throws IOException {
        if (sendMSG == null) {
            throw new IllegalArgumentException("Send message is null");
        }
        byte[] sendBuf;

        // The frame depends on this socket and on mDevice; if the analyzer returns null, nothing
        // is written and no exception reaches the caller.
        sendBuf = mTcpAnalyze.msg2TcpSst(this, sendMSG, mDevice);
        if (sendBuf != null) {
            OutputStream os = this.getOutputStream();
            os.write(sendBuf);
        } else {
            LogUtils.e("sendBuf is null");
        }
    }

    /**
     * 接收消息
     * @param resultBuf 接收到的消息内容
     * @return 实际读取的内容长度
     */
    @SuppressLint("NewApi")
    public int receive(byte[] resultBuf) throws IOException {
        int len;

        // Returns -1 when the stream ends, 0 for a rejected or short frame, otherwise the decoded
        // payload length copied to the start of resultBuf.
        if (resultBuf == null || resultBuf.length < 8) {
            LogUtils.e("revBuf == null || revBuf.length < SstSetting.HEAD_LENGTH");
            return 0;
        }

        byte[] recvHead = new byte[8];
        // -1 means end of stream. The header is read until all 8 bytes arrive; if the stream ends
        // part way through the header, 0 is returned.
        len = readFully(recvHead, 0, 8);

        if (len == -1) {
            LogUtils.d("receive len == -1, socket = " + this +  " len = " + len);
            return -1;
        } else if (len < 8) {
            LogUtils.d("receive len <= SstSetting.HEAD_LENGTH, socket = " + this + " len = " + len);
            return 0;
        }

        byte[] restBuf;
        int restLen;
        // For an SST header, getLength gives the body length alone; the whole frame must fit in
        // resultBuf, e.g. a 56-byte body needs at least 64.
        if (mTcpAnalyze.isSstPackage(recvHead)) {
            SstAnalyze tcpAnanlyzer = new SstAnalyze("tcp");
            restLen = tcpAnanlyzer.getLength(recvHead);
            if (restLen < 0) {
                LogUtils.e("receive invalid length, recvHead:" + Util.bytesToHexString2(recvHead));
                return 0;
            }
            if ((restLen + len) > resultBuf.length) {
                LogUtils.d("recvBuf 数据长度不够，需要: " + resultBuf.length + len);
                return 0;
            }
            restBuf = new byte[restLen];
            // The body is read until restLen bytes arrive; restLen becomes the count actually read,
            // which is shorter only if the stream ends.
            restLen = readFully(restBuf, 0, restLen);
        } else {
            // A 5A5A frame stores its total length, header included, so 8 is subtracted: a stored
            // length of 64 leaves 56 body bytes to read.
            restLen = is5A5APackage(recvHead);
            if (restLen != -1) {
                restLen -= len;
                if (restLen < 0) {
                    LogUtils.e("receive invalid length, recvHead:" + Util.bytesToHexString2(recvHead));
                    return 0;
                }
                if ((restLen + len) > resultBuf.length) {
                    LogUtils.d("recvBuf 数据长度不够，需要: " + resultBuf.length + len);
                    return 0;
                }
                restBuf = new byte[restLen];
                restLen = readFully(restBuf, 0, restLen);
            } else {
                LogUtils.e("receive invalid data, recvHead:" + Util.bytesToHexString2(recvHead));
                // For an unrecognised header no more bytes are read; the body is zero bytes
                // filling out resultBuf, and the frame is still passed on for analysis.
                restLen = resultBuf.length - len;
                restBuf = new byte[restLen];
            }
        }

        // A body shorter than its buffer means the stream ended mid-frame, reported like end of
        // stream.
        if (restLen < restBuf.length) {
            LogUtils.d("receive stream ended in body, socket = " + this.hashCode());
            return -1;
        }

        if (len > 0) {
            byte[] recvBuf = new byte[recvHead.length + restLen];
            System.arraycopy(recvHead, 0, recvBuf, 0, recvHead.length);
            System.arraycopy(restBuf, 0, recvBuf, recvHead.length, restLen);
            // Header and body are joined so tcpDataAnalyze sees the whole frame; resultBuf must
            // also be large enough for the decoded result.
            byte[] plainBuf =  mTcpAnalyze.tcpDataAnalyze(recvBuf, mDevice, this, null);

            if (plainBuf != null && plainBuf.length > 0) {
                System.arraycopy(plainBuf, 0, resultBuf, 0, plainBuf.length);
                len = plainBuf.length;
            } else {
                len = 0;
            }
        } else {
            LogUtils.d("receive len <= 0, socket = " + this.hashCode());
        }
        return len;
    }

    @Override
    public void close() throws IOException {
        // The key is released while the socket is still open, and the flag reset makes
        // isHandShakeOver false afterwards.
        mKeyManager.clearTcpKeyBySocket(this);
        mHandShakeOver = false;
        super.close();
    }

    /**
     * 判断握手是否已经完成（设备是否可用）
     * @return true已经完成
     */
    public boolean isHandShakeOver() {
        return mHandShakeOver;
    }

    public int getSendCount() {
        return mSendCount;
    }

    /**
     * 设置发送数据包的包序号
     * @param newSendCount 包序号
     */
    public synchronized void setSendCount(int newSendCount) {
        // Wraps modulo 65535: 65535 becomes 0 and 65536 becomes 1, so non-negative inputs stay
        // within 0..65534.
        this.mSendCount = newSendCount % 65535;
    }

    /**
     * 设置握手是否已经完成
     * @param handShakeDone true已经完成
     */
    public synchronized void setHandShakeDone(boolean handShakeDone) {
        this.mHandShakeOver = handShakeDone;
    }

    public int getRecvCount() {
        return mRecvCount;
    }

    /**
     * 设置接收数据包的包序号
     * @param newRecvCount 包序号
     */
    public synchronized void setRecvCount(int newRecvCount) {
        this.mRecvCount = newRecvCount % 65535;
    }

    /**
     * Calls read repeatedly because one call may return fewer bytes. Returns -1 only if the stream
     * ends before any byte, otherwise the count read, which falls short only at end of stream.
     */
    private int readFully(byte[] buf, int off, int count) throws IOException {
        int total = 0;
        while (total < count) {
            int n = this.getInputStream().read(buf, off + total, count - total);
            if (n == -1) {
                return total == 0 ? -1 : total;
            }
            total += n;
        }
        return total;
    }

    /**
     * 判断是否 5A5A 数据包
     * @param head 包头
     * @return 包长度，非 5A5A 包返回 -1
     */
    private int is5A5APackage(byte[] head) {
        int length = -1;
        if (head != null && head.length >= 6) {
            // 90 is 0x5A; the length is the unsigned little-endian value of bytes 4 and 5, at most
            // 65535.
            if (head[0] == 90 && head[1] == 90) {
                length = (head[4]&0xff) | (((head[5]&0xff) << 8));
            }
        }
        return length;
    }
}
