/*
 * Parcelable broadcast event carrying a success flag and a result string alongside the inherited
 * eventProcess. The parcel holds eventProcess, then result, then the flag as one byte. The
 * constructor that takes a parcel and readFromParcel both read in that same order, so all three
 * methods must change together.
 */
package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

public class WxInvoiceEvent extends AidlBroadcastEvent implements Parcelable {
    private boolean sucess;
    private String result;

    public WxInvoiceEvent(boolean sucess, String result) {
        this.sucess = sucess;
        this.result = result;
    }

    public boolean isSucess() {
        return sucess;
    }

    public void setSucess(boolean sucess) {
        this.sucess = sucess;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * The flag travels as a byte: true is written as 1, and any nonzero byte reads back as true.
     */
    protected WxInvoiceEvent(Parcel in) {
        eventProcess = in.readString();
        result = in.readString();
        sucess = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventProcess);
        dest.writeString(result);
        dest.writeByte((byte) (sucess ? 1 : 0));
    }

    /**
     * Repeats the parcel constructor's read order so that an existing instance can be refilled
     * from a parcel.
     */
    public void readFromParcel(Parcel in) {
        eventProcess = in.readString();
        result = in.readString();
        sucess = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances that were sent as
     * parcels.
     */
    public static final Parcelable.Creator<WxInvoiceEvent> CREATOR = new Parcelable.Creator<WxInvoiceEvent>() {
        public WxInvoiceEvent createFromParcel(Parcel in) {
            return new WxInvoiceEvent(in);
        }

        public WxInvoiceEvent[] newArray(int size) {
            return new WxInvoiceEvent[size];
        }
    };
}
