package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * The result of a WeChat payment (told to the H5 processes).
 */
public class AidlWXPayResultEvent extends AidlBroadcastEvent implements Parcelable {

    private String result;

    public AidlWXPayResultEvent() {
    }

    public AidlWXPayResultEvent(String result) {
        this.result = result;
    }

    protected AidlWXPayResultEvent(Parcel in) {
        eventProcess = in.readString();
        result = in.readString();
    }

    public String getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(result);
    }

    public static final Creator<AidlWXPayResultEvent> CREATOR = new Creator<AidlWXPayResultEvent>() {
        @Override
        public AidlWXPayResultEvent createFromParcel(Parcel in) {
            return new AidlWXPayResultEvent(in);
        }

        @Override
        public AidlWXPayResultEvent[] newArray(int size) {
            return new AidlWXPayResultEvent[size];
        }
    };
}
