package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：平台登录的结果 (posted sticky; handed to H5 processes through the AIDL callback)
 */
public class LoginEvent extends AidlBroadcastEvent implements Parcelable {

    private MdEvent.Status status;
    private String msg;
    private int errorCode;

    public LoginEvent(MdEvent.Status status) {
        this.status = status;
    }

    public LoginEvent(MdEvent.Status status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public MdEvent.Status getStatus() {
        return status;
    }

    public MdEvent.Status getState() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(status == null ? null : status.name());
        dest.writeString(msg);
        dest.writeInt(errorCode);
    }

    protected LoginEvent(Parcel in) {
        eventProcess = in.readString();
        String name = in.readString();
        status = name == null ? null : MdEvent.Status.valueOf(name);
        msg = in.readString();
        errorCode = in.readInt();
    }

    public static final Creator<LoginEvent> CREATOR = new Creator<LoginEvent>() {
        @Override
        public LoginEvent createFromParcel(Parcel in) {
            return new LoginEvent(in);
        }

        @Override
        public LoginEvent[] newArray(int size) {
            return new LoginEvent[size];
        }
    };
}
