package com.branoro.type;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the wallet pays: a lucky-money packet, an e-card charge or another H5 payment. Handed
 * across the H5 process's AIDL interface IWallet.
 */
public enum PayChannelType implements Parcelable {
    LM, Ecard, OTHER;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<PayChannelType> CREATOR = new Creator<PayChannelType>() {
        @Override
        public PayChannelType createFromParcel(Parcel source) {
            return values()[source.readInt()];
        }

        @Override
        public PayChannelType[] newArray(int size) {
            return new PayChannelType[size];
        }
    };
}
