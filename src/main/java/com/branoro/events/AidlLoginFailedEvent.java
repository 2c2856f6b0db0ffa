package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * A login failed (told to the H5 processes).
 */
public class AidlLoginFailedEvent extends AidlBroadcastEvent implements Parcelable {


    public AidlLoginFailedEvent() {
    }

    protected AidlLoginFailedEvent(Parcel in) {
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

    public static final Creator<AidlLoginFailedEvent> CREATOR = new Creator<AidlLoginFailedEvent>() {
        @Override
        public AidlLoginFailedEvent createFromParcel(Parcel in) {
            return new AidlLoginFailedEvent(in);
        }

        @Override
        public AidlLoginFailedEvent[] newArray(int size) {
            return new AidlLoginFailedEvent[size];
        }
    };
}
