package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * The result of a VPN start an H5 page asked for (told to the H5 processes).
 */
public class VPNResultEvent extends AidlBroadcastEvent implements Parcelable {

    private String result;

    public VPNResultEvent() {
    }

    public VPNResultEvent(String result) {
        this.result = result;
    }

    protected VPNResultEvent(Parcel in) {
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

    public static final Creator<VPNResultEvent> CREATOR = new Creator<VPNResultEvent>() {
        @Override
        public VPNResultEvent createFromParcel(Parcel in) {
            return new VPNResultEvent(in);
        }

        @Override
        public VPNResultEvent[] newArray(int size) {
            return new VPNResultEvent[size];
        }
    };
}
