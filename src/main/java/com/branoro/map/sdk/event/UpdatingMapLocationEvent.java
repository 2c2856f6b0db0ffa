package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：持续定位的位置更新 (the location JSON a page asked for with startUpdatingLocation)
 */
public class UpdatingMapLocationEvent extends AidlBroadcastEvent implements Parcelable {

    private final String location;

    public UpdatingMapLocationEvent(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(location);
    }

    protected UpdatingMapLocationEvent(Parcel in) {
        eventProcess = in.readString();
        location = in.readString();
    }

    public static final Creator<UpdatingMapLocationEvent> CREATOR = new Creator<UpdatingMapLocationEvent>() {
        @Override
        public UpdatingMapLocationEvent createFromParcel(Parcel in) {
            return new UpdatingMapLocationEvent(in);
        }

        @Override
        public UpdatingMapLocationEvent[] newArray(int size) {
            return new UpdatingMapLocationEvent[size];
        }
    };
}
