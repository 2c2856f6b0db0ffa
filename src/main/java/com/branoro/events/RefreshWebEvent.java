package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * The H5 pages are to load again (in every process).
 */
public class RefreshWebEvent extends AidlBroadcastEvent implements Parcelable {


    public RefreshWebEvent() {
    }

    protected RefreshWebEvent(Parcel in) {
        eventProcess = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<RefreshWebEvent> CREATOR = new Creator<RefreshWebEvent>() {
        @Override
        public RefreshWebEvent createFromParcel(Parcel in) {
            return new RefreshWebEvent(in);
        }

        @Override
        public RefreshWebEvent[] newArray(int size) {
            return new RefreshWebEvent[size];
        }
    };
}
