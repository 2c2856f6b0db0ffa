/*
 * Score summary holding the item count, the total score and the list of sub-score items, carried
 * between components as a Parcelable. The Parcel constructor reads an int, a double and a typed
 * list in exactly the order writeToParcel writes them.
 */
package com.framework.template.model.init;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.template.model.score.ReviewUserScoreItem;

import java.util.List;

public class InitDataQ implements InitData, Parcelable {

    /**
     * Both totals start at zero, so a new instance with no items reads as zero items and a zero
     * score.
     */
    public int totalItem=0;
    public double totalScore=0;

    //该项内有多个具体子评分项(分值)
    public List<ReviewUserScoreItem> reviewUserScoreItems;

    public InitDataQ() {
    }

    protected InitDataQ(Parcel in) {
        totalItem = in.readInt();
        totalScore = in.readDouble();
        // Builds the list through ReviewUserScoreItem.CREATOR; a list written as null comes back
        // as null.
        reviewUserScoreItems = in.createTypedArrayList(ReviewUserScoreItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalItem);
        dest.writeDouble(totalScore);
        dest.writeTypedList(reviewUserScoreItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InitDataQ> CREATOR = new Creator<InitDataQ>() {
        @Override
        public InitDataQ createFromParcel(Parcel in) {
            return new InitDataQ(in);
        }

        @Override
        public InitDataQ[] newArray(int size) {
            return new InitDataQ[size];
        }
    };
}
