package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 功能描述：平台用户 <br>
 * The user the platform login answers (PwdLogin.userInfo), kept in the user table so the last
 * one can be offered again. extras is a JSON text read with getExtras(Class).
 */
@DatabaseTable(tableName = "UserTable")
public class MapUserInfo implements Parcelable {

    @DatabaseField(id = true)
    private String uid;
    @DatabaseField
    private String username;
    @DatabaseField
    private String name;
    @DatabaseField
    private String sex;
    @SerializedName("mail")
    @DatabaseField
    private String email;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String deptName;
    @DatabaseField
    private String fullDeptName;
    @DatabaseField
    private String address;
    @DatabaseField
    private String positionName;
    @DatabaseField
    private String extras;
    @DatabaseField
    private long lastLoginTime;

    /** The caller's cache of what it looked up for this user (the org record); not stored or sent. */
    public transient Object arg;

    public MapUserInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getFullDeptName() {
        return fullDeptName;
    }

    public String getAddress() {
        return address;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /** The extras JSON read as the given class; an empty object when there are none. */
    public <T> T getExtras(Class<T> clazz) {
        return new Gson().fromJson(TextUtils.isEmpty(extras) ? "{}" : extras, clazz);
    }

    /** What the extras JSON holds. */
    public static class UserExtras {
        private String positionName;
        @SerializedName("employeenumber")
        private String employeeNumber;

        public String getPositionName() {
            return positionName;
        }

        public String getEmployeeNumber() {
            return employeeNumber;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(deptName);
        dest.writeString(fullDeptName);
        dest.writeString(address);
        dest.writeString(positionName);
        dest.writeString(extras);
        dest.writeLong(lastLoginTime);
    }

    protected MapUserInfo(Parcel in) {
        uid = in.readString();
        username = in.readString();
        name = in.readString();
        sex = in.readString();
        email = in.readString();
        mobile = in.readString();
        deptName = in.readString();
        fullDeptName = in.readString();
        address = in.readString();
        positionName = in.readString();
        extras = in.readString();
        lastLoginTime = in.readLong();
    }

    public static final Creator<MapUserInfo> CREATOR = new Creator<MapUserInfo>() {
        @Override
        public MapUserInfo createFromParcel(Parcel in) {
            return new MapUserInfo(in);
        }

        @Override
        public MapUserInfo[] newArray(int size) {
            return new MapUserInfo[size];
        }
    };
}
