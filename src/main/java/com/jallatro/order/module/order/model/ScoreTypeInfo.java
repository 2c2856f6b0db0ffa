/*
 * A tree node of score items: each node has a type, a catalog name, its own score items and child
 * nodes of the same class. It is passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the four fields in the same order, or fields are read
 * into the wrong members.
 */
package com.jallatro.order.module.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.template.model.score.ScoreItem;

import java.util.List;

public class ScoreTypeInfo implements Parcelable {

    public int dataType;// 数据类型
    public String catalogName;// 目录名称
    public List<ScoreItem> scoreItems;// 评价项列表
    public List<ScoreTypeInfo> childItems;// 子目录或评价项

    public ScoreTypeInfo() {

    }

    protected ScoreTypeInfo(Parcel in) {
        dataType = in.readInt();
        catalogName = in.readString();
        scoreItems = in.createTypedArrayList(ScoreItem.CREATOR);
        // Child nodes are rebuilt with this class's own CREATOR, so a nested tree comes back level
        // by level. A null list written by writeTypedList is read back as null, not as an empty
        // list.
        childItems = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<ScoreTypeInfo> CREATOR = new Creator<ScoreTypeInfo>() {
        @Override
        public ScoreTypeInfo createFromParcel(Parcel in) {
            return new ScoreTypeInfo(in);
        }

        @Override
        public ScoreTypeInfo[] newArray(int size) {
            return new ScoreTypeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataType);
        dest.writeString(catalogName);
        dest.writeTypedList(scoreItems);
        dest.writeTypedList(childItems);
    }
}
