/*
 * Links one device serial number to one family ID and records whether that device has been
 * activated, as a Serializable value with plain accessors.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

public class FamilyDevice implements Serializable {

    private String deviceSN;
    private String familyID;
    private boolean isActivated;    //是否已激活

    public FamilyDevice() {
    }

    /**
     * Takes the family ID first and the serial number second, the reverse of the field order;
     * isActivated starts false.
     */
    public FamilyDevice(String familyID, String deviceSN) {
        this.familyID = familyID;
        this.deviceSN = deviceSN;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    @Override
    public String toString() {
        return "FamilyDevice{" +
                "deviceSN='" + deviceSN + '\'' +
                ", familyID='" + familyID + '\'' +
                ", isActivated=" + isActivated +
                '}';
    }
}
