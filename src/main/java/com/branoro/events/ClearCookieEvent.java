/*
 * Parcelable broadcast event that adds no fields of its own beyond the inherited eventProcess
 * string. Writing delegates to the superclass, and reading restores only eventProcess, so both
 * sides must keep the same single-string layout.
 */
package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

public class ClearCookieEvent extends AidlBroadcastEvent implements Parcelable {
    public ClearCookieEvent() {
    }

    /**
     * Reads back only eventProcess, so this must stay in step with what super.writeToParcel
     * writes.
     */
    public void readFromParcel(Parcel in){
        eventProcess = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Adds nothing to the parcel beyond what the superclass writes.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Android rebuilds parcelled instances through a public static field named exactly CREATOR.
     */
    public static final Parcelable.Creator<ClearCookieEvent> CREATOR = new Parcelable.Creator<ClearCookieEvent>() {
        public ClearCookieEvent createFromParcel(Parcel source) {
            return new ClearCookieEvent(source);
        }

        public ClearCookieEvent[] newArray(int size) {
            return new ClearCookieEvent[size];
        }
    };

    /**
     * Used by CREATOR to restore the object from a received parcel.
     */
    protected ClearCookieEvent(Parcel in) {
        readFromParcel(in);
    }
}
