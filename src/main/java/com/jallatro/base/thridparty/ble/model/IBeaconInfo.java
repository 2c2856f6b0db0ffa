/*
 * Holds one scanned beacon: name, MAC, UUID, major and minor IDs, signal strength and transmit
 * power. The fields are public and mutable. The no-arg constructor leaves the strings null and the
 * numbers zero, and the full constructor assigns each argument to its matching field.
 */
package com.jallatro.base.thridparty.ble.model;

public class IBeaconInfo {

    public String name = null;
    public String mac = null;
    public String uuid = null;
    public short majorID = 0;
    public short minorID = 0;
    public int rssi = 0;
    public int txPower = 0;

    public IBeaconInfo(){
        // Nothing is done now
    }

    public IBeaconInfo(String strName,
                       String strMac,
                       String strUUID,
                       short nMajorID,
                       short nMinorID,
                       int nRSSI,
                       int nTxPower) {
        this.name = strName;
        this.mac = strMac;
        this.uuid = strUUID;
        this.majorID = nMajorID;
        this.minorID = nMinorID;
        this.rssi = nRSSI;
        this.txPower = nTxPower;
    }

    @Override
    public String toString() {
        // Puts each field on its own labelled line, starting with a newline, so the text reads as
        // a block when appended to a log message.
        String str =
                "\nName    = " + name +
                "\nMAC     = " + mac +
                "\nUUID    = " + uuid +
                "\nMajorID = " + majorID +
                "\nMinorID = " + minorID +
                "\nRSSI    = " + rssi +
                "\nTxPower = " + txPower;

        return str;
    }
}
