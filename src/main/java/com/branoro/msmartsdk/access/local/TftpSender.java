package com.branoro.msmartsdk.access.local;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * TFTP 读请求（RRQ）的发送端（RFC 1350，octet 模式）：按 512 字节一块发送 DATA，
 * 每块等到对应的 ACK 再发下一块，超时重发；不足 512 字节的块为最后一块。
 * 进度以百分比经 TftpListener 报告（STATUS_ING），多次重发仍无应答时报告 STATUS_SEND_OUTTIME。
 */
public class TftpSender {

    private static final String TAG = TftpSender.class.getSimpleName();
    private static final int BLOCK_SIZE = 512;
    private static final int TIMEOUT = 3000;
    private static final int MAX_RETRIES = 5;

    private final TftpServer.TftpListener mListener;
    private final InetAddress mAddress;
    private final int mPort;
    private final String mFileName;
    private final DatagramSocket mSocket;

    public TftpSender(TftpServer.TftpListener listener, InetAddress address, int port, String fileName, DatagramSocket socket) {
        this.mListener = listener;
        this.mAddress = address;
        this.mPort = port;
        this.mFileName = fileName;
        this.mSocket = socket;
    }

    public void send() throws IOException {
        File file = new File(mFileName);
        long total = file.length();
        long sent = 0;
        int lastPercent = -1;
        mSocket.setSoTimeout(TIMEOUT);
        InputStream in = new FileInputStream(file);
        try {
            byte[] block = new byte[BLOCK_SIZE];
            int blockNumber = 1;
            while (true) {
                int len = readBlock(in, block);
                byte[] data = new byte[4 + len];
                data[1] = 3;
                data[2] = (byte) (blockNumber >> 8);
                data[3] = (byte) blockNumber;
                System.arraycopy(block, 0, data, 4, len);
                if (!sendAndWaitAck(data, blockNumber)) {
                    LogUtils.e(TAG, "no ack for block " + blockNumber);
                    notifyStatus(TftpServer.STATUS_SEND_OUTTIME, 0);
                    return;
                }
                sent += len;
                int percent = total == 0 ? 100 : (int) (sent * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    notifyStatus(TftpServer.STATUS_ING, percent);
                }
                if (len < BLOCK_SIZE) {
                    return;
                }
                blockNumber = (blockNumber + 1) & 0xffff;
            }
        } finally {
            in.close();
        }
    }

    private boolean sendAndWaitAck(byte[] data, int blockNumber) throws IOException {
        DatagramPacket packet = new DatagramPacket(data, data.length, mAddress, mPort);
        byte[] buf = new byte[BLOCK_SIZE + 4];
        for (int attempt = 0; attempt < MAX_RETRIES; attempt++) {
            mSocket.send(packet);
            try {
                while (true) {
                    DatagramPacket reply = new DatagramPacket(buf, buf.length);
                    mSocket.receive(reply);
                    byte[] r = reply.getData();
                    if (reply.getLength() >= 4 && r[0] == 0 && r[1] == 4
                            && (((r[2] & 0xff) << 8) | (r[3] & 0xff)) == blockNumber) {
                        return true;
                    }
                    if (reply.getLength() >= 2 && r[0] == 0 && r[1] == 5) {
                        return false;
                    }
                }
            } catch (SocketTimeoutException e) {
                LogUtils.w(TAG, "ack timeout, resend block " + blockNumber);
            }
        }
        return false;
    }

    private static int readBlock(InputStream in, byte[] block) throws IOException {
        int len = 0;
        int n;
        while (len < block.length && (n = in.read(block, len, block.length - len)) > 0) {
            len += n;
        }
        return len;
    }

    private void notifyStatus(int status, int process) {
        if (mListener != null) {
            mListener.onTftpStatus(status, process);
        }
    }
}
