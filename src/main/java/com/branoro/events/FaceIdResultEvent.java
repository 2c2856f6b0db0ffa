package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * The result of a face check an H5 page asked for (told to the H5 processes).
 */
public class FaceIdResultEvent extends AidlBroadcastEvent implements Parcelable {

    private String result;

    public FaceIdResultEvent() {
    }

    public FaceIdResultEvent(String result) {
        this.result = result;
    }

    protected FaceIdResultEvent(Parcel in) {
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

    public static final Creator<FaceIdResultEvent> CREATOR = new Creator<FaceIdResultEvent>() {
        @Override
        public FaceIdResultEvent createFromParcel(Parcel in) {
            return new FaceIdResultEvent(in);
        }

        @Override
        public FaceIdResultEvent[] newArray(int size) {
            return new FaceIdResultEvent[size];
        }
    };
}
