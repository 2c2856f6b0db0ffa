/*
 * Describes a gateway: its id, name, owning family id, defence and online flags, and sub-device
 * count, each with a getter and setter. Identity rests on the gateway id alone, so equals and
 * hashCode ignore every other field. The bean can be copied with clone or passed between Android
 * components as a Parcel.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网关对象
 */
public class GWBean implements Parcelable,Cloneable{

    private static final String TAG = GWBean.class.getSimpleName();

    private String mGatewayId;

    private String mGatewayName;

    private String mFamilyId;

    private boolean isDefending;

    private boolean isOnline;

    private int mSubDeviceCount;

    public GWBean(String gatewayId, String gatewayName, String familyId, boolean isDefending, int subDeviceCount,boolean isOnline) {
        mGatewayId = gatewayId;
        mGatewayName = gatewayName;
        mFamilyId = familyId;
        this.isDefending = isDefending;
        this.mSubDeviceCount = subDeviceCount;
        this.isOnline = isOnline;
    }

    public GWBean() {
    }

    public String getGatewayId() {
        return mGatewayId;
    }

    public void setGatewayId(String gatewayId) {
        mGatewayId = gatewayId;
    }

    public String getGatewayName() {
        return mGatewayName;
    }

    public void setGatewayName(String gatewayName) {
        mGatewayName = gatewayName;
    }

    public String getFamilyId() {
        return mFamilyId;
    }

    public void setFamilyId(String familyId) {
        mFamilyId = familyId;
    }

    public boolean isDefending() {
        return isDefending;
    }

    public void setDefending(boolean defending) {
        isDefending = defending;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public int getSubDeviceCount() {
        return mSubDeviceCount;
    }

    public void setSubDeviceCount(int subDeviceCount) {
        mSubDeviceCount = subDeviceCount;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GWBean{");
        sb.append(" mGatewayId='").append(mGatewayId).append('\'').append(" | ");
        sb.append(" mGatewayName='").append(mGatewayName).append('\'').append(" | ");
        sb.append(" mFamilyId='").append(mFamilyId).append('\'').append(" | ");
        sb.append(" isDefending=").append(isDefending).append(" | ");
        sb.append(" mSubDeviceCount=").append(mSubDeviceCount).append(" | ");
        sb.append(" isOnline=").append(isOnline).append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Two beans with the same gateway id are equal even when name, flags or count differ, so a
     * HashSet keeps only the first one added. Two beans whose ids are both null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GWBean gwBean = (GWBean) o;

        return mGatewayId != null ? mGatewayId.equals(gwBean.mGatewayId) : gwBean.mGatewayId == null;
    }

    /**
     * Kept in step with equals: a null id hashes to 0, and any other id gives the id string's own
     * hash.
     */
    @Override
    public int hashCode() {
        return mGatewayId != null ? mGatewayId.hashCode() : 0;
    }

    /**
     * Object.clone makes a field-by-field copy. The fields are strings, booleans and an int, so
     * changing the copy through its setters leaves the source unchanged. Because the method is
     * protected, only this package and subclasses can call it.
     */
    @Override
    protected GWBean clone() throws CloneNotSupportedException {
        return (GWBean) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean travels as one byte, 1 for true and 0 for false. The write order (id, name,
     * family id, defending, count, online) must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mGatewayId);
        dest.writeString(this.mGatewayName);
        dest.writeString(this.mFamilyId);
        dest.writeByte(this.isDefending ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mSubDeviceCount);
        dest.writeByte(!this.isOnline ? (byte) 0 : (byte) 1);
    }

    protected GWBean(Parcel in) {
        this.mGatewayId = in.readString();
        this.mGatewayName = in.readString();
        this.mFamilyId = in.readString();
        // Any non-zero byte reads as true.
        this.isDefending = in.readByte() != 0;
        this.mSubDeviceCount = in.readInt();
        this.isOnline = in.readByte() != 0;
    }

    /**
     * Android rebuilds beans and arrays through this creator.
     */
    public static final Parcelable.Creator<GWBean> CREATOR = new Parcelable.Creator<GWBean>() {
        @Override
        public GWBean createFromParcel(Parcel source) {
            return new GWBean(source);
        }

        @Override
        public GWBean[] newArray(int size) {
            return new GWBean[size];
        }
    };
}
