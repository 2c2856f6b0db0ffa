/*
 * Holds the account and device identity bound to the SDK and passes it between Android components
 * as a Parcelable. A bean is built in one of three ways: from a device id plus a Bundle keyed by
 * the SLKConst.account constants, from four explicit strings, or from a Parcel. Equality and
 * hashing depend only on userId and deviceId. writeToParcel and the Parcel constructor must read
 * and write the fields in the same order.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc: 绑定账号信息bean
 */
public class SLKBindInfoBean implements Parcelable, Cloneable {


    /**
     * 当前SDK绑定的账号
     */
    public String account;

    /**
     * 账号ID
     */
    public String userId;

    /**
     * 账号名称
     */
    public String userName;

    /**
     * 设备ID
     */
    public String deviceId;


    /**
     * 初始化账号绑定信息bean对象
     *
     * @param deviceId  设备id
     * @param bundle    bundle数据
     */
    public SLKBindInfoBean(String deviceId, Bundle bundle) {
        // Bundle.getString returns null for an absent key, so any missing key leaves that field
        // null. The deviceId comes from the argument, never from the bundle. A null bundle fails
        // here with a NullPointerException.
        this.account = bundle.getString(SLKConst.account.KEY_USER_ACCOUNT);
        this.deviceId = deviceId;
        this.userId = bundle.getString(SLKConst.account.KEY_USER_ID);
        this.userName = bundle.getString(SLKConst.account.KEY_USER_NAME);
    }


    /**
     * 初始化账号绑定信息bean对象
     *
     * @param account   当前SDK绑定的账号
     * @param deviceId  设备id
     * @param userId    当前SDK绑定的账号ID
     * @param userName  当前SDK绑定的账号名称
     */
    public SLKBindInfoBean(String account, String deviceId, String userId, String userName) {
        this.account = account;
        this.deviceId = deviceId;
        this.userId = userId;
        this.userName = userName;
    }


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * 获取设备Id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设置设备id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SLKBindInfoBean{");
        sb.append(" account='").append(this.account).append("'").append(" | ");
        sb.append(" userId='").append(this.userId).append("'").append(" | ");
        sb.append(" userName='").append(this.userName).append("'").append(" | ");
        sb.append(" deviceId='").append(this.deviceId).append("'").append(" | ");
        // Appends Object.toString, which includes the identity hash. Two beans that are equal by
        // userId and deviceId therefore still print differently.
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass, not instanceof, means an instance of a subclass never equals a base
        // instance, even with the same ids.
        if (o == null || getClass() != o.getClass()) return false;

        SLKBindInfoBean that = (SLKBindInfoBean) o;

        // Equality uses only userId and deviceId, so account and userName may differ between equal
        // beans. A null userId or deviceId equals only another null.
        return (userId != null ? userId.equals(that.userId) : that.userId == null)
                && (deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null);
    }

    @Override
    public int hashCode() {
        // This hashes the same two fields as equals, so equal beans hash alike. A null userId or
        // deviceId hashes as 0.
        int result = userId != null ? userId.hashCode() : 0;
        // Worked example: if both ids are null the result is 0. If only userId is set, the result
        // is 31 times its hash. setUserId and setDeviceId change this value, so don't change those
        // ids while the bean is a key in a hash-based collection.
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        return result;
    }

    @Override
    protected SLKBindInfoBean clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly. The copy shares the same String objects, and
        // Strings cannot change in place. Being protected, clone is callable only from this
        // package or from subclasses.
        return (SLKBindInfoBean) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is userId, userName, account, deviceId, which is not the order the
        // fields are declared in. The Parcel constructor reads in this exact order, so a change to
        // one must be mirrored in the other, or values land in the wrong fields.
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.account);
        dest.writeString(this.deviceId);
    }

    protected SLKBindInfoBean(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.account = in.readString();
        this.deviceId = in.readString();
    }

    /**
     * Android rebuilds beans from a Parcel through this CREATOR. createFromParcel delegates to the
     * protected Parcel constructor, and newArray supplies typed arrays for parcelled lists.
     */
    public static final Parcelable.Creator<SLKBindInfoBean> CREATOR = new Parcelable.Creator<SLKBindInfoBean>() {
        @Override
        public SLKBindInfoBean createFromParcel(Parcel source) {
            return new SLKBindInfoBean(source);
        }

        @Override
        public SLKBindInfoBean[] newArray(int size) {
            return new SLKBindInfoBean[size];
        }
    };
}
