/*
 * Business type option that can pass between Android components as a Parcelable. writeToParcel
 * writes the id, then the name, then the default flag as one byte. The Parcel constructor reads
 * them back in that same order, so both must change together or the fields shift.
 */
package com.framework.template.model.init;

import android.os.Parcel;
import android.os.Parcelable;

public class InitDataP implements InitData, Parcelable {

    public String busiTypeId;
    public String busiTypeName;
    public boolean isDefault;

    public InitDataP() {
    }

    protected InitDataP(Parcel in) {
        busiTypeId = in.readString();
        busiTypeName = in.readString();
        isDefault = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild instances, including arrays of them, from a Parcel.
     */
    public static final Creator<InitDataP> CREATOR = new Creator<InitDataP>() {
        @Override
        public InitDataP createFromParcel(Parcel in) {
            return new InitDataP(in);
        }

        @Override
        public InitDataP[] newArray(int size) {
            return new InitDataP[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busiTypeId);
        dest.writeString(busiTypeName);
        // Stored as byte 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

}
