package com.dranoto.smartlife.frame.model;

/**
 * A lock as the SDK knows it: what the lock server sent (id, key, vendor, expiry) and what the last
 * scan saw (MAC, device type and id, firmware, signal).
 */
public class Lock {
    private String id;
    private String mac;
    private int devType;
    private int devId;
    private int fwVersion;
    private int rssi;
    private String ssid;
    private String password;
    private String vendor;
    private String desc;
    private long expire;

    /**
     * Takes every field of the other lock.
     */
    public void copy(Lock other) {
        this.id = other.id;
        this.mac = other.mac;
        this.devType = other.devType;
        this.devId = other.devId;
        this.fwVersion = other.fwVersion;
        this.rssi = other.rssi;
        this.ssid = other.ssid;
        this.password = other.password;
        this.vendor = other.vendor;
        this.desc = other.desc;
        this.expire = other.expire;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public int getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(int fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
