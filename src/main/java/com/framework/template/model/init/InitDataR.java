/*
 * Parcelable wrapper around a list of user score items. writeToParcel writes the list with
 * writeTypedList, and the Parcel constructor rebuilds it through UserScoreItem.CREATOR, so the
 * element type's own parcel code decides what each item holds.
 */
package com.framework.template.model.init;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.template.model.score.UserScoreItem;

import java.util.List;

public class InitDataR implements InitData, Parcelable {

    public List<UserScoreItem> userScoreItems;


    public InitDataR() {
    }


    protected InitDataR(Parcel in) {
        userScoreItems = in.createTypedArrayList(UserScoreItem.CREATOR);
    }

    /**
     * Lets Android recreate an InitDataR, or an array of them, from a Parcel.
     */
    public static final Creator<InitDataR> CREATOR = new Creator<InitDataR>() {
        @Override
        public InitDataR createFromParcel(Parcel in) {
            return new InitDataR(in);
        }

        @Override
        public InitDataR[] newArray(int size) {
            return new InitDataR[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(userScoreItems);
    }

}
