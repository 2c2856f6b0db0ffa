/*
 * Handles one TFTP request used during firmware upgrade. The constructor keeps the client's first
 * datagram, and run() reads the file name and mode from it and checks that the path resolves under
 * the server directory. A read request then goes to TftpSender, and a write request is
 * acknowledged and handed to TftpReceiver. Every reply, error packets included, leaves from a new
 * DatagramSocket on an ephemeral port, so the transfer continues on a port other than the one the
 * client first contacted, as TFTP expects. A rejected request gets a TFTP error packet and the
 * socket is closed; only a bad mode or a missing file is also reported to the TftpListener.
 */
package com.branoro.msmartsdk.access.local;

import android.util.Log;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class TftpServer {

    /**
     * Prefix joined to every requested name; when null or empty, names resolve against the process
     * working directory, which then also serves as the base for the directory check.
     */
    String mServerDir = null;

    DatagramPacket pkt;

    /**
     * Holds the initial ACK (block 0) sent in reply to a write request.
     */
    DatagramPacket ackPkt;

    TftpListener mListener;

    private void runEntity() {

    }

    /**Tftp server 发送结果*/
    public static final String SEND_PROGRESS = "tftp.send.progress";

    private static final String TAG = TftpServer.class.getSimpleName();

    public TftpServer(DatagramPacket pkt,String serverDir,TftpListener listener)
    {
        this.pkt = pkt;
        mServerDir = serverDir;
        mListener = listener;
    }

    /**
     * Processes the request held in pkt from start to finish; the sender or receiver is invoked
     * directly from here.
     */
    public void run() {


        LogUtils.e(TAG, "固件升级过程中:...");
        int port = pkt.getPort();
        InetAddress from = pkt.getAddress();
        DatagramSocket sock = null;

        // This is the whole backing array from getData, so the parsing below relies on zero
        // terminators rather than the packet length.
        byte[] b = pkt.getData();

        try {
            sock = new DatagramSocket();

            String fileName = getFileName(b);

            // The directory is joined before the check below, so the check sees the final path
            // that will be opened.
            if (mServerDir != null && ! mServerDir.isEmpty())
                fileName = mServerDir + "/" + fileName;


            LogUtils.i(TAG, "receive tftp client request: " + fileName);

            // Rejects names such as "../x" whose canonical path falls outside the base, replying
            // with TFTP error code 2.
            if (!isInsideServerDir(fileName)) {
                byte[] msg = makeErrorData(2, "Access violation.");
                DatagramPacket err = new DatagramPacket(msg, msg.length, from,
                        port);
                sock.send(err);
                LogUtils.e(TAG, "Access violation for " + fileName);
                sock.close();
                return;
            }

            String mode = getMode(b);
            // Only binary (octet) transfers are supported; any other mode, such as netascii, gets
            // error code 0.
            if (!mode.equals("octet")) {
                byte[] msg = makeErrorData(0, "Mode other than octet.");
                DatagramPacket err = new DatagramPacket(msg, msg.length, from,
                        port);
                sock.send(err);
                LogUtils.e(TAG, "wrong mode,must be octet mode");
                setListener(STATUS_BAD_MODE, 0);
                sock.close();
            } else {
                // The first two bytes hold the opcode in big-endian order; 1 is a read request and
                // 2 a write request.
                if (b[0] == 0 && b[1] == ((byte) 1)) {// RRQ
                    LogUtils.e(TAG, "receive a read requeset");
                    try {
                        // The inner try closes the socket if creating or running the sender
                        // throws; the failure is only logged.
                        if (new File(fileName).exists() == false) {
                            byte[] msg = makeErrorData(1, "File not found.");
                            DatagramPacket err = new DatagramPacket(msg,
                                    msg.length, from, port);
                            sock.send(err);
                            LogUtils.e(TAG, "File not found for " + fileName);
                            setListener(STATUS_FILE_NOT_FIND, 0);
                            sock.close();
                        } else {

                            LogUtils.e(TAG, "固件升级过程中:TftpSender... ip&port:" + from + ":" + port + " " + fileName);

                            TftpSender sender = new TftpSender(mListener,from, port,
                                    fileName, sock);
                            sender.send();
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, Log.getStackTraceString(e));
                        sock.close();
                    }
                } else if (b[0] == 0 && b[1] == ((byte) 2)) { // WRQ

                    // An existing file is never overwritten; the client gets error code 6.
                    if (new File(fileName).exists() == true) {
                        byte[] msg = makeErrorData(6, "File already exists.");
                        DatagramPacket err = new DatagramPacket(msg,
                                msg.length, pkt.getAddress(), pkt.getPort());
                        sock.send(err);
                        LogUtils.e(TAG, "File alread exists :  " + fileName);
                        sock.close();
                    } else {
                        DataOutputStream out = new DataOutputStream(
                                new FileOutputStream(fileName));

                        // Opcode 4 with block number 0 acknowledges the write request, which tells
                        // the client it may start sending data.
                        byte[] ack = new byte[4];
                        ack[0] = 0;
                        ack[1] = 4;
                        ack[2] = 0;
                        ack[3] = 0;
                        LogUtils.e(TAG, "固件升级过程中:TftpReceiver..." + ack.length + " ip&port:" + from + ":" + port);
                        ackPkt = new DatagramPacket(ack, ack.length, from, port);// 回复

                        sock.send(ackPkt);
                        TftpReceiver receiver = new TftpReceiver(from, port,
                                out, sock, 1);
                        receiver.receive();

                    }
                } else {
                    byte[] msg = makeErrorData(0,
                            "First packet must be RRQ or WRQ.");
                    DatagramPacket err = new DatagramPacket(msg, msg.length,
                            from, port);
                    sock.send(err);
                    LogUtils.e(TAG, "First packet must be RRQ or WRQ.");
                    sock.close();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, Log.getStackTraceString(e));
            if (sock != null) {
                sock.close();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The base gets a trailing
     * separator so that a base of /data/fw accepts /data/fw/a.bin but not /data/fw2/a.bin.
     */
    private boolean isInsideServerDir(String fileName) throws IOException {
        File base = (mServerDir != null && !mServerDir.isEmpty()) ? new File(mServerDir) : new File("");
        String basePath = base.getAbsoluteFile().getCanonicalPath();
        String filePath = new File(fileName).getAbsoluteFile().getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /** 获取模式 */
    public String getMode(byte[] b) {
        int i, t;
        i = 2;
        //获取文件名的截止位
        while (b[i++] != 0);
        t = i;
        int k=0;
        //获取Mode 字符位
        while ( b[i++] != 0) {
            k ++;
        }
        //"octet"
        return new String(b,t,k);
    }

    /** 获取文件名 */
    public String getFileName(byte[] b) {
        // Reads from index 2 up to the first zero byte. Each byte is cast to a char on its own,
        // with no charset decoding.
        String fileName = "";
        int i = 2;
        while (b[i++] != 0)
            fileName += (char) b[i - 1];
        return fileName;
    }

    /** 磨制异常码 */
    public byte[] makeErrorData(int errCode, String msg) {
        // Builds opcode 5, the error code in the low byte, the message and a zero terminator. The
        // array is always 516 bytes and callers send its full length, so zeros follow the
        // terminator; for code 1 with "File not found." the meaningful part is 4 + 15 + 1 = 20
        // bytes.
        byte[] err = new byte[516];
        int i = 0;
        err[i++] = 0;
        err[i++] = 5;
        err[i++] = 0;
        err[i++] = (byte) errCode;
        for (int j = 0; j < msg.length(); j++)
            err[i++] = (byte) msg.charAt(j);
        err[i++] = 0;
        return err;
    }
    //设置监听
    private void setListener(int status, int process) {
        // With no listener the status is dropped.
        if (mListener != null) {
            mListener.onTftpStatus(status, process);
        }
    }

    public interface TftpListener{
        void onTftpStatus(int status,int process);
    }

    /**TftpServer 可能的结果*/
    public static final int STATUS_ING = 0x01;//正常
    public static final int STATUS_BAD_MODE = 0x02;//非法模式
    public static final int STATUS_FILE_NOT_FIND = 0x03;// 升级文件未找到
    public static final int STATUS_SEND_OUTTIME = 0x04;//发送超时
}
