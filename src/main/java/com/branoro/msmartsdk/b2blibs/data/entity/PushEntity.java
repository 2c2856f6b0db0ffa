/*
 * Holds one received push message and turns it into three forms: a ContentValues row whose columns
 * are the FIELD_* constants, an Android Parcel, and a debug string. The row's _id is not stored.
 * getPrimaryKey computes it from the message and the receive time, so the same message received at
 * the same time maps to the same key. The read flag is kept as text and becomes a boolean only in
 * the getter.
 */
package com.branoro.msmartsdk.b2blibs.data.entity;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送消息数据类
 */
public class PushEntity extends BaseEntity {

    /** 主键 */
    public static final String FIELD_PRIMARY_KEY = "_id";

    /** 推送账号对应的 userId */
    public static final String FIELD_USER_ID = "user_id";

    /** 接收到的推送消息内容 */
    public static final String FIELD_MESSAGE = "message";

    /** 接收到消息的时间 */
    public static final String FIELD_RECEIVE_TIME = "receive_time";

    /** 推送类型 */
    public static final String FIELD_PUSH_TYPE = "push_type";

    /** 是否已读 */
    public static final String FIELD_IS_READ = "is_read";

    /** 消息内容 */
    private String mMessage;

    /** 接收到消息的时间 */
    private String mReceiveTime;

    /** 推送账号对应的 userId */
    private String mUserId;

    /** 推送类型 */
    private String mPushType;

    /**
     * Holds the text of a boolean, "true" or "false". It stays null after the no-arg constructor
     * until setIsRead is called.
     */
    private String isRead;

    public PushEntity(String userId, String message, String receiveTime,String pushType,boolean isRead){
        super();
        mReceiveTime = receiveTime;
        mUserId = userId;
        mMessage = message;
        mPushType = pushType;
        this.isRead = String.valueOf(isRead);
    }

    public PushEntity(){
        super();
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case. A null flag, from the no-arg
     * constructor or from a parcel that carried null, therefore reads as false.
     */
    public boolean getIsRead(){
        return Boolean.valueOf(isRead);
    }

    public void setIsRead(boolean isRead){
        this.isRead =String.valueOf(isRead);
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getReceiveTime() {
        return mReceiveTime;
    }

    /**
     * 获取生成的唯一警告 id
     * @return 主键
     */
    public int getPrimaryKey(){
        // Derived from the message's hash followed by the receive time, then hashed again. For
        // example, a hash of 123 and time "100" give "123100".hashCode(). Equal message and time
        // always give the same key. A null message is taken as hash 0, and a null time is
        // joined as "null".
        return String.format("%s%s",mMessage == null ? 0 : mMessage.hashCode(),mReceiveTime).hashCode();
    }

    public void setReceiveTime(String receiveTime) {
        mReceiveTime = receiveTime;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }


    public String getPushType() {
        return mPushType;
    }

    public void setPushType(String pushType) {
        mPushType = pushType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PushEntity{");
        // Prints the computed key, not a stored one, so the printed key changes whenever the
        // message or receive time changes.
        sb.append(" primaryKey='").append(getPrimaryKey()).append('\'').append(" | ");
        sb.append(" mUserId='").append(mUserId).append('\'').append(" | ");
        sb.append(" mMessage='").append(mMessage).append('\'').append(" | ");
        sb.append(" mReceiveTime='").append(mReceiveTime).append('\'').append(" | ");
        sb.append(" mPushType='").append(mPushType).append('\'').append(" | ");
        sb.append(" isRead='").append(isRead).append('\'').append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // The key is written as decimal text, so -42 becomes "-42". It is recomputed on each call,
        // not kept.
        contentValues.put(FIELD_PRIMARY_KEY, String.valueOf(getPrimaryKey()));
        contentValues.put(FIELD_USER_ID, getUserId());
        contentValues.put(FIELD_MESSAGE, getMessage());
        contentValues.put(FIELD_RECEIVE_TIME, getReceiveTime());
        contentValues.put(FIELD_PUSH_TYPE, getPushType());
        // Goes through getIsRead, so a null flag is written as "false" rather than as null.
        contentValues.put(FIELD_IS_READ, String.valueOf(getIsRead()));
        return contentValues;
    }

    @Override
    public PushEntity clone() throws CloneNotSupportedException {
        return (PushEntity) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five string fields in a fixed order, and the Parcel constructor must read them
     * back in that order. The key is left out because the receiving side rebuilds it from the
     * message and time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mReceiveTime);
        dest.writeString(this.mUserId);
        dest.writeString(this.mMessage);
        dest.writeString(this.mPushType);
        dest.writeString(this.isRead);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Swapping any two reads would
     * put, for example, the user id into the receive time.
     */
    protected PushEntity(Parcel in) {
        this.mReceiveTime = in.readString();
        this.mUserId = in.readString();
        this.mMessage = in.readString();
        this.mPushType = in.readString();
        this.isRead = in.readString();
    }

    /**
     * The Android framework uses this creator to rebuild instances and arrays from a Parcel
     * through the protected constructor.
     */
    public static final Parcelable.Creator<PushEntity> CREATOR = new Parcelable.Creator<PushEntity>() {
        @Override
        public PushEntity createFromParcel(Parcel source) {
            return new PushEntity(source);
        }

        @Override
        public PushEntity[] newArray(int size) {
            return new PushEntity[size];
        }
    };
}
