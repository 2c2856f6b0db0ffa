/*
 * Holds one device's serial number, id, name, SSID, type, subtype, family id and its added,
 * activated and online flags. It is built either from explicit arguments or from a Bundle read
 * with the key strings declared at the top, and exposes each attribute through getters and
 * setters. Equality and hash code depend only on the serial number, so two beans with the same SN
 * match in collections even if other fields differ. clone() gives a shallow field-by-field copy.
 */
package com.branoro.msmartsdk.h5;

import android.os.Bundle;

import java.io.Serializable;

public class SLKDeviceBean implements Serializable, Cloneable {
    // keys
    String KEY_DATA = "data";
    /**
     * These keys are instance fields, not static constants, so they are serialized with each bean;
     * the Bundle constructor can read them because field initializers run before the constructor
     * body.
     */
    String DEVICE_ID = "deviceID";
    String DEVICE_TYPE = "deviceType";
    String DEVICE_NAME = "deviceName";
    String DEVICE_SUB_TYPE = "deviceSubType";

    String DEVICE_SSID = "deviceSSID";
    String DEVICE_SN = "SN";
    String DEVICE_ADDED = "isAdded";
    String DEVICE_ACTIVED = "isActivated";
    String DEVICE_ONLINE = "isOnline";
    String DEVICE_FAMILY_ID = "familyId";

    /**
     * Parameters run SN, id, name, SSID, type, subtype, then online, family id, activated, added;
     * the booleans are separated by familyId, so mind the order when calling.
     */
    public SLKDeviceBean(String deviceSN, String deviceID, String deviceName, String deviceSSID,
            String deviceType, String deviceSubtype, boolean isOnline, String familyId,
            boolean isActivated, boolean isAdded) {
        super();
        this.mDeviceSN = deviceSN;
        this.mDeviceID = deviceID;
        this.mDeviceName = deviceName;
        this.mDeviceSSID = deviceSSID;
        this.mDeviceType = deviceType;
        this.mDeviceSubtype = deviceSubtype;
        this.isOnline = isOnline;
        this.mFamilyId = familyId;      
        this.isActivated = isActivated;
        this.isAdded = isAdded;
        
    }

    private String mDeviceName;
    private String mDeviceID;
    private String mDeviceType;
    private String mDeviceSubtype;
    private String mDeviceSSID;
    private String mDeviceSN;
    private boolean isAdded;
    private boolean isActivated;
    private boolean isOnline;
    private String mFamilyId;

    /**
     * Missing string keys leave fields null and missing boolean keys give false, as Bundle's
     * getters default.
     */
    public SLKDeviceBean(Bundle device) {
        this.mDeviceName = device.getString(DEVICE_NAME);
        this.mDeviceID = device.getString(DEVICE_ID);
        this.mDeviceType = device.getString(DEVICE_TYPE);
        this.mDeviceSubtype = device.getString(DEVICE_SUB_TYPE);
        this.mDeviceSSID = device.getString(DEVICE_SSID);
        this.mDeviceSN = device.getString(DEVICE_SN);
        this.isAdded = device.getBoolean(DEVICE_ADDED);
        this.isActivated = device.getBoolean(DEVICE_ACTIVED);
        this.isOnline = device.getBoolean(DEVICE_ONLINE);
        this.mFamilyId = device.getString(DEVICE_FAMILY_ID);
    }

    public String getDeviceSN() {
        return mDeviceSN;
    }

    /**
     * Changing the SN changes equals and hashCode, so avoid it while the bean is stored in a
     * hash-based collection.
     */
    public void setDeviceSN(String mDeviceSN) {
        this.mDeviceSN = mDeviceSN;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    /**
     * @param mDeviceID the mDeviceID to set
     */
    public void setDeviceID(String mDeviceID) {
        this.mDeviceID = mDeviceID;
    }

    /**
     * @return the mDeviceName
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * @param mDeviceName the mDeviceName to set
     */
    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    /**
     * @return the mDeviceSSID
     */
    public String getDeviceSSID() {
        return mDeviceSSID;
    }

    /**
     * @param mDeviceSSID the mDeviceSSID to set
     */
    public void setDeviceSSID(String mDeviceSSID) {
        this.mDeviceSSID = mDeviceSSID;
    }

    /**
     * @return the mDeviceType
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * @param mDeviceType the mDeviceType to set
     */
    public void setDeviceType(String mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    /**
     * @return the mDeviceSubtype
     */
    public String getDeviceSubtype() {
        return mDeviceSubtype;
    }

    /**
     * @param mDeviceSubtype the mDeviceSubtype to set
     */
    public void setDeviceSubtype(String mDeviceSubtype) {
        this.mDeviceSubtype = mDeviceSubtype;
    }

    /**
     * @return the isOnline
     */
    public boolean isOnline() {
        return isOnline;
    }

    /**
     * @param isOnline the isOnline to set
     */
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * @return the mFamilyId
     */
    public String getFamilyId() {
        return mFamilyId;
    }

    /**
     * @param mFamilyId the mFamilyId to set
     */
    public void setFamilyId(String mFamilyId) {
        this.mFamilyId = mFamilyId;
    }





    /**
     * @return the isActivated
     */
    public boolean isActivated() {
        return isActivated;
    }

    /**
     * @param isActivated the isActivated to set
     */
    public void setActivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

    /**
     * @return the isAdded
     */
    public boolean isAdded() {
        return isAdded;
    }

    /**
     * @param isAdded the isAdded to set
     */
    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Only mDeviceSN is compared: two beans with SN "A" are equal whatever their names, and
        // two with null SN are also equal.
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        SLKDeviceBean deviceBean = (SLKDeviceBean)obj;
        if(mDeviceSN != null)
            return mDeviceSN.equals(deviceBean.mDeviceSN);
        else
            if(deviceBean.mDeviceSN != null)
                return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null SN hashes to 0, otherwise the SN string's hash is used.
        int result = 0;
        if(mDeviceSN != null)
            result = mDeviceSN.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SLKDeviceBean{");
        sb.append(" mDeviceSN='").append(mDeviceSN).append('\'');
        sb.append(" | ");
        sb.append(" mDeviceID='").append(mDeviceID).append('\'');
        sb.append(" | ");
        sb.append(" mDeviceName='").append(mDeviceName).append('\'');
        sb.append(" | ");
        sb.append(" mDeviceSSID='").append(mDeviceSSID).append('\'');
        sb.append(" | ");
        sb.append(" mDeviceType='").append(mDeviceType).append('\'');
        sb.append(" | ");
        sb.append(" mDeviceSubtype='").append(mDeviceSubtype).append('\'');
        sb.append(" | ");
        sb.append(" isOnline=").append(isOnline);        
        sb.append(" | ");
        sb.append(" mFamilyId='").append(mFamilyId).append('\'');
        sb.append(" | ");
        sb.append(" isActivated=").append(isActivated);
        sb.append(" | ");
        sb.append(" isAdded=").append(isAdded);
        sb.append(" | ");
        // The Object identity string tells apart beans whose fields are all equal.
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public SLKDeviceBean clone() throws CloneNotSupportedException {
        // Object.clone copies each field, so the clone shares the same String instances; the
        // exception is not thrown here because the class implements Cloneable.
        return (SLKDeviceBean)super.clone();
    }
}
