/*
 * Streams a Wi-Fi SSID, password, the connected router's MAC and a caller-supplied random code to
 * listening devices by encoding each value into the destination address of tiny UDP multicast
 * packets (239.header.a.b), and also builds a matching sequence of broadcast packet lengths.
 * startSendMulticast checks its input and Wi-Fi state, stores the callback, cancels any running
 * session and submits a SendPacketTask. The task's constructor runs on the caller's thread: it
 * converts the strings to unsigned UTF-8 bytes, computes CRCs, builds both sequences and reports
 * success or failure through the stored callback. Its call() loop then cycles through the
 * multicast addresses every 10 ms until cancelled, and closes its sockets on exit.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.task.AsyncTaskHelper;
import com.branoro.msmartsdk.common.task.AsyncTaskResult;
import com.branoro.msmartsdk.common.task.AsyncTaskSession;
import com.branoro.msmartsdk.common.task.CallableTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class MLCManager implements IMLCManager {

    /**
     * Created once in initialize() and reused for every submitted SendPacketTask.
     */
    private AsyncTaskHelper mAsyncTaskHelper;
    /**
     * Session of the most recently submitted task; stopSendMulticast cancels through it, so only
     * the latest session can be stopped from here.
     */
    private AsyncTaskSession mAsyncTaskSession;

    private static final String TAG = MLCManager.class.getSimpleName();

    private static final String BROADCAST_IP = "255.255.255.255";
    /**
     * Local port the multicast socket binds to; the packets themselves go to
     * MULTICAST_SOCKET_SEND_PORT.
     */
    private static final int MULTICAST_SOCKET_PORT = 1234;
    private static final int MULTICAST_SOCKET_SEND_PORT = 5500;
    /**
     * Destination port for the zero-filled broadcast datagrams, whose length is the value being
     * carried.
     */
    private static final int BROADCAST_PORT = 15001;

    /**
     * Shared with SendPacketTask: its constructor reports onError or onComplete here, so this must
     * be assigned before the task is constructed.
     */
    private MSmartDataCallback<Void> mCallback;

    public MLCManager() {
        initialize();
    }

    private void initialize() {
        mAsyncTaskHelper = new AsyncTaskHelper(false);
    }

    /**
     * CRC-16 over the first aSize bytes, polynomial 0x1021, initial value 0, most significant bit
     * first. Bytes are read signed, but sign extension only sets bits above bit 15, which only
     * shift further left and are dropped by the final mask, so the result equals that of unsigned
     * input. Returns {low byte, high byte}, each 0..255.
     */
    private int[] crc16_check(byte[] aAbx, int aSize) {
        int crcResult = 0;
        int datM; /* 计算帧中的第 m 个字节。 */
        for (int m = 0; m < aSize; m++) {
            datM = aAbx[m];
            crcResult ^= (datM << 8);
            for (int i = 0; i < 8; i++) {
                if ((crcResult & 0x8000) != 0) {
                    crcResult = (crcResult << 1) ^ 0x1021;  /* 0x1021是一个常数。 */
                } else {
                    crcResult <<= 1;
                }
            }
        }
        crcResult = crcResult & 0xffff;
        int result1 = crcResult & ((int) 0xff);
        int result2 = (crcResult >> 8) & ((int) 0xff);
        return new int[]{result1, result2};
    }

    /**
     * Reflected CRC-8 over all bytes (shift right, xor 0x8c when the low bit is set). The final
     * step clears bit 0 and then sets it, so the result is always odd and in 1..255; a raw CRC of
     * 0x00 becomes 0x01 and 0x3A becomes 0x3B.
     */
    private int crc8_check(byte[] input) {
        int crcResult = 0;
        for (int i = 0; i < input.length; i++) {
            int value = input[i];
            crcResult ^= (value & 0xff);
            for (int j = 0; j < 8; j++) {
                if ((crcResult & 0x01) != 0) {
                    crcResult = (crcResult >> 1) ^ 0x8c;  /* 0x8c是一个常数。 */
                } else {
                    crcResult >>= 1;
                }
            }
        }
        // Forcing bit 0 on keeps the value non-zero, which matters when it is later used as a
        // datagram length.
        return ((crcResult & 0xfe) | 0x01);
    }

    @Override
    public void startSendMulticast(String routerSSID, String pw, int[] random, MSmartDataCallback<Void> callBack) {
        Util.notNull(callBack, "startSendMulticast callBack");
        if (TextUtils.isEmpty(routerSSID) || random == null) {
            throw new InvalidParameterException("params is invalid!");
        }
        if (!NetworkMonitor.getInstance().getWifiMonitor().isWifiConnected()) {
            LogUtils.e(TAG, "start send msc failed : wifi is not connected");
            callBack.onError(new MSmartErrorMessage(4876, "wifi is not connected", null));
        } else {
            mCallback = callBack;
            // Cancels any earlier task before the session field is overwritten; otherwise the old
            // task would keep sending with no way left to stop it.
            stopSendMulticast();
            executeTask(routerSSID, pw, random);
        }
    }

    @Override
    public void stopSendMulticast() {
        LogUtils.i(TAG, "stop send multicast ");
        if (mAsyncTaskSession != null) {
            mAsyncTaskSession.cancelTask();
        }
    }

    /**
     * new SendPacketTask runs its constructor here, synchronously, before submission, so mCallback
     * is already notified by the time the task is queued; this callback only logs cancellation.
     */
    private void executeTask(String ssid, String pw, int[] random) {
        mAsyncTaskSession = mAsyncTaskHelper.submitTask(new SendPacketTask(ssid, pw, random), new AsyncTaskCallback<Integer, Void>() {

            @Override
            protected void onTaskCancelled() {
                super.onTaskCancelled();
                LogUtils.w(TAG, " send mlc packet task is cancelled! ");
            }

            @Override
            protected void onComplete(Void aVoid) {

            }
        });
    }

    /**
     * One sending session: the constructor precomputes every packet, call() emits them in a loop,
     * and the sockets are created lazily and owned by this task.
     */
    private class SendPacketTask extends CallableTask<Integer, Void> {

        private static final String CHARSET_NAME = "UTF-8";

        /**
         * Pause in milliseconds between two consecutive multicast packets.
         */
        private static final int SEND_PACKET_INTERVAL = 10;

        /**
         * Each CRC array holds {low, high} from crc16_check; mPasswordCRC is empty when there is
         * no password.
         */
        private int[] mSSIDCRC;
        private int[] mPasswordCRC;

        private int[] mMAC;
        /**
         * The caller's array reference is kept as is; only indexes 0 and 1 are used.
         */
        private int[] mRandomCode;

        private int[] mSSID;
        private int mSSIDLength;

        private int[] mPassword;
        private int mPasswordLength;

        private MulticastSocket mMulticastSocket;
        private DatagramSocket mBroadcastSocket;
        private InetAddress mInetAddress;

        private ArrayList<String> mMulticastDataList;
        /**
         * Raw iterators over the lists above; they are replaced by fresh ones when exhausted so
         * the sequences repeat endlessly.
         */
        private Iterator mMulticastIterator;

        private ArrayList<Integer> mBroadcastDataList;
        private Iterator mBroadcastIterator;

        /**
         * Set from onCancel and read by the call() loop, so it is atomic for cross-thread
         * visibility.
         */
        private AtomicBoolean isCancelled = new AtomicBoolean(false);

        /**
         * Converts password and SSID to unsigned UTF-8 byte values (a character such as é becomes
         * two values, 195 and 169) plus their CRC-16. If the BSSID is empty, onError is reported
         * and the iterators stay null, so call() exits at once without sending; otherwise both
         * sequences are built and onComplete fires before any packet is sent.
         */
        public SendPacketTask(String ssid, String pw, int[] random) {
            try {
                if (!TextUtils.isEmpty(pw)) {
                    byte[] passwordBytes = pw.getBytes(CHARSET_NAME);
                    int passwordLength = passwordBytes.length;
                    mPassword = new int[passwordLength];
                    for (int i = 0; i < passwordLength; i++) {
                        mPassword[i] = byteToUnsignedInt(passwordBytes[i]);
                    }
                    mPasswordLength = passwordLength;
                    mPasswordCRC = crc16_check(passwordBytes, mPasswordLength);
                } else {
                    mPassword = new int[0];
                    mPasswordCRC = new int[0];
                }

                byte[] ssidBytes = ssid.getBytes(CHARSET_NAME);
                int ssidLength = ssidBytes.length;
                mSSID = new int[ssidLength];
                for (int i = 0; i < ssidLength; i++) {
                    mSSID[i] = byteToUnsignedInt(ssidBytes[i]);
                }
                mSSIDLength = ssidLength;
                mSSIDCRC = crc16_check(ssidBytes, mSSIDLength);

            } catch (UnsupportedEncodingException e) {
                mCallback.onError(new MSmartErrorMessage(4873, "UnsupportedEncodingException", null));
                LogUtils.e(TAG, "create SendPacketTask failed : " + e.toString());
            }

            // The BSSID must look like "aa:bb:cc:dd:ee:ff" for convertMACToArray below.
            String bssid = NetworkMonitor.getInstance().getWifiMonitor().getConnectWifiInfo().getBSSID();
            if (TextUtils.isEmpty(bssid)) {
                LogUtils.e(TAG, "SendPacketTask create failed ! bssid is null! please check the network!");
                mCallback.onError(new MSmartErrorMessage(4872, "bssid is null,please check the network", null));
            } else {
                mMAC = convertMACToArray(bssid);

                mRandomCode = random;

                initMulticastData();
                initBroadcastData();
                mCallback.onComplete(null);
                LogUtils.i(TAG, "start send MLC packet :  random: " + Util.intArrayToHexString(mRandomCode));
            }
        }

        @Override
        protected void onCancel() {
            // Only sets the flag; the loop notices it after the current send and sleep, so
            // stopping can lag by about one interval.
            super.onCancel();
            isCancelled.set(true);
        }

        /**
         * Loops while not cancelled, sending one multicast packet and sleeping 10 ms; an interrupt
         * breaks out. A null iterator means construction failed, so nothing is sent. Both sockets
         * are closed on every exit path, and closing an unopened socket only logs.
         */
        @Override
        public AsyncTaskResult<Void> call() {
            while (!isCancelled.get() && mMulticastIterator != null) {
                try {
                    executeMulticastTask();
                    sleepThread(SEND_PACKET_INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
            }
            closeMulticastSocket();
            closeBroadcastSocket();
            return getSuccessTaskResult(null, null);
        }

        /**
         * Starts with a header 0x06, 0x0E, 0x04, 0x04, then lengths and random code with 0x100
         * added, so data values (256..511 when each input is 0..255) differ from the small control
         * values. The CRC8 that follows covers 0x04, both lengths and both random bytes.
         */
        private void initBroadcastData() {
            mBroadcastDataList = new ArrayList<>();
            mBroadcastDataList.add(0x06);
            mBroadcastDataList.add(0x0E);
            mBroadcastDataList.add(0x04);
            mBroadcastDataList.add(0x04);
            mBroadcastDataList.add(0x100 | mSSIDLength);
            mBroadcastDataList.add(0x100 | mPasswordLength);
            mBroadcastDataList.add(0x100 | mRandomCode[0]);
            mBroadcastDataList.add(0x100 | mRandomCode[1]);

            //计算CRC8
            mBroadcastDataList.add(crc8_check(new byte[]{0x04, (byte) mSSIDLength, (byte) mPasswordLength,
                    (byte) mRandomCode[0], (byte) mRandomCode[1]}));

            //密码数据处理
            ArrayList<ArrayList<Integer>> mBroadcastPasswordList = new ArrayList<ArrayList<Integer>>();
            // Splits the password into groups of four, ceil(length/4) groups; for 10 bytes the
            // remainder is 2 and there are 3 groups. Each group is 0x06, 0x0E, its header twice,
            // four values 0x100|byte with 0x100 as padding, and a CRC8 over the header and the
            // four bytes (padding counted as 0). An empty password yields no groups.
            int passwordRemainder = 0;
            int passwordDataSize = 0;
            if (mPasswordLength != 0) {
                passwordRemainder = mPasswordLength % 4;

                passwordDataSize = (((passwordRemainder != 0) | ((mPasswordLength / 4) == 0)) ? (mPasswordLength / 4 + 1) : (mPasswordLength / 4));
                for (int i = 0; i < passwordDataSize; i++) {
                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(0x06);
                    list.add(0x0E);
                    // Group index goes in the high nibble with 0x08 in the low nibble: 0x08, 0x18,
                    // 0x28 and so on, marking password groups.
                    list.add((i << 4) | 0x08);
                    list.add((i << 4) | 0x08);

                    byte[] dataArr = new byte[5];
                    dataArr[0] = (byte) ((i << 4) | 0x08);
                    for (int j = 0; j < 4; j++) {

                        if (passwordRemainder != 0 && (i == (passwordDataSize - 1))) {
                            if ((i * 4 + j) >= mPasswordLength) {
                                list.add(0x100);
                                dataArr[j + 1] = (byte) 0x00;
                            } else {
                                list.add(0x100 | mPassword[i * 4 + j]);
                                dataArr[j + 1] = (byte) mPassword[i * 4 + j];
                            }
                        } else {
                            list.add(0x100 | mPassword[i * 4 + j]);
                            dataArr[j + 1] = (byte) mPassword[i * 4 + j];
                        }
                    }
                    list.add(crc8_check(dataArr));
                    mBroadcastPasswordList.add(list);
                }
            }

            //SSID数据处理
            ArrayList<ArrayList<Integer>> mBroadcastSSIDList = new ArrayList<ArrayList<Integer>>();
            // Same four-byte grouping for the SSID, but headers are ((i+1)<<4)|0x04, giving 0x14,
            // 0x24 and so on. A zero length still yields one group of pure padding, because
            // length/4 == 0 selects the +1 branch.
            int ssidRemainder = mSSIDLength % 4;
            int ssidDataSize = (((ssidRemainder != 0) | ((mSSIDLength / 4) == 0)) ? (mSSIDLength / 4 + 1) : (mSSIDLength / 4));
            for (int i = 0; i < ssidDataSize; i++) {
                ArrayList<Integer> list = new ArrayList<>();
                list.add(0x06);
                list.add(0x0E);
                list.add(((i + 1) << 4) | 0x04);
                list.add(((i + 1) << 4) | 0x04);
                byte[] dataArr = new byte[5];
                dataArr[0] = (byte) (((i + 1) << 4) | 0x04);
                for (int j = 0; j < 4; j++) {
                    if (ssidRemainder != 0 && (i == (ssidDataSize - 1))) {
                        if ((i * 4 + j) >= mSSIDLength) {
                            list.add(0x100);
                            dataArr[j + 1] = (byte) 0x00;
                        } else {
                            list.add(0x100 | mSSID[i * 4 + j]);
                            dataArr[j + 1] = (byte) mSSID[i * 4 + j];
                        }
                    } else {
                        list.add(0x100 | mSSID[i * 4 + j]);
                        dataArr[j + 1] = (byte) mSSID[i * 4 + j];
                    }
                }
                list.add(crc8_check(dataArr));
                mBroadcastSSIDList.add(list);
            }

            //密码和SSID广播数据交叉插入
            int passwordEncodeCount = mBroadcastPasswordList.size();
            // Interleaves groups as password 0, SSID 0, password 1, SSID 1 and so on; once the
            // shorter list runs out, the longer one's remaining groups follow in order.
            int ssidEncodeCount = mBroadcastSSIDList.size();
            int totalEncodeCount = (ssidEncodeCount > passwordEncodeCount) ? ssidEncodeCount : passwordEncodeCount;

            ArrayList<ArrayList<Integer>> broadList = new ArrayList<>();
            for (int i = 0; i < totalEncodeCount; i++) {
                if (i < mBroadcastPasswordList.size()) {
                    broadList.add(mBroadcastPasswordList.get(i));
                }
                if (i < mBroadcastSSIDList.size()) {
                    broadList.add(mBroadcastSSIDList.get(i));
                }
            }
            for (ArrayList<Integer> list : broadList) {
                mBroadcastDataList.addAll(list);
            }
            mBroadcastIterator = mBroadcastDataList.iterator();
            LogUtils.i(TAG, "init broadcast data list success ");
        }


        /**
         * Each entry becomes a multicast address whose second octet tags the field. Order: MAC in
         * three pairs (0x08..0x0A), password length, password pairs from 0x20, password CRC at
         * 0x60 (0.0 when there is none), MAC again, SSID length at 0x10, 0x11 as 0.0, the two
         * random values at 0x12 and 0x13, SSID pairs from 0x40, then SSID CRC at 0x70.
         */
        private void initMulticastData() {
            mMulticastDataList = new ArrayList<>();
            mMulticastDataList.add(getMulticastIP(0x08, mMAC[1], mMAC[0])); //发送 MAC - 1
            mMulticastDataList.add(getMulticastIP(0x09, mMAC[3], mMAC[2])); //发送 MAC - 2
            mMulticastDataList.add(getMulticastIP(0x0A, mMAC[5], mMAC[4])); //发送 MAC - 3

            mMulticastDataList.add(getMulticastIP(0x00, mPasswordLength, mPasswordLength)); //发送路由器密码长度

            //密码数据
            int passwordRemainder = 0;
            int encodeLength = 0; //密码分成几组， 每一组最多只有两个字节
            if (mPasswordLength != 0) {
                passwordRemainder = mPasswordLength % 2;
                encodeLength = (passwordRemainder != 0 | (mPasswordLength / 2 == 0)) ? (mPasswordLength / 2 + 1) : (mPasswordLength / 2);
                for (int i = 0; i < encodeLength; i++) {
                    int num = 0x20;
                    int bit1 = 0;
                    int bit0 = 0;
                    for (int j = 0; j < 2; j++) {
                        if (passwordRemainder != 0 && (i == (encodeLength - 1))) {
                            if ((i * 2 + j) >= mPasswordLength) {
                                bit1 = 0x00;
                            } else {
                                bit0 = mPassword[i * 2 + j];
                            }
                        } else {
                            bit1 = mPassword[i * 2 + j];
                            bit0 = mPassword[i * 2];
                        }
                    }
                    mMulticastDataList.add(getMulticastIP(num + i, bit1, bit0));
                }
                // The high CRC byte goes in the third octet and the low byte in the fourth.
                mMulticastDataList.add(getMulticastIP(0x60, mPasswordCRC[1], mPasswordCRC[0])); //发送路由器CRC校验
            } else {
                mMulticastDataList.add(getMulticastIP(0x60, 0, 0)); //无密码情况
            }

            mMulticastDataList.add(getMulticastIP(0x08, mMAC[1], mMAC[0])); //发送 MAC - 1
            mMulticastDataList.add(getMulticastIP(0x09, mMAC[3], mMAC[2])); //发送 MAC - 2
            mMulticastDataList.add(getMulticastIP(0x0A, mMAC[5], mMAC[4])); //发送 MAC - 3

            mMulticastDataList.add(getMulticastIP(0x10, mSSIDLength, mSSIDLength)); //发送ssid长度

            mMulticastDataList.add(getMulticastIP(0x11, 0, 0)); //发送第一部分随机序列0

            mMulticastDataList.add(getMulticastIP(0x12, mRandomCode[0], mRandomCode[0])); //发送第二部分随机序列1
            mMulticastDataList.add(getMulticastIP(0x13, mRandomCode[1], mRandomCode[1])); //发送第二部分随机序列2

            int ssidRemainder = 0;
            int ssidEncodeLength = 0;
            if (mSSIDLength != 0) {
                ssidRemainder = mSSIDLength % 2;
                // SSID pairs follow the same layout as the password pairs, with tags starting at
                // 0x40; e.g. "ab" gives 239.64.98.97.
                ssidEncodeLength = (ssidRemainder != 0 | (mSSIDLength / 2 == 0)) ? (mSSIDLength / 2 + 1) : (mSSIDLength / 2);
                for (int i = 0; i < ssidEncodeLength; i++) {
                    int num = 0x40;
                    int bit1 = 0;
                    int bit0 = 0;
                    for (int j = 0; j < 2; j++) {
                        if ((ssidRemainder != 0) && (i == ssidEncodeLength - 1)) {
                            if (i * 2 + j >= mSSIDLength) {
                                bit1 = 0;
                            } else {
                                bit0 = mSSID[i * 2 + j];
                            }
                        } else {
                            bit1 = mSSID[i * 2 + j];
                            bit0 = mSSID[i * 2];
                        }
                    }
                    mMulticastDataList.add(getMulticastIP(num + i, bit1, bit0));
                }
                mMulticastDataList.add(getMulticastIP(0x70, mSSIDCRC[1], mSSIDCRC[0])); //发送SSID的CRC校验信息
            }
            // The list is not modified after this, so restarting iteration from it later is
            // consistent.
            mMulticastIterator = mMulticastDataList.iterator();
        }

        // construct address 239.header.ip1.ip2
        private String getMulticastIP(int header, int ip1, int ip2) {
            // Builds only the dotted string; octets are written as plain decimal, so the caller
            // must keep each value within 0..255 for it to parse as an address.
            return "239." + header + "." + ip1 + "." + ip2;
        }

        /**
         * Sends a one-byte payload; the information is carried by the destination address. The
         * socket is bound once to MULTICAST_SOCKET_PORT and reused, and any failure closes it, so
         * the next call opens a new one. The packet is lost and the loop continues.
         */
        private void sendMulticast(String multicastAddress) {
            byte[] sendMsgBytes = "a".getBytes();
            try {
                mInetAddress = InetAddress.getByName(multicastAddress);
                if (mMulticastSocket == null) {
                    mMulticastSocket = new MulticastSocket(MULTICAST_SOCKET_PORT);
                }
                DatagramPacket dp = new DatagramPacket(sendMsgBytes, sendMsgBytes.length, mInetAddress,
                        MULTICAST_SOCKET_SEND_PORT);
                mMulticastSocket.send(dp);
            } catch (UnknownHostException e) {
                closeMulticastSocket();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            } catch (SocketException e) {
                closeMulticastSocket();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            } catch (IOException e) {
                closeMulticastSocket();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            }
        }

        /**
         * Restarts from the beginning of the list when exhausted, so the whole sequence repeats
         * until cancellation.
         */
        private void executeMulticastTask() {
            if (!mMulticastIterator.hasNext()) {
                mMulticastIterator = mMulticastDataList.iterator();
            }
            sendMulticast((String) mMulticastIterator.next());
        }

        /**
         * Same cycling as the multicast side, but each value is sent as a datagram length.
         */
        private void executeBroadcastTask() {
            if (!mBroadcastIterator.hasNext()) {
                mBroadcastIterator = mBroadcastDataList.iterator();
            }
            sendBroadcast(((Integer) mBroadcastIterator.next()).intValue());
        }

        /**
         * Maps a signed byte to 0..255: -1 becomes 255, -128 becomes 128, and 5 stays 5.
         */
        private int byteToUnsignedInt(byte value) {
            int returnInt = value;
            return returnInt < 0 ? returnInt + 256 : returnInt;
        }

        /**
         * Parses colon-separated hex parts: "0a:1b:2c:3d:4e:5f" gives {10, 27, 44, 61, 78, 95}.
         * Fewer than six parts leave trailing zeros; more than six throw
         * ArrayIndexOutOfBoundsException; a non-hex part throws NumberFormatException.
         */
        private int[] convertMACToArray(String macAddress) {
            int[] outputBytes = new int[6];
            String[] oringinalArray = macAddress.split(":");
            for (int i = 0; i < oringinalArray.length; i++) {
                outputBytes[i] = Integer.parseInt(oringinalArray[i], 16);
            }
            return outputBytes;
        }

        private void sendBroadcast(int msgLength) {
            if (msgLength < 0) {
                msgLength = msgLength + 256;
            }
            DatagramPacket datagramPacket;
            byte[] brocastBytes;
            try {
                if (mBroadcastSocket == null) {
                    mBroadcastSocket = new DatagramSocket();
                    // Reuse is set right after creation, before the first send.
                    mBroadcastSocket.setReuseAddress(true);
                }
                brocastBytes = new byte[msgLength];
                datagramPacket = new DatagramPacket(brocastBytes, brocastBytes.length, InetAddress.getByName(BROADCAST_IP), BROADCAST_PORT);
                mBroadcastSocket.send(datagramPacket);
            } catch (SocketException e) {
                closeBroadcastSocket();
                LogUtils.e(TAG, "create broadcast socket failed : " + e.getMessage());
            } catch (UnknownHostException e) {
                closeBroadcastSocket();
                LogUtils.e(TAG, "create broadcast socket failed : " + e.getMessage());
            } catch (IOException e) {
                closeBroadcastSocket();
                LogUtils.e(TAG, "create broadcast socket failed : " + e.getMessage());
            }
        }

        /**
         * Disconnects first if connected, then closes and clears the field so the send path
         * recreates the socket on demand. Safe to call repeatedly.
         */
        private void closeBroadcastSocket() {
            if (mBroadcastSocket != null) {
                if (mBroadcastSocket.isConnected()) {
                    mBroadcastSocket.disconnect();
                }
                mBroadcastSocket.close();
                mBroadcastSocket = null;
            }
            LogUtils.d(TAG, "close broadcast socket");
        }

        /**
         * Same close-and-null pattern as the broadcast socket; call() and the send error paths
         * rely on it to allow lazy reopening.
         */
        private void closeMulticastSocket() {
            if (mMulticastSocket != null) {
                if (mMulticastSocket.isConnected()) {
                    mMulticastSocket.disconnect();
                }
                mMulticastSocket.close();
                mMulticastSocket = null;
            }
            LogUtils.d(TAG, "close multicast socket");
        }

        /**
         * Propagates InterruptedException so call() can treat an interrupt as a stop request.
         */
        private void sleepThread(int millis) throws InterruptedException {
            Thread.sleep(millis);
        }
    }
}
