/*
 * One consumable line item that is built from a server JSON object or from a Parcel, and written
 * back to a Parcel to pass between screens. dataType is never read from JSON, so JSON-built items
 * start at 0 until a caller sets it. It is carried through parcels and is the only key compareTo
 * uses. The Parcel constructor and writeToParcel must list all sixteen fields in the same order
 * and with the same types.
 */
package com.framework.template.model.other;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * 耗材
 */
public class MaterielItemV2 implements Parcelable, Comparable<MaterielItemV2> {

    /**
     * Not set by either the no-arg or the JSON constructor, so it stays 0 unless assigned
     * afterwards.
     */
    public int dataType;//0正常耗材，packageType为2时为固定耗材，1新增，3自定义固定耗材

    /***********************耗材************************/
    public String ugRelId;//关联组id
    public String sgRelId;//组id
    public String goodsName;//耗材名称
    public String goodsNameDetail;//耗材名称
    public String goodsBrand;//耗材品牌
    public String goodsModel;//型号
    public float useCount;//数量
    public long price;//单价
    public String unit;//使用单位
    public int verificationType;//2柜式核销，1人柜核销，0无需核销
    //会计科目，类新仓服务费会计编码，仓服务费
    public String acctItemTypeId;
    public String feeItemTypeId;//仓服务费
    public int type;//1保险配件
    public int unitType;//1长度
    public float count;//长度
    /***********************耗材************************/

    @Override
    public int describeContents() {
        return 0;
    }

    public MaterielItemV2() {
    }

    /**
     * A null json leaves every field at its default. Missing string keys become empty strings
     * through optString, and missing int or long keys become 0.
     */
    public MaterielItemV2(JSONObject json) {
        if (json != null) {
            ugRelId = json.optString("ugRelId");
            sgRelId = json.optString("sgRelId");
            goodsName = json.optString("goodsName");
            goodsBrand = json.optString("goodsBrand");
            goodsModel = json.optString("goodsModel");
            // optDouble without a fallback returns NaN for a missing key, so the has check makes
            // an absent useCount read as 0 instead of NaN.
            if (json.has("useCount")) {
                useCount = (float) json.optDouble("useCount");
            } else {
                useCount = 0f;
            }
            price = json.optLong("price");
            unit = json.optString("unit");
            verificationType = json.optInt("verificationType");
            acctItemTypeId = json.optString("acctItemTypeId");
            feeItemTypeId = json.optString("feeItemTypeId");
            goodsNameDetail = json.optString("goodsNameDetail");
            // When the key is absent, type keeps its default of 0.
            if (json.has("type")) {
                type = json.optInt("type");
            }
            unitType = json.optInt("unitType");
            // Passes a fallback of 0 so that a missing or non-numeric count gives 0 rather than
            // NaN.
            count = (float) json.optDouble("count", 0);
        }
    }

    /**
     * dataType comes first here because writeToParcel writes it first; adding a field means adding
     * it at the same place in both methods.
     */
    protected MaterielItemV2(Parcel in) {
        dataType = in.readInt();
        ugRelId = in.readString();
        sgRelId = in.readString();
        goodsName = in.readString();
        goodsNameDetail = in.readString();
        goodsBrand = in.readString();
        goodsModel = in.readString();
        useCount = in.readFloat();
        price = in.readLong();
        unit = in.readString();
        verificationType = in.readInt();
        acctItemTypeId = in.readString();
        feeItemTypeId = in.readString();
        type = in.readInt();
        unitType = in.readInt();
        count = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataType);
        dest.writeString(ugRelId);
        dest.writeString(sgRelId);
        dest.writeString(goodsName);
        dest.writeString(goodsNameDetail);
        dest.writeString(goodsBrand);
        dest.writeString(goodsModel);
        dest.writeFloat(useCount);
        dest.writeLong(price);
        dest.writeString(unit);
        dest.writeInt(verificationType);
        dest.writeString(acctItemTypeId);
        dest.writeString(feeItemTypeId);
        dest.writeInt(type);
        dest.writeInt(unitType);
        dest.writeFloat(count);
    }

    public static final Creator<MaterielItemV2> CREATOR = new Creator<MaterielItemV2>() {
        @Override
        public MaterielItemV2 createFromParcel(Parcel in) {
            return new MaterielItemV2(in);
        }

        @Override
        public MaterielItemV2[] newArray(int size) {
            return new MaterielItemV2[size];
        }
    };

    @Override
    public int compareTo(@NonNull MaterielItemV2 another) {
        // Sorts in ascending dataType order, so an item with dataType 0 comes before one with 1,
        // because 0 - 1 = -1. Items with equal dataType compare as 0, and a stable sort keeps them
        // in their original order.
        return this.dataType - another.dataType;
    }
}
