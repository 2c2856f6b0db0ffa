/*
 * Adds a category and optional tips to ModuleInfo and makes the result Parcelable. writeToParcel
 * and the Parcel constructor must handle fields in the same order: superclass data first, then
 * category, then tips.
 */
package com.branoro.rest.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.model.ModuleInfo;

public class ModuleHeader extends ModuleInfo implements Parcelable {


    public String category;
    public String tips;

    /**
     * tips stays null when only a category is given.
     */
    public ModuleHeader(String category) {
        this.category = category;
    }

    public ModuleHeader(String category, String tips) {
        this.category = category;
        this.tips = tips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first. Reading in any other order than the Parcel constructor uses
        // would shift every later field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.category);
        dest.writeString(this.tips);
    }

    protected ModuleHeader(Parcel in) {
        super(in);
        this.category = in.readString();
        this.tips = in.readString();
    }

    /**
     * Parcelable rebuilds instances through this static CREATOR, which uses the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ModuleHeader> CREATOR = new Parcelable.Creator<ModuleHeader>() {
        @Override
        public ModuleHeader createFromParcel(Parcel source) {
            return new ModuleHeader(source);
        }

        @Override
        public ModuleHeader[] newArray(int size) {
            return new ModuleHeader[size];
        }
    };
}
