package com.jallatro.base.thridparty.ble.model;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.Evtator.iDRBtLib.iDRBtDev;

/**
 * The Bluetooth ID-card reader (iDR230/240/260) over its driver iDRBtDev: one reader for the
 * process. Results are the codes IDCardReadBleOpr tests: 0 done, -15 no card on the reader, -14 the
 * reader is gone, -11 the reader did not take the command.
 */
public class BTCardReader {

    /** The text and photo of the card read. */
    public static class Info {
        public String name;
        public String sex;
        public String nation;
        /** YYYYMMDD */
        public String birthday;
        public String address;
        public String idNum;
        public String author;
        public String validDateStart;
        public String validDateEnd;
        public Bitmap image;
        public String cardNo;
    }

    private static BTCardReader sReader;

    private final iDRBtDev mDev = new iDRBtDev();
    private boolean mCardFound;

    public static synchronized BTCardReader getReader() {
        if (sReader == null) {
            sReader = new BTCardReader();
        }
        return sReader;
    }

    public int openDevice(BluetoothDevice device) {
        return mDev.openDevice(device);
    }

    public void closeDevice() {
        mCardFound = false;
        mDev.closeDevice();
    }

    /** 1 iDR230, 2 iDR240, 3 iDR260, 0 unknown, below 0 on failure. */
    public int getReaderModal() {
        return mDev.GetDeviceModel();
    }

    public int checkDeviceStatus() {
        return mDev.GetSamStaus();
    }

    /** Finds the card on the reader and selects it. */
    public int findCard() {
        mCardFound = false;
        if (!mDev.isConnected()) {
            return -14;
        }
        int ret = mDev.Authenticate();
        mCardFound = ret == 0;
        return ret;
    }

    public int selectCard() {
        return mCardFound ? 0 : -2;
    }

    public int getIDCardCardID(byte[] cardNo) {
        return mDev.getIDCardCID(cardNo);
    }

    public Info readCard() {
        iDRBtDev.SecondIDInfo card = mDev.new SecondIDInfo();
        if (mDev.ReadBaseMsg(card) != 0) {
            return null;
        }
        Info info = new Info();
        info.name = card.name;
        info.sex = card.gender;
        info.nation = card.folk;
        info.birthday = card.birthday;
        info.address = card.address;
        info.idNum = card.id;
        info.author = card.agency;
        info.validDateStart = card.expireStart;
        info.validDateEnd = card.expireEnd;
        info.image = card.photo;
        return info;
    }
}
