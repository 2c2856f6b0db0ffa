/*
 * Describes one device: its serial number, id, name, hotspot SSID, type and subtype, plus four
 * status flags. A bean is filled from a Bundle keyed by the SLKConst.device constants, from
 * explicit arguments, or from a Parcel. Identity rests on the serial number alone, because equals
 * and hashCode look only at mDeviceSN, so two beans with the same SN are equal even when other
 * fields differ. Parceling writes the six strings and then the four flags, and reading must follow
 * that same order.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc 设备实体bean对象
 */
public class SLKDeviceBean implements Parcelable, Cloneable {

    /**
     * 设备的SN
     */
    private String mDeviceSN;

    /**
     * 设备ID
     */
    private String mDeviceID;

    /**
     * 设备名称
     */
    private String mDeviceName;

    /**
     * 设备AP热点的SSID
     */
    private String mDeviceSSID;

    /**
     * 主设备类型
     */
    private String mDeviceType;

    /**
     * 次设备类型
     */
    private String mDeviceSubtype;

    /**
     * 设备上/下线状态，true:上线，false：不在线
     */
    private boolean isOnline;

    /**
     * 设置设备激活状态。true：已激活，false：未激活
     */
    private boolean isActivated;

    /**
     * 设备是否已经被当前账号添加过，true：已经添加过，false：未添加过
     */
    private boolean isAdded;

    /**
     * 设备是否是被当前账号拥有。true表示设备被该账号拥有，否则反之。
     */
    private boolean isOwner;


    /**
     * 通过bundle数据构造设备信息bean对象
     *
     * @param bundle bundle数据
     */
    public SLKDeviceBean(Bundle bundle) {

        // Each string key absent from the bundle leaves its field null. A null bundle throws a
        // NullPointerException on this first read.
        mDeviceName = bundle.getString(SLKConst.device.KEY_DEVICE_NAME);
        mDeviceID   = bundle.getString(SLKConst.device.KEY_DEVICE_ID);
        mDeviceType = bundle.getString(SLKConst.device.KEY_DEVICE_TYPE);
        mDeviceSubtype = bundle.getString(SLKConst.device.KEY_DEVICE_SUB_TYPE);
        mDeviceSSID = bundle.getString(SLKConst.device.KEY_DEVICE_SSID);
        mDeviceSN = bundle.getString(SLKConst.device.KEY_DEVICE_SN);

        // Bundle.getBoolean returns false when a key is absent or holds a non-boolean value. A
        // bundle without these flags therefore yields a device that is offline, not activated, not
        // added and not owned.
        isAdded     = bundle.getBoolean(SLKConst.device.KEY_DEVICE_IS_ADDED);
        isActivated = bundle.getBoolean(SLKConst.device.KEY_DEVICE_IS_ACTIVATED);
        isOnline    = bundle.getBoolean(SLKConst.device.KEY_DEVICE_IS_ONLINE);
        isOwner     = bundle.getBoolean(SLKConst.device.KEY_DEVICE_IS_OWNER);

    }

    /**
     * 初始化
     *
     * @param deviceSN      设备SN
     * @param deviceID      设备Id
     * @param deviceName    设备名称
     * @param deviceSSID    设备SSID
     * @param deviceType    设备主类型
     * @param deviceSubtype 设备次类型
     * @param isOnline      设备在线状态
     * @param isActivated   设备激活状态
     * @param isAdded       是否已经绑定过
     * @param isOwner       是否设备拥有者
     */
    public SLKDeviceBean(String deviceSN, String deviceID, String deviceName, String deviceSSID, String deviceType, String deviceSubtype, boolean isOnline, boolean isActivated, boolean isAdded, boolean isOwner) {
        mDeviceSN = deviceSN;
        mDeviceID = deviceID;
        mDeviceName = deviceName;
        mDeviceSSID = deviceSSID;
        mDeviceType = deviceType;
        mDeviceSubtype = deviceSubtype;
        this.isOnline = isOnline;
        this.isActivated = isActivated;
        this.isAdded = isAdded;
        this.isOwner = isOwner;
    }

    public String getDeviceSN() {
        return mDeviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        mDeviceSN = deviceSN;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceSSID() {
        return mDeviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        mDeviceSSID = deviceSSID;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getDeviceSubtype() {
        return mDeviceSubtype;
    }

    public void setDeviceSubtype(String deviceSubtype) {
        mDeviceSubtype = deviceSubtype;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SLKDeviceBean that = (SLKDeviceBean) o;

        // The double negation returns true when both serial numbers are null or both are equal
        // strings. For example, "A" vs "A" gives true, while null vs "A" gives false.
        return !(mDeviceSN != null ? !mDeviceSN.equals(that.mDeviceSN) : that.mDeviceSN != null);

    }


    @Override
    public int hashCode() {
        // This matches equals, and a null SN hashes as 0. setDeviceSN changes this value, so don't
        // change the SN while the bean sits in a hash-based collection.
        return mDeviceSN != null ? mDeviceSN.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SLKDeviceBean{");
        sb.append(" mDeviceSN='").append(mDeviceSN).append("'").append(" | ");
        sb.append(" mDeviceID='").append(mDeviceID).append("'").append(" | ");
        sb.append(" mDeviceName='").append(mDeviceName).append("'").append(" | ");
        sb.append(" mDeviceSSID='").append(mDeviceSSID).append("'").append(" | ");
        sb.append(" mDeviceType='").append(mDeviceType).append("'").append(" | ");
        sb.append(" mDeviceSubtype='").append(mDeviceSubtype).append("'").append(" | ");
        sb.append(" isOnline=").append(isOnline).append(" | ");
        sb.append(" isActivated=").append(isActivated).append(" | ");
        sb.append(" isAdded=").append(isAdded).append(" | ");
        sb.append(" isOwner='").append(isOwner).append("'").append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public SLKDeviceBean clone() throws CloneNotSupportedException {
        // This is a shallow copy. All fields are Strings or primitives, so the copy shares no
        // mutable state with the original.
        return (SLKDeviceBean) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDeviceSN);
        dest.writeString(this.mDeviceID);
        dest.writeString(this.mDeviceName);
        dest.writeString(this.mDeviceSSID);
        dest.writeString(this.mDeviceType);
        dest.writeString(this.mDeviceSubtype);
        // Each flag is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(isOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(isActivated ? (byte) 1 : (byte) 0);
        dest.writeByte(isAdded ? (byte) 1 : (byte) 0);
        dest.writeByte(isOwner ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads six strings, then four bytes, in the exact order writeToParcel writes them. Reordering
     * either side shifts values into the wrong fields.
     */
    protected SLKDeviceBean(Parcel in) {
        this.mDeviceSN = in.readString();
        this.mDeviceID = in.readString();
        this.mDeviceName = in.readString();
        this.mDeviceSSID = in.readString();
        this.mDeviceType = in.readString();
        this.mDeviceSubtype = in.readString();
        this.isOnline = in.readByte() != 0;
        this.isActivated = in.readByte() != 0;
        this.isAdded = in.readByte() != 0;
        this.isOwner = in.readByte() != 0;
    }

    /**
     * Android uses this CREATOR to rebuild beans from a Parcel. It delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<SLKDeviceBean> CREATOR = new Parcelable.Creator<SLKDeviceBean>() {
        @Override
        public SLKDeviceBean createFromParcel(Parcel source) {
            return new SLKDeviceBean(source);
        }

        @Override
        public SLKDeviceBean[] newArray(int size) {
            return new SLKDeviceBean[size];
        }
    };
}
