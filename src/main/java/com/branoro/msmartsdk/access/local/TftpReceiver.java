package com.branoro.msmartsdk.access.local;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * TFTP 写请求（WRQ）的接收端（RFC 1350，octet 模式）：接收 DATA 块写入输出流并逐块回 ACK，
 * 重复的块只重回 ACK；不足 512 字节的块为最后一块。
 */
public class TftpReceiver {

    private static final String TAG = TftpReceiver.class.getSimpleName();
    private static final int BLOCK_SIZE = 512;
    private static final int TIMEOUT = 5000;
    private static final int MAX_RETRIES = 5;

    private final InetAddress mAddress;
    private final int mPort;
    private final DataOutputStream mOut;
    private final DatagramSocket mSocket;
    private int mExpectedBlock;

    /**
     * @param firstBlock 第一块的块号
     */
    public TftpReceiver(InetAddress address, int port, DataOutputStream out, DatagramSocket socket, int firstBlock) {
        this.mAddress = address;
        this.mPort = port;
        this.mOut = out;
        this.mSocket = socket;
        this.mExpectedBlock = firstBlock;
    }

    public void receive() throws IOException {
        mSocket.setSoTimeout(TIMEOUT);
        byte[] buf = new byte[BLOCK_SIZE + 4];
        int timeouts = 0;
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    mSocket.receive(packet);
                } catch (SocketTimeoutException e) {
                    if (++timeouts >= MAX_RETRIES) {
                        LogUtils.e(TAG, "receive timeout at block " + mExpectedBlock);
                        throw e;
                    }
                    sendAck(mExpectedBlock - 1);
                    continue;
                }
                timeouts = 0;
                byte[] d = packet.getData();
                if (packet.getLength() < 4 || d[0] != 0 || d[1] != 3) {
                    continue;
                }
                int block = ((d[2] & 0xff) << 8) | (d[3] & 0xff);
                int len = packet.getLength() - 4;
                if (block == (mExpectedBlock & 0xffff)) {
                    mOut.write(d, 4, len);
                    sendAck(block);
                    mExpectedBlock++;
                    if (len < BLOCK_SIZE) {
                        return;
                    }
                } else {
                    sendAck(block);
                }
            }
        } finally {
            mOut.close();
        }
    }

    private void sendAck(int block) throws IOException {
        byte[] ack = {0, 4, (byte) (block >> 8), (byte) block};
        mSocket.send(new DatagramPacket(ack, ack.length, mAddress, mPort));
    }
}
