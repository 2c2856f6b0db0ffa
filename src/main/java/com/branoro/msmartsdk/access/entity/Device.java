/*
 * Carries one appliance's identity and connectivity as plain strings and two booleans, and is
 * Serializable so it can be passed whole between components. The only logic is around deviceType.
 * setDeviceType stores a two-character type with a "0x" prefix, while the seven-argument
 * constructor stores the type as given. getDeviceType0x therefore adds the prefix on read for
 * two-character values that did not go through the setter. The string constants give "0"/"1"
 * encodings for online and activation state, while the LAN and WAN flags themselves are booleans.
 */
package com.branoro.msmartsdk.access.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class Device implements Serializable {

    public static final String OFFLINE = "0";
    public static final String ONLINE = "1";

    public static final String NOT_ACTIVATED = "0";
    public static final String ACTIVATED = "1";

    private String deviceDescription;
    private String deviceSN;
    private String deviceID;
    private String deviceName;
    private String deviceSSID;
    private String deviceType;
    private String deviceSubtype;
    private String deviceProtocolVersion;
    private boolean isLanOnline;
    private boolean isWanOnline;

    public Device() {
    }

    /**
     * Assigns deviceType directly, without the "0x" step that setDeviceType applies, so a type of
     * "AC" passed here stays "AC" until it is read through getDeviceType0x.
     */
    public Device(String deviceSn, String deviceID, String deviceName, String deviceSSID, String deviceType, String deviceSubtype, String deviceProtocolVersion) {
        this.deviceSN = deviceSn;
        this.deviceID = deviceID;
        this.deviceName = deviceName;
        this.deviceSSID = deviceSSID;
        this.deviceType = deviceType;
        this.deviceSubtype = deviceSubtype;
        this.deviceProtocolVersion = deviceProtocolVersion;
    }

    /**
     * Leaves every other field null and both online flags false.
     */
    public Device(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceProtocolVersion() {
        return deviceProtocolVersion;
    }

    public void setDeviceProtocolVersion(String deviceProtocolVersion) {
        this.deviceProtocolVersion = deviceProtocolVersion;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public String getDeviceSubtype() {
        return deviceSubtype;
    }

    public void setDeviceSubtype(String deviceSubtype) {
        this.deviceSubtype = deviceSubtype;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Returns the type with a "0x" prefix when it is exactly two characters, and unchanged
     * otherwise; null or empty passes through. Example: "AC" gives "0xAC", while "0xAC" (length 4)
     * is returned as is, so a value stored by setDeviceType never gets the prefix twice.
     */
    public String getDeviceType0x() {
        if(TextUtils.isEmpty(deviceType)){
            return deviceType;
        }else if(deviceType.length() == 2){
            return "0x"+deviceType;
        }else {
            return deviceType;
        }
    }

    /**
     * Stores a two-character type in its "0x" form, so getDeviceType then returns the prefixed
     * value; longer, shorter, null or empty values are stored unchanged.
     */
    public void setDeviceType(String deviceType) {
        if(!TextUtils.isEmpty(deviceType) && deviceType.length() == 2){
            this.deviceType = "0x"+deviceType;
        }else {
            this.deviceType = deviceType;
        }

    }

    public boolean isLanOnline() {
        return isLanOnline;
    }

    public void setLanOnline(boolean lanOnline) {
        isLanOnline = lanOnline;
    }

    public boolean isWanOnline() {
        return isWanOnline;
    }

    public void setWanOnline(boolean wanOnline) {
        isWanOnline = wanOnline;
    }

    @Override
    public String toString() {
        return "Device{" +
                "deviceDescription='" + deviceDescription + '\'' +
                ", deviceSN='" + deviceSN + '\'' +
                ", deviceID='" + deviceID + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceSSID='" + deviceSSID + '\'' +
                ", deviceType=" + deviceType +
                ", deviceSubtype=" + deviceSubtype +
                ", deviceProtocolVersion=" + deviceProtocolVersion +
                ", isLanOnline=" + isLanOnline +
                ", isWanOnline=" + isWanOnline +
                '}';
    }
}
