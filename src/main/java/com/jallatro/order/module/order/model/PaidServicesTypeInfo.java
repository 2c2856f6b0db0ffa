/*
 * Parcelable node of a paid-service catalog tree: dataType tells the two node kinds apart,
 * childItems holds sub-nodes and serviceItemV2s the service items. Reading must follow the write
 * order, dataType, catalogName, services, then children, because a Parcel stores values by
 * position only.
 */
package com.jallatro.order.module.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.template.model.other.ServiceItemV2;

import java.util.List;

public class PaidServicesTypeInfo implements Parcelable {

    public int dataType;//1-类别  2-类目
    public String catalogName;
    public List<PaidServicesTypeInfo> childItems;
    public List<ServiceItemV2> serviceItemV2s;//收费服务数据

    public PaidServicesTypeInfo() {
    }

    protected PaidServicesTypeInfo(Parcel in) {
        dataType = in.readInt();
        catalogName = in.readString();
        serviceItemV2s = in.createTypedArrayList(ServiceItemV2.CREATOR);
        // Children come back through this class's own CREATOR, rebuilding the subtree recursively.
        childItems = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<PaidServicesTypeInfo> CREATOR = new Creator<PaidServicesTypeInfo>() {
        @Override
        public PaidServicesTypeInfo createFromParcel(Parcel in) {
            return new PaidServicesTypeInfo(in);
        }

        @Override
        public PaidServicesTypeInfo[] newArray(int size) {
            return new PaidServicesTypeInfo[size];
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
        dest.writeTypedList(serviceItemV2s);
        dest.writeTypedList(childItems);
    }
}
