package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * A file an H5 page asked for is ready: its path (told to the H5 processes).
 */
public class AidlFileCallBackEvent extends AidlBroadcastEvent implements Parcelable {

    private String path;

    public AidlFileCallBackEvent() {
    }

    public AidlFileCallBackEvent(String path) {
        this.path = path;
    }

    protected AidlFileCallBackEvent(Parcel in) {
        eventProcess = in.readString();
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
    }

    public static final Creator<AidlFileCallBackEvent> CREATOR = new Creator<AidlFileCallBackEvent>() {
        @Override
        public AidlFileCallBackEvent createFromParcel(Parcel in) {
            return new AidlFileCallBackEvent(in);
        }

        @Override
        public AidlFileCallBackEvent[] newArray(int size) {
            return new AidlFileCallBackEvent[size];
        }
    };
}
