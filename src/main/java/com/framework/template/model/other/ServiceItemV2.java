/*
 * One service line item that is built from a server JSON object or from a Parcel, and written back
 * to a Parcel to pass between screens. dataType is never read from JSON and is the only key
 * compareTo uses, so callers set it to order items. The Parcel constructor and writeToParcel must
 * list all twelve fields in the same order and with the same types.
 */
package com.framework.template.model.other;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * The fields and parceling follow the same pattern as MaterielItemV2, but with service-specific
 * fields such as model and remark.
 */
public class ServiceItemV2 implements Parcelable, Comparable<ServiceItemV2> {

    /**
     * Not set by either constructor that takes data from outside, except the Parcel one, so
     * JSON-built items start at 0.
     */
    public int dataType;//0正常，1新增

    public String servicePaidId;//关联组id
    public String serviceName;//服务名称(initData中的seqid)
    public String serviceNameDetail;//服务名称(initData中的seqid)
    public long price;//单价
    public float useCount;//数量
    public String model;//服务型号
    public String unit;//服务单位
    public String acctItemTypeId;
    public String feeItemTypeId;
    public String remark;//备注
    public int unitType;//1长度

    @Override
    public int describeContents() {
        return 0;
    }

    public ServiceItemV2() {
    }

    /**
     * A null json leaves all fields at their defaults. Missing string keys become empty strings,
     * and missing price or unitType become 0.
     */
    public ServiceItemV2(JSONObject json) {
        if (json != null) {
            servicePaidId = json.optString("servicePaidId");
            serviceName = json.optString("serviceName");
            price = json.optLong("price");
            // optDouble without a fallback returns NaN for a missing key, so this branch makes an
            // absent useCount read as 0.
            if (json.has("useCount")) {
                useCount = (float) json.optDouble("useCount");
            } else {
                useCount = 0f;
            }
            model = json.optString("model");
            unit = json.optString("unit");
            acctItemTypeId = json.optString("acctItemTypeId");
            feeItemTypeId = json.optString("feeItemTypeId");
            remark = json.optString("remark");
            serviceNameDetail = json.optString("serviceNameDetail");
            unitType = json.optInt("unitType");
        }
    }

    /**
     * The read order must mirror writeToParcel; for example, price is a long and useCount a float,
     * and swapping them would corrupt both values.
     */
    protected ServiceItemV2(Parcel in) {
        dataType = in.readInt();
        servicePaidId = in.readString();
        serviceName = in.readString();
        serviceNameDetail = in.readString();
        price = in.readLong();
        useCount = in.readFloat();
        model = in.readString();
        unit = in.readString();
        acctItemTypeId = in.readString();
        feeItemTypeId = in.readString();
        remark = in.readString();
        unitType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataType);
        dest.writeString(servicePaidId);
        dest.writeString(serviceName);
        dest.writeString(serviceNameDetail);
        dest.writeLong(price);
        dest.writeFloat(useCount);
        dest.writeString(model);
        dest.writeString(unit);
        dest.writeString(acctItemTypeId);
        dest.writeString(feeItemTypeId);
        dest.writeString(remark);
        dest.writeInt(unitType);
    }

    public static final Creator<ServiceItemV2> CREATOR = new Creator<ServiceItemV2>() {
        @Override
        public ServiceItemV2 createFromParcel(Parcel in) {
            return new ServiceItemV2(in);
        }

        @Override
        public ServiceItemV2[] newArray(int size) {
            return new ServiceItemV2[size];
        }
    };

    @Override
    public int compareTo(@NonNull ServiceItemV2 another) {
        // Orders by ascending dataType, so items with 0 come before items with 1; equal values
        // compare as 0.
        return this.dataType - another.dataType;
    }
}
