package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * The account was logged in elsewhere (told to the H5 processes).
 */
public class AidlKickedEvent extends AidlBroadcastEvent implements Parcelable {


    public AidlKickedEvent() {
    }

    protected AidlKickedEvent(Parcel in) {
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

    public static final Creator<AidlKickedEvent> CREATOR = new Creator<AidlKickedEvent>() {
        @Override
        public AidlKickedEvent createFromParcel(Parcel in) {
            return new AidlKickedEvent(in);
        }

        @Override
        public AidlKickedEvent[] newArray(int size) {
            return new AidlKickedEvent[size];
        }
    };
}
