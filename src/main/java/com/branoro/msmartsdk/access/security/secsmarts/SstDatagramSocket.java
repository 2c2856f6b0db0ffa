/*
 * Wraps a UDP socket so that outgoing packets can pass through an SstPacketAnalyze before sending,
 * while every received packet is handed to that same analyzer. Encryption on send is off until
 * setNeedEncrypt(true) is called. The three constructors only forward to DatagramSocket, so
 * binding behaves as in the base class.
 */
package com.branoro.msmartsdk.access.security.secsmarts;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstPacketAnalyze;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * UDP Socket 安全模块类
 */
public class SstDatagramSocket extends DatagramSocket {
    /** 是否需要加解密 */
    private boolean mNeedEncrypt;

    /**
     * One analyzer per socket, shared by send and receive.
     */
    private SstPacketAnalyze mUdpAnalyze = new SstPacketAnalyze();

    public SstDatagramSocket() throws SocketException {
        super();
    }

    public SstDatagramSocket(int aPort) throws SocketException {
        super(aPort);
    }

    public SstDatagramSocket(int aPort, InetAddress addr) throws SocketException {
        super(aPort, addr);
    }

    /**
     * 是否需要加解密
     * @return true为需要
     */
    public boolean isNeedEncrypt() {
        return mNeedEncrypt;
    }

    /**
     * 设置加解密功能
     * @param needEncrypt true为需要
     */
    public void setNeedEncrypt(boolean needEncrypt) {
        this.mNeedEncrypt = needEncrypt;
    }

    @Override
    public void send(DatagramPacket sendPacket) throws IOException {
        if (sendPacket == null || sendPacket.getData() == null) {
            throw new NullPointerException("Data in packet is null");
        }

        // The payload is replaced only when encryption is on and the packet has a destination,
        // because the host address and port are passed into msg2UdpSst; a packet with no address
        // goes out unchanged. setData changes the caller's packet, so afterwards it holds the
        // transformed bytes.
        if (mNeedEncrypt) {
            InetAddress packAddress = sendPacket.getAddress();
            if (packAddress != null) {
                byte[] sendData = mUdpAnalyze.msg2UdpSst(sendPacket.getData(),
                                                        packAddress.getHostAddress(),
                                                        sendPacket.getPort());
                sendPacket.setData(sendData);
            }
        }
        super.send(sendPacket);
    }

    @Override
    public void receive(DatagramPacket recvPacket) throws IOException {
        if (recvPacket == null) {
            throw new NullPointerException("recvPacket is null");
        }
        super.receive(recvPacket);
        // udpPacketAnalyze runs on every received packet whether or not mNeedEncrypt is set.
        mUdpAnalyze.udpPacketAnalyze(recvPacket);
    }
}
