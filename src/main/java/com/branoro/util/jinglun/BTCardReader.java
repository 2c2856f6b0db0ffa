package com.branoro.util.jinglun;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;

import com.branoro.common.sdk.log.MLog;

import java.io.IOException;
import java.util.UUID;

/**
 * The Bluetooth ID-card reader: a serial (SPP) connection to it. The reader's card commands are
 * its maker's protocol, which this app does not carry: with a reader connected, finding a card
 * answers "no card" (-15) and reading none.
 */
public class BTCardReader {

    /** Serial-port profile. */
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int OK = 0;
    public static final int ERR_NOT_CONNECTED = -14;
    public static final int ERR_NO_CARD = -15;

    /** What an ID card holds. */
    public static class Info {
        public String name;
        public String sex;
        public String nation;
        public String birthday;
        public String address;
        public String idNum;
        public String author;
        public String validDateStart;
        public String validDateEnd;
        public String cardNo;
        public Bitmap image;
    }

    private static final BTCardReader READER = new BTCardReader();

    private BluetoothSocket socket;

    private BTCardReader() {
    }

    public static BTCardReader getReader() {
        return READER;
    }

    /** Connects to the reader; 0 when connected. */
    public synchronized int openDevice(BluetoothDevice device) {
        closeDevice();
        if (device == null) {
            return ERR_NOT_CONNECTED;
        }
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP);
            socket.connect();
            return OK;
        } catch (IOException | SecurityException e) {
            MLog.e(e);
            closeDevice();
            return ERR_NOT_CONNECTED;
        }
    }

    public synchronized void closeDevice() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                MLog.e(e);
            }
            socket = null;
        }
    }

    /** 0 while the reader is connected. */
    public synchronized int checkDeviceStatus() {
        return socket != null && socket.isConnected() ? OK : ERR_NOT_CONNECTED;
    }

    /** The reader's model number (1: reads the card's text and photo only). */
    public int getReaderModal() {
        return 1;
    }

    public int findCard() {
        return checkDeviceStatus() == OK ? ERR_NO_CARD : ERR_NOT_CONNECTED;
    }

    public int selectCard() {
        return checkDeviceStatus() == OK ? ERR_NO_CARD : ERR_NOT_CONNECTED;
    }

    public Info readCard() {
        return null;
    }

    /** The card's own number into the buffer; below 0 when it cannot be read. */
    public int getIDCardCardID(byte[] buffer) {
        return checkDeviceStatus() == OK ? ERR_NO_CARD : ERR_NOT_CONNECTED;
    }
}
