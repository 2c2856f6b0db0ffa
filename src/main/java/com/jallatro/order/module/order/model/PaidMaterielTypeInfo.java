/*
 * Parcelable node of a materiel catalog tree: dataType tells the two node kinds apart, childItems
 * holds sub-nodes and partsItemV2s the spare-part items. The read constructor must take values in
 * the order writeToParcel writes them, dataType, type, catalogName, parts, then children, since a
 * Parcel keeps no names.
 */
package com.jallatro.order.module.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.template.model.other.MaterielItemV2;

import java.util.List;

public class PaidMaterielTypeInfo implements Parcelable {

    public int dataType;//1-类别  2-类目
    public int type;//类别
    public String catalogName;
    public List<PaidMaterielTypeInfo> childItems;
    public List<MaterielItemV2> partsItemV2s;//备件数据

    public PaidMaterielTypeInfo(){
    }

    protected PaidMaterielTypeInfo(Parcel in) {
        dataType = in.readInt();
        type = in.readInt();
        catalogName = in.readString();
        partsItemV2s = in.createTypedArrayList(MaterielItemV2.CREATOR);
        // Children are read back through this class's own CREATOR, so a whole subtree travels in
        // one parcel; a null list is written as null and read back as null.
        childItems = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<PaidMaterielTypeInfo> CREATOR = new Creator<PaidMaterielTypeInfo>() {
        @Override
        public PaidMaterielTypeInfo createFromParcel(Parcel in) {
            return new PaidMaterielTypeInfo(in);
        }

        @Override
        public PaidMaterielTypeInfo[] newArray(int size) {
            return new PaidMaterielTypeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataType);
        dest.writeInt(type);
        dest.writeString(catalogName);
        dest.writeTypedList(partsItemV2s);
        dest.writeTypedList(childItems);
    }
}
