/*
 * Holds one handling-result category for pending orders, built from a JSON object or restored from
 * a Parcel. The Parcel carries only resultCode, resultCodeName and number, so hasSelected and
 * hasRedPoint come back false after a round trip. FromType gives the numeric codes for where a
 * category's orders come from.
 */
package com.jallatro.order.module.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 类描述:待处理订单处理结果分类信息实体类
 * <p>
 * 1:代表从工单过来  4:代表从设备单过来
 */

public class OrderStatusTypeInfo implements Parcelable {

    public String  resultCodeName;
    public String  resultCode;
    public boolean hasSelected;//默认显示第一个，列表卡片被选中设置为true
    public boolean hasRedPoint;//是否存在处理结果
    public int     number;

    /**
     * Result code used for the category that covers all results.
     */
    public static final String ALL_CODE = "all";

    public interface FromType {
        //工单来源
        int ORDER  = 1;
        //设备来源
        int DEVICE = 4;
        //巡检计划来源
        int PATROL = 6;
    }

    public OrderStatusTypeInfo() {
    }

    /**
     * Takes the display name from the JSON key "resultName", not "resultCodeName", and leaves
     * number and both flags at their defaults. A null object throws on the first optString call.
     */
    public OrderStatusTypeInfo(JSONObject object) {
        resultCode = object.optString("resultCode");
        resultCodeName = object.optString("resultName");
    }


    /**
     * Reads the code, then the name, then number, matching the order in writeToParcel.
     */
    protected OrderStatusTypeInfo(Parcel in) {
        resultCode = in.readString();
        resultCodeName = in.readString();
        number = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultCode);
        dest.writeString(resultCodeName);
        dest.writeInt(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderStatusTypeInfo> CREATOR = new Creator<OrderStatusTypeInfo>() {
        @Override
        public OrderStatusTypeInfo createFromParcel(Parcel in) {
            return new OrderStatusTypeInfo(in);
        }

        @Override
        public OrderStatusTypeInfo[] newArray(int size) {
            return new OrderStatusTypeInfo[size];
        }
    };
}
